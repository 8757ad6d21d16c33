/*
 * Process-wide holder for registration input, shared between the registration form and the photo
 * upload screen. Values stay until cleanAll runs, which the upload screen calls after a successful
 * submit.
 */
package com.albeza.bky.bean;

/**
 * 商户注册进件信息（注册页填写，上传照片页提交）
 */
public class RegIntoBean {

	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built object to
	 * other threads.
	 */
	private static volatile RegIntoBean instance = null;

	private String merName;
	private String cardNo;
	private String userName;
	private String userIdCard;
	private String mobile;
	private String code;
	private String password1;
	/**
	 * -1 is the value before any type is set and again after cleanAll.
	 */
	private int merType = -1;
	private String qrCode;

	private RegIntoBean() {
	}

	/**
	 * The outer check avoids locking once the instance exists; the inner check stops two threads
	 * that both saw null from creating two instances.
	 */
	public static RegIntoBean getInstance() {
		if (instance == null) {
			synchronized (RegIntoBean.class) {
				if (instance == null) {
					instance = new RegIntoBean();
				}
			}
		}
		return instance;
	}

	public void cleanAll() {
		merName = null;
		cardNo = null;
		userName = null;
		userIdCard = null;
		mobile = null;
		code = null;
		password1 = null;
		merType = -1;
		qrCode = null;
	}

	public String getMerName() {
		return merName;
	}

	public void setMerName(String merName) {
		this.merName = merName;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIdCard() {
		return userIdCard;
	}

	public void setUserIdCard(String userIdCard) {
		this.userIdCard = userIdCard;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPassword1() {
		return password1;
	}

	public void setPassword1(String password1) {
		this.password1 = password1;
	}

	public int getMerType() {
		return merType;
	}

	public void setMerType(int merType) {
		this.merType = merType;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}
}
