/*
 * Resolves hostnames on a background ResolverThread and delivers results as Messages to the
 * handler given at construction. enqueue appends a HostRequest and starts the worker on first use
 * or after it has terminated. When the worker is waiting, enqueue opens the wakeup condition
 * instead. stop sets stopRequested and repeatedly wakes and interrupts the worker.
 */
package com.sysator.android;

import android.os.ConditionVariable;
import android.os.Handler;

import java.util.ArrayList;

public final class HostResolver {
	Handler handler;
	ArrayList pendingRequests = new ArrayList();
	private Thread worker;
	boolean stopRequested;
	protected ConditionVariable wakeup = new ConditionVariable();
	
	public HostResolver(Handler returnHandler)
	{
		super();
		
		handler = returnHandler;
		worker = newWorker();
		stopRequested = false;
	}
	
	private Thread newWorker()
	{
		return new ResolverThread(this);
	}
	
	
	public final void stop()
	{
		if(worker.getState() != Thread.State.NEW)
		{
			// Tries up to 10 times with a 25 ms sleep each, so stop returns after about 250 ms at
			// most, even if the worker is still alive.
			for(int i = 0; i < 10; ++i)
			{
				Thread.State state = worker.getState();
				if(state == Thread.State.TERMINATED)
					break;
				
				try {
					stopRequested = true;
					wakeup.open();
					worker.interrupt();
					Thread.sleep(25);
				
				} catch (InterruptedException e) {
				}
			}
		}
	}
	
	
    
    public final boolean enqueue(String hostname) {
    	synchronized (this) {
    		Thread.State state = worker.getState();
    		
    		// add to the end of requests
    		HostRequest request = new HostRequest(this, hostname);
    		pendingRequests.add(request);
    		
    		if(state == Thread.State.NEW)
    		{
    			// Resets the condition so a stale open does not carry over into the new worker's
    			// first wait.
    			wakeup.close();
    			worker.start();
    		}
    		else if (state == Thread.State.TERMINATED)
    		{
    			worker = newWorker();
    			wakeup.close();
    			worker.start();
    		}
    		else if (state == Thread.State.WAITING)
    		{
    			wakeup.open();
    		}
		}
		return true;
	}
	
    
}
