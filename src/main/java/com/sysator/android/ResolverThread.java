/*
 * Worker loop for HostResolver. It takes requests from the front of the shared pending list,
 * resolves each with InetAddress.getAllByName and sends a Message whose Bundle carries "hostname"
 * and, on success, "ipaddress". When the list is empty, it blocks on the wakeup condition until
 * enqueue or stop opens it. The loop ends on interrupt or stopRequested, then clears stopRequested
 * so a later worker can run.
 */
package com.sysator.android;

import android.os.Bundle;
import android.os.Message;

import java.net.InetAddress;
import java.net.UnknownHostException;

final class ResolverThread extends Thread
{
	final HostResolver owner;
	
	ResolverThread(HostResolver parent) {
		super();
		owner = parent;
	}

	@Override
	public final void run() {
		HostRequest currentRequest = null;
		while (!isInterrupted() && !owner.stopRequested)
		{
			try {
				boolean sleepAfterwards = false;
				synchronized (this) {
					
					// First in, first out: enqueue appends, so index 0 is the oldest request.
					if(owner.pendingRequests.size() > 0)
					{
						currentRequest = (HostRequest)owner.pendingRequests.get(0);
						owner.pendingRequests.remove(0);
					}
					else 
					{
						sleepAfterwards = true;
						currentRequest = null;
					}
				}
				
				if (sleepAfterwards)
				{
					if(!owner.stopRequested)
						owner.wakeup.block();		/* wait for incoming request */
					
					// Closing after waking re-arms the wait, so the next empty pass blocks again
					// instead of spinning.
					owner.wakeup.close();
					continue;
				}

				Message message = new Message();        		
				Bundle bundle = new Bundle();
    		
				InetAddress[] addrArray = null;
			
				addrArray = InetAddress.getAllByName(new String(currentRequest.hostname));
     		
				if(addrArray != null)
				{
					String[] ipArray = null;
					if(addrArray.length > 0)
 					{
						ipArray = new String[addrArray.length];
      				}
				
					if(ipArray != null)
					{
						for(int i = 0; i < addrArray.length; ++i)
						{
							ipArray[i] = addrArray[i].getHostAddress();
						}
					}
				
					bundle.putString("hostname", currentRequest.hostname);
					// ipArray stays null when no addresses come back, and "ipaddress" is then
					// stored as null.
					bundle.putStringArray("ipaddress", ipArray);
				
				}
				else {
					bundle.putString("hostname", currentRequest.hostname);
				}
			
				message.setData(bundle);
				owner.handler.sendMessage(message);
				
			} catch (UnknownHostException e) {
                
				// A failed lookup sends only "hostname", so receivers can tell it from a success
				// by the missing "ipaddress" key.
				Message message = new Message();
        	
        	
            	Bundle bundle = new Bundle();

            	if(currentRequest != null) 
            		bundle.putString("hostname", currentRequest.hostname);
            	else
            		bundle.putString("hostname", null);
            	
            	message.setData(bundle);
            	owner.handler.sendMessage(message);
			}
		}
		
		owner.stopRequested = false;
	}

	
}
