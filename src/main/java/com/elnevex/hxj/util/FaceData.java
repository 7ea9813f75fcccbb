/*
 * Builds, once per process, an ordered map from emoji text tags to drawable resource ids; callers
 * read it through getMFaceData and getFaceMap.
 */
package com.elnevex.hxj.util;

import com.elnevex.hxj.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 聊天表情：文字标记（如"[微笑]"）到图片的对应，顺序固定。表情面板每页NUM个，第NUM格为删除键
 */
public class FaceData {
	/** 每页的表情数（表情面板共4页） */
	public static int NUM = 6;

	private static FaceData mFaceData;
	/**
	 * LinkedHashMap keeps insertion order, so the order of names decides where each face appears.
	 */
	private Map<String, Integer> faceMap = new LinkedHashMap<String, Integer>();

	private FaceData() {
		String[] names = { "[微笑]", "[大笑]", "[害羞]", "[调皮]", "[惊讶]", "[流泪]", "[生气]", "[睡觉]",
				"[点赞]", "[握手]", "[鼓掌]", "[玫瑰]", "[爱心]", "[太阳]", "[月亮]", "[咖啡]", "[礼物]",
				"[蛋糕]", "[OK]", "[胜利]", "[拥抱]", "[疑问]", "[再见]", "[加油]" };
		int[] faces = { R.drawable.face_00, R.drawable.face_01, R.drawable.face_02, R.drawable.face_03,
				R.drawable.face_04, R.drawable.face_05, R.drawable.face_06, R.drawable.face_07,
				R.drawable.face_08, R.drawable.face_09, R.drawable.face_10, R.drawable.face_11,
				R.drawable.face_12, R.drawable.face_13, R.drawable.face_14, R.drawable.face_15,
				R.drawable.face_16, R.drawable.face_17, R.drawable.face_18, R.drawable.face_19,
				R.drawable.face_20, R.drawable.face_21, R.drawable.face_22, R.drawable.face_23 };
		// names[i] is paired with faces[i]; the loop runs over names, so both arrays must stay the
		// same length and order.
		for (int i = 0; i < names.length; i++) {
			faceMap.put(names[i], faces[i]);
		}
	}

	public static synchronized FaceData getMFaceData() {
		if (mFaceData == null) {
			mFaceData = new FaceData();
		}
		return mFaceData;
	}

	public Map<String, Integer> getFaceMap() {
		return faceMap;
	}
}
