package com.example.android.trivialdrivesample.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the in-app billing helper: the purchases owned when it was queried. */
public class Inventory
{
	private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	Inventory(List<Purchase> purchases)
	{
		for (Purchase purchase : purchases)
		{
			mPurchaseMap.put(purchase.getSku(), purchase);
		}
	}

	/** The store sells only "inapp" items. */
	public List<String> getAllOwnedSkus(String itemType)
	{
		List<String> skus = new ArrayList<String>();
		if (IabHelper.ITEM_TYPE_INAPP.equals(itemType))
		{
			skus.addAll(mPurchaseMap.keySet());
		}
		return skus;
	}

	public Purchase getPurchase(String sku)
	{
		return mPurchaseMap.get(sku);
	}
}
