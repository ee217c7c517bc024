/*
 * Mutable holder for the fields of a payment request: merchant id, order number, amount, currency,
 * auto-sign flag, pay type, bank code, card number and name, mobile, id card and remark. Each of
 * the twelve fields has one getter and one setter that read or store the value as given, with no
 * checks or conversions. Fields stay null until they are set.
 */
package com.zaltedex.smc.vo;

/**
 * The class and all of its accessors are final, so they cannot be subclassed or overridden.
 */
public final class PaymentRequest {

    private String merchantId;

    private String orderNo;

    /**
     * Kept as text; nothing here parses it or checks its format, so callers must agree on the
     * representation.
     */
    private String amount;

    private String currency;

    /**
     * A boxed Boolean that is null until set, so unboxing getAutoSign() into a boolean before any
     * setAutoSign call throws a NullPointerException.
     */
    private Boolean autoSign;

    private String payType;

    private String bankCode;

    /**
     * Card number, card name, mobile and id card are stored exactly as given, with no masking or
     * checks.
     */
    private String cardNo;

    private String cardName;

    private String mobile;

    private String idCard;

    /**
     * Free text, never validated, and null unless setRemark is called.
     */
    private String remark;

    public final String getMerchantId() {
        return merchantId;
    }

    public final void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public final String getOrderNo() {
        return orderNo;
    }

    public final void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public final String getAmount() {
        return amount;
    }

    public final void setAmount(String amount) {
        this.amount = amount;
    }

    public final String getCurrency() {
        return currency;
    }

    public final void setCurrency(String currency) {
        this.currency = currency;
    }

    public final Boolean getAutoSign() {
        return autoSign;
    }

    public final void setAutoSign(Boolean autoSign) {
        this.autoSign = autoSign;
    }

    public final String getPayType() {
        return payType;
    }

    public final void setPayType(String payType) {
        this.payType = payType;
    }

    public final String getBankCode() {
        return bankCode;
    }

    public final void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public final String getCardNo() {
        return cardNo;
    }

    public final void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public final String getCardName() {
        return cardName;
    }

    public final void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public final String getMobile() {
        return mobile;
    }

    public final void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public final String getIdCard() {
        return idCard;
    }

    public final void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public final String getRemark() {
        return remark;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }
}
