/*
 * Answers setup, inventory and consume from BillingService in memory and posts each answer to the
 * main thread, where the real helper binds to Google Play.
 */
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the in-app billing helper, over the stand-in store of BillingService. The store's
 * purchase screen is Google Play's and is not rebuilt: its result comes back through
 * handleActivityResult. Listeners are called back on the main thread.
 */
public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private String mDebugTag = "IabHelper";
	private BillingService mService;
	private int mRequestCode = -1;
	private String mPurchasingSku;
	private String mPurchasingPayload;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/** The stand-in store signs its purchases with a digest, so the public key is not used. */
	public IabHelper(Context ctx, String base64PublicKey)
	{
	}

	public void enableDebugLogging(boolean enable, String tag)
	{
		mDebugLog = enable;
		mDebugTag = tag;
	}

	/**
	 * Reports success without binding to any service.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		logDebug("Starting in-app billing setup.");
		mService = new BillingService();
		mMainHandler.post(new Runnable()
		{
			public void run()
			{
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public BillingService getmService()
	{
		return mService;
	}

	/**
	 * The real helper throws IllegalStateException when setup is not done or another async
	 * operation is running; this stub checks neither.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		logDebug("Querying owned items.");
		final Inventory inventory = new Inventory(BillingService.getPurchases());
		mMainHandler.post(new Runnable()
		{
			public void run()
			{
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		logDebug("Consuming sku: " + purchase.getSku());
		final IabResult result = BillingService.consume(purchase)
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
		mMainHandler.post(new Runnable()
		{
			public void run()
			{
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		logDebug("Constructing buy intent for " + sku);
		if (!BillingService.sells(sku))
		{
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + sku), null);
			return;
		}
		mRequestCode = requestCode;
		mPurchasingSku = sku;
		mPurchasingPayload = extraData;
		mPurchaseListener = listener;
		act.startActivityForResult(new Intent(PURCHASE_ACTION).putExtra("sku", sku), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != mRequestCode)
		{
			return false;
		}
		mRequestCode = -1;
		// The returned Intent is ignored, so a null one does not lead to an error here, unlike the
		// real helper.
		Purchase purchase = resultCode == Activity.RESULT_OK ? BillingService.buy(mPurchasingSku, mPurchasingPayload) : null;
		if (purchase != null)
		{
			logDebug("Purchase successful: " + purchase);
			mPurchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		}
		else
		{
			int response = resultCode == Activity.RESULT_OK ? BILLING_RESPONSE_RESULT_ERROR : BILLING_RESPONSE_RESULT_USER_CANCELED;
			logDebug("Purchase failed, response " + response);
			mPurchaseListener.onIabPurchaseFinished(new IabResult(response, "Purchase of " + mPurchasingSku + " failed"), null);
		}
		return true;
	}

	public void dispose()
	{
		logDebug("Disposing.");
		mMainHandler.removeCallbacksAndMessages(null);
		mService = null;
		mPurchaseListener = null;
	}

	private void logDebug(String msg)
	{
		if (mDebugLog)
		{
			Log.d(mDebugTag, msg);
		}
	}
}
