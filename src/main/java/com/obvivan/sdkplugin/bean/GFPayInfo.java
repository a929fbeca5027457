/*
 * Holds one payment request as mutable fields with getters and setters, and renders it as a
 * labelled multi-line string for logging. Every string field starts as an empty string except
 * orderNo, which starts as null, and amount starts at 0.1. ProxyPayPlugin reads orderNo to choose
 * between creating a new order and checking an existing one, so leaving it unset means a fresh
 * order.
 */
package com.obvivan.sdkplugin.bean;

public class GFPayInfo {
	
	private String userId = "";

	/**
	 * Order amount, in yuan according to the toString label; a float holds 0.1 only approximately,
	 * so values derived from it can drift in the last digits.
	 */
	private float amount = 0.1f;

	private String cpOrderNo = "";

	private String productId = "";

	private String subject = "";

	private String body = "";

	private String zoneId = "";

	private String roleId = "";

	private String notifyUrl = "";
	
	//sdk订单,游戏方不用接入
	private String orderNo;

	public GFPayInfo() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public String getCpOrderNo() {
		return cpOrderNo;
	}

	public void setCpOrderNo(String cpOrderNo) {
		this.cpOrderNo = cpOrderNo;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getOrderNo() {
		return orderNo;
	}

	/**
	 * Normally left unset by the game side (see the field comment); any non-empty value makes
	 * ProxyPayPlugin check that order instead of creating one.
	 */
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	
	@Override
	public String toString() {
		// Prints orderNo before notifyUrl, unlike the field order, and an unset orderNo appears as
		// the text "null" rather than an empty value.
		return "GFPayInfo" + " ["
				+ "\n用户ID，字符串类型:\n  userId=" + userId 
				+ "\n订单金额(元)，float单精度类型:\n  amount=" + amount 
				+ "\nCP订单号，字符串类型:\n  cpOrderNo=" + cpOrderNo
				+ "\n商品ID, 若无传空字符串，字符串类型:\n  productId=" + productId 
				+ "\n商品标题，字符串类型:\n  subject=" + subject
				+ "\n商品描述，字符串类型:\n  body=" + body 
				+ "\n大区ID(指绑定帐号下不同角色的大区)，字符串类型:\n  zoneId=" + zoneId
				+ "\n角色ID，字符串类型:\n  roleId=" + roleId 
				+ "\nsdk订单,游戏方不用接入,平台订单号，字符串类型:\n  orderNo=" + orderNo 
				+ ",\n支付成功通知CP发货地址，字符串类型:\n  notifyUrl=" + notifyUrl
				+ "," + "\n]";
	}
}
