/*
 * Short message for rtx with sender, receiver, text and two int flags, serialized to a JSON string
 * and filled back from a JSONObject.
 */
package hz.integration.devin.rtx.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * rtx 短信
 */
public class RtxShortMsg {
	private String sender;
	private String receiver;
	private String smsInfo;
	/** 1 为超长时自动截取 */
	private int autoCut;
	/** 1 为不带发送者抬头 */
	private int noTitle;

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getSmsInfo() {
		return smsInfo;
	}

	public void setSmsInfo(String smsInfo) {
		this.smsInfo = smsInfo;
	}

	public int getAutoCut() {
		return autoCut;
	}

	public void setAutoCut(int autoCut) {
		this.autoCut = autoCut;
	}

	public int getNoTitle() {
		return noTitle;
	}

	public void setNoTitle(int noTitle) {
		this.noTitle = noTitle;
	}

	public String toJSONStr() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("sender", sender);
		json.put("receiver", receiver);
		json.put("smsInfo", smsInfo);
		// autoCut and noTitle go into the JSON as numbers, not strings.
		json.put("autoCut", autoCut);
		json.put("noTitle", noTitle);
		return json.toString();
	}

	public void parse(JSONObject json) throws JSONException {
		sender = json.optString("sender", null);
		receiver = json.optString("receiver", null);
		smsInfo = json.optString("smsInfo", null);
		// A missing flag key is read as 0, so neither option reads as 1 unless the JSON sets it.
		autoCut = json.optInt("autoCut", 0);
		noTitle = json.optInt("noTitle", 0);
	}
}
