/*
 * Receives a broadcast and, only when the static running flag on MainActivity is false, posts a
 * status-bar notification whose tap reopens MainActivity. The receiver keeps no state of its own.
 */
package com.galvefen.honeydayblitz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive( Context context, Intent intent )
	{
		// Intent를 수신하고, 앱이 실행 중이 아니면 알림을 표시한다.
		Log.d( "My Log", "onReceive" );
		// While the app is in the foreground, nothing is posted.
		if ( false == MainActivity.m_isRunning )
			showNotification( context, R.drawable.app_icon, R.string.alarm_message, R.string.alarm_message );
	}

	private void showNotification( Context context, int nStatusbarIcon, int nStatusbarText, int nTitleText )
	{
		// 실제로 단말의 Statusbar에 표시한다.
		NotificationManager nm = ( NotificationManager )context.getSystemService( Context.NOTIFICATION_SERVICE );
		
		Intent intent = new Intent( context,MainActivity.class );
		// Together these flags bring an existing MainActivity forward instead of stacking a new
		// copy on the task.
		intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
		PendingIntent theappIntent = PendingIntent.getActivity( context, 0, intent, 0 );
		
		CharSequence from = "HoneyDay Blitz";
		CharSequence message = "Your lives are full.  Let's get started!!";
		Notification notification = new Notification( nStatusbarIcon, "Your lives are Full.", System.currentTimeMillis() );
		notification.setLatestEventInfo( context, from, message, theappIntent );
		// Posting under one fixed ID makes a later alarm replace the earlier notification rather
		// than add another.
		nm.notify( MainActivity.YOURAPP_NOTIFICATION_ID, notification ); //변수값은 알람을 구분할 수 있는 값. ID
		Log.d( "My Log", "notify" );
	}
}
