// Stands in for the service-tab operations of the app's own backend: fitment booking (addNewOrder),
// the community (getDynamics, comment, deleteComment, praise, canclePraise, addNew), the customer's
// project team (getCustomerTMList), repair requests (addNewServiceOrder), complaints
// (addServiceComplaint, getWorkerList), and a worker's grades and customer reviews (getMyGrade,
// getCustomerEvaluationList). Tables: posts, comments, praises, projectteam, workergrades, complaints;
// bookings go into fitmentorders, repair requests into serviceorders, reviews are read from workercomments.
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ServiceOps {

	private ServiceOps() {
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/** Rows of all, newest (last inserted) first. */
	private static JSONArray reversed(JSONArray all) {
		JSONArray out = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			out.put(all.opt(i));
		}
		return out;
	}

	/** Removes every row of table whose field equals value (as text); returns how many. */
	private static int delete(String table, String field, String value) {
		synchronized (Store.class) {
			JSONArray rows = Store.table(table);
			int n = 0;
			for (int i = rows.length() - 1; i >= 0; i--) {
				if (value.equals(rows.optJSONObject(i).optString(field))) {
					rows.remove(i);
					n++;
				}
			}
			return n;
		}
	}

	private static String name(String userId) {
		JSONObject user = Store.find("users", "id", userId);
		return user == null ? "" : user.optString("realname");
	}

	/** A post as CommunityItem reads it, with "isPraise" for the asking user. */
	private static JSONObject dynamic(JSONObject post, String me) throws Exception {
		String id = post.optString("id");
		JSONObject user = Store.find("users", "id", post.optString("userid"));
		JSONObject row = new JSONObject();
		row.put("id", id);
		row.put("userName", user == null ? "" : user.optString("realname"));
		row.put("headimage", user == null ? "" : user.optString("headimage"));
		row.put("content", post.optString("content"));
		row.put("publishTime", post.optString("publishTime"));
		row.put("images", post.optJSONArray("images") == null ? new JSONArray() : post.optJSONArray("images"));
		JSONArray comments = new JSONArray();
		JSONArray all = Store.filter("comments", "dynamicid", id);
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			comments.put(new JSONObject().put("id", c.optString("id")).put("content", c.optString("content"))
					.put("commentUserid", c.optString("userid")).put("commentUserName", name(c.optString("userid"))));
		}
		JSONArray praiseUsers = new JSONArray();
		boolean isPraise = false;
		all = Store.filter("praises", "dynamicid", id);
		for (int i = 0; i < all.length(); i++) {
			String userid = all.getJSONObject(i).optString("userid");
			praiseUsers.put(new JSONObject().put("userid", userid).put("userName", name(userid)));
			isPraise |= userid.equals(me);
		}
		row.put("comments", comments).put("commentCount", comments.length());
		row.put("praiseUsers", praiseUsers).put("praiseCount", praiseUsers.length()).put("isPraise", isPraise);
		return row;
	}

	public static void register() {
		Backend.op("getDynamics", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject user = req.user();
				String me = user == null ? "" : user.optString("id");
				JSONArray posts = "1".equals(req.str("isMyDynamic")) ? Store.filter("posts", "userid", me)
						: Store.table("posts");
				JSONObject answer = req.rows(reversed(posts));
				JSONArray rows = answer.getJSONArray("rows");
				for (int i = 0; i < rows.length(); i++) {
					rows.put(i, dynamic(rows.getJSONObject(i), me));
				}
				return answer;
			}
		});

		Backend.op("addNew", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject user = req.user();
				if (user == null) {
					return Req.fail("请先登录");
				}
				JSONArray urls = req.fileUrls();
				JSONArray images = new JSONArray();
				for (int i = 0; i < urls.length(); i++) {
					images.put(new JSONObject().put("imageid", String.valueOf(i + 1)).put("url", urls.get(i)));
				}
				Store.insert("posts", new JSONObject().put("userid", user.optString("id"))
						.put("content", req.str("content")).put("publishTime", now("yyyy-MM-dd HH:mm"))
						.put("images", images));
				return Req.ok("发表成功", null);
			}
		});

		Backend.op("comment", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject user = req.user();
				if (user == null) {
					return Req.fail("请先登录");
				}
				Store.insert("comments", new JSONObject().put("dynamicid", req.str("dynamicid"))
						.put("userid", user.optString("id")).put("content", req.str("content")));
				return Req.ok("评论成功", null);
			}
		});

		Backend.op("deleteComment", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				delete("comments", "id", req.str("commentid"));
				return Req.ok("删除成功", null);
			}
		});

		Backend.op("praise", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject user = req.user();
				if (user == null) {
					return Req.fail("请先登录");
				}
				String key = req.str("dynamicid") + "/" + user.optString("id");
				if (Store.find("praises", "key", key) != null) {
					return Req.fail("已经赞过了");
				}
				Store.insert("praises", new JSONObject().put("key", key).put("dynamicid", req.str("dynamicid"))
						.put("userid", user.optString("id")));
				return Req.ok("点赞成功", null);
			}
		});

		Backend.op("canclePraise", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject user = req.user();
				if (user == null || delete("praises", "key", req.str("dynamicid") + "/" + user.optString("id")) == 0) {
					return Req.fail("还没有赞过");
				}
				return Req.ok("已取消", null);
			}
		});

		Backend.op("getCustomerTMList", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject user = req.user();
				if (user == null) {
					return Req.fail("请先登录");
				}
				return req.rows(team(user.optString("id")));
			}
		});

		Backend.op("getWorkerList", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject user = req.user();
				if (user == null) {
					return Req.fail("请先登录");
				}
				return Req.ok(null).put("rows", team(user.optString("id")));
			}
		});

		Backend.op("addServiceComplaint", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject user = req.user();
				if (user == null) {
					return Req.fail("请先登录");
				}
				Store.insert("complaints", new JSONObject().put("userid", user.optString("id"))
						.put("complainobject", req.str("complainobject"))
						.put("complaintcontent", req.str("complaintcontent")).put("images", req.fileUrls())
						.put("createdate", now("yyyy-MM-dd HH:mm")));
				return Req.ok("投诉已提交", null);
			}
		});

		Backend.op("getMyGrade", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				String id = req.str("userid").length() > 0 ? req.str("userid") : me(req);
				return req.rows(Store.filter("workergrades", "userid", id));
			}
		});

		// 客户对师傅的评价：与 getWorkerInfo 同一张表 workercomments
		Backend.op("getCustomerEvaluationList", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				String id = req.str("workerid").length() > 0 ? req.str("workerid") : me(req);
				return req.rows(Store.filter("workercomments", "workerid", id));
			}
		});

		// 预约装修：新的装修订单(fitmentorders，getCustomerOrderInfo 读最后一张)
		Backend.op("addNewOrder", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject user = req.user();
				if (user == null) {
					return Req.fail("请先登录");
				}
				String houseType = req.str("room").length() == 0 ? "" : req.str("room") + "室" + req.str("saloon") + "厅"
						+ req.str("kitchen") + "厨" + req.str("toilet") + "卫" + req.str("balcony") + "阳台";
				String name = req.str("name").length() > 0 ? req.str("name") : user.optString("realname");
				JSONObject order = Store.insert("fitmentorders", new JSONObject().put("userid", user.optString("id"))
						.put("ordernumber", "ZX" + now("yyyyMMddHHmmss")).put("city", req.str("city"))
						.put("area", req.str("zone")).put("address", req.str("address")).put("customname", name)
						.put("housetype", houseType).put("orderarea", Double.parseDouble(req.str("area")))
						.put("orderstate", "10").put("ordertime", now("yyyy-MM-dd")));
				// 新订单的第一笔款为定金(与种子订单相同)
				Store.insert("fitmentpayments", new JSONObject().put("orderid", order.optString("id")).put("seq", "0")
						.put("reciveamount", "2000").put("state", "1").put("percent", "0").put("planrecivetime", ""));
				return Req.ok("预约成功，我们会尽快与您联系", null);
			}
		});

		// 维修申请：新的服务订单(serviceorders，getCousmerOrder 列出)
		Backend.op("addNewServiceOrder", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject user = req.user();
				if (user == null) {
					return Req.fail("请先登录");
				}
				Store.insert("serviceorders", new JSONObject().put("userid", user.optString("id"))
						.put("ordernumber", "FW" + now("yyyyMMddHHmmss")).put("orderstate", "1")
						.put("createdate", now("yyyy-MM-dd")).put("city", req.str("city")).put("area", req.str("zone"))
						.put("address", req.str("address")).put("isrepair", "1").put("workstarttime", "")
						.put("repaircontent", req.str("repairContent")).put("workerid", "").put("repairpay", "")
						.put("photos", req.fileUrls()));
				return Req.ok("维修申请已提交", null);
			}
		});
	}

	private static String me(Req req) {
		JSONObject user = req.user();
		return user == null ? "" : user.optString("id");
	}

	/** The project team of a customer: id, realname, headimage and biztype of each member. */
	private static JSONArray team(String customerId) throws Exception {
		JSONArray members = Store.filter("projectteam", "customerid", customerId);
		JSONArray rows = new JSONArray();
		for (int i = 0; i < members.length(); i++) {
			JSONObject member = Store.find("users", "id", members.getJSONObject(i).optString("memberid"));
			if (member != null) {
				rows.put(new JSONObject().put("id", member.optString("id")).put("realname", member.optString("realname"))
						.put("headimage", member.optString("headimage"))
						.put("biztype", members.getJSONObject(i).optString("biztype")));
			}
		}
		return rows;
	}
}
