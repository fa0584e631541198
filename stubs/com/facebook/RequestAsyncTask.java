package com.facebook;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Facebook's SDK: runs requests later on the main thread, where their callbacks
 * are called; the stand-in graph is in memory, so no request waits on a network.
 */
public class RequestAsyncTask
{
	private final Request[] requests;

	public RequestAsyncTask(Request... requests)
	{
		this.requests = requests;
	}

	public void execute()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				for (Request request : requests)
				{
					request.executeAndWait();
				}
			}
		});
	}
}
