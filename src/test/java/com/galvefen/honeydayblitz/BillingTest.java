/*
 * Drives MainActivity's in-app billing methods against the in-memory store and checks the messages
 * the game receives under the Unity log tag. Before each test the catalogue is reset to one item
 * at $0.99, so the store holds no purchase and answers unpaid until a test calls own or setPaid.
 */
package com.galvefen.honeydayblitz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.example.android.trivialdrivesample.util.BillingService;
import com.example.android.trivialdrivesample.util.Purchase;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 15-17: in-app billing against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	private MainActivity activity;

	@Before
	public void startTheGame()
	{
		// BillingService keeps its state in static fields, so this reset stops purchases or a paid
		// setting from an earlier test from carrying over.
		BillingService.setCatalogue("honey_pot", "$0.99");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Builds the expected consume message: response 0, then order id, sku, purchase JSON and
	 * signature, each followed by a comma.
	 */
	private static String consumed(Purchase purchase)
	{
		return "DataObject.InAppConsumeResult_J(0," + purchase.getOrderId() + "," + purchase.getSku() + ","
				+ purchase.getOriginalJson() + "," + purchase.getSignature() + ",)";
	}

	@Test
	public void initRepliesTrueAndConsumesWhatIsStillOwned()
	{
		// The item is owned before init, so the inventory query at init finds it and the game must
		// consume it.
		Purchase owned = BillingService.own("honey_pot", "");

		activity.InAppInit_U("public-key", false);

		// Reading the log first runs the setup, inventory and consume callbacks posted to the main
		// thread.
		List<String> received = Unity.received();
		assertTrue(received.contains("DataObject.InAppInitResult_J(true)"));
		assertTrue(received.contains(consumed(owned)));
	}

	@Test
	public void priceIsToldForAnItemSoldOnly()
	{
		activity.InAppInit_U("public-key", false);

		activity.InAppGetPrice("honey_pot");
		// royal_jelly is not in the catalogue, so the sku details skip it and no price message may
		// name it.
		activity.InAppGetPrice("royal_jelly");

		List<String> received = Unity.received();
		assertTrue(received.contains("DataObject.InAppGetPriceResult(honey_pot/$0.99)"));
		assertFalse(received.toString().contains("royal_jelly"));
	}

	@Test
	public void purchaseAnsweredUnpaidTellsItsCodeAndPaidIsConsumed()
	{
		activity.InAppInit_U("public-key", false);

		activity.InAppBuyItem_U("honey_pot");
		assertEquals(MainActivity.RC_REQUEST, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
		Unity.answer(activity, Activity.RESULT_OK);
		// The store answers unpaid, so an accepted screen still gives no purchase and the game
		// receives response 6.
		assertTrue(Unity.received().contains("DataObject.InAppBuyItemResult_J(6)"));

		BillingService.setPaid(true);
		activity.InAppBuyItem_U("honey_pot");
		Unity.answer(activity, Activity.RESULT_OK);
		String consumed = Unity.lastReceived();
		// Order ids come from a counter that is never reset, so any digits are accepted.
		assertTrue(consumed, consumed.matches("DataObject\\.InAppConsumeResult_J\\(0,order\\d+,honey_pot,\\{.*\"productId\":\"honey_pot\".*\\},\\S+,\\)"));
	}

	@Test
	public void itemNotSoldFailsAtOnce()
	{
		activity.InAppInit_U("public-key", false);

		// An item the store does not sell is refused with response 4 before any screen opens.
		activity.InAppBuyItem_U("royal_jelly");

		assertTrue(Unity.received().contains("DataObject.InAppBuyItemResult_J(4)"));
	}
}
