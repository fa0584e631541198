package com.facebook;

/** Stand-in for Facebook's SDK: the error that a request answers. */
public class FacebookRequestError
{
	private final String errorMessage;

	FacebookRequestError(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	@Override
	public String toString()
	{
		return "{FacebookRequestError: " + errorMessage + "}";
	}
}
