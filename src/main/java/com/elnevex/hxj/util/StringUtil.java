/*
 * Groups the app's string helpers. It gives an emptiness check, encrypts request JSON into the
 * Base64 text sent as request data, and returns a stable device identifier. getEncryptedData
 * encrypts the UTF-8 bytes with the configured key and encodes them without line breaks.
 * getDeviceId prefers the system ANDROID_ID and otherwise uses a random one kept in its own
 * preferences file.
 */
package com.elnevex.hxj.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.system.MyApplication;

import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 字符串工具：判空、请求数据加密、设备标识
 */
public class StringUtil {
	private static final String DEVICE_PREFS = "hxj_device";
	private static final String KEY_DEVICE_ID = "device_id";

	/**
	 * null 或长度为0都算空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 请求参数加密：AES/ECB/PKCS5Padding（密钥 ActionConfigs.DATA_KEY），再 Base64（NO_WRAP）
	 */
	public static String getEncryptedData(String json) {
		// A null argument is encrypted as an empty string, which padding still turns into one
		// 16-byte block.
		if (json == null) {
			json = "";
		}
		try {
			SecretKeySpec keySpec = new SecretKeySpec(ActionConfigs.DATA_KEY.getBytes("UTF-8"), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			byte[] encrypted = cipher.doFinal(json.getBytes("UTF-8"));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			MyLog.e("getEncryptedData error:" + e.getMessage());
			return "";
		}
	}

	/**
	 * 设备标识：ANDROID_ID；取不到时生成一个并保存，之后一直使用同一个
	 */
	public static String getDeviceId() {
		Context context = MyApplication.getContext();
		String deviceId = null;
		try {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!isEmpty(deviceId)) {
			return deviceId;
		}
		SharedPreferences prefs = context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
		deviceId = prefs.getString(KEY_DEVICE_ID, null);
		if (isEmpty(deviceId)) {
			// Dashes are removed, leaving 32 hex characters. Saving it makes every later fallback
			// call return the same value.
			deviceId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_DEVICE_ID, deviceId).commit();
		}
		return deviceId;
	}

	/**
	 * 同 ImageUtil.photoSizeUrl
	 */
	public static String photoSizeUrl(String url, int size) {
		return ImageUtil.photoSizeUrl(url, size);
	}
}
