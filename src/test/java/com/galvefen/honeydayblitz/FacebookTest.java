/*
 * Drives MainActivity's Facebook methods against the in-memory graph of FacebookServer and checks
 * what the game receives under the Unity tag and what the activity logs under
 * honeydayblitz_facebook. Each test starts from a new graph, with user 100 named Bee and friends
 * 200 and 300, and with no active session. logIn opens a session by accepting the login screen.
 * press and feed read the received log first only so that work posted to the main thread has run.
 */
package com.galvefen.honeydayblitz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.FacebookServer;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs 6-14: the game's Facebook calls, against the stand-in graph. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
	private static final String TAG = "honeydayblitz_facebook";
	private ActivityController<MainActivity> game;
	private MainActivity activity;

	@Before
	public void startTheGame()
	{
		FacebookServer.setMe("100", "Bee", "200", "300");
		// The active session is static, so it is cleared here or one test's login would open the
		// next test's session.
		Session.setActiveSession(null);
		game = Robolectric.buildActivity(MainActivity.class).setup();
		activity = game.get();
	}

	private void logIn()
	{
		activity.InitFacebook_U("app-1");
		activity.Login_U("app-1");
		// The login screen's result must reach this same request, which Unity.answer hands back.
		assertEquals(64206, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
		Unity.answer(activity, Activity.RESULT_OK);
	}

	@Test
	public void initRepliesAndASavedSessionIsRestoredOpen()
	{
		activity.InitFacebook_U("app-1");
		assertTrue(Unity.received().contains("FacebookManager.InitFacebook_R(Inited)"));

		activity.Login_U("app-1");
		Unity.answer(activity, Activity.RESULT_OK);
		Bundle saved = new Bundle();
		// Saves the logged-in game's state, then clears the static session and the log, so only a
		// restore from the bundle can open the session and the Open message can only come from the
		// restarted game.
		game.saveInstanceState(saved);
		Session.setActiveSession(null);
		ShadowLog.clear();
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
		restarted.InitFacebook_U("app-1");

		assertTrue(Session.getActiveSession().isOpened());
		assertTrue(Unity.received().contains("FacebookManager.FacebookSession_R(Open)"));
	}

	@Test
	public void loginOpensTheSessionWhenAcceptedOnly()
	{
		// A login result that arrives before any login is started must not stop the later login
		// from opening the session.
		activity.onActivityResult(64206, Activity.RESULT_OK, null);
		logIn();
		assertEquals("FacebookManager.FacebookSession_R(Open)", Unity.lastReceived());

		Session.setActiveSession(null);
		activity.InitFacebook_U("app-1");
		activity.Login_U("app-1");
		// A cancelled login screen sends an empty session message and leaves the session closed.
		Unity.answer(activity, Activity.RESULT_CANCELED);
		assertEquals("FacebookManager.FacebookSession_R()", Unity.lastReceived());
		assertFalse(Session.getActiveSession().isOpened());
	}

	@Test
	public void logoutClosesTheSessionAndClearsItsToken()
	{
		logIn();

		activity.Logout_U();

		assertEquals("FacebookManager.FacebookSession_R()", Unity.lastReceived());
		assertNull(Session.getActiveSession().getAccessToken());
	}

	@Test
	public void wallPostAsksForPublishingAndTellsThePostId() throws JSONException
	{
		logIn();

		activity.PostToMeWall_U("my score");

		// The newest feed item is the wall post, so its id must match the id the activity logged.
		String id = feed().getString("id");
		assertTrue(Unity.log(TAG).contains("success post score to wall. " + id));
		// Posting asks for the activity's PERMISSIONS, so the session holds all of them
		// afterwards.
		assertTrue(Session.getActiveSession().getPermissions().containsAll(activity.PERMISSIONS));

		activity.Logout_U();
		activity.PostToMeWall_U("my score");
		// After logout the request fails with the graph's "session is not open" error, which the
		// activity logs.
		assertTrue(Unity.log(TAG).contains("The session is not open"));
	}

	@Test
	public void meAndFriendsComeFromTheGraph()
	{
		logIn();

		activity.requestMe_U();
		activity.FriendList_U();

		List<String> received = Unity.received();
		assertTrue(received.contains("FacebookManager.requestMe_R(100,Bee)"));
		// Each friend id is followed by a comma, including the last.
		assertTrue(received.contains("FacebookManager.FriendList_R(200,300,)"));
	}

	@Test
	public void inviteSentNamesTheInvitedAndCancelledSaysSo()
	{
		logIn();

		activity.inviteFriends_U("Play with me", "200,300");
		// button1 is the dialog's positive button and button2 its negative one, so the first
		// invite is sent to 200 and 300 and the second is cancelled.
		press(android.R.id.button1);
		activity.inviteFriends_U("Play with me", "");
		press(android.R.id.button2);

		assertEquals("FacebookManager.ResultInviteFriend_J(cancel)", Unity.lastReceived());
		assertTrue(Unity.received().contains("FacebookManager.ResultInviteFriend_J(ok,200,300)"));
	}

	@Test
	public void bragSentStandsOnTheWall() throws JSONException
	{
		logIn();

		activity.requestBrag_U("Level 12", "HoneyDay Blitz", "Cleared it", "https://pictures.example/bee.png");
		press(android.R.id.button1);

		// The brag is posted to me/feed, so it is the newest feed item.
		assertEquals("Level 12", feed().getString("name"));
	}

	@Test
	public void photoUploadTellsItsAddress() throws IOException
	{
		logIn();
		File file = File.createTempFile("score", ".png");
		FileOutputStream out = new FileOutputStream(file);
		// Writes a real 8 by 8 PNG, so postImage_U has a file it can decode and upload.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		activity.postImage_U(file.getPath());

		boolean told = false;
		for (String line : Unity.log(TAG))
		{
			// |= keeps told true once any log line matches the photo address.
			told |= line.matches("postImage_U\\(ok\\)/https://www\\.facebook\\.com/photo\\.php\\?fbid=\\d+");
		}
		assertTrue(told);
	}

	@Test
	public void loggedOutRequestsSendTheGameNothingAndAnInviteFails()
	{
		// Init without login leaves the session closed, so the requests below get errors and the
		// invite fails.
		activity.InitFacebook_U("app-1");

		activity.requestMe_U();
		activity.FriendList_U();
		activity.inviteFriends_U("Play with me", "200");
		press(android.R.id.button1);

		for (String message : Unity.received())
		{
			assertFalse(message, message.contains("requestMe_R") || message.contains("FriendList_R"));
		}
		assertEquals("FacebookManager.ResultInviteFriend_J(fail)", Unity.lastReceived());
	}

	private static void press(int button)
	{
		Unity.received();
		// The latest dialog is the one opened by the call just before press.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
	}

	/** The newest post on the signed-in user's wall. */
	private static JSONObject feed() throws JSONException
	{
		Unity.received();
		// A GET on an edge answers {"data": [...]}, and each post appends to that list, so the
		// last element is the newest post.
		Request read = new Request(Session.getActiveSession(), "me/feed", null, HttpMethod.GET, null);
		JSONObject data = read.executeAndWait().getGraphObject().getInnerJSONObject();
		return data.getJSONArray("data").getJSONObject(data.getJSONArray("data").length() - 1);
	}
}
