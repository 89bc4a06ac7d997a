package com.sysator.android;

/**
 * Whether in-app billing is available; UNDEFINED until the state has been set.
 */
public enum Libnav$IN_APP_BILLING {
		UNDEFINED,
		SUPPORT,
		NOT_SUPPORT
}
