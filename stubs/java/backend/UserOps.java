// Stands in for the login and user operations of the app's own backend (ActionConfigs.USER):
// checkUser (mobile + password -> token) and getSimpleUserInfo (token -> the user's card).
package backend;

import org.json.JSONObject;

public final class UserOps {

	private UserOps() {
	}

	public static void register() {
		Backend.op("checkUser", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				String mobile = req.str("mobile").trim();
				if (mobile.length() == 0) {
					return Req.fail("请输入手机号");
				}
				JSONObject user = Store.find("users", "mobile", mobile);
				if (user == null) {
					return Req.fail("该手机号尚未注册");
				}
				if (!user.optString("password").equals(req.str("password"))) {
					return Req.fail("密码错误");
				}
				JSONObject data = new JSONObject();
				data.put("token", Backend.newToken(user.optString("id")));
				return Req.ok("登录成功", data);
			}
		});

		Backend.op("getSimpleUserInfo", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject user = req.user();
				if (user == null) {
					return Req.fail("登录已失效，请重新登录");
				}
				JSONObject data = new JSONObject();
				data.put("userid", user.optString("id"));
				data.put("realname", user.optString("realname"));
				data.put("mobile", user.optString("mobile"));
				data.put("headimage", user.optString("headimage"));
				return Req.ok(data);
			}
		});
	}
}
