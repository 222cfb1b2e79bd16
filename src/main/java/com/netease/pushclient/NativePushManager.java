package com.netease.pushclient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.netease.inner.pushclient.PushManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Local alarm notifications for the game. Alarms are kept by id in memory after init. startAlarm
 * schedules a broadcast of ACTION_MESSAGE with the alarm's title, msg and ext to this app's package,
 * so it reaches the app's push receiver as a NotifyMessage, like a pushed message.
 *
 * An alarm has one mode, the last of setWeekRepeat, setMonthRepeat and setOnce called; with none it
 * goes off once at the next occurrence of its time. Week bits: bit0 = Sunday ... bit6 = Saturday, so
 * 0x7F is every day. Month bits: bit0 = day 1 ... bit30 = day 31. A repeat of 0 turns repeating off.
 * A repeating alarm carries its rule in its intent, and the receiver schedules the next matching day
 * when it goes off, also in a new process.
 *
 * Each call returns false when it cannot be carried out: before init, an unknown alarm id, a value
 * out of range, or nothing to schedule.
 */
public final class NativePushManager {
	private static final String TAG = "NativePushManager";
	// {request code, hour, minute, week bits, month bits}
	private static final String EXTRA_ALARM = "alarm";
	// zone id; absent for the device's zone
	private static final String EXTRA_ZONE = "alarmZone";
	// the time it was scheduled for
	private static final String EXTRA_AT = "alarmAt";

	private static Context sContext;
	/**
	 * Kept in memory only. After a process restart newAlarm must be called again before the other
	 * methods. Request codes live in preferences and survive.
	 */
	private static final Map<String, Alarm> sAlarms = new HashMap<String, Alarm>();

	private static class Alarm {
		String title, msg, ext, zone;
		/**
		 * hour -1 marks an alarm with no time yet, and startAlarm refuses it. year > 0 means
		 * setOnce mode.
		 */
		int hour = -1, minute, week, month, year, mon, day;
	}

	public static synchronized void init(Context context) {
		sContext = context == null ? null : context.getApplicationContext();
	}

	public static synchronized boolean newAlarm(String alarmId, String title, String msg, String ext) {
		if (sContext == null) {
			return false;
		}
		Alarm alarm = new Alarm();
		alarm.title = title;
		alarm.msg = msg;
		alarm.ext = ext;
		// Reusing an id replaces its settings but keeps its request code. Starting it again
		// replaces the broadcast already scheduled, and stopPush still cancels it.
		sAlarms.put(alarmId, alarm);
		return true;
	}

	/** A time in the device's zone. */
	public static boolean setAlarmTime(String alarmId, int hour, int minute) {
		return setAlarmTime(alarmId, hour, minute, null);
	}

	/** A time in the zone with this id, such as "GMT+8". */
	public static synchronized boolean setAlarmTime(String alarmId, int hour, int minute, String timezone) {
		Alarm alarm = get(alarmId);
		// getTimeZone gives GMT for an id it doesn't know
		if (alarm == null || hour < 0 || hour > 23 || minute < 0 || minute > 59 || timezone != null
				&& !timezone.equals("GMT") && TimeZone.getTimeZone(timezone).getID().equals("GMT")) {
			// For example, hour 24, minute 60, or a zone id that resolves to GMT without being
			// "GMT".
			return false;
		}
		alarm.hour = hour;
		alarm.minute = minute;
		alarm.zone = timezone;
		return true;
	}

	public static synchronized boolean setWeekRepeat(String alarmId, int weekMode) {
		Alarm alarm = get(alarmId);
		if (alarm == null || weekMode < 0 || weekMode > 0x7F) {
			return false;
		}
		alarm.week = weekMode;
		// Clearing the other modes makes the last mode call win; year 0 ends setOnce mode.
		alarm.month = alarm.year = 0;
		return true;
	}

	public static synchronized boolean setMonthRepeat(String alarmId, int monthMode) {
		Alarm alarm = get(alarmId);
		if (alarm == null || monthMode < 0) {
			return false;
		}
		alarm.month = monthMode;
		alarm.week = alarm.year = 0;
		return true;
	}

	/** Once on this date (month 1-12) at the alarm's time. */
	public static synchronized boolean setOnce(String alarmId, int year, int month, int day) {
		Alarm alarm = get(alarmId);
		if (alarm == null || year < 1 || month < 1 || month > 12 || day < 1
				|| day > new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return false;
		}
		alarm.year = year;
		alarm.mon = month;
		alarm.day = day;
		// Only the date is set here; setAlarmTime is still needed before startAlarm.
		alarm.week = alarm.month = 0;
		return true;
	}

	/** Schedules the alarm at its next matching time; false when it has no time or none is left. */
	public static synchronized boolean startAlarm(String alarmId) {
		Alarm alarm = get(alarmId);
		if (alarm == null || alarm.hour < 0) {
			return false;
		}
		long now = System.currentTimeMillis();
		long at;
		if (alarm.year > 0) {
			Calendar c = Calendar.getInstance(zone(alarm.zone));
			// clear zeroes the seconds and milliseconds, so the alarm falls exactly on the minute.
			c.clear();
			c.set(alarm.year, alarm.mon - 1, alarm.day, alarm.hour, alarm.minute);
			// A date already past gives -1, so startAlarm returns false rather than scheduling a
			// past time.
			at = c.getTimeInMillis() > now ? c.getTimeInMillis() : -1;
		} else {
			at = nextTime(alarm.hour, alarm.minute, alarm.zone, alarm.week, alarm.month, now);
		}
		if (at < 0) {
			return false;
		}
		Intent intent = new Intent(PushClientReceiver.ACTION_MESSAGE);
		intent.setPackage(sContext.getPackageName());
		intent.putExtra(PushClientReceiver.EXTRA_TITLE, alarm.title);
		intent.putExtra(PushClientReceiver.EXTRA_MSG, alarm.msg);
		intent.putExtra(PushClientReceiver.EXTRA_EXT, alarm.ext);
		// The rule travels in the intent, so onAlarm can reschedule without this in-memory map,
		// even in a new process. A once alarm has week and month 0 and is not rescheduled.
		intent.putExtra(EXTRA_ALARM, new int[] {requestCode(alarmId), alarm.hour, alarm.minute, alarm.week, alarm.month});
		intent.putExtra(EXTRA_ZONE, alarm.zone);
		schedule(sContext, intent, at);
		return true;
	}

	public static synchronized boolean stopPush(String alarmId) {
		if (get(alarmId) == null) {
			return false;
		}
		// The cancel hits only if the intent matches the scheduled one in action, package and
		// request code; extras play no part in the match.
		PendingIntent pi = pendingIntent(sContext, requestCode(alarmId), new Intent(PushClientReceiver.ACTION_MESSAGE)
				.setPackage(sContext.getPackageName()));
		((AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
		// Also drops the PendingIntent token itself, not only the alarm.
		pi.cancel();
		Log.d(TAG, "stopPush " + alarmId);
		return true;
	}

	/** Called by the receiver for each message: a repeating alarm that went off is scheduled again. */
	static void onAlarm(Context context, Intent intent) {
		int[] a = intent.getIntArrayExtra(EXTRA_ALARM);
		// Pushed messages carry no alarm extra, and once alarms have both masks 0; neither is
		// rescheduled.
		if (a == null || a[3] == 0 && a[4] == 0) {
			return;
		}
		String zone = intent.getStringExtra(EXTRA_ZONE);
		// Counts from the later of now and the scheduled time. An early delivery then doesn't
		// schedule the same occurrence again, and a late one never schedules a past time.
		long after = Math.max(System.currentTimeMillis(), intent.getLongExtra(EXTRA_AT, 0));
		// The copy keeps all extras; schedule overwrites EXTRA_AT in it.
		schedule(context, new Intent(intent), nextTime(a[1], a[2], zone, a[3], a[4], after));
	}

	private static Alarm get(String alarmId) {
		// Gives null before init as well, so every public call fails instead of using a null
		// context.
		Alarm alarm = sContext == null ? null : sAlarms.get(alarmId);
		if (alarm == null) {
			Log.d(TAG, "no alarm " + alarmId + (sContext == null ? ": not initialised" : ""));
		}
		return alarm;
	}

	private static TimeZone zone(String zone) {
		// An unknown id would give GMT here; setAlarmTime rejects such ids first.
		return zone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(zone);
	}

	/** The first time hour:minute after the given time on a day the week or month bits allow (any day when both are 0). */
	private static long nextTime(int hour, int minute, String zone, int week, int month, long after) {
		Calendar c = Calendar.getInstance(zone(zone));
		c.setTimeInMillis(after);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// If today's time is now or already past, start from tomorrow. For example, after 10:30 an
		// hour of 9 gives tomorrow 9:00, and an hour of 11 gives today 11:00.
		if (c.getTimeInMillis() <= after) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		// 62 days hold every day of the week and of the month
		for (int i = 0; i < 62; i++) {
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 and DAY_OF_MONTH from 1 to 31, so minus 1
			// gives the bit index. A Monday tests bit1 (0x02), and the 15th tests bit14.
			if (week == 0 && month == 0 || (week & 1 << c.get(Calendar.DAY_OF_WEEK) - 1) != 0
					|| (month & 1 << c.get(Calendar.DAY_OF_MONTH) - 1) != 0) {
				return c.getTimeInMillis();
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return -1;
	}

	private static void schedule(Context context, Intent intent, long at) {
		intent.putExtra(EXTRA_AT, at);
		// The request code comes from the alarm extra, so an alarm id always replaces its own
		// pending broadcast.
		PendingIntent pi = pendingIntent(context, intent.getIntArrayExtra(EXTRA_ALARM)[0], intent);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, at, pi);
		Log.d(TAG, "alarm " + intent.getStringExtra(PushClientReceiver.EXTRA_TITLE) + " at " + at);
	}

	private static PendingIntent pendingIntent(Context context, int requestCode, Intent intent) {
		return PendingIntent.getBroadcast(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/** Each alarm id keeps its own request code across starts, so stopPush cancels exactly it. */
	private static int requestCode(String alarmId) {
		// 0 means no code yet. New ids count up from 1000, so the first gets 1000 and the second
		// 1001.
		SharedPreferences prefs = PushManager.getPrefs(sContext);
		int code = prefs.getInt("alarm_" + alarmId, 0);
		if (code == 0) {
			code = prefs.getInt("alarmNext", 1000);
			prefs.edit().putInt("alarm_" + alarmId, code).putInt("alarmNext", code + 1).apply();
		}
		return code;
	}
}
