/*
 * Maps a purchase state code to the constant at that ordinal; codes outside 0..2 map to CANCELED.
 */
package com.sysator.android;

public enum PurchaseState {

	PURCHASED, // 0
	CANCELED, // 1
	REFUNDED; // 2

	public static PurchaseState fromIndex(int index) {
		PurchaseState[] values = PurchaseState.values();
		if(index < 0 || index >= values.length) {
			return CANCELED;
		}
		return values()[index];
	}
}
