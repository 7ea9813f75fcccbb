// Stands in for the fitment-order operations of the app's own backend: the customer's fitment order with its
// payments (ActionConfigs.ORDER), the positions, packages, materials and products to choose from
// (ActionConfigs.BASIC_DATA), the saved plan, the supplement orders, and the start of a payment
// (ActionConfigs.PAY: the order string for Alipay, the prepay fields for WeChat; neither marks anything paid)
// or the declaration of an offline payment (isdownLoadPay).
// Tables: fitmentorders, fitmentpayments (seq 0 deposit, 1 first, 2 last; state "3" paid), positions,
// fitmentcities (tax rate, surcharge), combos (grade), packagegroups, materials, personproducts, fitmentplans,
// supplements (state 4 and above: paid).
package backend;

import java.security.MessageDigest;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FitmentOps {

	private FitmentOps() {
	}

	public static void register() {
		Backend.op("getCustomerOrderInfo", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject user = req.user();
				if (user == null) {
					return Req.fail("请先登录");
				}
				JSONArray orders = Store.filter("fitmentorders", "userid", user.optString("id"));
				if (orders.length() == 0) {
					return Req.ok("您还没有装修订单", null);
				}
				JSONObject order = orders.getJSONObject(orders.length() - 1);
				JSONObject data = copy(order, "userid");
				data.put("orderid", order.optString("id"));
				JSONArray payments = new JSONArray();
				JSONArray rows = Store.filter("fitmentpayments", "orderid", order.optString("id"));
				for (int seq = 0; seq < 3; seq++) {
					for (int i = 0; i < rows.length(); i++) {
						if (rows.getJSONObject(i).optInt("seq") == seq) {
							payments.put(copy(rows.getJSONObject(i), "orderid"));
						}
					}
				}
				data.put("paymessage", payments);
				return Req.ok(data);
			}
		});
		Backend.op("getPartMap", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				return all(Store.table("positions"));
			}
		});
		Backend.op("getProductListByCity", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject city = Store.find("fitmentcities", "city", req.str("cityName"));
				JSONObject answer = all(Store.filter("combos", "city", req.str("cityName")));
				if (city != null) {
					answer.put("data", copy(city, "id"));
				}
				return answer;
			}
		});
		// 套餐的主材：每个部位一行（顺序同getPartMap，不含人员），每个材料组含标准配置和可选配置
		Backend.op("getNewPackageProductList", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject combo = Store.find("combos", "id", req.str("productid"));
				if (combo == null) {
					return Req.fail("套餐不存在");
				}
				JSONArray groups = Store.filter("packagegroups", "grade", combo.optString("grade"));
				JSONArray rows = new JSONArray();
				JSONArray positions = Store.filter("positions", "type", "1");
				for (int i = 0; i < positions.length(); i++) {
					String position = positions.getJSONObject(i).optString("id");
					JSONArray types = new JSONArray();
					for (int j = 0; j < groups.length(); j++) {
						JSONObject group = groups.getJSONObject(j);
						if (position.equals(group.optString("position"))) {
							types.put(new JSONObject().put("groups", group.optString("groups"))
									.put("standard", materials(group.optJSONArray("standard"), group))
									.put("additional", materials(group.optJSONArray("additional"), group)));
						}
					}
					rows.put(new JSONObject().put("position", position).put("types", types));
				}
				return all(rows);
			}
		});
		Backend.op("getNewPersonProduct", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				return products(req, "person");
			}
		});
		Backend.op("getSmarthomeProduct", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				return products(req, "smarthome");
			}
		});
		// 提交方案：保存方案，订单进入方案审核(141)
		Backend.op("saveNewMaterial", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject order = myOrder(req);
				if (order == null) {
					return Req.fail("订单不存在");
				}
				JSONObject plan = new JSONObject();
				plan.put("orderid", order.optString("id"));
				for (String key : new String[] { "productid", "plantime", "personproducttotal", "extratotal",
						"contractamount", "productprice", "taxes", "taxesrate", "othertotal" }) {
					plan.put(key, req.str(key));
				}
				for (String key : new String[] { "materials", "personas", "smarthome" }) {
					plan.put(key, new JSONArray(req.str(key).length() == 0 ? "[]" : req.str(key)));
				}
				JSONObject old = Store.find("fitmentplans", "orderid", order.optString("id"));
				if (old == null) {
					Store.insert("fitmentplans", plan);
				} else {
					Store.update("fitmentplans", old.optString("id"), plan);
				}
				Store.update("fitmentorders", order.optString("id"), new JSONObject().put("orderstate", "141"));
				return Req.ok("方案已提交，等待审核", null);
			}
		});
		Backend.op("getNewMaterialInfo", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject order = myOrder(req);
				JSONObject plan = order == null ? null : Store.find("fitmentplans", "orderid", order.optString("id"));
				if (plan == null) {
					return Req.fail("该订单还没有方案");
				}
				JSONObject data = new JSONObject();
				data.put("materialList", plan.getJSONArray("materials"));
				data.put("personalList", plan.optJSONArray("personas"));
				data.put("smartHomeList", plan.optJSONArray("smarthome"));
				data.put("contractamount", plan.optString("contractamount"));
				data.put("workstarttime", plan.optString("plantime"));
				return Req.ok(data);
			}
		});
		Backend.op("alipaySubmitOrder", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				String refused = payable(req);
				if (refused != null) {
					return Req.fail(refused);
				}
				String info = "partner=\"hxj\"&out_trade_no=\"" + req.str("orderType") + "-" + req.str("paymentid")
						+ "\"&subject=\"" + req.str("body") + "\"&body=\"" + req.str("detail") + "\"&total_fee=\""
						+ req.str("totalFee") + "\"&service=\"mobile.securitypay.pay\"";
				return Req.ok(new JSONObject().put("requstParam", info + "&sign=\"" + md5(info) + "\""));
			}
		});
		Backend.op("wechatSubmitOrder", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				String refused = payable(req);
				if (refused != null) {
					return Req.fail(refused);
				}
				JSONObject data = new JSONObject();
				data.put("appid", "YOUR_WECHAT_APP_ID");
				data.put("partnerid", "hxj");
				data.put("prepayid", "wx" + req.str("orderType") + req.str("paymentid") + System.currentTimeMillis());
				data.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
				data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
				data.put("package", "Sign=WXPay");
				data.put("sign", md5(data.toString()));
				return Req.ok(data);
			}
		});
		// 线下支付：记下已申报线下支付，等待公司确认收款
		Backend.op("isdownLoadPay", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				String refused = payable(req);
				if (refused != null) {
					return Req.fail(refused);
				}
				String table = "2".equals(req.str("orderType")) ? "fitmentpayments" : "supplements";
				Store.update(table, req.str("paymentid"), new JSONObject().put("offlinepay", "1"));
				return Req.ok("线下支付已提交", null);
			}
		});
		Backend.op("getSupplementList", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject user = req.user();
				if (user == null) {
					return Req.fail("请先登录");
				}
				JSONArray rows = new JSONArray();
				JSONArray supplements = Store.filter("supplements", "userid", user.optString("id"));
				for (int i = 0; i < supplements.length(); i++) {
					rows.put(supplement(supplements.getJSONObject(i)));
				}
				return req.rows(rows);
			}
		});
		Backend.op("getSupplementMessage", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONObject user = req.user();
				JSONObject row = Store.find("supplements", "id", req.str("supplementId"));
				if (user == null || row == null || !user.optString("id").equals(row.optString("userid"))) {
					return Req.fail("补单不存在");
				}
				JSONObject answer = Req.ok(supplement(row));
				answer.put("rows", row.getJSONArray("materials"));
				return answer;
			}
		});
	}

	/** {"code":1,"rows":all,"total":n} (the callers send no paging) */
	private static JSONObject all(JSONArray rows) throws Exception {
		return Req.ok(null).put("rows", rows).put("total", rows.length());
	}

	private static JSONObject copy(JSONObject row, String... without) throws Exception {
		JSONObject copy = new JSONObject(row.toString());
		for (String key : without) {
			copy.remove(key);
		}
		return copy;
	}

	private static JSONArray materials(JSONArray ids, JSONObject group) throws Exception {
		JSONArray items = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject item = copy(Store.find("materials", "id", ids.getString(i)), "id");
			items.put(item.put("position", group.optString("position")).put("groups", group.optString("groups")));
		}
		return items;
	}

	private static JSONObject products(Req req, String kind) throws Exception {
		if (Store.find("combos", "id", req.str("productid")) == null) {
			return Req.fail("套餐不存在");
		}
		JSONArray rows = new JSONArray();
		JSONArray products = Store.filter("personproducts", "kind", kind);
		for (int i = 0; i < products.length(); i++) {
			rows.put(copy(products.getJSONObject(i), "id", "kind"));
		}
		return all(rows);
	}

	/** The order of param orderid when it is the token user's, else null. */
	private static JSONObject myOrder(Req req) {
		JSONObject user = req.user();
		JSONObject order = Store.find("fitmentorders", "id", req.str("orderid"));
		return user == null || order == null || !user.optString("id").equals(order.optString("userid")) ? null : order;
	}

	/** Why the payment paymentid of orderType can't be paid now, or null (orderType 1: service orders, not kept here). */
	private static String payable(Req req) {
		JSONObject user = req.user();
		if (user == null) {
			return "请先登录";
		}
		if ("2".equals(req.str("orderType"))) {
			JSONObject payment = Store.find("fitmentpayments", "id", req.str("paymentid"));
			JSONObject order = payment == null ? null : Store.find("fitmentorders", "id", payment.optString("orderid"));
			if (order == null || !user.optString("id").equals(order.optString("userid"))) {
				return "付款记录不存在";
			}
			return "3".equals(payment.optString("state")) ? "该款项已支付" : null;
		}
		if ("3".equals(req.str("orderType"))) {
			JSONObject row = Store.find("supplements", "id", req.str("paymentid"));
			if (row == null || !user.optString("id").equals(row.optString("userid"))) {
				return "补单不存在";
			}
			return row.optInt("state") >= 4 ? "该补单已支付" : null;
		}
		return null;
	}

	private static JSONObject supplement(JSONObject row) throws Exception {
		return copy(row, "id", "userid", "materials").put("supplementId", row.optString("id"));
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
