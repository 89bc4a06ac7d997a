package com.sysator.android.licensing;

/**
 * Why a licence check could not give an answer.
 */
public enum ApplicationErrorCode {
	INVALID_PACKAGE_NAME,
	CHECK_IN_PROGRESS,
	MISSING_PERMISSION
}
