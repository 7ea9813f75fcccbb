// Stands in for the login and user operations of the app's own backend (ActionConfigs.USER):
// checkUser (mobile + password -> token), getSimpleUserInfo (token -> the user's card), getUserInfo,
// setPassword and cancelDevice; and the SMS codes of sendCode/checkCode (ActionConfigs.BASIC_DATA),
// whose gateway is this console: each code is printed there.
package backend;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class UserOps {

	// 每个手机号最近发送的验证码
	private static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();
	private static final Random RANDOM = new Random();

	/** The last code sent to a mobile: what the phone would receive (tests read it here). */
	public static String sentCode(String mobile) {
		return CODES.get(mobile);
	}

	/** True when the code is the last one sent to the mobile. */
	public static boolean codeMatches(String mobile, String code) {
		return code.length() > 0 && code.equals(CODES.get(mobile));
	}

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
	

		Backend.op("getUserInfo", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				// 带userId时查看别人的资料，否则为自己的资料
				JSONObject user = req.str("userId").length() > 0 ? Store.find("users", "id", req.str("userId"))
						: req.user();
				if (user == null) {
					return Req.fail("用户不存在或登录已失效");
				}
				JSONObject data = new JSONObject(user.toString());
				data.remove("password");
				data.put("userid", user.optString("id"));
				JSONObject answer = Req.ok(data);
				answer.put("rows", Store.filter("userphotos", "userid", user.optString("id")));
				return answer;
			}
		});

		Backend.op("setPassword", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject user = Store.find("users", "mobile", req.str("mobile"));
				if (user == null) {
					return Req.fail("该手机号尚未注册");
				}
				if (req.str("password").length() < 6) {
					return Req.fail("密码至少6位");
				}
				user.put("password", req.str("password"));
				return Req.ok("密码设置成功", null);
			}
		});

		Backend.op("cancelDevice", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				Backend.dropToken(req.str("token"));
				return Req.ok("已退出", null);
			}
		});

		Backend.op("sendCode", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				String mobile = req.str("mobile").trim();
				if (!mobile.matches("1\\d{10}")) {
					return Req.fail("手机号格式不正确");
				}
				// comeFrom 1：找回密码，只发给已注册的手机号
				if ("1".equals(req.str("comeFrom")) && Store.find("users", "mobile", mobile) == null) {
					return Req.fail("该手机号尚未注册");
				}
				String code = String.format("%06d", RANDOM.nextInt(1000000));
				CODES.put(mobile, code);
				System.out.println("[backend] SMS to " + mobile + ": " + code);
				return Req.ok("验证码已发送", null);
			}
		});

		Backend.op("checkCode", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				if (!codeMatches(req.str("mobile").trim(), req.str("valuecode").trim())) {
					return Req.fail("验证码错误");
				}
				return Req.ok("验证成功", null);
			}
		});
	}
}
