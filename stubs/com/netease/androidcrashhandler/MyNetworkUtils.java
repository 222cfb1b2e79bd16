// Replaces the crash-report library's uploader (com.netease.androidcrashhandler, not served by any
// registry): keeps the shared default report and uploads reports as an HTTP multipart/form-data POST
// (params as form fields, files as file parts) on a background thread, to the address in the
// application meta-data com.netease.androidcrashhandler.UPLOAD_URL.
package com.netease.androidcrashhandler;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class MyNetworkUtils {
	private static final String TAG = "AndroidCrashHandler";
	static final String UPLOAD_URL = "com.netease.androidcrashhandler.UPLOAD_URL";
	private final MyPostEntity defaultPostEntity = new MyPostEntity();
	/** set by startCrashHandle; before that the current activity is used */
	Context context;

	/** The one shared report that crash reports are made from; posts send copies of it. */
	public MyPostEntity getDefaultPostEntity() {
		return defaultPostEntity;
	}

	public void post(MyPostEntity entity) {
		send(entity);
	}

	/** Script errors go to the same upload address as the other reports. */
	public void postScriptError(MyPostEntity entity) {
		send(entity);
	}

	/** Starts the upload of a snapshot of the report; the returned thread ends when it is done. */
	Thread send(MyPostEntity entity) {
		final MyPostEntity report = new MyPostEntity(entity);
		final String url = uploadUrl();
		Thread t = new Thread(new Runnable() {
			public void run() {
				upload(url, report);
			}
		}, "crash-upload");
		t.start();
		return t;
	}

	private String uploadUrl() {
		Context c = context != null ? context : UnityPlayer.currentActivity;
		try {
			return c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(UPLOAD_URL);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void upload(String url, MyPostEntity report) {
		String boundary = "----crash" + System.nanoTime();
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> p : report.params.entrySet()) {
			body.append("--").append(boundary).append("\r\n")
				.append("Content-Disposition: form-data; name=\"").append(p.getKey()).append("\"\r\n\r\n")
				.append(p.getValue()).append("\r\n");
		}
		for (Map.Entry<String, String[]> f : report.files.entrySet()) {
			body.append("--").append(boundary).append("\r\n")
				.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(f.getKey()).append("\"\r\n")
				.append("Content-Type: ").append(f.getValue()[1]).append("\r\n\r\n")
				.append(f.getValue()[0]).append("\r\n");
		}
		body.append("--").append(boundary).append("--\r\n");
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			Log.d(TAG, "upload to " + url + ": " + conn.getResponseCode());
			conn.disconnect();
		} catch (Exception e) {
			Log.e(TAG, "upload to " + url + " failed: " + e);
		}
	}
}
