/*
 * Holds one mutable static long, initially -1, which any code can read or reassign.
 */
package com.sysator.android;

public final class Defaults {
	public static long unsetValue = -1;
}
