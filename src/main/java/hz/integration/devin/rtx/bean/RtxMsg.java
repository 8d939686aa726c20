/*
 * Notification message for rtx: receivers, title, text, type and delay, written to a JSON string
 * and read back from a JSONObject under matching keys.
 */
package hz.integration.devin.rtx.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * rtx 通知消息
 */
public class RtxMsg {
	/** 接收者,多个以逗号分隔 */
	private String receivers;
	private String title;
	private String msg;
	/**
	 * type and delayTime start as "0" for objects built in code, but parse sets them to null when
	 * their keys are missing, so a parsed message can differ from a new one.
	 */
	private String type = "0";
	private String delayTime = "0";

	public String getReceivers() {
		return receivers;
	}

	public void setReceivers(String receivers) {
		this.receivers = receivers;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(String delayTime) {
		this.delayTime = delayTime;
	}

	public String toJSONStr() throws JSONException {
		JSONObject json = new JSONObject();
		// Several receivers stay as one comma-separated string inside the JSON; they are not split
		// into an array.
		json.put("receivers", receivers);
		json.put("title", title);
		json.put("msg", msg);
		json.put("type", type);
		json.put("delayTime", delayTime);
		return json.toString();
	}

	public void parse(JSONObject json) throws JSONException {
		receivers = json.optString("receivers", null);
		title = json.optString("title", null);
		msg = json.optString("msg", null);
		type = json.optString("type", null);
		delayTime = json.optString("delayTime", null);
	}
}
