// Stand-in for the update server: answers Update's version check (a POST of {"app_id":N}) and serves the file it names.
package com.aldetor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {
	public String app_version;
	public boolean force_update;
	public String update_log;
	public byte[] apk_bytes;
	public String file_name;
	/** Length the download declares: -1 the file's own, 0 none, more than the file's when cut off. */
	public long download_length = -1;
	public HttpServer server;

	public UpdateServer(String app_version, boolean force_update, String update_log, byte[] apk_bytes, String file_name) {
		this.app_version = app_version;
		this.force_update = force_update;
		this.update_log = update_log;
		this.apk_bytes = apk_bytes;
		this.file_name = file_name;
	}

	/** Starts on 127.0.0.1 at a free port and returns the version check address. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app_update.php", this::check_version);
		server.createContext("/download/", this::download);
		server.start();
		return url() + "/app_update.php";
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void check_version(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		try {
			new JSONObject(body).getInt("app_id");
			JSONObject answer = new JSONObject();
			answer.put("app_version", app_version);
			answer.put("force_update", force_update ? "1" : "0");
			answer.put("apk_pathname", url() + "/download/" + file_name);
			answer.put("update_log", update_log);
			send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(exchange, 400, new byte[0]);
		}
	}

	private void download(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestURI().getPath().equals("/download/" + file_name))
			send(exchange, 404, new byte[0]);
		else if (download_length < 0)
			send(exchange, 200, apk_bytes);
		else { // declared as asked, then the connection ends
			exchange.sendResponseHeaders(200, download_length);
			exchange.getResponseBody().write(apk_bytes);
			exchange.close();
		}
	}

	private void send(HttpExchange exchange, int code, byte[] data) throws IOException {
		exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
