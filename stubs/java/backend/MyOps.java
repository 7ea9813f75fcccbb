// Stands in for the "me" operations of the app's own backend: the profile edit (updateUserInfo, also
// the avatar as a file part), feedback, the customer's service (repair) orders with their worker and
// ratings (ORDER / COMPLAINT), and the fitting progress plans with their daily comments and stage
// acceptances (PROJECT / CHECK). Tables: serviceorders, workercomments, feedbacks, fittingplans, fittingdays.
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MyOps {

	private MyOps() {
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** The service order of the token's user, or null. */
	private static JSONObject ownOrder(Req req) {
		JSONObject user = req.user();
		JSONObject order = Store.find("serviceorders", "id", req.str("orderid"));
		return user == null || order == null || !order.optString("userid").equals(user.optString("id")) ? null : order;
	}

	/** Average of the worker's comment scores, one decimal ("0" without comments). */
	private static String grade(String workerId) {
		JSONArray comments = Store.filter("workercomments", "workerid", workerId);
		double sum = 0;
		for (int i = 0; i < comments.length(); i++) {
			sum += comments.optJSONObject(i).optDouble("score", 0);
		}
		return comments.length() == 0 ? "0" : String.format(Locale.US, "%.1f", sum / comments.length());
	}

	/** A plan answer: data.now and data.plandate (its stages), rows = its days in order. */
	private static JSONObject plan(JSONObject plan) throws Exception {
		JSONObject data = new JSONObject();
		data.put("now", plan == null ? "" : plan.optString("now"));
		data.put("plandate", plan == null ? new JSONArray() : plan.optJSONArray("stages"));
		JSONObject answer = Req.ok(data);
		JSONArray rows = plan == null ? new JSONArray() : Store.filter("fittingdays", "orderid", plan.optString("orderid"));
		answer.put("rows", rows);
		answer.put("total", rows.length());
		return answer;
	}

	/** A day row of the token's own plan, or null. */
	private static JSONObject ownDay(Req req, String field, String value) {
		JSONObject user = req.user();
		JSONObject day = Store.find("fittingdays", field, value);
		if (user == null || day == null) {
			return null;
		}
		JSONObject plan = Store.find("fittingplans", "orderid", day.optString("orderid"));
		return plan != null && plan.optString("userid").equals(user.optString("id")) ? day : null;
	}

	public static void register() {
		Backend.op("updateUserInfo", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject user = req.user();
				if (user == null) {
					return Req.fail("登录已失效，请重新登录");
				}
				// 没有传的字段不变
				for (String key : new String[] { "realname", "sex", "city", "areaName", "address", "birthday" }) {
					if (req.params.has(key)) {
						user.put(key, req.str(key));
					}
				}
				if (!req.files.isEmpty()) {
					user.put("headimage", req.fileUrls().getString(0));
				}
				return Req.ok("修改成功", null);
			}
		});

		Backend.op("saveFeedback", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject user = req.user();
				if (user == null) {
					return Req.fail("请先登录");
				}
				Store.insert("feedbacks", new JSONObject().put("userid", user.optString("id"))
						.put("feedback", req.str("feedback")).put("createdate", today()));
				return Req.ok("感谢您的反馈", null);
			}
		});

		Backend.op("getCousmerOrder", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject user = req.user();
				if (user == null) {
					return Req.fail("请先登录");
				}
				JSONArray orders = Store.filter("serviceorders", "userid", user.optString("id"));
				JSONArray rows = new JSONArray();
				// 新的订单在前
				for (int i = orders.length() - 1; i >= 0; i--) {
					JSONObject o = orders.getJSONObject(i);
					rows.put(new JSONObject().put("orderid", o.optString("id")).put("orderstate", o.optString("orderstate"))
							.put("createdate", o.optString("createdate")).put("content", o.optString("repaircontent"))
							.put("price", o.optString("repairpay").length() == 0 ? 0 : o.optDouble("repairpay")));
				}
				return req.rows(rows);
			}
		});

		Backend.op("getServiceOrderInfo", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject o = ownOrder(req);
				if (o == null) {
					return Req.fail("订单不存在");
				}
				JSONObject data = new JSONObject();
				for (String key : new String[] { "ordernumber", "orderstate", "city", "area", "address", "isrepair",
						"workstarttime", "repaircontent", "workerid", "repairpay" }) {
					data.put(key, o.optString(key));
				}
				JSONObject worker = Store.find("users", "id", o.optString("workerid"));
				if (worker != null) {
					data.put("realname", worker.optString("realname")).put("mobile", worker.optString("mobile"))
							.put("headimage", worker.optString("headimage")).put("grade", grade(worker.optString("id")));
				}
				JSONObject answer = Req.ok(data);
				JSONArray rows = new JSONArray();
				JSONArray photos = o.optJSONArray("photos");
				for (int i = 0; photos != null && i < photos.length(); i++) {
					rows.put(new JSONObject().put("url", photos.getString(i)));
				}
				answer.put("rows", rows);
				return answer;
			}
		});

		Backend.op("cancelServiceOrder", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject o = ownOrder(req);
				if (o == null) {
					return Req.fail("订单不存在");
				}
				o.put("orderstate", "8");
				return Req.ok("订单已取消", null);
			}
		});

		Backend.op("addNewServiceEvaluation", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject o = ownOrder(req);
				if (o == null) {
					return Req.fail("订单不存在");
				}
				JSONObject user = req.user();
				double score = (req.optInt("skills", 0) + req.optInt("attitude", 0) + req.optInt("efficiency", 0)) / 3.0;
				Store.insert("workercomments", new JSONObject().put("workerid", o.optString("workerid"))
						.put("orderid", o.optString("id")).put("customer", user.optString("realname"))
						.put("customerimage", user.optString("headimage")).put("content", req.str("content"))
						.put("score", String.format(Locale.US, "%.1f", score)).put("createdate", today()));
				o.put("orderstate", "7");
				return Req.ok("评价成功", null);
			}
		});

		Backend.op("getWorkerInfo", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject worker = Store.find("users", "id", req.str("workerid"));
				if (worker == null) {
					return Req.fail("师傅不存在");
				}
				String id = worker.optString("id");
				JSONObject data = new JSONObject().put("realname", worker.optString("realname"))
						.put("mobile", worker.optString("mobile")).put("headimage", worker.optString("headimage"))
						.put("grade", grade(id))
						.put("orderCount", String.valueOf(Store.filter("serviceorders", "workerid", id).length()));
				JSONObject answer = Req.ok(data);
				answer.put("rows", Store.filter("workercomments", "workerid", id));
				return answer;
			}
		});

		Backend.op("getCustomerPlan", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject user = req.user();
				if (user == null) {
					return Req.fail("请先登录");
				}
				return plan(Store.find("fittingplans", "userid", user.optString("id")));
			}
		});

		Backend.op("getOtherCustomerPlan", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				return plan(Store.find("fittingplans", "orderid", req.str("orderid")));
			}
		});

		Backend.op("saveCustomerDaily", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject day = ownDay(req, "id", req.str("id"));
				if (day == null) {
					return Req.fail("施工记录不存在");
				}
				day.put("evaluationcontent", req.str("evaluationcontent"));
				return Req.ok("评论成功", null);
			}
		});

		Backend.op("saveCustomerCheck", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject day = ownDay(req, "planid", req.str("planid"));
				if (day == null) {
					return Req.fail("验收阶段不存在");
				}
				double score = (req.optInt("skillscore", 0) + req.optInt("servicescore", 0)
						+ req.optInt("efficiencyscore", 0)) / 3.0;
				day.put("isevaluation", "1").put("comment", req.str("comment")).put("totalscore", String.format(Locale.US, "%.1f", score));
				return Req.ok("验收成功", null);
			}
		});
	}
}
