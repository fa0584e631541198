package com.facebook;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Facebook's servers: the social graph, kept in memory. Nothing is preloaded:
 * setMe makes the signed-in user and its friends in a new graph. Each edge ("me/friends",
 * "me/feed", "me/photos", "apprequests") is a list of items that POST adds to and GET reads.
 */
public final class FacebookServer
{
	private static JSONObject me;
	private static final Map<String, JSONArray> edges = new HashMap<String, JSONArray>();
	private static int lastId;

	public static synchronized void setMe(String id, String name, String... friendIds)
	{
		edges.clear();
		me = put(put(new JSONObject(), "id", id), "name", name);
		for (String friendId : friendIds)
		{
			edge("me/friends").put(put(new JSONObject(), "id", friendId));
		}
	}

	static synchronized String newAccessToken()
	{
		return "token" + (++lastId);
	}

	static synchronized JSONObject get(String graphPath)
	{
		if (!"me".equals(graphPath))
		{
			return put(new JSONObject(), "data", edge(graphPath));
		}
		if (me == null)
		{
			throw new FacebookException("No user is signed in");
		}
		return me;
	}

	/** Stores the item and answers its new id. */
	public static synchronized String post(String graphPath, Bundle params)
	{
		String id = String.valueOf(++lastId);
		JSONObject item = put(new JSONObject(), "id", id);
		for (String key : params.keySet())
		{
			put(item, key, params.get(key));
		}
		edge(graphPath).put(item);
		return id;
	}

	private static JSONArray edge(String graphPath)
	{
		JSONArray edge = edges.get(graphPath);
		if (edge == null)
		{
			edge = new JSONArray();
			edges.put(graphPath, edge);
		}
		return edge;
	}

	private static JSONObject put(JSONObject object, String name, Object value)
	{
		try
		{
			return object.put(name, value);
		}
		catch (JSONException e)
		{
			throw new FacebookException(e.getMessage());
		}
	}
}
