package com.netease.push.utils;

/**
 * One message for the app's push receiver: a pushed message or a local alarm going off.
 */
public class NotifyMessage {
	/**
	 * In messages built by PushClientReceiver a missing extra arrives as an empty string, never
	 * null.
	 */
	public String mTitle;
	public String mMsg;
	public String mExt;

	public NotifyMessage(String title, String msg, String ext) {
		mTitle = title;
		mMsg = msg;
		mExt = ext;
	}

	@Override
	public String toString() {
		return "NotifyMessage[title=" + mTitle + ", msg=" + mMsg + ", ext=" + mExt + "]";
	}
}
