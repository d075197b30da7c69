// Stand-in for the cloud face service (the address com.aldetor.face_server): issues and checks tokens,
// registers faces, finds a registered face again and reads one face's age and gender from a picture.
package com.aldetor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class FaceServer {
	/** When not 0, search, detect and add answer this error_code. */
	public int error_code = 0;
	public HttpServer server;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	/** Registered faces: picture (base64) to {user_id, user_info}. */
	private final Map<String, String[]> faces = new ConcurrentHashMap<>();

	/** Starts on 127.0.0.1 at a free port. */
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/rest/", this::handle);
		server.start();
	}

	/** The base address to put in com.aldetor.face_server. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/rest";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/rest".length());
		String answer;
		try {
			answer = answer(path, new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString();
		} catch (Exception e) {
			answer = "{\"error_code\":4,\"error_msg\":\"bad request\"}";
		}
		byte[] data = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	private JSONObject answer(String path, JSONObject request) throws Exception {
		if (path.equals("/token")) {
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			return new JSONObject().put("access_token", token);
		}
		if (!tokens.contains(request.optString("token")))
			return error(1, "no such token");
		if (error_code != 0)
			return error(error_code, "service error");
		String image = request.getString("image");
		if (path.equals("/search")) {
			// Search finds a user only when the base64 picture is the very string an earlier /add
			// stored, and it always scores 100. A face service compares the faces in the pictures
			// and scores how alike they are.
			String[] user = faces.get(image);
			if (user == null)
				return error(222207, "no such user");
			JSONObject found = new JSONObject().put("user_id", user[0]).put("user_info", user[1]).put("score", 100);
			return ok(new JSONObject().put("user_list", new JSONArray().put(found)));
		}
		BufferedImage picture = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(image)));
		if (picture == null)
			return error(2, "no face");
		if (path.equals("/detect")) {
			// Age from the mean brightness, gender from whether red outweighs blue.
			long red = 0, green = 0, blue = 0;
			for (int x = 0; x < picture.getWidth(); x++) {
				for (int y = 0; y < picture.getHeight(); y++) {
					int rgb = picture.getRGB(x, y);
					red += (rgb >> 16) & 0xFF;
					green += (rgb >> 8) & 0xFF;
					blue += rgb & 0xFF;
				}
			}
			long pixels = (long) picture.getWidth() * picture.getHeight();
			// A white picture gives age 10 + 60 = 70 and a black one gives 10, so ages here always
			// lie from 10 to 70 and follow colour alone, not the face.
			JSONObject face = new JSONObject().put("age", 10 + (int) ((red + green + blue) * 60 / (3 * 255 * pixels)))
					.put("gender", new JSONObject().put("type", red > blue ? "male" : "female"));
			return ok(new JSONObject().put("face_num", 1).put("face_list", new JSONArray().put(face)));
		}
		if (path.equals("/add")) {
			faces.put(image, new String[] {request.getString("user_id"), request.getString("user_info")});
			return ok(new JSONObject());
		}
		return error(3, "no such call");
	}

	private JSONObject ok(JSONObject result) throws Exception {
		return new JSONObject().put("error_code", 0).put("error_msg", "").put("result", result);
	}

	private JSONObject error(int code, String message) throws Exception {
		return new JSONObject().put("error_code", code).put("error_msg", message);
	}
}
