package com.aldetor.face_detector;

// SKELETON: to be implemented
public class AuthService {
	public static String access_token;
	public static String getAuth() { return null; }
}
