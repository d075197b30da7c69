/*
 * Uses NO_WRAP, so the Base64 text has no line breaks inside the JSON field.
 */
package com.aldetor.face_detector;

import android.util.Base64;

public class BitmapUtil {
	/** The JPEG picture as base64 text, as the face service takes it. */
	public static String Base64BitmapFromData(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
