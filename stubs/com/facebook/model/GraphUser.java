package com.facebook.model;

import org.json.JSONObject;

/** Stand-in for Facebook's SDK: a user of the graph. */
public class GraphUser extends GraphObject
{
	public GraphUser(JSONObject json)
	{
		super(json);
	}

	public String getId()
	{
		return (String) getProperty("id");
	}

	public String getName()
	{
		return (String) getProperty("name");
	}
}
