package com.aldetor.face_detector;

// SKELETON: to be implemented
public class BitmapUtil {
	public static String Base64BitmapFromData(byte[] data) { return null; }
}
