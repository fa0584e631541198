package com.example.android.trivialdrivesample.util;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for Google Play's billing service: one store, kept in memory. setCatalogue fills its
 * catalogue (sku, price, sku, price, ...) and opens it anew: it then holds no purchase and answers
 * unpaid. Only a test's own call sets it to paid (setPaid) or hands it a purchase as owned (own).
 */
public class BillingService
{
	private static final Map<String, String> catalogue = new LinkedHashMap<String, String>();
	private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
	private static boolean paid;
	private static int lastOrderId;

	public static synchronized void setCatalogue(String... skusAndPrices)
	{
		catalogue.clear();
		owned.clear();
		paid = false;
		for (int i = 0; i + 1 < skusAndPrices.length; i += 2)
		{
			catalogue.put(skusAndPrices[i], skusAndPrices[i + 1]);
		}
	}

	public static synchronized void setPaid(boolean answersPaid)
	{
		paid = answersPaid;
	}

	public static synchronized Purchase own(String sku, String developerPayload)
	{
		Purchase purchase = new Purchase("order" + (++lastOrderId), sku, developerPayload);
		owned.put(sku, purchase);
		return purchase;
	}

	static synchronized boolean sells(String sku)
	{
		return catalogue.containsKey(sku);
	}

	/** Answers the purchase, or null where the store answers unpaid. */
	static synchronized Purchase buy(String sku, String developerPayload)
	{
		return paid ? own(sku, developerPayload) : null;
	}

	static synchronized List<Purchase> getPurchases()
	{
		return new ArrayList<Purchase>(owned.values());
	}

	static synchronized boolean consume(Purchase purchase)
	{
		return owned.remove(purchase.getSku()) != null;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException
	{
		ArrayList<String> details = new ArrayList<String>();
		synchronized (BillingService.class)
		{
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			{
				if (sells(sku))
				{
					Map<String, String> item = new LinkedHashMap<String, String>();
					item.put("productId", sku);
					item.put("price", catalogue.get(sku));
					details.add(new JSONObject(item).toString());
				}
			}
		}
		Bundle skuDetails = new Bundle();
		skuDetails.putInt("RESPONSE_CODE", IabHelper.BILLING_RESPONSE_RESULT_OK);
		skuDetails.putStringArrayList("DETAILS_LIST", details);
		return skuDetails;
	}
}
