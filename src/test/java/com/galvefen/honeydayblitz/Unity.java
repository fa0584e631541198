package com.galvefen.honeydayblitz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** The game's side in the tests: what it received, and the screens' results that it hands back. */
final class Unity
{
	/** The log lines under the tag once the main thread has run what was posted to it. */
	static List<String> log(String tag)
	{
		shadowOf(Looper.getMainLooper()).idle();
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			lines.add(item.msg);
		}
		return lines;
	}

	/** What the game received, one "object.method(message)" a message. */
	static List<String> received()
	{
		return log("Unity");
	}

	/** The last message that the game received. */
	static String lastReceived()
	{
		List<String> received = received();
		return received.get(received.size() - 1);
	}

	/** Hands back the result of the screen that the activity opened last, as Android does. */
	static void answer(Activity activity, int resultCode)
	{
		ShadowActivity shadow = shadowOf(activity);
		shadow.receiveResult(shadow.getNextStartedActivity(), resultCode, null);
	}
}
