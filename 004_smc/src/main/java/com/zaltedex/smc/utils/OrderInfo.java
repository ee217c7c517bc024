/*
 * Mutable order record whose getOrderInfoJson turns the fields into a JSON object and signs them.
 * Output exists only when signFromClient is true. Each non-blank field goes into the JSON, and
 * most are also concatenated, in a fixed order and without separators, into a string that ends
 * with senderKey. That string is MD5-hashed into an uppercase hex signMsg. getOrderInfo returns
 * that JSON as a string, and the setters only store values, so callers set fields and the flag
 * before reading.
 */
package com.zaltedex.smc.utils;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo {
	/**
	 * Defaults to false, in which case getOrderInfoJson and getOrderInfo return null whatever else
	 * is set.
	 */
	private boolean signFromClient = false;
	/**
	 * serviceCode, version, charset and signType start non-blank, so they enter both the JSON and
	 * the signature unless set to null or whitespace.
	 */
	private String serviceCode = "B2CPayment"; // 业务类型
	private String version = "V4.1.1.1.1"; // 版本号
	private String charset = "UTF-8"; // 字符集
	private String traceNo; // 流水号
	private String senderId; // 发起方编号
	private String sendTime; // 发起时间
	private String orderNo; // 商户订单号
	private String orderAmount; // 订单金额
	private String orderTime; // 下单时间
	private String currency; // 货币类型
	private String pageUrl; // 请求页面返回地址
	private String notifyUrl; // 服务器通知地址
	private String productId; // 商品编号
	private String productName; // 商品名称
	private String productNum; // 商品数量
	private String unitPrice; // 商品单价
	private String productDesc; // 商品描述
	private String productUrl; // 商品URL
	private String sellerId; // 商户编号
	private String buyerName; // 买家姓名
	private String buyerId; // 买家号的唯一标识
	private String buyContact; // 买家联系方式
	private String buyerIp; // 买家IP
	private String depositId; //储值卡卡Id
	private String depositIdType;//储值卡卡Id类型
	private String payerMobileNo; // 支付人手机号
	private String merchantMemberId;
	private String payerAuthTicket;
	private String ext1;
	private String ext2;
	private String signType = "MD5"; // 签名类型
	/**
	 * Never written into the JSON. It is only appended last to the signature input, and when it is
	 * blank no signMsg is produced.
	 */
	private String senderKey; // 发起方Key

	private String payType; // 支付方式
	private String payChannel;
	private String instCode;
	private String sessionId;
	private String tokenId;
	/**
	 * Only stored and returned by its accessors. getOrderInfoJson computes its own signMsg and
	 * does not read this field.
	 */
	private String signMsg;

	public boolean isSignFromClient() {
		return signFromClient;
	}

	public void setSignFromClient(boolean signFromClient) {
		this.signFromClient = signFromClient;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public String getTraceNo() {
		return traceNo;
	}

	public void setTraceNo(String traceNo) {
		this.traceNo = traceNo;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductNum() {
		return productNum;
	}

	public void setProductNum(String productNum) {
		this.productNum = productNum;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getProductUrl() {
		return productUrl;
	}

	public void setProductUrl(String productUrl) {
		this.productUrl = productUrl;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public String getBuyerName() {
		return buyerName;
	}

	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}

	public String getBuyerId() {
		return buyerId;
	}

	public void setBuyerId(String buyerId) {
		this.buyerId = buyerId;
	}

	public String getBuyContact() {
		return buyContact;
	}

	public void setBuyContact(String buyContact) {
		this.buyContact = buyContact;
	}

	public String getBuyerIp() {
		return buyerIp;
	}

	public void setBuyerIp(String buyerIp) {
		this.buyerIp = buyerIp;
	}
	
	public String getPayerMobileNo() {
		return payerMobileNo;
	}

	public void setPayerMobileNo(String payerMobileNo) {
		this.payerMobileNo = payerMobileNo;
	}


	public String getMerchantMemberId() {
		return merchantMemberId;
	}

	public void setMerchantMemberId(String merchantMemberId) {
		this.merchantMemberId = merchantMemberId;
	}

	public String getPayerAuthTicket() {
		return payerAuthTicket;
	}

	public void setPayerAuthTicket(String payerAuthTicket) {
		this.payerAuthTicket = payerAuthTicket;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public String getSignType() {
		return signType;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public String getSenderKey() {
		return senderKey;
	}

	/**
	 * Nothing is cached, so a new key takes effect on the next getOrderInfoJson call.
	 */
	public void setSenderKey(String senderKey) {
		this.senderKey = senderKey;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}

	public String getInstCode() {
		return instCode;
	}

	public void setInstCode(String instCode) {
		this.instCode = instCode;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getSignMsg() {
		return signMsg;
	}

	public void setSignMsg(String signMsg) {
		this.signMsg = signMsg;
	}
	
	public String getOrderInfo() {
		// 未设置客户端签名时没有订单JSON
		JSONObject json = getOrderInfoJson();
		// Returns null exactly when signFromClient is false, because getOrderInfoJson otherwise
		// always returns an object.
		return json == null ? null : json.toString();
	}
	
	public String getDepositId() {
		return depositId;
	}

	public void setDepositId(String depositId) {
		this.depositId = depositId;
	}
	
	public String getDepositIdType() {
		return depositIdType;
	}

	public void setDepositIdType(String depositIdType) {
		this.depositIdType = depositIdType;
	}

	public JSONObject getOrderInfoJson() {
		if (!signFromClient) {
			return null;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			// The JSON and the signature input are built in one pass, so each signed field is also
			// emitted. instCode, sessionId and tokenId are the only fields emitted without being
			// signed.
			StringBuilder sb = new StringBuilder();
			// 业务类型
			if (!isBlank(serviceCode)) {
				jsonObject.put("serviceCode", serviceCode);
				sb.append(serviceCode);
			}
			// 版本号
			if (!isBlank(version)) {
				jsonObject.put("version", version);
				sb.append(version);
			}
			// 字符集
			if (!isBlank(charset)) {
				jsonObject.put("charset", charset);
				sb.append(charset);
			}
			// 流水号
			if (!isBlank(traceNo)) {
				jsonObject.put("traceNo", traceNo);
				sb.append(traceNo);
			}
			// 发起方编号
			if (!isBlank(senderId)) {
				jsonObject.put("senderId", senderId);
				sb.append(senderId);
			}
			// 发起时间
			if (!isBlank(sendTime)) {
				jsonObject.put("sendTime", sendTime);
				sb.append(sendTime);
			}
			// 商户订单号
			if (!isBlank(orderNo)) {
				jsonObject.put("orderNo", orderNo);
				sb.append(orderNo);
			}
			// 订单金额
			if (!isBlank(orderAmount)) {
				jsonObject.put("orderAmount", orderAmount);
				sb.append(orderAmount);
			}
			// 下单时间
			if (!isBlank(orderTime)) {
				jsonObject.put("orderTime", orderTime);
				sb.append(orderTime);
			}
			// 货币类型
			if (!isBlank(currency)) {
				jsonObject.put("currency", currency);
				sb.append(currency);
			}
			// 支付方式
			if (!isBlank(payType)) {
				jsonObject.put("payType", payType);
				sb.append(payType);
			}
			// 支付通道
			if (!isBlank(payChannel)) {
				jsonObject.put("payChannel", payChannel);
				sb.append(payChannel);
			}
			// 请求页面返回地址
			if (!isBlank(pageUrl)) {
				jsonObject.put("pageUrl", pageUrl);
				sb.append(pageUrl);
			}
			// 服务器通知地址
			if (!isBlank(notifyUrl)) {
				jsonObject.put("notifyUrl", notifyUrl);
				sb.append(notifyUrl);
			}
			// 商品编号
			if (!isBlank(productId)) {
				jsonObject.put("productId", productId);
				sb.append(productId);
			}
			if (!isBlank(productName)) {
				jsonObject.put("productName", productName);
				sb.append(productName);
			}
			if (!isBlank(productNum)) {
				jsonObject.put("productNum", productNum);
				sb.append(productNum);
			}
			if (!isBlank(unitPrice)) {
				jsonObject.put("unitPrice", unitPrice);
				sb.append(unitPrice);
			}
			if (!isBlank(productDesc)) {
				jsonObject.put("productDesc", productDesc);
				sb.append(productDesc);
			}
			if (!isBlank(productUrl)) {
				jsonObject.put("productUrl", productUrl);
				sb.append(productUrl);
			}
			if (!isBlank(sellerId)) {
				jsonObject.put("sellerId", sellerId);
				sb.append(sellerId);
			}
			if (!isBlank(buyerName)) {
				jsonObject.put("buyerName", buyerName);
				sb.append(buyerName);
			}
			if (!isBlank(buyerId)) {
				jsonObject.put("buyerId", buyerId);
				sb.append(buyerId);
			}
			if (!isBlank(buyContact)) {
				jsonObject.put("buyContact", buyContact);
				sb.append(buyContact);
			}
			if (!isBlank(buyerIp)) {
				jsonObject.put("buyerIp", buyerIp);
				sb.append(buyerIp);
			}
			
			if (!isBlank(depositId)) {
				jsonObject.put("depositId", depositId);
				sb.append(depositId);
			}
			
			if (!isBlank(depositIdType)) {
				jsonObject.put("depositIdType", depositIdType);
				sb.append(depositIdType);
			}
			
			if (!isBlank(payerMobileNo)) {
				jsonObject.put("payerMobileNo", payerMobileNo);
				sb.append(payerMobileNo);
			}

			if (!isBlank(merchantMemberId)) {
				jsonObject.put("merchantMemberId", merchantMemberId);
				sb.append(merchantMemberId);
			}

			if (!isBlank(payerAuthTicket)) {
				jsonObject.put("payerAuthTicket", payerAuthTicket);
				sb.append(payerAuthTicket);
			}
			if (!isBlank(ext1)) {
				jsonObject.put("ext1", ext1);
				sb.append(ext1);
			}
			if (!isBlank(ext2)) {
				jsonObject.put("ext2", ext2);
				sb.append(ext2);
			}
			// With only the defaults, traceNo T1 and senderKey K, the signature input is
			// B2CPaymentV4.1.1.1.1UTF-8T1MD5K: signType comes after ext2 and senderKey comes last.
			if (!isBlank(signType)) {
				jsonObject.put("signType", signType);
				sb.append(signType);
			}
			// These three appear in the JSON only, so changing them leaves signMsg the same.
			if (!isBlank(instCode)) {
				jsonObject.put("instCode", instCode);
			}
			if (!isBlank(sessionId)) {
				jsonObject.put("sessionId", sessionId);
			}
			if (!isBlank(tokenId)) {
				jsonObject.put("tokenId", tokenId);
			}

			// With a blank senderKey the JSON still carries every other field but has no signMsg
			// key.
			if (!isBlank(senderKey)) {
				sb.append(senderKey);
				// md5Hex yields lowercase hex, and toUpperCase turns a digest starting 0a3f into
				// 0A3F.
				jsonObject.put("signMsg", md5Hex(sb.toString()).toUpperCase());
			}

		} catch (JSONException e) {
			// On a JSONException the partly filled object is still returned, holding only the
			// fields put before the failure.
			e.printStackTrace();
		}

		return jsonObject;
	}

	private static boolean isBlank(String str) {
		// Whitespace-only values count as blank: "  " is skipped, while " x " is kept.
		return str == null || "".equals(str.trim());
	}

	private static String md5Hex(String str) {
		StringBuffer buf = null;
		try {
			// An MD5 digest is 16 bytes, so the finished string is 32 hex characters.
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The input is encoded as UTF-8 before hashing, so non-ASCII values hash the same
			// whatever the platform's default charset is.
			md.update(str.getBytes("UTF-8"));
			byte b[] = md.digest();

			int i;
			buf = new StringBuffer(b.length * 2);
			for (int offset = 0; offset < b.length; offset++) {
				// Java bytes are signed, so the byte 0xFF reads as -1. Adding 256 maps it to 255,
				// which prints as ff.
				i = b[offset];

				if (i < 0) {
					i += 256;
				}
				// Values below 16 print as one hex digit, so the leading zero keeps two digits per
				// byte: 10 becomes 0a, not a.
				if (i < 16) {
					buf.append("0");
				}

				buf.append(Long.toHexString(i));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return buf.toString();
	}
}
