/*
 * Mutable holder for a user's name, token, session id, area id and phone, with a plain final
 * getter and setter for each field and no validation. Values stay null until set.
 */
package com.zaltedex.smc.vo;

public final class UserSession {

    private String name;
    private String token;
    /**
     * Stored as given; nothing in this class relates it to the token or the area id.
     */
    private String sessionId;
    private String areaId;
    private String phone;

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final String getAreaId() {
        return areaId;
    }

    public final void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public final String getPhone() {
        return phone;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }
}
