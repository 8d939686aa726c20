/*
 * User account record for rtx: login name, display name, password, department, contact details and
 * gender. It is written to a JSON string and read back from a JSONObject under keys equal to the
 * field names.
 */
package hz.integration.devin.rtx.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * rtx 用户
 */
public class RtxUser {
	private String loginName;
	private String userName;
	private String passWord;
	private String deptId;
	private String email;
	private String mobile;
	private String phone;
	/** 性别 0 或 1 */
	private String gender;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String toJSONStr() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("loginName", loginName);
		json.put("userName", userName);
		// passWord is included as it is, so any caller of toJSONStr receives it along with the
		// other fields.
		json.put("passWord", passWord);
		json.put("deptId", deptId);
		json.put("email", email);
		json.put("mobile", mobile);
		json.put("phone", phone);
		json.put("gender", gender);
		return json.toString();
	}

	/**
	 * Every field is read as a string with null for a missing key; gender stays a string such as
	 * "0" or "1" and is not checked.
	 */
	public void parse(JSONObject json) throws JSONException {
		loginName = json.optString("loginName", null);
		userName = json.optString("userName", null);
		passWord = json.optString("passWord", null);
		deptId = json.optString("deptId", null);
		email = json.optString("email", null);
		mobile = json.optString("mobile", null);
		phone = json.optString("phone", null);
		gender = json.optString("gender", null);
	}
}
