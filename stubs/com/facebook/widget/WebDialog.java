package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookServer;
import com.facebook.Session;

/**
 * Stand-in for Facebook's SDK: its web dialog, here a plain dialog with two buttons for the
 * action ("apprequests" or "feed"). Send (android.R.id.button1) stores the item in the stand-in
 * graph of FacebookServer; Cancel (android.R.id.button2) or back cancels.
 */
public class WebDialog extends Dialog
{
	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	private final Session session;
	private final String action;
	private final Bundle params;
	private final OnCompleteListener listener;

	private WebDialog(Context context, Session session, String action, Bundle params, OnCompleteListener listener)
	{
		super(context);
		this.session = session;
		this.action = action;
		this.params = params;
		this.listener = listener;
		setTitle(action);
		LinearLayout buttons = new LinearLayout(context);
		buttons.addView(button(context, android.R.id.button1, "Send"));
		buttons.addView(button(context, android.R.id.button2, "Cancel"));
		setContentView(buttons);
		setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				complete(null, new FacebookOperationCanceledException("The dialog was cancelled"));
			}
		});
	}

	private Button button(Context context, int id, String text)
	{
		Button button = new Button(context);
		button.setId(id);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (view.getId() == android.R.id.button1)
				{
					send();
				}
				else
				{
					cancel();
				}
			}
		});
		return button;
	}

	private void send()
	{
		if (session == null || !session.isOpened())
		{
			complete(null, new FacebookException("The session is not open"));
			return;
		}
		Bundle values = new Bundle();
		if ("apprequests".equals(action))
		{
			values.putString("request", FacebookServer.post("apprequests", params));
			String suggestions = params.getString("suggestions");
			String[] to = suggestions != null ? suggestions.split(",") : new String[0];
			for (int i = 0; i < to.length; i++)
			{
				values.putString("to[" + i + "]", to[i]);
			}
		}
		else
		{
			values.putString("post_id", FacebookServer.post("me/feed", params));
		}
		complete(values, null);
	}

	private void complete(Bundle values, FacebookException error)
	{
		dismiss();
		listener.onComplete(values, error);
	}

	public static class Builder
	{
		private final Context context;
		private final Session session;
		private final String action;
		private final Bundle params;
		private OnCompleteListener listener;

		/**
		 * The SDK's builder throws on a session that is not open; this stub accepts any session,
		 * even null, and reports the error only when Send is pressed.
		 */
		public Builder(Context context, Session session, String action, Bundle params)
		{
			this.context = context;
			this.session = session;
			this.action = action;
			this.params = params;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener)
		{
			this.listener = listener;
			return this;
		}

		public WebDialog build()
		{
			return new WebDialog(context, session, action, params, listener);
		}
	}
}
