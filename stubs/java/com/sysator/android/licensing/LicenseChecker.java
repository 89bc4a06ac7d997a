package com.sysator.android.licensing;

/**
 * STAND-IN for the store's licence server, which is not here: it always refuses.
 */
public final class LicenseChecker {
	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow();
	}
}
