/*
 * Tests ObvorixCrash under Robolectric against an in-process ReportServer, using the stub crash
 * handler and uploader. Each test calls startApp to start the app and point uploads at the local
 * server. It then drives ObvorixCrash and reads back what arrived with next. setUp and tearDown
 * save and restore the JVM's default uncaught-exception handler, because starting the crash
 * handler replaces it. Static state survives between tests, so any test that needs a clean start
 * resets it itself.
 */
package com.obvorix.ncrewcrash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.netease.netpush.netpush;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class ObvorixCrashTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private ReportServer server;
	private Thread.UncaughtExceptionHandler jvmHandler;

	@Before
	public void setUp() throws Exception {
		// Restored in tearDown so that a crash handler installed by one test does not stay the
		// default for later tests.
		jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Port 0 binds a free loopback port, and each test's reports go into its own temporary
		// folder.
		server = new ReportServer(0, tmp.getRoot());
		server.start();
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
		server.close();
	}

	/** netpush starts (setContext), uploads go to the stand-in, initCH as the game calls it. */
	private void startApp() {
		Robolectric.buildActivity(netpush.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		// The stub uploader reads this meta-data on each send, so it must be set before any report
		// is posted or a crash is handled.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("com.netease.androidcrashhandler.UPLOAD_URL", "http://localhost:" + server.getPort() + "/upload");
		ObvorixCrash.initCH("proj", "1.0", "r1");
	}

	private ReportServer.Report next() throws Exception {
		// Runs work queued on the main looper first, so a report posted through it has been sent
		// before the wait starts.
		shadowOf(Looper.getMainLooper()).idle();
		// Waits up to 10 s, which is the same limit the stub handler waits for its upload; a null
		// result fails the test.
		ReportServer.Report r = server.take(10000);
		assertNotNull("no report arrived", r);
		return r;
	}

	@Test
	public void initChStartsHandlerOnlyAfterSetContext() throws Exception {
		// the sandbox keeps static state between tests: forget an earlier setContext
		Field context = ObvorixCrash.class.getDeclaredField("mContext");
		context.setAccessible(true);
		context.set(null, null);
		ObvorixCrash.initCH("proj", "1.0", "r1");
		// Without a context, initCH must leave the JVM handler in place.
		assertSame(jvmHandler, Thread.getDefaultUncaughtExceptionHandler());
		startApp();
		assertNotSame(jvmHandler, Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	public void uncaughtCrashIsReportedThenHandedOn() throws Exception {
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		// Installed before startApp, so that startCrashHandle keeps this handler as the one it
		// hands exceptions on to.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				handedOn.add(e);
			}
		});
		startApp();
		RuntimeException boom = new RuntimeException("boom");
		// Called directly rather than thrown, so the test thread survives; the handler returns
		// only after its upload ends or 10 s pass.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);

		assertEquals(1, handedOn.size());
		assertSame(boom, handedOn.get(0));
		ReportServer.Report r = next();
		String id = r.params.get("identify");
		assertEquals("proj", r.params.get("project"));
		assertEquals("1.0", r.params.get("engine_version"));
		assertEquals("r1", r.params.get("res_version"));
		// The trace file is named after the crash identity, and that identity is sent as the
		// identify param.
		assertTrue(r.files.get(id + ".trace").contains("java.lang.RuntimeException: boom"));
		assertEquals("test lua content", r.files.get(id + ".stack"));
		// A 300 ms wait with nothing arriving shows that the crash produced only one upload.
		assertNull(server.take(300));
	}

	@Test
	public void userInfoGoesWithLaterReports() throws Exception {
		startApp();
		ObvorixCrash.setCHUserInfo("u1", "dev1");
		// a null uid cannot be sent: setCHUserInfo catches it and the earlier user stays
		ObvorixCrash.setCHUserInfo(null, "dev2");
		ObvorixCrash.postMessage("t", "m");
		ReportServer.Report r = next();
		assertEquals("阿卡迪亚大陆", r.params.get("server_name"));
		assertEquals("u1", r.params.get("uid"));
		assertEquals("dev1", r.params.get("username"));
	}

	@Test
	public void postsUploadCopiesOfTheDefaultReport() throws Exception {
		startApp();
		assertEquals("ok", ObvorixCrash.postMessage("t", "msg"));
		ReportServer.Report r = next();
		assertEquals("OTHER", r.params.get("error_type"));
		assertEquals("t", r.params.get("identify"));
		assertEquals("msg", r.files.get("t.other"));

		assertEquals("ok", ObvorixCrash.postScriptDump("d", "dump"));
		r = next();
		assertEquals("d", r.params.get("identify"));
		assertEquals("dump", r.files.get("d.script"));
		// Posts send copies of the default report, so params set by initCH come through. The
		// fields from the earlier post do not.
		assertEquals("proj", r.params.get("project"));
		assertNull(r.params.get("error_type"));
		assertFalse(r.files.containsKey("t.other"));

		assertEquals("ok", ObvorixCrash.postExceptionMessage("e", "trace"));
		r = next();
		assertEquals("SCRIPT_ERROR", r.params.get("error_type"));
		assertEquals("trace", r.files.get("e.other"));
		assertFalse(r.files.containsKey("d.script"));
	}
}
