/*
 * Keeps the session's state, token and permissions in memory; changes after construction go
 * through setState, which calls the single stored callback at once.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Facebook's SDK: a session with the stand-in graph of FacebookServer. Logging in
 * opens Facebook's login screen, which is not rebuilt: its result comes back through
 * onActivityResult with DEFAULT_AUTHORIZE_ACTIVITY_CODE.
 */
public class Session
{
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 64206;
	public static final String LOGIN_ACTION = "com.facebook.LOGIN";
	private static final String TOKEN_KEY = "com.facebook.Session.token";
	private static final String PERMISSIONS_KEY = "com.facebook.Session.permissions";

	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	private final String applicationId;
	private SessionState state;
	private String accessToken;
	private final ArrayList<String> permissions;
	private StatusCallback callback;

	private Session(String applicationId, SessionState state, String accessToken, List<String> permissions, StatusCallback callback)
	{
		this.applicationId = applicationId;
		this.state = state;
		this.accessToken = accessToken;
		this.permissions = new ArrayList<String>(permissions);
		this.callback = callback;
	}

	public static Session getActiveSession()
	{
		return activeSession;
	}

	public static void setActiveSession(Session session)
	{
		activeSession = session;
	}

	public static void saveSession(Session session, Bundle bundle)
	{
		if (session != null && session.accessToken != null)
		{
			bundle.putString(TOKEN_KEY, session.accessToken);
			bundle.putStringArrayList(PERMISSIONS_KEY, session.permissions);
		}
	}

	/** Answers the session that saveSession wrote into the bundle, or null where it holds none. */
	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle)
	{
		String token = bundle.getString(TOKEN_KEY);
		if (token == null)
		{
			return null;
		}
		return new Session(null, SessionState.CREATED_TOKEN_LOADED, token, bundle.getStringArrayList(PERMISSIONS_KEY), callback);
	}

	public SessionState getState()
	{
		return state;
	}

	public boolean isOpened()
	{
		return state.isOpened();
	}

	public boolean isClosed()
	{
		return state == SessionState.CLOSED;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public List<String> getPermissions()
	{
		return permissions;
	}

	public void openForRead(OpenRequest request)
	{
		if (request.callback != null)
		{
			callback = request.callback;
		}
		if (state == SessionState.CREATED_TOKEN_LOADED)
		{
			setState(SessionState.OPENED);
		}
		else
		{
			Intent login = new Intent(LOGIN_ACTION).putExtra("client_id", applicationId);
			request.activity.startActivityForResult(login, DEFAULT_AUTHORIZE_ACTIVITY_CODE);
		}
	}

	/**
	 * Unlike the SDK, which reads the token from the returned intent, this stub ignores data and
	 * mints a fresh token from FacebookServer on RESULT_OK.
	 */
	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data)
	{
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE)
		{
			return false;
		}
		if (resultCode == Activity.RESULT_OK)
		{
			accessToken = FacebookServer.newAccessToken();
			setState(SessionState.OPENED);
		}
		else
		{
			setState(SessionState.CLOSED);
		}
		return true;
	}

	/**
	 * Unlike the SDK, which shows a login screen and throws when the session is not open, this
	 * stub adds the permissions at once, in any state, with no callback.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request)
	{
		for (String permission : request.permissions)
		{
			if (!permissions.contains(permission))
			{
				permissions.add(permission);
			}
		}
	}

	public void closeAndClearTokenInformation()
	{
		accessToken = null;
		permissions.clear();
		setState(SessionState.CLOSED);
	}

	private void setState(SessionState newState)
	{
		state = newState;
		if (callback != null)
		{
			callback.call(this, newState, null);
		}
	}

	public static class Builder
	{
		private String applicationId;

		public Builder(Context context)
		{
		}

		public Builder setApplicationId(String applicationId)
		{
			this.applicationId = applicationId;
			return this;
		}

		public Session build()
		{
			return new Session(applicationId, SessionState.CREATED, null, new ArrayList<String>(), null);
		}
	}

	public static class OpenRequest
	{
		private final Activity activity;
		private StatusCallback callback;

		public OpenRequest(Activity activity)
		{
			this.activity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback)
		{
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest
	{
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions)
		{
			this.permissions = permissions;
		}
	}
}
