package com.galvefen.honeydayblitz;

import android.app.Activity;

import com.example.android.trivialdrivesample.util.BillingService;
import com.facebook.FacebookServer;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the game's part and no more. Android (Robolectric) starts MainActivity, the game
 * calls its public methods by name as its scripts do, each screen that a call opens is answered,
 * and the log, with what the game receives under the tag Unity, goes to the console.
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	@Test
	public void play() throws Exception
	{
		ShadowLog.stream = System.out;
		FacebookServer.setMe("100", "Bee", "200", "300");
		BillingService.setCatalogue("honey_pot", "$0.99");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		call(activity, "GetPhoneData");
		call(activity, "SetAlarm", 1800L);
		call(activity, "InitFacebook_U", "app-1");
		call(activity, "Login_U", "app-1");
		Unity.answer(activity, Activity.RESULT_OK);
		call(activity, "requestMe_U");
		call(activity, "FriendList_U");
		call(activity, "PostToMeWall_U", "I scored 12000!");
		call(activity, "InAppInit_U", "public-key", true);
		call(activity, "InAppGetPrice", "honey_pot");
		call(activity, "InAppBuyItem_U", "honey_pot");
		Unity.answer(activity, Activity.RESULT_OK);
		Unity.received();
	}

	private static void call(MainActivity activity, String name, Object... args) throws Exception
	{
		for (Method method : MainActivity.class.getMethods())
		{
			if (method.getName().equals(name))
			{
				method.invoke(activity, args);
			}
		}
		Unity.received();
	}
}
