// Stands in for the sign-up side of the app's own backend: register (ActionConfigs.USER; SMS code checked,
// one account per mobile, the new account's token at the top level and in data) and getUserprotocol
// (ActionConfigs.BASIC_DATA; the URL of the user agreement page, served from stubs/data/static/launch/).
package backend;

import org.json.JSONObject;

public final class AccountOps {

	private AccountOps() {
	}

	public static void register() {
		Backend.op("register", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				String mobile = req.str("mobile").trim();
				if (!mobile.matches("1\\d{10}")) {
					return Req.fail("手机号格式不正确");
				}
				if (!UserOps.codeMatches(mobile, req.str("valuecode").trim())) {
					return Req.fail("验证码错误");
				}
				if (Store.find("users", "mobile", mobile) != null) {
					return Req.fail("该手机号已注册");
				}
				if (req.str("password").length() < 6) {
					return Req.fail("密码至少6位");
				}
				JSONObject user = new JSONObject();
				user.put("mobile", mobile);
				user.put("password", req.str("password"));
				user.put("realname", "");
				user.put("headimage", "");
				user.put("sex", "");
				user.put("role", "customer");
				user = Store.insert("users", user);
				String token = Backend.newToken(user.optString("id"));
				JSONObject answer = Req.ok("注册成功", new JSONObject().put("token", token));
				answer.put("token", token);
				return answer;
			}
		});

		Backend.op("getUserprotocol", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				return Req.ok(new JSONObject().put("url", Backend.url("static/launch/agreement.html")));
			}
		});
	}
}
