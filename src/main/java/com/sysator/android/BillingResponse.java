/*
 * Maps an integer billing response code to the constant at that ordinal position. Any code outside
 * 0..6, such as -1 or 7, becomes RESULT_ERROR.
 */
package com.sysator.android;

public enum BillingResponse {

	RESULT_OK, // 0
	RESULT_USER_CANCELED, // 1
	RESULT_SERVICE_UNAVAILABLE, // 2
	RESULT_BILLING_UNAVAILABLE, // 3
	RESULT_ITEM_UNAVAILABLE, // 4
	RESULT_DEVELOPER_ERROR, // 5
	RESULT_ERROR; // 6

	public static BillingResponse fromIndex(int index) {
		BillingResponse[] values = values();
		if(index < 0 || index >= values.length) {
			return RESULT_ERROR;
		}
		return values()[index];
	}
}
