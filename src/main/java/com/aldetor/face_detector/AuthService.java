/*
 * Posts an empty JSON body to the token path and returns the reply's access_token; no reply or no
 * such field gives null.
 */
package com.aldetor.face_detector;

import org.json.JSONObject;

/** The face service's access token. */
public class AuthService {
	public static String access_token;

	/** Asks the face service for a new token; null when it cannot be had. */
	public static String getAuth() {
		try {
			return new JSONObject(FaceDetect.post("/token")).getString("access_token");
		} catch (Exception e) {
			return null;
		}
	}
}
