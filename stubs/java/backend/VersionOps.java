// Stands in for the version check of the app's own backend (ActionConfigs.BASIC_DATA, getVersionUpdate):
// compares the app's version code with the latest one of table versions for that app type.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VersionOps {

	private VersionOps() {
	}

	public static void register() {
		Backend.op("getVersionUpdate", new Backend.Op() {
			@Override
			public JSONObject run(Req req) throws Exception {
				JSONArray versions = Store.filter("versions", "apptype", req.str("apptype"));
				JSONObject latest = null;
				for (int i = 0; i < versions.length(); i++) {
					JSONObject v = versions.getJSONObject(i);
					if (latest == null || v.optInt("versionCode") > latest.optInt("versionCode")) {
						latest = v;
					}
				}
				if (latest == null) {
					return Req.fail("没有该应用的版本信息");
				}
				JSONObject data = new JSONObject();
				data.put("versionCode", latest.optInt("versionCode"));
				data.put("versionName", latest.optString("versionName"));
				if (latest.optInt("versionCode") > req.optInt("insidenumber", 0)) {
					data.put("isNeedUpdate", 1);
					data.put("filename", latest.optString("filename"));
					data.put("content", latest.optString("content"));
				} else {
					data.put("isNeedUpdate", 0);
				}
				return Req.ok(data);
			}
		});
	}
}
