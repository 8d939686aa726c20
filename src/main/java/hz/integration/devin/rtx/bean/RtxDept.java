/*
 * Department record for rtx with id, parent id, name and info. It is written to a JSON string and
 * filled back from a JSONObject under the same key names.
 */
package hz.integration.devin.rtx.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * rtx 部门
 */
public class RtxDept {
	private String deptId;
	private String parentDeptId;
	private String deptName;
	/** 部门信息 */
	private String detpInfo;

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getParentDeptId() {
		return parentDeptId;
	}

	public void setParentDeptId(String parentDeptId) {
		this.parentDeptId = parentDeptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getDetpInfo() {
		return detpInfo;
	}

	public void setDetpInfo(String detpInfo) {
		this.detpInfo = detpInfo;
	}

	public String toJSONStr() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("deptId", deptId);
		json.put("parentDeptId", parentDeptId);
		json.put("deptName", deptName);
		// The key "detpInfo" is spelled like the field, and parse reads the same key, so both
		// sides must change together.
		json.put("detpInfo", detpInfo);
		return json.toString();
	}

	public void parse(JSONObject json) throws JSONException {
		// Missing keys become null rather than empty strings.
		deptId = json.optString("deptId", null);
		parentDeptId = json.optString("parentDeptId", null);
		deptName = json.optString("deptName", null);
		detpInfo = json.optString("detpInfo", null);
	}
}
