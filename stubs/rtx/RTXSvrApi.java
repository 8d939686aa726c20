/*
 * Init loads the depts and users objects that the other lookups read, so it has to run before
 * them. Changes stay in memory until UnInit writes both objects back to the store file, and it
 * writes only if something changed. Department id "0" always counts as the existing root, so it
 * can serve as a parent.
 */
package rtx;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/**
 * 替身(stand-in):腾讯 RTX 服务器 Java API 的简单实现,不是真正的 RTX 服务器。
 * 部门和用户保存在一个 JSON 文件中(系统属性 rtx.store,默认为临时目录下的 rtx-store.json),
 * 一次运行的同步结果可被下一次运行及 OA 服务器替身看到。返回 0 表示成功,非 0 表示拒绝;
 * 通知和短信的送达即打印到标准输出。没有 RTX 客户端登录,已知用户的状态总是离线(0)。
 */
public class RTXSvrApi {
	private static final Object LOCK = new Object();

	private JSONObject depts;
	private JSONObject users;
	private boolean changed;

	private static File storeFile() {
		return new File(System.getProperty("rtx.store", new File(System.getProperty("java.io.tmpdir"), "rtx-store.json").getPath()));
	}

	public boolean Init() {
		synchronized (LOCK) {
			JSONObject store = new JSONObject();
			try {
				if (storeFile().exists()) {
					store = new JSONObject(FileUtils.readFileToString(storeFile(), StandardCharsets.UTF_8));
				}
			} catch (IOException e) {
				return false;
			}
			depts = store.has("depts") ? store.getJSONObject("depts") : new JSONObject();
			users = store.has("users") ? store.getJSONObject("users") : new JSONObject();
			changed = false;
			return true;
		}
	}

	public void UnInit() {
		synchronized (LOCK) {
			if (changed) {
				JSONObject store = new JSONObject();
				store.put("depts", depts);
				store.put("users", users);
				try {
					FileUtils.writeStringToFile(storeFile(), store.toString(1), StandardCharsets.UTF_8);
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				changed = false;
			}
		}
	}

	private boolean hasDept(String id) {
		return "0".equals(id) || depts.has(String.valueOf(id));
	}

	private int putDept(String id, String info, String name, String parentId) {
		JSONObject dept = new JSONObject();
		dept.put("info", info);
		dept.put("name", name);
		dept.put("parent", parentId);
		depts.put(id, dept);
		changed = true;
		return 0;
	}

	public int addDept(String id, String info, String name, String parentId) {
		if (id == null || hasDept(id) || !hasDept(parentId)) {
			return -1;
		}
		return putDept(id, info, name, parentId);
	}

	public int setDept(String id, String info, String name, String parentId) {
		if (!depts.has(String.valueOf(id)) || !hasDept(parentId)) {
			return -1;
		}
		return putDept(id, info, name, parentId);
	}

	public int deleteDept(String id, String type) {
		if (!depts.has(String.valueOf(id))) {
			return -1;
		}
		if ("1".equals(type)) {
			String[] children = getChildDepts(id);
			for (int i = 0; i < children.length; i++) {
				deleteDept(children[i], type);
			}
			for (String login : new ArrayList<String>(users.keySet())) {
				if (id.equals(users.getJSONObject(login).optString("dept"))) {
					users.remove(login);
				}
			}
		}
		depts.remove(id);
		changed = true;
		return 0;
	}

	public String[] getChildDepts(String id) {
		List<String> children = new ArrayList<String>();
		for (String child : depts.keySet()) {
			if (depts.getJSONObject(child).optString("parent").equals(id)) {
				children.add(child);
			}
		}
		return children.toArray(new String[0]);
	}

	/**
	 * 部门存在时返回 -5,不存在时返回 0
	 */
	public int deptIsExist(String id) {
		return hasDept(id) ? -5 : 0;
	}

	public int addUser(String login, String deptId, String name, String password) {
		if (login == null || users.has(login) || !hasDept(deptId)) {
			return -1;
		}
		JSONObject user = new JSONObject();
		user.put("dept", deptId);
		user.put("name", name);
		user.put("password", password);
		users.put(login, user);
		changed = true;
		return 0;
	}

	public int deleteUser(String login) {
		if (login == null || users.remove(login) == null) {
			return -1;
		}
		changed = true;
		return 0;
	}

	public int userIsExist(String login) {
		return login != null && users.has(login) ? 0 : -1;
	}

	public int SetUserSimpleInfo(String login, String name, String email, String gender, String mobile, String phone,
			String password) {
		if (userIsExist(login) != 0) {
			return -1;
		}
		JSONObject user = users.getJSONObject(login);
		user.put("name", name);
		user.put("email", email);
		user.put("gender", gender);
		user.put("mobile", mobile);
		user.put("phone", phone);
		user.put("password", password);
		changed = true;
		return 0;
	}

	public int sendNotify(String receivers, String title, String msg, String type, String delayTime) {
		List<String> logins = new ArrayList<String>();
		for (String login : receivers.split("[,;]")) {
			if (login.trim().length() > 0) {
				if (userIsExist(login.trim()) != 0) {
					return -1;
				}
				logins.add(login.trim());
			}
		}
		for (String login : logins) {
			System.out.println("RTX 通知 -> " + login + " [" + title + "] " + msg);
		}
		return logins.isEmpty() ? -1 : 0;
	}

	public int sendSms(String sender, String receiver, String text, int autoCut, int noTitle) {
		if (userIsExist(sender) != 0) {
			return -1;
		}
		if (noTitle != 1) {
			text = users.getJSONObject(sender).optString("name", sender) + ":" + text;
		}
		if (autoCut == 1 && text.length() > 70) {
			text = text.substring(0, 70);
		}
		System.out.println("RTX 短信 " + sender + " -> " + receiver + " " + text);
		return 0;
	}

	public int QueryUserState(String login) {
		return userIsExist(login) == 0 ? 0 : -1;
	}
}
