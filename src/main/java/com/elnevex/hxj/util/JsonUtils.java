package com.elnevex.hxj.util;

import org.json.JSONObject;

/**
 * JSON 工具
 */
public class JsonUtils {

	/**
	 * key 存在且值不是 JSON null 时返回 true
	 */
	public static boolean isExistObj(JSONObject obj, String key) {
		if (obj == null || key == null) {
			return false;
		}
		return obj.has(key) && !obj.isNull(key);
	}
}
