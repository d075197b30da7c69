package com.aldetor.face_detector;

import android.content.Context;

// SKELETON: to be implemented
public class FaceDetect {
	public static String user_search(String token, String image) { return null; }
	public static String detect(Context context, String token, String image) { return null; }
	public static String user_add(String token, String image, int age, int gender) { return null; }
}
