package com.sysator.android;

/**
 * STAND-IN only: reads the journal of calls kept by the native engine stand-in
 * (stubs/native/nav.c), so that tests can see what the engine received.
 */
public final class EngineJournal {
	public static native String read();

	public static native void clear();
}
