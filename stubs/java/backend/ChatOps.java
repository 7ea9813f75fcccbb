// Stands in for the chat operations of the app's own backend: file upload (ActionConfigs.UPLOAD_FILE_URL), project
// groups (GROUP_URL), offline messages (GET_OFFLINE_MESSAGE, kept by ChatServer in the table offlinemsgs; state 0
// waiting, 1 sent by the last query, 2 received) and the customer-service staff (CUSTOMER_SERVICE_PERSON_URL).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChatOps {

	private ChatOps() {
	}

	public static void register() {
		Backend.op("fileUpload", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				if (req.user() == null) {
					return Req.fail("请先登录");
				}
				JSONArray urls = req.fileUrls();
				if (urls.length() == 0) {
					return Req.fail("没有上传的文件");
				}
				return Req.ok(new JSONObject().put("url", urls.getString(0)));
			}
		});

		Backend.op("QUERY_GROUP", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject user = req.user();
				if (user == null) {
					return Req.fail("请先登录");
				}
				JSONArray groups = new JSONArray();
				JSONArray joined = Store.filter("groupmembers", "userid", user.optString("id"));
				for (int i = 0; i < joined.length(); i++) {
					JSONObject group = Store.find("groups", "id", joined.getJSONObject(i).optString("groupid"));
					if (group != null) {
						groups.put(new JSONObject().put("groupId", group.optString("id"))
								.put("groupName", group.optString("groupName")).put("groupUrl", group.optString("groupUrl")));
					}
				}
				return Req.ok(new JSONObject().put("projectGroup", groups));
			}
		});

		Backend.op("QUERY_GROUP_MEMBER", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				if (req.user() == null) {
					return Req.fail("请先登录");
				}
				JSONArray members = new JSONArray();
				JSONArray rows = Store.filter("groupmembers", "groupid", req.str("groupID"));
				for (int i = 0; i < rows.length(); i++) {
					JSONObject user = Store.find("users", "id", rows.getJSONObject(i).optString("userid"));
					if (user != null) {
						members.put(new JSONObject().put("id", user.optString("id"))
								.put("realname", user.optString("realname")).put("headimage", user.optString("headimage")));
					}
				}
				return Req.ok(null).put("rows", members);
			}
		});

		Backend.op("QUIT_GROUP", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject user = req.user();
				if (user == null) {
					return Req.fail("请先登录");
				}
				synchronized (Store.class) {
					JSONArray rows = Store.table("groupmembers");
					for (int i = 0; i < rows.length(); i++) {
						JSONObject row = rows.getJSONObject(i);
						if (row.optString("groupid").equals(req.str("groupid"))
								&& row.optString("userid").equals(user.optString("id"))) {
							rows.remove(i);
							return Req.ok(null);
						}
					}
				}
				return Req.fail("您不在该群组中");
			}
		});

		Backend.op("QUERY_OFFLINE_MSG", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject user = req.user();
				if (user == null) {
					return Req.fail("请先登录");
				}
				JSONArray msgs = new JSONArray();
				JSONArray rows = Store.filter("offlinemsgs", "userid", user.optString("id"));
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					if (!"2".equals(row.optString("state"))) {
						row.put("state", "1");
						msgs.put(row.getJSONObject("msg"));
					}
				}
				return Req.ok(null).put("rows", msgs);
			}
		});

		Backend.op("UPDATE_OFFLINE_RECEIVED", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject user = req.user();
				if (user == null) {
					return Req.fail("请先登录");
				}
				JSONArray rows = Store.filter("offlinemsgs", "userid", user.optString("id"));
				for (int i = 0; i < rows.length(); i++) {
					// 只有上次查询已发出的算收到
					if ("1".equals(rows.getJSONObject(i).optString("state"))) {
						rows.getJSONObject(i).put("state", "2");
					}
				}
				return Req.ok(null);
			}
		});

		Backend.op("QUERY_CUSTOMER_SERVICE", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONArray staff = new JSONArray();
				JSONArray rows = Store.filter("users", "role", "service");
				for (int i = 0; i < rows.length(); i++) {
					JSONObject user = rows.getJSONObject(i);
					staff.put(new JSONObject().put("id", user.optString("id")).put("realname", user.optString("realname"))
							.put("headimage", user.optString("headimage"))
							.put("isonline", ChatServer.isOnline(user.optString("id")) ? "1" : "0"));
				}
				return Req.ok(null).put("rows", staff);
			}
		});
	}
}
