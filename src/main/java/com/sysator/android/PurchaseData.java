package com.sysator.android;

/**
 * One order read from the market's signed purchase data.
 */
final class PurchaseData {
	/**
	 * Null when the order has no notificationId.
	 */
	String notificationId;
	/**
	 * Empty when the order has no orderId.
	 */
	String orderId;
	String sku;
	PurchaseState purchaseState;
	long purchaseTime;
	/**
	 * Null when the order has none.
	 */
	String developerPayload;
}
