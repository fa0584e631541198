/*
 * Checks MainActivity's start-up, phone data, lives alarm and notification, and shut-down through
 * Robolectric's shadows of the alarm and notification services, which each test takes from the
 * test application. Tests that must stop the game keep an ActivityController so they can destroy
 * it, and fired alarms are sent by hand through fire.
 */
package com.galvefen.honeydayblitz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.example.android.trivialdrivesample.util.BillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** Jobs 1-5: start-up, phone data, the lives alarm and its notification, shut-down. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
	private final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);

	@Test
	public void startUpCancelsNotificationAndAlarmAndSendsTheShortcutOnce()
	{
		// A notification and an alarm for AlarmReceiver are set before start-up, so start-up's
		// cancelling of both can be seen.
		notificationManager.notify(MainActivity.YOURAPP_NOTIFICATION_ID, new Notification());
		PendingIntent alarm = PendingIntent.getBroadcast(app, 0, new Intent(app, AlarmReceiver.class), 0);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, alarm);

		Robolectric.buildActivity(MainActivity.class).setup();
		// The game is started twice, and only one install-shortcut broadcast may result.
		Robolectric.buildActivity(MainActivity.class).setup();

		assertTrue(MainActivity.m_isRunning);
		assertNull(shadowOf(notificationManager).getNotification(MainActivity.YOURAPP_NOTIFICATION_ID));
		assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
		List<Intent> shortcuts = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app).getBroadcastIntents())
		{
			// Only launcher shortcut broadcasts are counted; other broadcasts may be sent as well.
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction()))
			{
				shortcuts.add(intent);
			}
		}
		assertEquals(1, shortcuts.size());
		assertEquals("HoneyDay Blitz", shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals("com.galvefen.honeydayblitz:drawable/app_icon", icon.resourceName);
	}

	@Test
	public void phoneDataFallsBackToAndroidIdAndListsEachAccountTypeOnce()
	{
		shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
		// Only ANDROID_ID is set and no device id is given, so the phone data must fall back to
		// it.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("kr");
		Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		activity.GetPhoneData();

		// Expected fields are language, model, Android release, ANDROID_ID and SIM country, then
		// each account type followed by ^; for example
		// "en,<model>,<release>,a1b2c3,kr,com.google^".
		String data = Locale.getDefault().getLanguage() + "," + Build.MODEL + "," + Build.VERSION.RELEASE + ",a1b2c3,kr,com.google^";
		assertTrue(Unity.received().contains("DataObject.RetrivePhoneData(" + data + ")"));
	}

	@Test
	public void setAlarmSchedulesTheReceiverAfterTheGivenSeconds()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		long before = System.currentTimeMillis();

		activity.SetAlarm(600);

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// Subtracting 600 seconds from the trigger time must give a moment between before and
		// after the call, so the alarm was set for now plus 600000 ms.
		long setAt = alarm.getTriggerAtMs() - 600 * 1000;
		assertTrue(before <= setAt && setAt <= System.currentTimeMillis());
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void firedAlarmPostsTheLivesNotificationOnlyWhileTheGameIsNotRunning()
	{
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
		// SetAlarm(1) is used only to obtain the scheduled PendingIntent, which fire then sends
		// directly without waiting.
		game.get().SetAlarm(1);
		PendingIntent alarm = shadowOf(alarmManager).getNextScheduledAlarm().operation;

		fire(alarm);
		// The game is still running, so the fired alarm must post no notification.
		assertNull(shadowOf(notificationManager).getNotification(MainActivity.YOURAPP_NOTIFICATION_ID));

		// Destroying the game marks it stopped, so the second firing must post the lives
		// notification.
		game.destroy();
		fire(alarm);
		Notification notification = shadowOf(notificationManager).getNotification(MainActivity.YOURAPP_NOTIFICATION_ID);
		assertNotNull(notification);
		assertEquals(R.drawable.app_icon, notification.icon);
		assertEquals("Your lives are Full.", notification.tickerText.toString());
		assertEquals("HoneyDay Blitz", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your lives are full.  Let's get started!!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		// With REORDER_TO_FRONT, tapping the notification brings an existing game activity
		// forward.
		assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
	}

	@Test
	public void onDestroyMarksTheGameStoppedAndDisposesTheBillingHelper()
	{
		// With no arguments the catalogue is empty and the store is reset.
		BillingService.setCatalogue();
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
		game.get().InAppInit_U("public-key", true);

		game.destroy();

		assertFalse(MainActivity.m_isRunning);
		// The test expects the true flag to turn on the helper's debug log under the tag IAB,
		// where dispose writes Disposing.
		assertTrue(Unity.log("IAB").contains("Disposing."));
	}

	private static void fire(PendingIntent alarm)
	{
		try
		{
			alarm.send();
		}
		catch (PendingIntent.CanceledException e)
		{
			// A cancelled PendingIntent is turned into a test failure, so fire needs no throws
			// clause.
			throw new AssertionError(e);
		}
		// Runs what the main thread has queued, so the receiver has handled the broadcast before
		// the notification is checked.
		Unity.received();
	}
}
