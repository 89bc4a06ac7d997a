/*
 * One queued host check: the URL or host name, and the default port to probe.
 */
package com.sysator.android;

final class CheckRequest {
	final HostChecker checker;
	public String url;
	public int port;

	public CheckRequest(HostChecker checker, String url, int port) {
		this.checker = checker;
		this.url = url;
		this.port = port;
	}
}
