/*
 * Builds its own JSON and a digest as signature, where the real Purchase parses both as Google
 * Play returns them.
 */
package com.example.android.trivialdrivesample.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/** Stand-in for the in-app billing helper: an item bought from the stand-in store. */
public class Purchase
{
	private final String mOrderId;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mOriginalJson;
	private final String mSignature;

	Purchase(String orderId, String sku, String developerPayload)
	{
		mOrderId = orderId;
		mSku = sku;
		mDeveloperPayload = developerPayload;
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("orderId", orderId);
		json.put("productId", sku);
		json.put("purchaseTime", System.currentTimeMillis());
		json.put("developerPayload", developerPayload);
		mOriginalJson = new JSONObject(json).toString();
		mSignature = sign(mOriginalJson);
	}

	/** The store's signature: a digest of the purchase's JSON. */
	private static String sign(String json)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes());
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public String getOrderId()
	{
		return mOrderId;
	}

	public String getSku()
	{
		return mSku;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}

	public String getOriginalJson()
	{
		return mOriginalJson;
	}

	public String getSignature()
	{
		return mSignature;
	}

	@Override
	public String toString()
	{
		return "PurchaseInfo:" + mOriginalJson;
	}
}
