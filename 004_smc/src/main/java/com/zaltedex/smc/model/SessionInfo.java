package com.zaltedex.smc.model;

public final class SessionInfo {

    private String appId;

    private String appName;

    private String appVersion;

    private String deviceId;

    private Boolean enabled;

    private String imsi;

    private String imei;

    private String mobile;

    private String province;

    private String city;

    private String channel;

    private String token;

    public String getAppId() {

        return appId;
    }

    public void setAppId(String appId) {

        this.appId = appId;
    }

    public String getAppName() {

        return appName;
    }

    public void setAppName(String appName) {

        this.appName = appName;
    }

    public String getAppVersion() {

        return appVersion;
    }

    public void setAppVersion(String appVersion) {

        this.appVersion = appVersion;
    }

    public String getDeviceId() {

        return deviceId;
    }

    public void setDeviceId(String deviceId) {

        this.deviceId = deviceId;
    }

    public Boolean getEnabled() {

        return enabled;
    }

    public void setEnabled(Boolean enabled) {

        this.enabled = enabled;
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

}
