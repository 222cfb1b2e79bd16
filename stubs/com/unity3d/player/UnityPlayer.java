// Stand-in for the Unity game engine's player (the real one ships with the engine and can't be
// had here). It keeps the current activity and logs each message sent to the game, so a run shows it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	/**
	 * Unlike Unity, which calls the named method on that game object, this only logs.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", "UnitySendMessage " + gameObject + " / " + method + " / " + message);
	}
}
