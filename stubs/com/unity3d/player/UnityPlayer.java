// Stand-in for the Unity engine, which no registry serves. It holds only what the plug-in uses:
// the activity that Unity's player runs in, and UnitySendMessage, which logs what the game would
// receive under the tag "Unity". Not packed into the plug-in's jar.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message)
	{
		Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
	}
}
