/*
 * Turns face markers in text into inline images. Every bracketed run with no brackets inside it,
 * such as "[ab]", is looked up in FaceData's face map, and each known marker gets an ImageSpan
 * with a square drawable sized in dp. Unknown markers stay plain text, and null text yields an
 * empty result.
 */
package com.elnevex.hxj.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字中的表情标记（FaceData的"[..]"）显示为表情图片
 */
public class PhizHelper {
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	/**
	 * isSmall 为 true 时表情与一行小字同高（列表中），否则稍大（聊天内容中）
	 */
	public static CharSequence convertNormalStringToSpannableString(Context context, String text, boolean isSmall) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		int size = DensityUtil.getInstance().dipToPixels(context, isSmall ? 16 : 22);
		Matcher matcher = FACE_PATTERN.matcher(spannable);
		while (matcher.find()) {
			Integer faceId = FaceData.getMFaceData().getFaceMap().get(matcher.group());
			if (faceId != null) {
				Drawable face = context.getResources().getDrawable(faceId);
				// ImageSpan draws the drawable at its bounds, and a new drawable's bounds are
				// empty, so without this call the face would have no size.
				face.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(face), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
