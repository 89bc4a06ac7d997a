/*
 * Out-parameter through which checkHost passes back the reachable address text.
 */
package com.sysator.android;

final class CheckResult {
	final HostChecker checker;
	public Object address;

	public CheckResult(HostChecker checker, Object address) {
		this.checker = checker;
		this.address = address;
	}
}
