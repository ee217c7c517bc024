/*
 * Holds device and session details as mutable properties with no checks, so each getter returns
 * just what the matching setter last stored, or null if it was never set.
 */
package com.zaltedex.smc.model;

/**
 * Final, so no subclass can add fields or override these accessors.
 */
public final class SessionInfo {

    private String appId;

    private String imsi1;

    private String imsi2;

    private String deviceId;

    /**
     * A Boolean rather than a boolean, so null means not set; unboxing isRoot() into a boolean
     * while it is null throws NullPointerException.
     */
    private Boolean root;

    /**
     * Kept apart from imsi1 and imsi2, so setting one of these three changes neither of the
     * others.
     */
    private String imsi;

    private String imei;

    private String mobile;

    private String province;

    private String city;

    private String channel;

    /**
     * Nothing here clears it; a stored token stays until setToken replaces it or the object is
     * dropped.
     */
    private String token;

    private String brand;

    private String model;

    /**
     * Plain text with no link to the NetworkType enum; NetworkType.fromCode gives null for text
     * outside that enum's codes, such as "WIFI".
     */
    private String networkType;

    private String osType;

    private String osVersion;

    private String phoneType;

    /**
     * Stored as a single string, so the width and height format is whatever the caller writes.
     */
    private String resolution;

    private String wifiMac;

    public String getAppId() {

        return appId;
    }

    public void setAppId(String appId) {

        this.appId = appId;
    }

    public String getImsi1() {

        return imsi1;
    }

    public void setImsi1(String imsi1) {

        this.imsi1 = imsi1;
    }

    public String getImsi2() {

        return imsi2;
    }

    public void setImsi2(String imsi2) {

        this.imsi2 = imsi2;
    }

    public String getDeviceId() {

        return deviceId;
    }

    public void setDeviceId(String deviceId) {

        this.deviceId = deviceId;
    }

    public Boolean isRoot() {

        return root;
    }

    public void setRoot(Boolean root) {

        this.root = root;
    }

    public String getImsi() {

        return imsi;
    }

    public void setImsi(String imsi) {

        this.imsi = imsi;
    }

    public String getImei() {

        return imei;
    }

    public void setImei(String imei) {

        this.imei = imei;
    }

    public String getMobile() {

        return mobile;
    }

    public void setMobile(String mobile) {

        this.mobile = mobile;
    }

    public String getProvince() {

        return province;
    }

    public void setProvince(String province) {

        this.province = province;
    }

    public String getCity() {

        return city;
    }

    public void setCity(String city) {

        this.city = city;
    }

    public String getChannel() {

        return channel;
    }

    public void setChannel(String channel) {

        this.channel = channel;
    }

    public String getToken() {

        return token;
    }

    public void setToken(String token) {

        this.token = token;
    }

    public String getBrand() {

        return brand;
    }

    public void setBrand(String brand) {

        this.brand = brand;
    }

    public String getModel() {

        return model;
    }

    public void setModel(String model) {

        this.model = model;
    }

    public String getNetworkType() {

        return networkType;
    }

    public void setNetworkType(String networkType) {

        this.networkType = networkType;
    }

    public String getOsType() {

        return osType;
    }

    public void setOsType(String osType) {

        this.osType = osType;
    }

    public String getOsVersion() {

        return osVersion;
    }

    public void setOsVersion(String osVersion) {

        this.osVersion = osVersion;
    }

    public String getPhoneType() {

        return phoneType;
    }

    public void setPhoneType(String phoneType) {

        this.phoneType = phoneType;
    }

    public String getResolution() {

        return resolution;
    }

    public void setResolution(String resolution) {

        this.resolution = resolution;
    }

    public String getWifiMac() {

        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {

        this.wifiMac = wifiMac;
    }

}
