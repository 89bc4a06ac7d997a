/*
 * Checks in the background whether a host accepts TCP connections on a port, and reports each
 * result through an Android Handler. requestCheck adds a CheckRequest to the shared queue under
 * this object's lock and makes sure the single CheckThread worker is running or awake. stop
 * interrupts the current worker; a request made after it has terminated starts a new one.
 */
package com.sysator.android;

import android.os.ConditionVariable;
import android.os.Handler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

public final class HostChecker {

	Handler handler;
	ArrayList queue;
	private Thread worker;
	protected ConditionVariable wakeSignal;

	public HostChecker(Handler handler) {
		wakeSignal = new ConditionVariable();
		queue = new ArrayList();

		this.handler = handler;
		worker = createThread();
	}

	private Thread createThread() {
		return new CheckThread(this);
	}

	private boolean enqueue(String url, int port) {

		synchronized (this) {
			Thread.State state = worker.getState();

			queue.add(new CheckRequest(this, url, port));

			// A NEW thread is started. A TERMINATED thread cannot be restarted, so a replacement
			// is built. A WAITING thread is blocked on wakeSignal and is released by opening it.
			if(state == Thread.State.NEW) {
				worker.start();
			} else if(state == Thread.State.TERMINATED) {
				worker = createThread();
				worker.start();
			} else if(state == Thread.State.WAITING) {
				wakeSignal.open();
			}
		}

		return true;
	}

	/**
	 * Resolves the host to all its addresses and returns true at the first one that accepts a
	 * socket, writing that address into oIpAddr. A null url, a malformed URL, an unknown host, or
	 * no connecting address all return false.
	 */
	static boolean checkHost(String url, int port, CheckResult oIpAddr) {

		boolean available = false;
		String server = null; // server or ip address
		if(null != url) { 

			if(url.contains("://")) {	
				try {				
					URL urlObj = new URL(url); // init the object			
					server = urlObj.getHost();
					int urlPort = urlObj.getPort(); // -1 if notset					
					if (urlPort != -1) { 
						port = urlPort;	// override the default one
					}
				} catch (MalformedURLException e) { 
					return (available);
				}
			} else {
				server = url;
			}

			if(null != oIpAddr) { 
				oIpAddr.address = ""; 
			}
			InetAddress[] addressArray = null;
			try {
				addressArray = InetAddress.getAllByName(new String(server));
			} catch(UnknownHostException e) { 
			}

			if(addressArray != null) {
				InetAddress address;

				for (int i = 0; i < addressArray.length; i++) {
					address = addressArray[i];

					try {
						Socket socket = new Socket(address, port, true);

						if(socket.isConnected()) {
							socket.close();

							if(null != oIpAddr && null != oIpAddr.address) { 
								oIpAddr.address = address.getHostAddress();
							}
							return true;
						}
					} catch(IOException ex) { 
					}
				}
			}
		}
		return (available);
	}

	public final boolean stop() {
		worker.interrupt();
		return true;
	}

	public final boolean requestCheck(String url, int port) {
		return enqueue(url, port);
	}
}
