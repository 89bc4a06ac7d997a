/*
 * One queued hostname lookup, held in HostResolver's pending list until ResolverThread takes it.
 */
package com.sysator.android;

final class HostRequest{
	final HostResolver owner;
	public String hostname;
	
    public HostRequest(HostResolver parent, String hostname)
    {
		owner = parent;
		this.hostname = hostname;
	}
    
}
