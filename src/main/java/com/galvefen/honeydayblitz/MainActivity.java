/*
 * Hosts the Unity player and exposes public methods whose outcomes go back through
 * UnityPlayer.UnitySendMessage to one of two receiver objects. onCreate clears the pending
 * notification and alarm, installs a launcher shortcut once, and caches device details in static
 * fields that GetPhoneData later joins into one string. A Facebook section keeps the active
 * Session and one tracked WebDialog, and sends its results to the Facebook receiver. A billing
 * section owns one IabHelper that InAppInit_U must create before pricing or buying; purchases flow
 * through payload verification, consumption and SendConsumeResult. onActivityResult routes
 * returning activities to either billing or the Facebook session by request code.
 */
package com.galvefen.honeydayblitz;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public methods here return void; those with an outcome to report send it later through
 * UnitySendMessage rather than as a return value.
 */
public class MainActivity extends UnityPlayerActivity
{   
	/**
	 * Request code passed to launchPurchaseFlow; onActivityResult uses it to tell billing results
	 * apart from Facebook login results.
	 */
	static final int RC_REQUEST = 10001;
	/**
	 * Only a notification posted with this same id is cleared by RemoveNotify.
	 */
	public static final int YOURAPP_NOTIFICATION_ID = 1234;
	/**
	 * True between onCreate and onDestroy; public and static so other classes can read it without
	 * a reference to the activity.
	 */
	public static boolean m_isRunning = false;
	/**
	 * Device details filled by retrivePhoneData during onCreate and read by GetPhoneData; they
	 * stay empty strings until onCreate runs.
	 */
	public static String m_strLocale="";
	public static String m_strPhoneModel="";
	public static String m_strVersionRelease="";
	public static String m_strDeviceID="";
	public static String m_strSimCountry="";
	/**
	 * Holds each account type followed by a caret, e.g. two accounts of types a and b give "a^b^".
	 */
	public static String m_strAccounts="";
	
	/**
	 * Private preferences store opened in InitShortcut and used by addShortcut, so it is null
	 * before onCreate.
	 */
	SharedPreferences m_pref;
	/**
	 * Kept from onCreate so InitFacebook_U, which runs later, can restore a saved Facebook session
	 * after the activity is recreated.
	 */
	private Bundle savedInstanceState;
	/**
	 * Schedules one wake-up broadcast to AlarmReceiver _second seconds from now, e.g. 60 gives the
	 * current time plus 60000 ms. Any earlier alarm with the same intent is cancelled first, so
	 * only the latest call stays pending.
	 */
	public void SetAlarm(long _second)
	{
		
		Intent intent = new Intent(this, AlarmReceiver.class); 
		// Request code 0 and an identical intent make this PendingIntent match the one
		// releaseAlarm builds, which is how cancel finds it.
		PendingIntent sender = PendingIntent.getBroadcast(this,0,intent, 0); 
		
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		
		am.cancel(sender);
		
		long firstTime = System.currentTimeMillis(); 
		// 1000*_second is computed as long because _second is long, so large delays do not
		// overflow int arithmetic.
		firstTime=firstTime+(1000*_second);
		// RTC_WAKEUP wakes the device at that wall-clock time; set fires once, not repeatedly.
		am.set(AlarmManager.RTC_WAKEUP, firstTime, sender);
		
	}
	/**
	 * Cancels any alarm SetAlarm scheduled; onCreate calls it so a pending alarm is dropped
	 * whenever the activity is created.
	 */
	public void releaseAlarm()
	{
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		
		Intent intent = new Intent(this, AlarmReceiver.class);
		PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		alarmManager.cancel(pIntent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		// Marks the activity live for readers of m_isRunning; onDestroy clears it again.
		m_isRunning = true;
		
		// Dismisses the notification with YOURAPP_NOTIFICATION_ID and cancels the pending alarm
		// each time the activity is created.
		RemoveNotify();
		releaseAlarm();
		InitShortcut();
		// Stored before any Facebook call because InitFacebook_U reads it to restore a session.
		this.savedInstanceState = savedInstanceState;
		// Fills the static device fields now so GetPhoneData has data whenever it is called
		// afterwards.
		retrivePhoneData();
	}
	
	@Override public void onDestroy() 
	{
		super.onDestroy();
		m_isRunning = false;
		// DestroyIabHelper checks for null, so this also works when billing was never set up.
		DestroyIabHelper();
	}
	
	private void RemoveNotify()
	{
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
		notificationManager.cancel( YOURAPP_NOTIFICATION_ID );
	}

	/**
	 * Installs the launcher shortcut only on first run: the isShortcut flag defaults to false and
	 * is set by addShortcut after the broadcast is sent.
	 */
	private void InitShortcut()
	{
		m_pref = getSharedPreferences("HelloKittyCafe", Context.MODE_PRIVATE);
		boolean isShortcut = m_pref.getBoolean("isShortcut", false); 
		if(!isShortcut)
			addShortcut(this);
	}
	
	/**
	 * Sends the launcher INSTALL_SHORTCUT broadcast with an intent that starts this activity, plus
	 * the app name and icon, then records that it was done.
	 */
	private void addShortcut(Context context) 
	{ 
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN); 
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
		shortcutIntent.setClassName(context, getClass().getName()); 
		// FLAG_ACTIVITY_NEW_TASK is needed because the launcher starts the intent outside any task
		// of this app; RESET_TASK_IF_NEEDED resets an existing task when it is brought forward.
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); 

		Intent installIntent = new Intent(); 
		installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent); 
		installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name)); 
		installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, 
		Intent.ShortcutIconResource.fromContext(context, R.drawable.app_icon)); 
		// duplicate=false asks the launcher not to add a second icon when one with this name
		// already exists.
		installIntent.putExtra("duplicate", false); 
		installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT"); 
		sendBroadcast(installIntent); 

		// The flag is written whether or not the launcher acted on the broadcast, so the shortcut
		// is attempted only once for as long as these preferences exist.
		SharedPreferences.Editor edit = m_pref.edit(); 
		edit.putBoolean("isShortcut", true); 
		// commit writes synchronously, so the flag is stored before onCreate continues.
		edit.commit(); 
	} 
	
	/**
	 * Sends the six cached fields joined by commas in the order locale, model, release, device id,
	 * SIM country, accounts, e.g. "en,ModelX,4.4,abc,us,a^". Fields are not escaped, so a value
	 * holding a comma adds an extra separator, and a null field appears as the text null.
	 */
	public void GetPhoneData() 
	{
		String strData="";
		strData+=m_strLocale;
		strData+=",";
		strData+=m_strPhoneModel;
		strData+=",";
		strData+=m_strVersionRelease;
		strData+=",";
		strData+=m_strDeviceID;
		strData+=",";
		strData+=m_strSimCountry;
		strData+=",";
		strData+=m_strAccounts;
		UnityPlayer.UnitySendMessage(m_unityListner, "RetrivePhoneData",  strData);
    }
	
	protected  void retrivePhoneData() 
	{
		  // Only the language code, e.g. en, without the country.
		  m_strLocale = Locale.getDefault().getLanguage();
		  m_strPhoneModel = android.os.Build.MODEL;
		  m_strVersionRelease = android.os.Build.VERSION.RELEASE;
		  TelephonyManager telMan = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		  // getDeviceId can return null, e.g. on devices without telephony, in which case the
		  // Settings ANDROID_ID is used instead.
		  m_strDeviceID = telMan.getDeviceId();
		  
		  if(m_strDeviceID==null)
		  { 
			  m_strDeviceID = Settings.Secure.getString( this.getContentResolver(), Settings.Secure.ANDROID_ID);
		  }
		  m_strSimCountry = telMan.getSimCountryIso();
		  
		  AccountManager manager = AccountManager.get(this); 
		  // getAccounts lists every account on the device; only each type is kept, never the
		  // account name.
		  Account[] accounts = manager.getAccounts();
		  // Reset before the loop so a repeated call does not append to the previous list.
		  m_strAccounts = "";
		  for (Account account : accounts)
		  { 
			  m_strAccounts += account.type+"^";
		  }
	}
	
	private final String tag_facebook = "honeydayblitz_facebook";
	/**
	 * Name of the Unity object that receives every Facebook result message.
	 */
	private final String Facebook_Listner = "FacebookManager";
	
	/**
	 * One callback instance shared by every session restore, open and login request.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();    
	/**
	 * Tracks the one dialog currently shown; each completion listener sets it back to null.
	 */
	private WebDialog dialog = null;
	/**
	 * Last app id passed in; Login_U builds new sessions with it.
	 */
	private String strAppId;
	/**
	 * Mirrors whether the last state change left the session open.
	 */
	private boolean m_bSessionOpen = false;
	
    /**
     * Reports every session state change: "Open" when the state is opened, an empty string
     * otherwise, including failures, since the exception is not inspected.
     */
    private class SessionStatusCallback implements Session.StatusCallback 
    {
        @Override
        public void call(Session session, SessionState state, Exception exception) 
        {
            m_bSessionOpen = state.isOpened();
            if( m_bSessionOpen )
            {
                Log.d(tag_facebook, "Session state opened");
                UnityPlayer.UnitySendMessage(Facebook_Listner , "FacebookSession_R", "Open");
            }
            else
            {
                Log.d(tag_facebook, "Session state closed");
                UnityPlayer.UnitySendMessage(Facebook_Listner , "FacebookSession_R", "");
            }
        }
    }

	/**
	 * Saves the active session into the bundle so InitFacebook_U can restore it from
	 * savedInstanceState after recreation.
	 */
	protected void onSaveInstanceState(Bundle outState)
	{
	    Session session = Session.getActiveSession();
	    Session.saveSession(session, outState);
	    super.onSaveInstanceState(outState);
	}

	/**
	 * Routes returning activities: RC_REQUEST goes to the billing helper, the Facebook authorize
	 * code goes to the active session, and any other request code is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    Log.d(tag, "onActivityResult("+requestCode+","+resultCode+","+data);
	    if (requestCode == RC_REQUEST) 
	    {
	        // handleActivityResult returns false when the helper does not recognise the result, so
	        // the activity's default handling runs instead.
	        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) 
	        {
	            super.onActivityResult(requestCode, resultCode, data);
	        }
	        else {
	            Log.d(tag, "onActivityResult handled by IABUtil.");
	        }
	    }
	    else
	    {
	        // The null check comes first because getActiveSession is called again on the lines
	        // below.
	        if(Session.getActiveSession() != null && requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE)
	        {
	            super.onActivityResult(requestCode, resultCode, data);
	            // Hands the result to the session so it can finish the authorize flow started by
	            // openForRead, which then triggers statusCallback.
	            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	        }
	    }
	}
	
	/**
	 * Makes sure an active session exists: an existing one is reused, otherwise one is restored
	 * from the saved bundle or built with strAppId. A session holding a cached token
	 * (CREATED_TOKEN_LOADED) is opened without user interaction. The reply is "Inited" when a
	 * session exists and an empty string otherwise.
	 */
	public void InitFacebook_U(String strAppId)
    {
        Log.d(tag_facebook,"InitFacebook_U()" );
        
        this.strAppId = strAppId;
        Session session = Session.getActiveSession();
        if (session == null) 
        {
            if (this.savedInstanceState != null) 
            {
                // restoreSession returns null when the bundle holds no saved session, which is why
                // the builder fallback follows.
                session = Session.restoreSession(this, null, statusCallback, this.savedInstanceState);
                Log.d(tag_facebook,"Session restoreSession" );
            }
            if (session == null)
            {
                session = new Session.Builder(this).setApplicationId(this.strAppId).build();
                Log.d(tag_facebook,"Session Builder" );
            }
            Session.setActiveSession(session);
            // Only a session with a token loaded from cache is opened here; a freshly built one
            // stays unopened until Login_U.
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) 
            {
                session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
                Log.d(tag_facebook,"Session openForRead" );
            }
        }
        
        if(session == null)
        {
            Log.d(tag_facebook,"Session Inited null");
            UnityPlayer.UnitySendMessage(Facebook_Listner, "InitFacebook_R", "");
        }
        else
        {
            Log.d(tag_facebook,"Session Inited ok");
            UnityPlayer.UnitySendMessage(Facebook_Listner, "InitFacebook_R", "Inited");
        }
    }

	/**
	 * Opens the active session for reading when it is neither open nor closed; with any other
	 * existing session, replaces it by a fresh one built from strAppId and opens that. The outcome
	 * arrives later through statusCallback.
	 */
	public void Login_U(String strAppId)
    {
        Log.d(tag_facebook,"Login_U()");
        
        this.strAppId = strAppId;
        Session session = Session.getActiveSession();
        if (session != null && !session.isOpened() && !session.isClosed())
        {
            session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
            Log.d(tag_facebook,"Login openForRead");
        }
        else if(session != null)
        {
            // A closed session cannot be reopened, so a new one is built; this branch also
            // replaces a session that is already open.
            session = new Session.Builder(this).setApplicationId(this.strAppId).build();
            Session.setActiveSession(session);
            session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
            Log.d(tag_facebook, "Login new Session");
        }
    }

	public void Logout_U()
    {
        Log.d(tag_facebook, "Logout_U()");
        Session session = Session.getActiveSession();
        if(session != null && !session.isClosed())
        {
            // Closes the session and deletes the cached token, so a later InitFacebook_U finds no
            // CREATED_TOKEN_LOADED state and a new login is needed.
            session.closeAndClearTokenInformation();
            Log.d(tag_facebook, "Logout ClearTokenInfo");
        }
            
    }
    
	/**
	 * Publish permissions that the posting methods request; isSubsetOf checks whether the session
	 * already holds both.
	 */
	final List<String> PERMISSIONS = Arrays.asList("publish_actions", "publish_stream");
	/**
	 * True when every item of subset is found in superset; an empty subset gives true.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) 
	{
	  for (String string : subset)
	  {
	    if (superset.contains(string) == false) 
	    {
	      return false;
	    }
	  }
	  return true;
	}
	
	/**
	 * Posts a fixed story to the user's feed as an asynchronous Graph request. When either publish
	 * permission is missing, a permission request is started first, and the post is sent in the
	 * same call right after it.
	 */
	public void PostToMeWall_U(String strMsg)
    {
        Log.d(tag_facebook, "PostToMeWall_U()");
        Session session = Session.getActiveSession();
         
        if (session != null)
            {
            List<String> permissions = session.getPermissions();
            if (!isSubsetOf(PERMISSIONS, permissions))
            {
              Session.NewPermissionsRequest newPermission = new Session.NewPermissionsRequest(UnityPlayer.currentActivity, PERMISSIONS);
              session.requestNewPublishPermissions(newPermission);
            }

            Bundle postParams = new Bundle();
            postParams.putString("name",  "Wall test");
            postParams.putString("caption", "Honeyday Blitz");
            postParams.putString("description", "Wall test Desc");
            postParams.putString("link", "https://fanpage.example/wall");
            postParams.putString("picture",  "http://www.jlcxwb.com.cn/health/img/attachement/jpg/site3/20100929/0000e261f60e0e0d29670b.jpg");

            Request.Callback callback= new Request.Callback()
            {
            public void onCompleted(Response response)
                {
                // getGraphObject is null on failure, so the id lookup is guarded; a missing id
                // only logs a JSON error.
                JSONObject graphResponse = response.getGraphObject() == null ? null : response
                                           .getGraphObject()
                                           .getInnerJSONObject();
                String postId = null;
                try 
                {
                    if (graphResponse != null)
                    {
                        postId = graphResponse.getString("id");
                    }
                } 
                catch (JSONException e) 
                {
                    Log.i(tag_facebook, "JSON error "+ e.getMessage());
                }
                // The outcome is only logged; nothing is sent back to Unity from this callback.
                FacebookRequestError error = response.getError();
                if (error != null) 
                    {
                    Log.d(tag_facebook, error.getErrorMessage());
                    } 
                else 
                    {
                    Log.d(tag_facebook, "success post score to wall. " + postId);    
                    }
                }
            };

            Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);

            // RequestAsyncTask runs the HTTP call off the calling thread and invokes the callback
            // when it completes.
            RequestAsyncTask task = new RequestAsyncTask(request);
            task.execute();
            }
    }
    
	/**
	 * Fetches the current user and sends "id,name"; when the user is null, e.g. on a failed
	 * request, no reply is sent. Work is posted to the UI thread because executeAsync starts an
	 * AsyncTask.
	 */
	public void requestMe_U()
    {
        Log.d(tag_facebook, "requestMe_U()");
        runOnUiThread(new Runnable()
        {public void run() 
            {
            Session session = Session.getActiveSession();
            Request.newMeRequest(session,new Request.GraphUserCallback() 
                {
                public void onCompleted(GraphUser user, Response response) 
                    {
                    if (user != null) 
                        {
                        Log.d(tag_facebook, user.getId());
                        Log.d(tag_facebook, user.getName());
                        
                        UnityPlayer.UnitySendMessage(Facebook_Listner , "requestMe_R", user.getId()+","+user.getName());
                        } 
                    Log.d(tag_facebook, "requestMe_U(3)");
                }
            }).executeAsync();
            }
        });
        
    }
    

	/**
	 * Sends friend ids, each followed by a comma, e.g. "11,22,", or an empty string when there are
	 * none; when the response has an error no message is sent.
	 */
	public void  FriendList_U()
    {
        Log.d(tag_facebook, "FriendList_U()");
        runOnUiThread(new Runnable()
        {public void run() 
            {
            Session session = Session.getActiveSession();
            Request.newMyFriendsRequest(session,new Request.GraphUserListCallback() 
                {
                public void onCompleted(List<GraphUser> users, Response response) 
                    {
                    if (response.getError() == null) 
                        {
                        String strUsers = "";
                        for(int i=0; i<users.size(); i++)
                        {
                            strUsers += users.get(i).getId() + ",";
                        }
                        Log.d(tag_facebook, "[MyFriends]"+strUsers);
                        UnityPlayer.UnitySendMessage(Facebook_Listner , "FriendList_R", strUsers);
                        } 
                    Log.d(tag_facebook, "FriendList_U(3)");
                }
            }).executeAsync();
            }
        });
        
    
    }

    /**
     * Shows the apprequests dialog with the message and, when given, a suggestions list; the
     * listener sends "cancel", "fail", or "ok" followed by each invited id.
     */
    public void inviteFriends_U(final String strMessage, final String strSuggestedFriends)
    {
        Log.d(tag_facebook, "inviteFriends_U()/" + strMessage + "/" + strSuggestedFriends);
        runOnUiThread(new Runnable()
        {public void run() 
            {
            Bundle params = new Bundle();
            params.putString("message", strMessage);
            
            Log.d(tag_facebook, "SuggestedFriends " + strSuggestedFriends);
            // An empty string means no suggestions, so the key is left out entirely.
            if (!strSuggestedFriends.isEmpty()) params.putString("suggestions", strSuggestedFriends);
            
            Log.d(tag_facebook, "showDialogWithoutNotificationBar()");
            dialog = new WebDialog.Builder(UnityPlayer.currentActivity, Session.getActiveSession(),"apprequests", params).setOnCompleteListener(new WebDialog.OnCompleteListener() 
                    {
                     public void onComplete(Bundle values, FacebookException error)
                     {
                         try
                         {
                         // Starts as fail so any error that is not a cancellation keeps that
                         // value.
                         String Result = "fail";
                         if (error != null)
                         {
                            if (error instanceof FacebookOperationCanceledException) 
                            {
                                Result = "cancel";
                            }
                            else
                            {
                             Result = "fail";
                            }
                         } else {

                             // No error and no request id means the dialog closed without sending,
                             // which is reported as cancel.
                             String requestId = values.getString("request");
                             if (requestId != null) 
                             {
                                 Result = "ok";
                                 String strTo;
                                 int i=0;
                                 // Collect the invited ids, passed as "to[0]", "to[1]", ...
                                 do
                                 {
                                     // The loop stops at the first missing index, so ids are read
                                     // only while numbered without gaps; e.g. to[0]=5 and to[1]=7
                                     // give "ok,5,7".
                                     strTo = values.getString("to["+i+"]");
                                     if(strTo != null) Result += ","+strTo;
                                     i++;
                                 }while (strTo != null);
                             } else {
                                 Result = "cancel";
                             }
                         }
                         // Cleared before reporting so the field no longer refers to the finished
                         // dialog.
                         dialog = null;
                         Log.d(tag_facebook, "Invite Result "+Result);
                         UnityPlayer.UnitySendMessage(Facebook_Listner , "ResultInviteFriend_J", Result);
                         }
                         catch(Exception e) {e.printStackTrace();}
                     }
                    }).build();
            
            // Sets the fullscreen flag on the dialog window so the status bar stays hidden while
            // it shows over the game.
            Window dialog_window = dialog.getWindow(); 
            dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.show();
            }
        });
    }

	/**
	 * Shows the feed dialog prefilled with title, caption, description and picture; completion
	 * only clears dialog, so no result reaches Unity.
	 */
	public void requestBrag_U(final String strTitle, final String strCaption, final String strDescription, final String strPicture)
    {
        Log.d(tag_facebook, "requestBrag_U()/" + strTitle + "/" + strCaption + "/" + strDescription + "/" + strPicture);
        runOnUiThread(new Runnable()
        {public void run() 
            {
            Bundle params = new Bundle();
            
            params.putString("name", strTitle);
            params.putString("caption", strCaption);
            params.putString("description", strDescription);
            params.putString("picture", strPicture);
            
            Log.d(tag_facebook, "showDialogWithoutNotificationBar()");
            dialog = new WebDialog.Builder(UnityPlayer.currentActivity,Session.getActiveSession(),"feed", params).
                    setOnCompleteListener(new WebDialog.OnCompleteListener() 
                    {
                        @Override
                        public void onComplete(Bundle values, FacebookException error) 
                        {
                    		if (error != null)
                            {
                                if (error instanceof FacebookOperationCanceledException) {
                                    } else {
                                    }
                                } 
                            dialog = null;
                        }
                    }).build();
            
            Window dialog_window = dialog.getWindow(); 
            dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.show();
            }
        });
    }

	/**
	 * Decodes the image file and uploads it to the user's photos with a fixed message, after
	 * starting a publish permission request; executeAndWait keeps the calling thread blocked until
	 * the upload finishes.
	 */
	public void postImage_U(String _imgFile)
    {
        Log.d(tag_facebook, "postImage_U()/" + _imgFile);
        
        Bitmap bi = BitmapFactory.decodeFile(_imgFile);
        
        Log.d(tag_facebook, "postImage_U(1)/width" + bi.getWidth());
        
        Request.Callback uploadPhotoRequestCallback = new Request.Callback() 
            {
            public void onCompleted(Response response) 
                {
                Log.d(tag_facebook,"uploadPhotoRequestCallback 1 /"); 
                
                if (response.getError() != null)
                    {
                        Log.d(tag_facebook,"uploadPhotoRequestCallback 2 /"); 
                    }
                else
                    {
                        Log.d(tag_facebook,"uploadPhotoRequestCallback 3 /");
                        
                        // Reached only when the response has no error, where the graph object is
                        // expected to carry the new photo id.
                        String photoId = (String) response.getGraphObject().getProperty("id");
                        
                        if (photoId != null)
                            {
                            // The photo page address is built only for the log line below.
                            String fbPhotoAddress = "https://www.facebook.com/photo.php?fbid=";
                                fbPhotoAddress += photoId;
                                
                                
                                Log.d(tag_facebook, "postImage_U(ok)/"+fbPhotoAddress);
                            }
                        else
                            {
                                Log.d(tag_facebook,"uploadPhotoRequestCallback 4 /");
                            }
                        
                        Log.d(tag_facebook,"uploadPhotoRequestCallback 5 /");
                        
                    }
                }
            };

        Log.d(tag_facebook, "postImage_U(3)/");        
        
        Session session = Session.getActiveSession();
        Session.NewPermissionsRequest newPermission = new Session.NewPermissionsRequest(UnityPlayer.currentActivity, PERMISSIONS);
        session.requestNewPublishPermissions(newPermission);
        
        Log.d(tag_facebook, "postImage_U(4)/");
        
        Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), bi, uploadPhotoRequestCallback);

        Bundle parameters = request.getParameters();

        // The session's access token and the message text are written into the upload's parameters
        // before they are set back on the request.
        parameters.putString("access_token", session.getAccessToken());
        parameters.putString("message", "postImage test");

        request.setParameters(parameters);
        
        Log.d(tag_facebook, "postImage_U(5)/");
        
        Response response = request.executeAndWait();
        
        Log.d(tag_facebook, "postImage_U(6)/"+response);
        
    }
    
    /**
     * Name of the Unity object that receives device data and every billing message.
     */
    private final String m_unityListner="DataObject";
    /**
     * Log tag for billing and activity-result messages.
     */
    private final String tag = "honeydayblitz";
    
    /**
     * Created by InAppInit_U and set to null by DestroyIabHelper; the pricing, purchase and
     * consume paths all use it directly.
     */
    private IabHelper mHelper;
    
    /**
     * After setup, consumes every item the inventory lists as owned, each reported through
     * mConsumeFinishedListener; a failed query is reported once through SendConsumeResult with a
     * null purchase.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
        		if (result.isFailure()) 
    			{
    				Log.d(tag, "Failed to query inventory: " + result);
        			SendConsumeResult(null, result);
    				return;
    			}
    			else
    			{
    				List<String> inappList = inventory.getAllOwnedSkus ("inapp"); 
    		
    				for (String inappSku : inappList)
    				{
    					Purchase purchase = inventory.getPurchase (inappSku);

    					Log.d(tag, "Consumeing ... "+inappSku);
    					// consumeAsync is started once per owned sku, so each completion sends its
    					// own InAppConsumeResult_J message.
    					mHelper.consumeAsync (purchase, mConsumeFinishedListener);
    				}
    			}        		
        }
    };
    
    /**
     * A returned purchase is consumed at once so the item can be bought again; a null purchase
     * sends only the helper's response code as text.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.d(tag, "Purchase finished: " + result + ", purchase: " + purchase);
            
            if (purchase != null)
            {
            	// A purchase failing the payload check stops here with no message to Unity.
            	if (!verifyDeveloperPayload(purchase)) 
            	{
                    Log.d(tag, "Error purchasing. Authenticity verification failed.");
                    return;
                }
     
                mHelper.consumeAsync (purchase, mConsumeFinishedListener);               
            }
            else
            {
				UnityPlayer.UnitySendMessage(m_unityListner, "InAppBuyItemResult_J", String.valueOf(result.getResponse()));            	
            }
        }
    };
    
    /**
     * Every consume outcome, success or failure, is forwarded to SendConsumeResult.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) 
        {
            Log.d(tag, "Consumption finished. Purchase: " + purchase + ", result: " + result);
     
            SendConsumeResult(purchase, result);
            return;
        }
    };
        
    void DestroyIabHelper()
    {
    	Log.d(tag, "Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
        }
        // Nulling the field lets a later InAppInit_U start over with a fresh helper.
        mHelper = null;
    }
	
	/**
	 * Creates the helper with the given public key and starts the billing connection; the setup
	 * result is sent as "true" or "false", and on success the inventory query is started before
	 * that message goes out.
	 */
	public void InAppInit_U(String strPublicKey,boolean bDebug)
	{
        Log.d(tag, "Creating IAB helper."+bDebug);
        mHelper = new IabHelper(this, strPublicKey);
        if(bDebug)
        {
        	mHelper.enableDebugLogging(true, "IAB");
        }
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
        {
            public void onIabSetupFinished(IabResult result) 
            {
            	boolean bInit = result.isSuccess();
            	Log.d(tag, "IAB Init "+bInit+result.getMessage());
            	if (bInit)
            	{
	            	Log.d(tag, "Querying inventory.");
	 	           mHelper.queryInventoryAsync(mGotInventoryListener);
            	}
            	
				UnityPlayer.UnitySendMessage(m_unityListner, "InAppInitResult_J", String.valueOf(bInit));
            }
         });
	}
	
		
	/**
	 * Queries product details through the billing service (API version 3) for one item and sends
	 * "productId/price" for each returned entry, e.g. "gem_10/$0.99". A RemoteException or a
	 * non-OK response code sends nothing.
	 */
	public void InAppGetPrice(String strItemId) 
	{
		ArrayList<String> skuList = new ArrayList<String>();
		skuList.add(strItemId);
		Bundle querySkus = new Bundle();
		// ITEM_ID_LIST is the bundle key the billing service reads the requested skus from.
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

		Bundle skuDetails;

		try 
		{
			// getSkuDetails is a blocking call, so this method holds its calling thread until the
			// service answers.
			skuDetails = mHelper.getmService().getSkuDetails(3, getPackageName(), "inapp", querySkus);
		} 
		catch (RemoteException e)
		{
			e.printStackTrace();
			Log.w(tag, "getSkuDetails() - fail!");
			return;
		}

		// Only BILLING_RESPONSE_RESULT_OK leads on to reading DETAILS_LIST; other codes end the
		// method silently.
		int response = skuDetails.getInt("RESPONSE_CODE");

		if (response == IabHelper.BILLING_RESPONSE_RESULT_OK) 
		{
			ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
			Log.i(tag, "getSkuDetails() - " + "\"DETAILS_LIST\"" + " return " + responseList.toString());

			if (responseList.size() != 0) 
			{
				for (String thisResponse : responseList) 
				{
					JSONObject object;
					try 
					{
						object = new JSONObject(thisResponse);
						String Result = object.getString("productId") + "/" + object.getString("price");
						UnityPlayer.UnitySendMessage(m_unityListner, "InAppGetPriceResult", Result);
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * Starts the purchase flow on the UI thread with an empty developer payload; the result comes
	 * back through onActivityResult with RC_REQUEST and then mPurchaseFinishedListener.
	 */
	public void InAppBuyItem_U(final String strItemId) 
	{
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				String payload = "";
				mHelper.launchPurchaseFlow(UnityPlayer.currentActivity, strItemId, RC_REQUEST, mPurchaseFinishedListener, payload);
				Log.d(tag, "InAppBuyItem_U " + strItemId);
			}
		});
	}
	
	
    boolean verifyDeveloperPayload(Purchase p) 
    {
        p.getDeveloperPayload();
 
        return true;
    }   
    

    /**
     * Builds the reply from the response code, then for a purchase its order id, sku, original
     * JSON and signature, each preceded by a comma with one trailing comma, e.g.
     * "0,ord1,gem_10,{...},sig,". With a null purchase only the code is sent, e.g. "6".
     */
    protected void SendConsumeResult(Purchase purchase, IabResult result)
    {
        String ConsumeResult="";
        ConsumeResult+=String.valueOf(result.getResponse());
        if(purchase!=null)
        {
            ConsumeResult+=",";
            ConsumeResult+=purchase.getOrderId();
            ConsumeResult+=",";
            ConsumeResult+=purchase.getSku();
            ConsumeResult+=",";
            ConsumeResult+=purchase.getOriginalJson();
            ConsumeResult+=",";
            ConsumeResult+=purchase.getSignature();
            ConsumeResult+=",";
        }
        UnityPlayer.UnitySendMessage(m_unityListner, "InAppConsumeResult_J", ConsumeResult);
    }    
    
}
