/*
 * Keeps one socket to the push server and exchanges tab-separated lines on it. connectAuto opens
 * the socket, starts a reader thread, then sends one REG line with the stored device id and every
 * known package; register adds later packages on the same connection. The reader turns ID lines
 * into ACTION_NEW_DEVID broadcasts and MSG lines into ACTION_MESSAGE broadcasts to each client
 * package. A dropped connection is retried after RECONNECT_DELAY while enabled; the socket, writer
 * and package sets are used under this object's lock.
 */
package com.netease.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.netease.pushclient.PushClientReceiver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

/**
 * The connection to the push server, whose host:port is the manifest meta-data SERVER. The text
 * protocol is described at the top of the push server stand-in (stubs/standin/PushServer.java):
 * lines of tab-separated fields, "REG devid|- package..." sent, "ID devid" and
 * "MSG msgid title msg ext" received.
 */
public class Network {
	private static final String TAG = Network.class.getSimpleName();
	static final String SERVER = "com.netease.pushservice.SERVER";
	static final long RECONNECT_DELAY = 10 * 1000;
	private static final String KEY_DEVID = "devid";

	private final PushService pushService;
	private final Handler handler = new Handler(Looper.getMainLooper());
	// packages told the current device id by this service
	private final Set<String> told = new HashSet<String>();
	// packages registered on the current connection
	private final Set<String> registered = new HashSet<String>();
	/**
	 * Volatile since setEnable writes it without the lock.
	 */
	private volatile boolean enable;
	private Socket socket;
	private Writer writer;

	public Network(PushService pushService) {
		this.pushService = pushService;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	/** Connects when enabled and not connected, and registers the device and its packages. */
	public synchronized void connectAuto(PushService service) {
		// Disabled or already connected: nothing to do.
		if (!enable || socket != null) {
			return;
		}
		try {
			// Meta-data "h:6000" gives host h and port 6000; the connect times out after ten
			// seconds.
			String[] server = service.getPackageManager().getApplicationInfo(service.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(SERVER).split(":");
			Log.d(TAG, "connect " + server[0] + ":" + server[1]);
			final Socket s = new Socket();
			s.connect(new InetSocketAddress(server[0], Integer.parseInt(server[1])), 10 * 1000);
			final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			writer = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
			socket = s;
			new Thread(new Runnable() {
				@Override
				public void run() {
					read(s, in);
				}
			}, "PushService-Network").start();
		} catch (IOException | PackageManager.NameNotFoundException e) {
			Log.d(TAG, "connect failed: " + e);
			// The socket stays null; a retry follows after RECONNECT_DELAY if still enabled.
			reconnectLater();
			return;
		}
		// "-" is sent when no device id is stored yet.
		StringBuilder line = new StringBuilder("REG\t").append(getDevId(service));
		// Each new connection registers every package afresh.
		registered.clear();
		for (String packageName : PushServiceHelper.getInstance().getPackages()) {
			registered.add(packageName);
			line.append('\t').append(packageName);
		}
		send(line.toString());
	}

	/** Registers a package that has just registered with the service. */
	public synchronized void register(String packageName) {
		// Sends only when connected and the package is new to this connection; otherwise the next
		// connectAuto includes it.
		if (socket != null && registered.add(packageName)) {
			send("REG\t" + getDevId(pushService) + "\t" + packageName);
		}
	}

	/** Closes the connection and stops connecting again until the service connects. */
	public synchronized void disconnect() {
		Log.d(TAG, "disconnect");
		enable = false;
		// With socket now null, the reader thread sees a different socket and skips the retry.
		close();
	}

	private void send(String line) {
		try {
			writer.write(line + "\n");
			writer.flush();
		} catch (IOException e) {
			Log.d(TAG, "send failed: " + e);
		}
	}

	private void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
		}
	}

	private void reconnectLater() {
		if (enable) {
			Log.d(TAG, "reconnect in " + RECONNECT_DELAY + " ms");
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The delay runs on the main looper, but the connect itself goes to the task
					// submitter.
					pushService.getTaskSubmitter().submit(new Runnable() {
						@Override
						public void run() {
							connectAuto(pushService);
						}
					});
				}
			}, RECONNECT_DELAY);
		}
	}

	private void read(Socket s, BufferedReader in) {
		try {
			String line;
			while ((line = in.readLine()) != null) {
				// A limit of -1 keeps trailing empty fields: MSG<tab>7<tab>Hi<tab>Body<tab> gives
				// five fields with an empty ext.
				String[] f = line.split("\t", -1);
				for (int i = 0; i < f.length; i++) {
					// Unescaping after the split keeps an escaped tab from splitting a field.
					f[i] = unescape(f[i]);
				}
				if (f[0].equals("ID") && f.length == 2) {
					newDevId(f[1]);
				} else if (f[0].equals("MSG") && f.length == 5) {
					message(f[1], f[2], f[3], f[4]);
				} else {
					Log.d(TAG, "unknown line: " + line);
				}
			}
		} catch (IOException e) {
			Log.d(TAG, "read failed: " + e);
		}
		synchronized (this) {
			// Another socket or none means disconnect or a newer connection took over, so this
			// reader ends without retrying.
			if (socket != s) {
				return;
			}
			Log.d(TAG, "connection dropped");
			close();
			reconnectLater();
		}
	}

	private static String unescape(String field) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < field.length(); i++) {
			char c = field.charAt(i);
			// Backslash-t and backslash-n become tab and newline, any other escaped character
			// stands for itself, and a trailing lone backslash is kept.
			if (c == '\\' && i + 1 < field.length()) {
				c = field.charAt(++i);
				c = c == 't' ? '\t' : c == 'n' ? '\n' : c;
			}
			b.append(c);
		}
		return b.toString();
	}

	private String getDevId(Context context) {
		return context.getSharedPreferences(PushServiceHelper.PREFS, Context.MODE_PRIVATE).getString(KEY_DEVID, "-");
	}

	private synchronized void newDevId(String devId) {
		Log.d(TAG, "device id " + devId);
		// A changed id is committed synchronously and clears told, so every package hears it; an
		// unchanged id goes only to packages not told yet, so reconnects repeat nothing.
		if (!devId.equals(getDevId(pushService))) {
			SharedPreferences.Editor editor = pushService.getSharedPreferences(PushServiceHelper.PREFS, Context.MODE_PRIVATE).edit();
			editor.putString(KEY_DEVID, devId).commit();
			told.clear();
		}
		for (String packageName : PushServiceHelper.getInstance().getPackages()) {
			if (told.add(packageName)) {
				Intent intent = new Intent(PushClientReceiver.ACTION_NEW_DEVID);
				intent.setPackage(packageName);
				intent.putExtra(PushClientReceiver.EXTRA_DEVID, devId);
				pushService.sendBroadcast(intent);
			}
		}
	}

	private void message(String msgId, String title, String msg, String ext) {
		Log.d(TAG, "message " + msgId + ": " + title);
		// Each package gets its own broadcast with the message id, which its receiver uses to drop
		// duplicates.
		for (String packageName : PushServiceHelper.getInstance().getPackages()) {
			Intent intent = new Intent(PushClientReceiver.ACTION_MESSAGE);
			intent.setPackage(packageName);
			intent.putExtra(PushClientReceiver.EXTRA_MSGID, msgId);
			intent.putExtra(PushClientReceiver.EXTRA_TITLE, title);
			intent.putExtra(PushClientReceiver.EXTRA_MSG, msg);
			intent.putExtra(PushClientReceiver.EXTRA_EXT, ext);
			pushService.sendBroadcast(intent);
		}
	}
}
