package com.sysator.android;

final class HostRequest{
	final HostResolver owner;
	public String hostname;
	
    public HostRequest(HostResolver parent, String hostname)
    {
		owner = parent;
		if(hostname == null)
			this.hostname = null;
		else
			this.hostname = new String(hostname);
	}
    
}
