package com.facebook;

/** Stand-in for Facebook's SDK: the user cancelled a dialog. */
public class FacebookOperationCanceledException extends FacebookException
{
	public FacebookOperationCanceledException(String message)
	{
		super(message);
	}
}
