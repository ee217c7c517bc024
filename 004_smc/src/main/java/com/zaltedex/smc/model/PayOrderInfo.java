package com.zaltedex.smc.model;

/**
 * The auth info that the server returned and SmcManager keeps: the ticket, its version, the two
 * phone numbers and the server's public key.
 */
public final class PayOrderInfo {

    // 票据
    private String ticket;

    // 手机号1
    private String phoneNo1;

    // 手机号2
    private String phoneNo2;

    // 服务端公钥
    private String pubKey;

    // 票据版本
    private String ticketVersion;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getPhoneNo1() {
        return phoneNo1;
    }

    public void setPhoneNo1(String phoneNo1) {
        this.phoneNo1 = phoneNo1;
    }

    public String getPhoneNo2() {
        return phoneNo2;
    }

    public void setPhoneNo2(String phoneNo2) {
        this.phoneNo2 = phoneNo2;
    }

    public String getPubKey() {
        return pubKey;
    }

    public void setPubKey(String pubKey) {
        this.pubKey = pubKey;
    }

    public String getTicketVersion() {
        return ticketVersion;
    }

    public void setTicketVersion(String ticketVersion) {
        this.ticketVersion = ticketVersion;
    }

}
