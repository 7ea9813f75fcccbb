// Stands in for the request side of the app's own backend: one decoded request (its parameters, its
// uploaded files, the user of its token) and the answer shapes the app reads (code/msg/data, rows/total).
package backend;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Req {

	/** All parameters: the decrypted `data` object, or the plain form fields. */
	public final JSONObject params;
	/** Uploaded files by field name (sorted), already copied into the served folder. */
	public final Map<String, File> files;

	Req(JSONObject params, Map<String, File> files) {
		this.params = params;
		this.files = files;
	}

	/** A parameter as text, "" when absent. */
	public String str(String name) {
		return params.optString(name, "");
	}

	public int optInt(String name, int def) {
		return params.optInt(name, def);
	}

	/** The user row of the `token` parameter, or null when there is none or it is unknown. */
	public JSONObject user() {
		String id = Backend.userIdOf(params.optString("token", null));
		return id == null ? null : Store.find("users", "id", id);
	}

	/** URLs of all uploaded files, in field-name order. */
	public JSONArray fileUrls() {
		JSONArray urls = new JSONArray();
		for (File f : files.values()) {
			urls.put(Backend.url("files/" + f.getName()));
		}
		return urls;
	}

	/** A list answer: one page of all (params startpos, or start, and length) with total. */
	public JSONObject rows(JSONArray all) throws JSONException {
		int start = params.has("startpos") ? optInt("startpos", 0) : optInt("start", 0);
		JSONObject answer = ok(null);
		answer.put("rows", page(all, start, optInt("length", 10)));
		answer.put("total", all.length());
		return answer;
	}

	/** Rows start .. start+length-1 of all (length <= 0: all rows from start). */
	public static JSONArray page(JSONArray all, int start, int length) {
		JSONArray page = new JSONArray();
		int end = length <= 0 ? all.length() : Math.min(all.length(), start + length);
		for (int i = Math.max(0, start); i < end; i++) {
			page.put(all.opt(i));
		}
		return page;
	}

	/** {"code":1,"msg":"操作成功","data":data} (no data key when data is null). */
	public static JSONObject ok(JSONObject data) {
		return ok("操作成功", data);
	}

	public static JSONObject ok(String msg, JSONObject data) {
		try {
			JSONObject answer = new JSONObject();
			answer.put("code", 1);
			answer.put("msg", msg);
			if (data != null) {
				answer.put("data", data);
			}
			return answer;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** {"code":0,"msg":msg} */
	public static JSONObject fail(String msg) {
		try {
			JSONObject answer = new JSONObject();
			answer.put("code", 0);
			answer.put("msg", msg);
			return answer;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
