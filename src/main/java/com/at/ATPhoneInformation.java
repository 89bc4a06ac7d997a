package com.at;

import android.content.Context;
import android.os.Build;

import java.net.URLEncoder;

/**
 * The device facts a hit carries; toString gives them as "&key=value" pairs.
 */
public class ATPhoneInformation {
	private final String pairs;

	public ATPhoneInformation(Context context) {
		// Built once here, so a hit sees the values read at construction.
		pairs = "&device=" + URLEncoder.encode(Build.MODEL) + "&manufacturer=" + URLEncoder.encode(Build.MANUFACTURER);
	}

	@Override
	public String toString() {
		return pairs;
	}
}
