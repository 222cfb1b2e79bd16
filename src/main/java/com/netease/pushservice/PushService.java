/*
 * Android service that does its push work on one background thread. onCreate builds the executor
 * and TaskSubmitter, then queues data-connection listening. It then creates the Network, sets up
 * PushServiceHelper and queues a connect. All such work goes through TaskSubmitter, which drops
 * tasks once the executor is shut down. onDestroy stops listening, shuts the executor down, stops
 * the helper and kills the hosting process.
 */
package com.netease.pushservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PushService extends Service {
	private static final String TAG = PushService.class.getSimpleName();

	private ExecutorService executorService;
	private TaskSubmitter taskSubmitter;
	private PhoneStateListener phoneStateListener;
	private Network network;
	private TelephonyManager telephonyManager;
	private int clientCount = 0;

	@Override
	public void onCreate() {
		super.onCreate();

		clientCount = 0;
		Log.d(TAG, "OnCreate");

		phoneStateListener = new PhoneStateChangeListener(this);
		// The executor must exist before any submit, because TaskSubmitter.submit reads it through
		// getExecutorService.
		executorService = Executors.newSingleThreadExecutor();
		taskSubmitter = new TaskSubmitter(this);

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// This task runs on the executor thread and uses telephonyManager, which is assigned just
		// above.
		taskSubmitter.submit(new Runnable() {
			@Override
			public void run() {
				PushService.this.start();
			}
		});

		network = new Network(this);

		PushServiceHelper.getInstance().init(this);

		connect();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stop();

		PushServiceHelper.getInstance().stop();

		//服务销毁时结束承载此服务的进程
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");

		// With START_STICKY the system may recreate the service and pass a null intent, so only
		// real intents reach the helper.
		if (intent != null) {
			PushServiceHelper.getInstance().processStart(this, intent);
		}

		return START_STICKY;
	}

	public void restart(String packageName) {
		// A call naming this app's own package does nothing.
		if (!packageName.equals(getPackageName())) {
			//获取定时启动的intent
			Intent restartIntent = PushServiceReceiver.createMethodIntent();

			restartIntent.setPackage(packageName);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, restartIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			//获取启动的时间
			long triggerAtTime = SystemClock.elapsedRealtime() + 1 * 1000;

			//定时启动服务
			AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmMgr.set(AlarmManager.ELAPSED_REALTIME, triggerAtTime, pendingIntent);

			stopSelf();
			// Calling onDestroy here runs stop and kills this process at once, so only the
			// scheduled alarm is left pending.
			onDestroy();

		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// The count is only logged; nothing else reads it.
		clientCount -= 1;
		Log.d(TAG, "on onUnbind service:cur[" + this.getPackageName() + "],clientcount[" + clientCount + "]");
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		clientCount += 1;
		Log.d(TAG, "on bind service:cur[" + this.getPackageName() + "],clientcount[" + clientCount + "]");

		// No binder is returned, so binding clients get no interface to call.
		return null;
	}

	public class TaskSubmitter {

		final PushService pushService;

		public TaskSubmitter(PushService pushService) {
			this.pushService = pushService;
		}

		/**
		 * Returns null when the executor is shut down or terminated, or the task is null. The
		 * callers shown here ignore the returned Future.
		 */
		public Future submit(Runnable task) {
			Future result = null;
			if (!pushService.getExecutorService().isTerminated()
					&& !pushService.getExecutorService().isShutdown()
					&& task != null) {
				result = pushService.getExecutorService().submit(task);
			}
			return result;
		}

	}

	public ExecutorService getExecutorService() {
		return executorService;
	}

	public TaskSubmitter getTaskSubmitter() {
		return taskSubmitter;
	}

	public Network getNetwork() {
		return network;
	}

	public void connect() {
		Log.d(TAG, "connect()...");
		taskSubmitter.submit(new Runnable() {
			@Override
			public void run() {
				PushService.this.getNetwork().setEnable(true);
				PushService.this.getNetwork().connectAuto(PushService.this);
			}
		});
	}

	public void disconnect() {
		Log.d(TAG, "disconnect()...");
		taskSubmitter.submit(new Runnable() {
			@Override
			public void run() {
				PushService.this.getNetwork().disconnect();
			}
		});
	}

	private void registerConnectivityReceiver() {
		Log.d(TAG, "registerConnectivityReceiver()...");
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
	}

	private void unregisterConnectivityReceiver() {
		Log.d(TAG, "unregisterConnectivityReceiver()...");
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_NONE);
	}

	private void start() {
		Log.d(TAG, "start()...");
		registerConnectivityReceiver();
	}

	private void stop() {
		Log.d(TAG, "stop()...");
		// An IllegalArgumentException from listen is swallowed so that the executor shutdown below
		// still runs.
		try {
			unregisterConnectivityReceiver();
		} catch (IllegalArgumentException e) {
		}

		// Tasks already queued may still run, but any later submit returns null without running.
		executorService.shutdown();
	}

}
