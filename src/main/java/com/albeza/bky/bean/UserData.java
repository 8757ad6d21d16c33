/*
 * Keeps the signed-in merchant's profile in one process-wide object backed by key-value
 * preferences. The first getInstance call builds the object and loads every field from storage.
 * Setters change memory only, and saveUserInfo writes all fields back, first merging a server JSON
 * object if one is given. clear blanks and persists every field, then drops the instance so the
 * next getInstance reloads from the now-empty store.
 */
package com.albeza.bky.bean;

import com.fenvitia.android.util.ABPreferenceUtils;

import org.json.JSONObject;

public class UserData {

	/**
	 * volatile so that the double-checked locking in getInstance publishes a fully loaded object
	 * to other threads.
	 */
	private static volatile UserData instance = null;

	// keys
	private static final String KEY_USERPWD = "password";
	private static final String KEY_USERDECPWD = "decpassword";
	private static final String KEY_MOBILENO = "mobileNo";
	private static final String KEY_BANKNAME = "bankName";
	private static final String KEY_BANKNO = "bankNo";
	private static final String KEY_BANLANCE = "banlance";
	private static final String KEY_CREATETIME = "createTime";
	private static final String KEY_FEE = "fee";
	private static final String KEY_IDCARDNO = "idCardNo";
	private static final String KEY_MERCHANTNAME = "merchantName";
	private static final String KEY_MERCHANTNO = "merchantNo";
	private static final String KEY_REALNAME = "realName";
	private static final String KEY_STATUS = "status";

	
	// properties
	private String password;
	private String decPassword;
	private String mobileNo;
	private String bankName;
	private String bankNo;
	/**
	 * Numeric fields are stored as text. loadUserInfo parses them and saveUserInfo writes them
	 * with String.valueOf.
	 */
	private double banlance = 0;
	private String createTime;
	/**
	 * Held as a percentage, because saveUserInfo multiplies the server value by 100.
	 */
	private double fee = 0;
	private String idCardNo;
	private String merchantName;
	private String merchantNo;
	private String realName;
	private String status;

	private UserData() {
		loadUserInfo();
	}

	public static UserData getInstance() {
		if (instance == null) {
			synchronized (UserData.class) {
				// The second null check inside the lock stops two threads that both passed the
				// first check from each building an instance.
				if (instance == null) {
					instance = new UserData();
				}
			}
		}
		return instance;
	}

	private void loadUserInfo() {
		setPassword(ABPreferenceUtils.getStringParam(KEY_USERPWD));
		setDecPassword(ABPreferenceUtils.getStringParam(KEY_USERDECPWD));
		setMobileNo(ABPreferenceUtils.getStringParam(KEY_MOBILENO));
		setBankName(ABPreferenceUtils.getStringParam(KEY_BANKNAME));
		setBankNo(ABPreferenceUtils.getStringParam(KEY_BANKNO));
		
		// An empty stored value means the balance was never saved, so it falls back to 0 rather
		// than passing "" to parseDouble, which would throw.
		if("".equals(ABPreferenceUtils.getStringParam(KEY_BANLANCE))){
			setBanlance(0);
		}else{
			setBanlance(Double.parseDouble(ABPreferenceUtils.getStringParam(KEY_BANLANCE)));
		}
		
		setCreateTime(ABPreferenceUtils.getStringParam(KEY_CREATETIME));
		
		// Same empty-text fallback as the balance.
		if("".equals(ABPreferenceUtils.getStringParam(KEY_FEE))){
			setFee(0);
		}else{		
		setFee(Double.parseDouble(ABPreferenceUtils.getStringParam(KEY_FEE)));
		}
		
		setIdCardNo(ABPreferenceUtils.getStringParam(KEY_IDCARDNO));
		setMerchantName(ABPreferenceUtils.getStringParam(KEY_MERCHANTNAME));
		setMerchantNo(ABPreferenceUtils.getStringParam(KEY_MERCHANTNO));
		setRealName(ABPreferenceUtils.getStringParam(KEY_REALNAME));
		setStatus(ABPreferenceUtils.getStringParam(KEY_STATUS));
		
	}

	public void saveUserInfo(JSONObject merJS) {
		try {
			// 先取服务器返回的商户信息（费率与登录时一样存为百分数），缺的字段保持原值
			if (merJS != null) {
				// optString and optDouble fall back to the current value, so any key the server
				// leaves out keeps what was loaded.
				setBankName(merJS.optString("bank_name", getBankName()));
				setBankNo(merJS.optString("bank_no", getBankNo()));
				setBanlance(merJS.optDouble("banlance", getBanlance()));
				setCreateTime(merJS.optString("create_time", getCreateTime()));
				// The default is divided by 100 so that a missing fee comes back unchanged after
				// the multiply. For example, a server fee of 0.0038 is stored as 0.38, and with no
				// fee key 0.38 / 100 * 100 gives 0.38 again, up to rounding.
				setFee(merJS.optDouble("fee", getFee() / 100) * 100);
				setIdCardNo(merJS.optString("id_card_no", getIdCardNo()));
				setMerchantName(merJS.optString("merchant_name", getMerchantName()));
				setMerchantNo(merJS.optString("merchant_no", getMerchantNo()));
				setMobileNo(merJS.optString("mobile_no", getMobileNo()));
				setRealName(merJS.optString("real_name", getRealName()));
				setStatus(merJS.optString("status", getStatus()));
			}
			// Every field is written, including the two password fields, which the JSON merge
			// never touches.
			ABPreferenceUtils.saveParam(KEY_USERPWD, getPassword());
			ABPreferenceUtils.saveParam(KEY_USERDECPWD, getDecPassword());
			ABPreferenceUtils.saveParam(KEY_MOBILENO, getMobileNo());
			ABPreferenceUtils.saveParam(KEY_BANKNAME, getBankName());
			ABPreferenceUtils.saveParam(KEY_BANKNO, getBankNo());
			// Doubles go through String.valueOf, so 0 is saved as "0.0", which loadUserInfo parses
			// back.
			ABPreferenceUtils.saveParam(KEY_BANLANCE, String.valueOf(getBanlance()));
			ABPreferenceUtils.saveParam(KEY_CREATETIME, getCreateTime());			
			ABPreferenceUtils.saveParam(KEY_FEE, String.valueOf(getFee()));			
			ABPreferenceUtils.saveParam(KEY_IDCARDNO, getIdCardNo());
			ABPreferenceUtils.saveParam(KEY_MERCHANTNAME, getMerchantName());
			ABPreferenceUtils.saveParam(KEY_MERCHANTNO, getMerchantNo());
			ABPreferenceUtils.saveParam(KEY_REALNAME, getRealName());
			ABPreferenceUtils.saveParam(KEY_STATUS, getStatus());
			
		} catch (Exception e) {
			// A failure is only logged. Fields already changed in memory are not rolled back, and
			// later keys are not written.
			e.printStackTrace();
		}
	}

	public void clear() {
		setPassword("");
		setDecPassword("");
		setMobileNo("");
		setBankName("");
		setBankNo("");
		setBanlance(0);
		setCreateTime("");
		setFee(0);		
		setIdCardNo("");
		setMerchantName("");
		setMerchantNo("");
		setRealName("");
		setStatus("");
		// Passing null skips the merge and just persists the blanked fields.
		saveUserInfo(null);
		// Callers holding the old reference keep the blanked object, while getInstance will build
		// and load a new one.
		instance = null;
		
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDecPassword() {
		return decPassword;
	}

	public void setDecPassword(String decPassword) {
		this.decPassword = decPassword;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}



	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankNo() {
		return bankNo;
	}

	public void setBankNo(String bankNo) {
		this.bankNo = bankNo;
	}

	public double getBanlance() {
		return banlance;
	}

	public void setBanlance(double banlance) {
		this.banlance = banlance;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public double getFee() {
		return fee;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getMerchantNo() {
		return merchantNo;
	}

	public void setMerchantNo(String merchantNo) {
		this.merchantNo = merchantNo;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	

}
