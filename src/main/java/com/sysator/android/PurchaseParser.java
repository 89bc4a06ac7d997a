package com.sysator.android;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;

/**
 * Reads the market's signed purchase data. The data is trusted only when its signature verifies
 * against the application's public key; the project ships no key, so without one nothing
 * verifies.
 */
final class PurchaseParser {
	// Base64 of the application's X.509 RSA public key, given by the market
	static String publicKey = "";

	/**
	 * Returns the orders of signedData, or null when the signature does not verify or the data
	 * cannot be read.
	 */
	static ArrayList parse(String signedData, String signature) {
		// Nothing is read from data whose signature fails.
		if (signedData == null || !verify(signedData, signature))
			return null;
		ArrayList purchases = new ArrayList();
		try {
			// Data with no "orders" array gives an empty list, not null.
			JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				PurchaseData purchase = new PurchaseData();
				purchase.notificationId = order.has("notificationId") ? order.getString("notificationId") : null;
				purchase.orderId = order.optString("orderId", "");
				// A missing productId, purchaseState or purchaseTime throws, and the whole batch
				// returns null, not the orders read so far.
				purchase.sku = order.getString("productId");
				purchase.purchaseState = PurchaseState.fromIndex(order.getInt("purchaseState"));
				purchase.purchaseTime = order.getLong("purchaseTime");
				purchase.developerPayload = order.optString("developerPayload", null);
				purchases.add(purchase);
			}
		} catch (JSONException e) {
			Log.e("BillingService", "unreadable purchase data: " + e);
			return null;
		}
		return purchases;
	}

	private static boolean verify(String signedData, String signature) {
		// A null or empty key or signature fails without trying.
		if (publicKey == null || publicKey.length() == 0 || signature == null || signature.length() == 0)
			return false;
		try {
			// The basic decoder rejects line breaks and URL-safe characters; the exception is
			// caught below and counts as not verified.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			// The bytes checked must be the UTF-8 bytes the market signed.
			verifier.update(signedData.getBytes("UTF-8"));
			return verifier.verify(Base64.getDecoder().decode(signature));
		} catch (Exception e) {
			Log.e("BillingService", "signature not verified: " + e);
			return false;
		}
	}
}
