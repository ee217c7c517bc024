package com.zaltedex.smc.model;

public final class PayOrderInfo {

    // 商户号
    private String merchantId;

    // 订单号
    private String orderId;

    // 订单金额
    private String amount;

    // 支付链接
    private String payUrl;

    // 订单内容
    private String subject;

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /*
     * As auth info the same fields hold the ticket (merchantId), its version (subject), the two
     * phone numbers (orderId, amount) and the server's public key (payUrl).
     */

    public String getTicket() {
        return merchantId;
    }

    public String getTicketVersion() {
        return subject;
    }

    public void setTicketVersion(String ticketVersion) {
        this.subject = ticketVersion;
    }

    public String getPhoneNo1() {
        return orderId;
    }

    public void setPhoneNo1(String phoneNo1) {
        this.orderId = phoneNo1;
    }

    public String getPhoneNo2() {
        return amount;
    }

    public void setPhoneNo2(String phoneNo2) {
        this.amount = phoneNo2;
    }

    public String getPubKey() {
        return payUrl;
    }

    public void setPubKey(String pubKey) {
        this.payUrl = pubKey;
    }

}
