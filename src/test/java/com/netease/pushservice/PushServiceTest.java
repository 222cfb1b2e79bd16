/*
 * Runs PushService against a PushServer on a free local port, whose address is written into the
 * app's SERVER meta-data before each test. startApp builds the activity, takes the service start
 * it queued and builds that service; each controller is kept so stopAll can destroy it before the
 * server closes. The service works on its own executor and socket thread, so the test thread waits
 * on it. registration polls the server for this package's next line, waitTasks queues an empty
 * task behind pending work, and waitFor polls a condition while idling the main looper for about
 * five seconds.
 */
package com.netease.pushservice;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.netease.netpush.netpush;
import com.netease.pushclient.PushClientReceiver;

import java.io.*;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import standin.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	private static final String PKG = "com.netease.netpush";
	private PushServer server;
	private netpush app;
	/**
	 * Every service built in a test, destroyed in stopAll.
	 */
	private final List<ServiceController<PushService>> services = new ArrayList<>();

	@Before
	public void serverUp() throws IOException {
		// Port 0 lets the system pick a free port, which getPort reads back.
		server = new PushServer(0);
		server.start();
		pointAt(server.getPort());
	}

	@After
	public void stopAll() throws Exception {
		for (ServiceController<PushService> s : services)
			s.destroy();
		server.close();
	}

	private void pointAt(int port) {
		// Network.SERVER is the meta-data key, set to host:port on the package info that the
		// shadow package manager hands out.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(PKG)
				.applicationInfo.metaData.putString(Network.SERVER, "127.0.0.1:" + port);
	}

	private PushService startApp() {
		app = Robolectric.buildActivity(netpush.class).setup().get();
		Intent started = shadowOf(app.getApplication()).getNextStartedService();
		// Only the next queued start is built, from its own intent, so the service gets the extras
		// the activity sent.
		services.add(Robolectric.buildService(PushService.class, started).create().startCommand(0, 1));
		return services.get(services.size() - 1).get();
	}

	/** The next registration naming this app, "devid package". */
	private String registration() throws InterruptedException {
		String line;
		while ((line = server.nextRegistration(5000)) != null && !line.endsWith(PKG));
		assertNotNull(line);
		return line;
	}

	private static void waitTasks(PushService s) throws Exception {
		// Waits up to 15 s for an empty task submitted behind whatever work is already queued.
		s.getExecutorService().submit(() -> {}).get(15, SECONDS);
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 250 rounds of 20 ms, about 5 s, idling the main looper each round so posted
		// callbacks and broadcasts run; the final assert fails if the condition never held.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
	}

	@Test
	public void startRegistersAndKeepsTheDevIdTheServerGave() throws Exception {
		startApp();
		// A registration line is "devid package", so the first field is the id the server
		// assigned.
		String devId = registration().split(" ")[0];
		// The expected log puts the package directly before onGetToken: with no separator.
		waitFor(() -> logged("AndroidPush", PKG + "onGetToken:" + devId));
		assertEquals(devId, app.GetDevID());
		// A second start registers again with the same id, so the id is kept across starts.
		startApp();
		assertEquals(devId + " " + PKG, registration());
		assertEquals(devId, app.GetDevID());
	}

	@Test
	public void pushedLineShowsNotificationFileAndEngineMessage() throws Exception {
		startApp();
		// A pushed line is devid|title|message|ext; push must report 1 for the single registered
		// client.
		assertEquals(1, server.push(registration().split(" ")[0] + "|Raid|Join us|raid42"));
		waitFor(() -> logged("Unity", "ObvorixSDK / CallPushListener / Raid|Join us|raid42"));
		assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
		File file = new File(Environment.getExternalStorageDirectory(), "Android/data/" + PKG + "/files/raidinvite.txt");
		assertEquals("Join us$$raid42", new String(Files.readAllBytes(file.toPath())));
	}

	@Test
	public void serverDownAtStartConnectsOnceUp() throws Exception {
		// With the server closed, the first connect fails. A new server on the same port is found
		// after the main looper advances by one RECONNECT_DELAY.
		int port = server.getPort();
		server.close();
		waitTasks(startApp());
		server = new PushServer(port);
		server.start();
		idleFor(Network.RECONNECT_DELAY);
		registration();
	}

	@Test
	public void dataConnectionDownAndUpReconnects() throws Exception {
		PushService s = startApp();
		registration();
		PhoneStateListener listener = shadowOf(s.getSystemService(TelephonyManager.class)).getListener();
		// Calling the registered phone-state listener by hand simulates losing and regaining data,
		// and the reconnect registers again.
		listener.onDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED);
		listener.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED);
		registration();
	}

	@Test
	public void restartSchedulesTheMethodBroadcastForAnotherPackageOnly() throws Exception {
		PushService s = startApp();
		AlarmManager alarms = s.getSystemService(AlarmManager.class);
		Intent restart = new Intent(PushServiceHelper.ACTION_RESTART);
		// A restart naming this same package neither schedules an alarm nor stops the service.
		// Naming another package schedules the method broadcast for that package, and the service
		// stops itself.
		s.onStartCommand(restart.putExtra(PushServiceHelper.EXTRA_PACKAGE, PKG), 0, 2);
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		assertFalse(shadowOf(s).isStoppedBySelf());
		s.onStartCommand(restart.putExtra(PushServiceHelper.EXTRA_PACKAGE, "com.other.game"), 0, 3);
		Intent method = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals("com.netease.pushservice.action.METHOD", method.getAction());
		assertEquals("com.other.game", method.getPackage());
		assertTrue(shadowOf(s).isStoppedBySelf());
		// aimed at this package, the broadcast starts its push service
		app.sendBroadcast(method.setPackage(PKG));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PushService.class.getName(), shadowOf(app.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bindAndUnbindChangeTheClientCount() {
		startApp();
		// Two binds then one unbind: the logged count rises to 2 and falls to 1.
		services.get(0).bind().bind().unbind();
		assertTrue(logged("PushService", "on bind service:cur[" + PKG + "],clientcount[2]"));
		assertTrue(logged("PushService", "on onUnbind service:cur[" + PKG + "],clientcount[1]"));
	}

	@Test
	public void destroyStopsListenerAndExecutor() throws Exception {
		PushService s = startApp();
		waitTasks(s);
		TelephonyManager tm = s.getSystemService(TelephonyManager.class);
		// While running, the service listens for data-connection state; destroy removes the
		// listener, shuts the executor down and kills the process, which ShadowProcess records.
		assertEquals(PhoneStateListener.LISTEN_DATA_CONNECTION_STATE, shadowOf(tm).getEventFlags());
		services.get(0).destroy();
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(tm).getEventFlags());
		assertTrue(s.getExecutorService().isShutdown());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void protocolLinesAreReadAndUnknownOnesSkipped() throws Exception {
		try (ServerSocket fake = new ServerSocket(0)) {
			// A bare ServerSocket takes PushServer's place so the test can read and write raw
			// protocol lines; the client's first line starts with REG, a tab and a dash.
			pointAt(fake.getLocalPort());
			startApp();
			Socket socket = fake.accept();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			assertTrue(in.readLine().startsWith("REG\t-"));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			// Lines are tab-separated. HELLO is unknown and MSG with too few fields is skipped; ID
			// d1 sets the dev id. The full MSG carries id m1 and fields escaped with \t, \n and
			// \\, which must reach the engine unescaped. Only those two lines produce broadcasts.
			out.write("HELLO\tx\nMSG\tshort\nID\td1\nMSG\tm1\tA\\tB\tline1\\nline2\tC\\\\D\n");
			out.flush();
			waitFor(() -> logged("Unity", "A\tB|line1\nline2|C\\D"));
			List<Intent> sent = shadowOf(app.getApplication()).getBroadcastIntents();
			assertEquals(2, sent.size());
			assertEquals("d1", sent.get(0).getStringExtra(PushClientReceiver.EXTRA_DEVID));
			assertEquals("m1", sent.get(1).getStringExtra(PushClientReceiver.EXTRA_MSGID));
			socket.close();
		}
	}

	private void dropAndRestartServer() throws Exception {
		// Cleared first, so a drop logged earlier cannot satisfy the wait below.
		ShadowLog.clear();
		server.close();
		server = new PushServer(server.getPort());
		server.start();
		waitFor(() -> logged("Network", "connection dropped"));
	}

	@Test
	public void droppedConnectionReconnectsAfterTheDelayUnlessDisconnected() throws Exception {
		PushService s = startApp();
		String devId = registration().split(" ")[0];
		waitFor(() -> logged("AndroidPush", devId));
		dropAndRestartServer();
		// No reconnect comes within 300 ms of real time. It comes only after the main looper
		// advances by RECONNECT_DELAY, and it registers with the same id.
		assertNull(server.nextRegistration(300));
		idleFor(Network.RECONNECT_DELAY);
		assertEquals(devId + " " + PKG, registration());
		dropAndRestartServer();
		// After disconnect, the same delay brings no registration, so a deliberate disconnect
		// cancels the retry; waitTasks on both sides of the idle lets the executor finish the
		// disconnect and any work the delay triggered.
		s.disconnect();
		waitTasks(s);
		idleFor(Network.RECONNECT_DELAY);
		waitTasks(s);
		assertNull(server.nextRegistration(300));
	}
}
