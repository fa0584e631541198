package com.facebook;

/** Stand-in for Facebook's SDK: how a request reaches the graph. */
public enum HttpMethod
{
	GET,
	POST
}
