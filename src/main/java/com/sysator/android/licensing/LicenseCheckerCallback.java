package com.sysator.android.licensing;

/**
 * Receives the outcome of a licence check.
 */
public interface LicenseCheckerCallback {
	void allow();

	void dontAllow();

	void applicationError(ApplicationErrorCode errorCode);
}
