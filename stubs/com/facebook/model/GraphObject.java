package com.facebook.model;

import org.json.JSONObject;

/** Stand-in for Facebook's SDK: an object of the graph, over its JSON. */
public class GraphObject
{
	private final JSONObject json;

	public GraphObject(JSONObject json)
	{
		this.json = json;
	}

	public JSONObject getInnerJSONObject()
	{
		return json;
	}

	public Object getProperty(String name)
	{
		return json.opt(name);
	}

	@Override
	public String toString()
	{
		return json.toString();
	}
}
