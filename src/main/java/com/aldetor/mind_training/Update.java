/*
 * Asks a server for an app's latest version and downloads the APK in the background, reporting
 * through broadcasts sent on the caller's context. check_version_json must come first: it stores
 * the context, resets the result fields and posts a JSON body {"app_id":n}. The response fills
 * app_version, force_update, apk_pathname and update_log, and BROADCAST_CHECK_COMPLETE is sent
 * whether the check succeeds or fails. start_update then downloads apk_pathname into save_path; a
 * Handler turns progress into rate-limited BROADCAST_DOWN_PERCENT intents, and the download thread
 * sets b_completed and sends BROADCAST_DOWN_COMPLETE at the end.
 */
package com.aldetor.mind_training;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

// check the latest version and download the mobil app.
public class Update {
	/**
	 * These ids are sent as the app_id value in the version request.
	 */
	final static public int APP_ID_MIND_TRAINING	= 0;
	final static public int APP_ID_PARROT_CAR		= 1;
	final static public int APP_ID_MYO_TELLO		= 2;	
	final static public int APP_ID_ROBOT_ARM		= 3;

	public Context m_context = null;
	/**
	 * is_downloading returns the negation of this flag. Starting a check or a download clears it,
	 * and the download thread sets it again when it ends.
	 */
	public boolean b_completed = true;
	/**
	 * Selects which broadcast start_download sends at the end, and when true it suppresses the
	 * percent broadcasts.
	 */
	public boolean b_check_version = false;
	public boolean b_version_checked = false;

	public String app_version;
	public boolean force_update;
	public String update_log;
	public String apk_pathname;

	/**
	 * down_file checks this after each chunk. Setting it true ends the copy early, after which the
	 * size check throws "download incomplete".
	 */
	public boolean b_stop_flag;
	public final String server_path = System.getProperty("com.aldetor.update_server", "http://www.updates.example/download/app_update.php");
	public final String save_path = Environment.getExternalStorageDirectory() + "/NeuralFlex/";

	/**
	 * Headers build up across calls to addHeader, and post sends every one of them.
	 */
	public List<Header> headers = new ArrayList<Header>();

	////////////////////////////////////////////////////////////////////////////////////    
	final static public String BROADCAST_CHECK_COMPLETE	= "BROADCAST_CHECK_COMPLETE";
	final static public String BROADCAST_DOWN_COMPLETE	= "BROADCAST_DOWN_COMPLETE";
	final static public String BROADCAST_DOWN_PERCENT		= "BROADCAST_DOWN_PERCENT";
	final static public String PERCENT							= "PERCENT";
    	
	static public long get_1970_ms() {
		return java.lang.System.currentTimeMillis();
	}

	/**
	 * mkdir creates only the last folder of save_path.
	 */
	public Update() {
		File path = new File(save_path);
		if (!path.exists())
			path.mkdir();
	}

	public boolean is_downloading() {
		if (b_completed)
			return false;
		return true;
	}

	public void check_version_json(Context a_context, int app_id) {
		m_context = a_context;

		b_completed = false;
		b_check_version = true;
		b_stop_flag = false;

		app_version = "";
		force_update = false;
		apk_pathname = "";
		update_log = "";
		last_update_percent = 0;
		// The list is cleared because post appends Content-Type on every call; without the clear,
		// repeated checks would send that header more than once.
		headers.clear();

		// POST special HTTP
		// Request Body
		String json = "{\"app_id\":" + app_id + "}";

		post(json);
	}

	/**
	 * The request runs on a new thread. Any exception still sends BROADCAST_CHECK_COMPLETE, so
	 * listeners are told the check ended even though the result fields stay empty.
	 */
	public void post(final String content) {
		new Thread() {
			public void run() {
				try {
					// create HttpPost
					addHeader("Content-Type", "application/json");
					HttpPost httpPost = new HttpPost(server_path);
					// set json object
					StringEntity entity = new StringEntity(content);
					httpPost.setEntity(entity);

					if (!headers.isEmpty()) {
						for (Header h : headers) {
							httpPost.addHeader(h);
						}
					}

					// create HttpClient object, send this request.
					HttpClient httpClient = new DefaultHttpClient();

					HttpResponse httpResp = httpClient.execute(httpPost);
					// Get response from server.
					showResponseResult(httpResp);

				} catch (Exception e) {
					e.printStackTrace();
					m_context.sendBroadcast(new Intent(BROADCAST_CHECK_COMPLETE));
				}
			}
		}.start();
	}

	// add param
	public void addHeader(String key, String val) {
		headers.add(new BasicHeader(key, val));
	}

	// receive data from server.
	private void showResponseResult(HttpResponse resp) {
		// A null response returns without any broadcast.
		if (null == resp) {
			return;
		}

		HttpEntity entity = resp.getEntity();

		try {
			InputStream inStr = entity.getContent();
			BufferedReader buffStr = new BufferedReader(
					new InputStreamReader(inStr));

			StringBuilder sb = new StringBuilder();
			String line = null;
			while (null != (line = buffStr.readLine())) {
				sb.append(line);
			}
			buffStr.close();

			JSONObject jsonVals = null;
			String result = sb.toString();
			Log.e("Tony", "result==" + result);
			jsonVals = new JSONObject(result);
			Log.e("Tony", jsonVals.toString());

			if (!jsonVals.isNull("app_version")) {
				app_version = jsonVals.getString("app_version").replace("\n",
						"");
			} else
				app_version = "";

			if (!jsonVals.isNull("force_update")) {
				String msg = jsonVals.getString("force_update").replace("\n",
						"");
				force_update = msg.equalsIgnoreCase("1");
			} else
				force_update = false;

			if (!jsonVals.isNull("apk_pathname")) {
				apk_pathname = jsonVals.getString("apk_pathname").replace("\n",
						"");
			} else
				apk_pathname = "";

			if (!jsonVals.isNull("update_log"))
				update_log = jsonVals.getString("update_log").replace("\n", "");
			else
				update_log = "";

			Intent intent = new Intent(BROADCAST_CHECK_COMPLETE);
			m_context.sendBroadcast(intent);

		} catch (Exception e) {
			e.printStackTrace();
			m_context.sendBroadcast(new Intent(BROADCAST_CHECK_COMPLETE));
		}
	}

	/**
	 * The download uses apk_pathname from the last check. If that is empty, new URL throws
	 * MalformedURLException, an IOException, which start_download catches.
	 */
	public void start_update() {
		// Start download.
		// Downloading in background.
		b_completed = false;
		b_check_version = false;
		b_stop_flag = false;
		file_download_path = "";
		last_update_percent = 0;

		String url = apk_pathname;
		start_download(url);
	}

	public long last_update_percent = 0;
	int fileSize;
	int downLoadFileSize;
	String fileEx, fileNa, filename;

	/**
	 * On an I/O failure file_download_path is cleared so receivers can tell the download failed.
	 * b_completed is then set and one broadcast is sent; after start_update that broadcast is
	 * always BROADCAST_DOWN_COMPLETE.
	 */
	private void start_download(final String url) {
		new Thread() {
			public void run() {
				try {
					down_file(url, save_path);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					file_download_path = "";
				} catch (IOException e) {
					e.printStackTrace();
					file_download_path = "";
				}

				b_completed = true;
				if (b_check_version) {
					Intent intent = new Intent(BROADCAST_CHECK_COMPLETE);
					m_context.sendBroadcast(intent);
				} else {
					Intent intent = new Intent(BROADCAST_DOWN_COMPLETE);
					m_context.sendBroadcast(intent);
				}
			}
		}.start();
	}

	private void readFileByLines(String fileName) {
		File file = new File(fileName);
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(file));
			String tempString = null;
			int line = 0;

			// one row.
			while ((tempString = reader.readLine()) != null) {
				if (line == 0) {
					app_version = tempString;// Read version
				} else if (line == 1) {
					force_update = tempString.compareToIgnoreCase("1") == 0;
				} else if (line == 2) {
					apk_pathname = tempString;// Read download address
				} else if (line == 3) {
					update_log = tempString;// Read update log
				}
				line++;
			}

			reader.close();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
	}

	/**
	 * Message codes passed from the download thread to the handler.
	 */
	final static public int MESSAGE_START_DOWNLOAD = 0;
	final static public int MESSAGE_PERCENT = 1;
	final static public int MESSAGE_DOWNLOAD_COMPLETE = 2;

	public String file_download_path;
	/**
	 * The file name is the URL text after the last "/", so ".../dir/app.apk" is saved as save_path
	 * + "app.apk". A non-positive content length throws before any file is created. Data is copied
	 * in 1024-byte chunks with a MESSAGE_PERCENT after each chunk, and fewer bytes than the
	 * content length ends in an IOException.
	 */
	private void down_file(String url, String path) throws IOException {
		// Download data buffer
		// Create file
		filename = url.substring(url.lastIndexOf("/") + 1);
		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		fileSize = conn.getContentLength();// Get internet file length
		if (fileSize <= 0)
			throw new IOException("can not get filesize!");

		if (is == null)
			throw new IOException("stream is null!");

		file_download_path = path + filename;
		// Write the file.
		FileOutputStream fos = new FileOutputStream(file_download_path);
		// buf used for byte
		byte[] buf = new byte[1024];
		downLoadFileSize = 0;
		sendMsg(MESSAGE_START_DOWNLOAD);
		do {
			// read file content to buffer.
			int numread = is.read(buf);
			if (numread == -1) {
				break;
			}
			fos.write(buf, 0, numread);
			// create variable, save read file content size to bytes.
			downLoadFileSize += numread;

			sendMsg(MESSAGE_PERCENT);

		} while (!b_stop_flag); // stop at file end or when stop is requested

		sendMsg(MESSAGE_DOWNLOAD_COMPLETE);

		try {
			fos.close();
			is.close();
		} catch (Exception ex) {
			Log.e("tag", "error: " + ex.getMessage(), ex);

		}
		if (downLoadFileSize < fileSize)
			throw new IOException("download incomplete!");
	}

	// send download progress message.
	private void sendMsg(int flag) {
		// The message is queued on the handler, which runs on the looper of the thread that
		// constructed this object.
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	// broadcast download percentage.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) { // define function handling msg.
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case MESSAGE_START_DOWNLOAD:
				case MESSAGE_PERCENT:
					if (!b_check_version) {
						// The long cast keeps the multiplication from overflowing: 30,000,000
						// bytes × 100 exceeds int range. 512,000 of 2,048,000 gives 25.
						int percent = (int) ((long) downLoadFileSize * 100 / fileSize);
						// 100 percent is never broadcast, and a broadcast goes out only when more
						// than 50 ms have passed since the last one.
						if (percent != 100) {
							long c_time = get_1970_ms();
							if (c_time - last_update_percent > 50) {
								last_update_percent = c_time;
								Intent intent = new Intent(
										BROADCAST_DOWN_PERCENT);
								intent.putExtra(PERCENT, percent);
								m_context.sendBroadcast(intent);
							}
						}
					}
					break;
				case MESSAGE_DOWNLOAD_COMPLETE:
					break;
				case -1:
					String error = msg.getData().getString("error");
					Log.e("", error);
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
}
