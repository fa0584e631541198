package com.facebook;

/** Stand-in for Facebook's SDK: an error of a request or a dialog. */
public class FacebookException extends RuntimeException
{
	public FacebookException(String message)
	{
		super(message);
	}
}
