/*
 * Tests local alarms and incoming pushes, from the activity's Push methods down to the
 * AlarmManager and NotificationManager shadows. fire takes the next scheduled alarm, sends its
 * PendingIntent and idles the main looper so the receiver runs; push does the same for a message
 * broadcast aimed at this package. Tests then check the notification list, the invite file under
 * external storage and how often the engine log shows the push. at builds an expected trigger
 * time: a day offset and a wall-clock time in a zone, with seconds and milliseconds zeroed.
 */
package com.netease.pushclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.netease.netpush.netpush;
import com.netease.ntunisdk.base.SdkU3d;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PushClientTest {
	private ActivityController<netpush> controller;
	private netpush app;
	private AlarmManager am;
	private NotificationManager nm;

	@Before
	public void start() {
		SdkU3d.destroyInst();
		controller = Robolectric.buildActivity(netpush.class).setup();
		app = controller.get();
		am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Counts matches rather than testing for one, because several tests assert exact repeat
	 * counts.
	 */
	private static int logs(String tag, String text) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			n += item.msg.contains(text) ? 1 : 0;
		return n;
	}

	private ScheduledAlarm fire() throws Exception {
		// peek leaves the alarm in place, so the next peek shows a later time only if the code
		// under test rescheduled it.
		ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		return alarm;
	}

	private List<Notification> shown() {
		return shadowOf(nm).getAllNotifications();
	}

	private void push(String msgId) {
		app.sendBroadcast(new Intent(PushClientReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
				.putExtra("title", "T").putExtra("msg", "M").putExtra("msgid", msgId));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Calendar at(String zone, long time, int addDays, int hour, int minute) {
		Calendar c = zone == null ? Calendar.getInstance() : Calendar.getInstance(TimeZone.getTimeZone(zone));
		c.setTimeInMillis(time);
		c.add(Calendar.DAY_OF_MONTH, addDays);
		// Resets the clock fields on the shifted date, e.g. now plus 3 days at 06:00:00.000 in the
		// given zone; a null zone uses the default one.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	@Test
	public void dailyAlarmGoesOffLikeAPushAndRepeats() throws Exception {
		app.PushNewAlarm("raid", "Raid", "Boss up", "r42");
		// 21:30 in GMT+8: the first trigger expected is today at that time if it is still ahead,
		// otherwise the same time tomorrow.
		app.PushSetAlarmTime("raid", 21, 30, "GMT+8");
		// 0x7F sets all seven low bits, so every weekday matches and each firing schedules the
		// next occurrence exactly one day later.
		app.PushSetWeekRepeat("raid", 0x7F);
		app.PushStartAlarm("raid");
		long now = System.currentTimeMillis();
		Calendar today = at("GMT+8", now, 0, 21, 30);
		long first = fire().triggerAtTime;
		assertEquals(today.getTimeInMillis() > now ? today.getTimeInMillis() : today.getTimeInMillis() + 86400000L, first);

		assertEquals("Boss up", shown().get(0).extras.getString(Notification.EXTRA_TEXT));
		File files = new File(Environment.getExternalStorageDirectory(), "Android/data/com.netease.netpush/files");
		// The file holds the message and the ext joined by $$.
		assertEquals("Boss up$$r42", new String(Files.readAllBytes(new File(files, "raidinvite.txt").toPath())));
		assertEquals(1, logs("Unity", "ObvorixSDK / CallPushListener / Raid|Boss up|r42"));
		assertEquals(first + 86400000L, shadowOf(am).peekNextScheduledAlarm().triggerAtTime);

		// While paused, a second firing still adds a notification but the engine count stays at 1,
		// so the engine is not told while the activity is paused.
		controller.pause();
		fire();
		assertEquals(2, shown().size());
		assertEquals(1, logs("Unity", "CallPushListener"));
		assertEquals(first + 2 * 86400000L, shadowOf(am).peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void nativePushSampleWithoutExtWritesNoFile() throws Exception {
		// The sample alarm fires at 08:05 in GMT+8 with title test_title and an empty ext, and an
		// empty ext means no invite file is written.
		app.nativePushSample(8, 5);
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		c.setTimeInMillis(fire().triggerAtTime);
		assertEquals(8 * 60 + 5, c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
		assertEquals("test_title", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals(1, logs("Unity", "CallPushListener / test_title|hello|"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Android/data/com.netease.netpush/files/raidinvite.txt").exists());
	}

	@Test
	public void timeRules() {
		long now = System.currentTimeMillis();
		// in3 is three days ahead at 06:00 GMT-5 and in10 is ten days ahead at 07:15 in the
		// default zone; they are the expected times for the weekly and monthly alarms, whose masks
		// are built from the same weekday and day of month.
		Calendar in3 = at("GMT-5", now, 3, 6, 0), in10 = at(null, now, 10, 7, 15);
		int year = in3.get(Calendar.YEAR) + 1;
		String[] ids = { "zone", "week", "month", "once", "past", "none" };
		for (String id : ids)
			app.PushNewAlarm(id, id, "m", "");
		// Hour 24, minute 60 and an unknown zone id are each rejected, which gives the three
		// setAlarmTime errors and leaves zone without a time, so starting it fails.
		app.PushSetAlarmTime("zone", 24, 0, "GMT+8");
		app.PushSetAlarmTime("zone", 6, 60, "GMT+8");
		app.PushSetAlarmTime("zone", 6, 0, "Mars/Base");
		app.PushSetAlarmTime("week", 6, 0, "GMT-5");
		// Precedence makes this 1 << (weekday - 1), the single bit for in3's weekday; the month
		// mask likewise holds only in10's day.
		app.PushSetWeekRepeat("week", 1 << in3.get(Calendar.DAY_OF_WEEK) - 1);
		app.PushSetAlarmTime("month", 7, 15);
		app.PushSetMonthRepeat("month", 1 << in10.get(Calendar.DAY_OF_MONTH) - 1);
		app.PushSetAlarmTime("once", 7, 15);
		// February 30 is rejected, the one setOnce error; the retry, month 3 day 15, is one-based
		// and matches the Calendar month 2 used for the expected time below.
		app.PushSetOnce("once", year, 2, 30);
		app.PushSetOnce("once", year, 3, 15);
		app.PushSetAlarmTime("past", 7, 15);
		// A date already past is accepted by setOnce, but makes startAlarm fail.
		app.PushSetOnce("past", 2020, 3, 15);
		// none has a repeat but no time, so starting it fails.
		app.PushSetWeekRepeat("none", 1);
		for (String id : ids)
			app.PushStartAlarm(id);
		assertEquals(3, logs("NgPush", "setAlarmTime err"));
		assertEquals(1, logs("NgPush", "setOnce err"));
		assertEquals(3, logs("NgPush", "startAlarm err")); // zone (no time), past, none
		Calendar once = Calendar.getInstance();
		once.clear();
		once.set(year, 2, 15, 7, 15);
		long[] expected = { in3.getTimeInMillis(), in10.getTimeInMillis(), once.getTimeInMillis() };
		// Only week, month and once get scheduled, in the order they were started.
		List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		assertEquals(3, alarms.size());
		for (int i = 0; i < 3; i++)
			assertEquals(expected[i], alarms.get(i).triggerAtTime);
	}

	@Test
	public void stopCancelsOnlyItsAlarmAndUnknownIdsFail() {
		for (String id : new String[] { "a", "b" }) {
			app.PushNewAlarm(id, id, "m", "");
			app.PushSetAlarmTime(id, 9, 0);
			app.PushStartAlarm(id);
		}
		// Stopping a cancels only its own alarm; the remaining alarm is identified by the title
		// extra in its saved intent.
		app.PushStopPush("a");
		List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals("b", shadowOf(alarms.get(0).operation).getSavedIntent().getStringExtra("title"));
		// Each of the six calls on an unknown id logs one error and schedules nothing.
		app.PushSetAlarmTime("ghost", 9, 0);
		app.PushSetWeekRepeat("ghost", 1);
		app.PushSetMonthRepeat("ghost", 1);
		app.PushSetOnce("ghost", 2099, 1, 1);
		app.PushStartAlarm("ghost");
		app.PushStopPush("ghost");
		assertEquals(6, logs("NgPush", " err"));
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
	}

	@Test
	public void devIdComesFromTheServerAndIsKept() {
		assertEquals("", app.GetDevID());
		// The dev id arrives as a broadcast; GetDevID returns it afterwards, and so does an
		// activity built after the SDK is reset, so the id outlives the instance.
		app.sendBroadcast(new Intent(PushClientReceiver.ACTION_NEW_DEVID).setPackage(app.getPackageName()).putExtra("devid", "dev-7"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("dev-7", app.GetDevID());
		assertEquals(1, logs("AndroidPush", "onGetToken:dev-7"));
		SdkU3d.destroyInst();
		assertEquals("dev-7", Robolectric.buildActivity(netpush.class).setup().get().GetDevID());
	}

	@Test
	public void soundVibrateAndRepeatProtect() {
		// The first push has sound and vibration, and with both turned off the next one uses a
		// channel with neither. Repeat protection drops the second m1; once it is off, the third
		// m1 shows again, which makes three notifications and three engine messages.
		push("m0");
		PushManager.enableSound(false);
		PushManager.enableVibrate(false);
		push("m1");
		push("m1");
		PushManager.enableRepeatProtect(false);
		push("m1");
		List<Notification> shown = shown();
		assertEquals(3, shown.size());
		NotificationChannel loud = nm.getNotificationChannel(shown.get(0).getChannelId());
		NotificationChannel quiet = nm.getNotificationChannel(shown.get(1).getChannelId());
		assertTrue(loud.getSound() != null && loud.shouldVibrate());
		assertTrue(quiet.getSound() == null && !quiet.shouldVibrate());
		assertEquals(3, logs("Unity", "CallPushListener / T|M|"));
	}
}
