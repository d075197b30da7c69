/*
 * Each call builds a JSON body from name/value pairs, POSTs it through post and returns the whole
 * reply body as text. Any exception, including an HTTP error status, gives null. The server base
 * comes from the com.aldetor.face_server system property, with a built-in default.
 */
package com.aldetor.face_detector;

import android.content.Context;

import com.aldetor.common.Public;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.UUID;

/**
 * Calls of the cloud face service. Each returns the service's JSON reply, or null when the service
 * cannot be reached.
 */
public class FaceDetect {

	public static String user_search(String token, String image) {
		return post("/search", "token", token, "image", image);
	}

	public static String detect(Context context, String token, String image) {
		return post("/detect", "token", token, "image", image);
	}

	/** Registers the face under a new user id, which goes into Public.user.user_hash_id. */
	public static String user_add(String token, String image, int age, int gender) {
		// The id is set before the request, so it stays in Public.user even when the post fails.
		Public.user.user_hash_id = UUID.randomUUID().toString().replace("-", "");
		return post("/add", "token", token, "image", image, "user_id", Public.user.user_hash_id, "user_info", age + "," + gender);
	}

	/** POSTs the name/value pairs as a JSON object to the service's path. */
	static String post(String path, Object... fields) {
		try {
			JSONObject body = new JSONObject();
			// Fields alternate name then value; an odd count throws on fields[i + 1] and so
			// returns null.
			for (int i = 0; i < fields.length; i += 2)
				body.put((String) fields[i], fields[i + 1]);
			String server_path = System.getProperty("com.aldetor.face_server", "https://face.example/rest");
			HttpURLConnection conn = (HttpURLConnection) new URL(server_path + path).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// The \A delimiter makes next() return the whole stream at once, and an empty reply
			// gives an empty string.
			Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			String result = in.hasNext() ? in.next() : "";
			in.close();
			return result;
		} catch (Exception e) {
			return null;
		}
	}
}
