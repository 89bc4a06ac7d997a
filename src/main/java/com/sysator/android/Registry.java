/*
 * Static holder for a set of class names. register adds a name only when both instance and its set
 * exist, and silently ignores it otherwise.
 */
package com.sysator.android;

import java.util.HashSet;
import java.util.Set;

public final class Registry {

	public static Registry instance = null;
	private Set names = null;

	Registry() {
		names = new HashSet();
	}

	public static void verify() {
		if(instance != null && instance.names == null) { }
	}

	public static void register(String className) {
		if(instance == null || instance.names == null) return;

		instance.names.add(className);
	}
}
