// Stands in for the home and featured-homes operations of the app's own backend (ActionConfigs.BASIC_DATA,
// ORDER): getIndexAd (the home page's banners, entries and showcase projects), getArea (cities with their
// districts), oneKeyBooking (a booking for a mobile that was sent a code), getChoiceList and
// saveChoicepraise (featured homes and one praise per user).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HomeOps {

	// 首页各栏目，对应表homeads的section
	private static final String[] SECTIONS = { "top", "experien", "product", "homeproduct", "softload",
			"craftintorduce" };

	private HomeOps() {
	}

	public static void register() {
		Backend.op("getIndexAd", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject data = new JSONObject();
				for (String section : SECTIONS) {
					data.put(section, Store.filter("homeads", "section", section));
				}
				data.put("project", Store.table("showcases"));
				return Req.ok(data);
			}
		});

		Backend.op("getArea", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject answer = Req.ok(null);
				answer.put("rows", Store.table("cityareas"));
				return answer;
			}
		});

		Backend.op("oneKeyBooking", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				// 请求里没有验证码：只接受收到过验证码的手机号
				String mobile = req.str("mobile").trim();
				if (UserOps.sentCode(mobile) == null) {
					return Req.fail("请先验证手机号");
				}
				JSONObject booking = new JSONObject();
				booking.put("mobile", mobile);
				booking.put("cityName", req.str("cityName"));
				Store.insert("bookings", booking);
				return Req.ok("预约成功", null);
			}
		});

		Backend.op("getChoiceList", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject user = req.user();
				JSONArray choices = Store.table("choices");
				JSONArray rows = new JSONArray();
				for (int i = 0; i < choices.length(); i++) {
					JSONObject row = new JSONObject(choices.getJSONObject(i).toString());
					JSONArray praises = Store.filter("choicepraises", "choiceid", row.optString("id"));
					row.put("number", String.valueOf(praises.length()));
					row.put("ispraise", user != null && praised(praises, user.optString("id")) ? "1" : "0");
					rows.put(row);
				}
				JSONObject answer = Req.ok(null);
				answer.put("rows", rows);
				return answer;
			}
		});

		Backend.op("saveChoicepraise", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject user = req.user();
				if (user == null) {
					return Req.fail("请先登录");
				}
				String choiceId = req.str("choiceid");
				// 查和存一起做，同一用户同时点两次也只记一次
				synchronized (Store.class) {
					if (praised(Store.filter("choicepraises", "choiceid", choiceId), user.optString("id"))) {
						return Req.fail("您已经赞过了");
					}
					JSONObject praise = new JSONObject();
					praise.put("choiceid", choiceId);
					praise.put("userid", user.optString("id"));
					Store.insert("choicepraises", praise);
				}
				return Req.ok("点赞成功", null);
			}
		});
	}

	private static boolean praised(JSONArray praises, String userId) {
		for (int i = 0; i < praises.length(); i++) {
			if (userId.equals(praises.optJSONObject(i).optString("userid"))) {
				return true;
			}
		}
		return false;
	}
}
