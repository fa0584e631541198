/*
 * Answers from FacebookServer in memory instead of over HTTP. A missing or unopened session and a
 * POST without publish_actions are refused here, before the graph is reached, and a POST answers
 * only the new id.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Facebook's SDK: a request to the stand-in graph of FacebookServer. It needs an open
 * session, and a POST needs the publish_actions permission.
 */
public class Request
{
	public interface Callback
	{
		void onCompleted(Response response);
	}

	public interface GraphUserCallback
	{
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback
	{
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session session;
	private final String graphPath;
	private Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
	{
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? parameters : new Bundle();
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback)
	{
		return new Request(session, "me", null, HttpMethod.GET, new Callback()
		{
			public void onCompleted(Response response)
			{
				GraphObject me = response.getGraphObject();
				callback.onCompleted(me != null ? new GraphUser(me.getInnerJSONObject()) : null, response);
			}
		});
	}

	public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback)
	{
		return new Request(session, "me/friends", null, HttpMethod.GET, new Callback()
		{
			public void onCompleted(Response response)
			{
				List<GraphUser> users = null;
				if (response.getGraphObject() != null)
				{
					JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
					users = new ArrayList<GraphUser>();
					for (int i = 0; i < data.length(); i++)
					{
						users.add(new GraphUser(data.optJSONObject(i)));
					}
				}
				callback.onCompleted(users, response);
			}
		});
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback)
	{
		Bundle parameters = new Bundle();
		parameters.putParcelable("picture", image);
		return new Request(session, "me/photos", parameters, HttpMethod.POST, callback);
	}

	public Bundle getParameters()
	{
		return parameters;
	}

	public void setParameters(Bundle parameters)
	{
		this.parameters = parameters;
	}

	/** Runs the request on the caller's thread and calls its callback there. */
	public Response executeAndWait()
	{
		Response response = run();
		if (callback != null)
		{
			callback.onCompleted(response);
		}
		return response;
	}

	public void executeAsync()
	{
		new RequestAsyncTask(this).execute();
	}

	private Response run()
	{
		if (session == null || !session.isOpened())
		{
			return new Response(null, new FacebookRequestError("The session is not open"));
		}
		if (httpMethod == HttpMethod.POST && !session.getPermissions().contains("publish_actions"))
		{
			return new Response(null, new FacebookRequestError("publish_actions is not granted"));
		}
		try
		{
			if (httpMethod == HttpMethod.GET)
			{
				return new Response(new GraphObject(FacebookServer.get(graphPath)), null);
			}
			String id = FacebookServer.post(graphPath, parameters);
			return new Response(new GraphObject(new JSONObject(Collections.singletonMap("id", id))), null);
		}
		catch (FacebookException e)
		{
			return new Response(null, new FacebookRequestError(e.getMessage()));
		}
	}
}
