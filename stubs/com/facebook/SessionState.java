package com.facebook;

/** Stand-in for Facebook's SDK: the states of a session. */
public enum SessionState
{
	CREATED,
	CREATED_TOKEN_LOADED,
	OPENED,
	CLOSED;

	public boolean isOpened()
	{
		return this == OPENED;
	}
}
