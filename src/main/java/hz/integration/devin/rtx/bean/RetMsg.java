/*
 * Holds the outcome of an rtx operation and converts it to a JSON string and back from a
 * JSONObject.
 */
package hz.integration.devin.rtx.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * rtx 操作的执行结果
 */
public class RetMsg {
	private boolean success = false;
	private String msg;
	private Exception exception;
	private int statue;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public int getStatue() {
		return statue;
	}

	public void setStatue(int statue) {
		this.statue = statue;
	}

	public String toJSONStr() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("success", success);
		json.put("msg", msg);
		json.put("statue", statue);
		// The exception is written only as its toString text, and only when one is set.
		if (exception != null) {
			json.put("exception", exception.toString());
		}
		return json.toString();
	}

	/**
	 * Reads back only success, msg and statue, with defaults false, null and 0 for missing keys;
	 * the exception is never restored, so a toJSONStr/parse round trip drops it.
	 */
	public void parse(JSONObject json) throws JSONException {
		success = json.optBoolean("success", false);
		msg = json.optString("msg", null);
		statue = json.optInt("statue", 0);
	}

	@Override
	public String toString() {
		return toJSONStr();
	}
}
