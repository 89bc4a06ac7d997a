/*
 * Worker loop that takes requests from the front of HostChecker's queue one at a time and runs
 * checkHost on each. It sends every outcome to the checker's Handler as a Bundle holding
 * "available" (1 or 0), "port", "url", and "ipAddress" on success. When the queue is empty it
 * waits on wakeSignal until enqueue opens it.
 */
package com.sysator.android;

import android.os.Bundle;
import android.os.Message;

final class CheckThread extends Thread {
	final HostChecker checker;

	CheckThread(HostChecker checker) {
		super();
		this.checker = checker;
	}

	@Override
	public final void run() {
		while(isInterrupted() == false) {
			CheckRequest request = null;
			boolean block = false;

			synchronized (this) {
				if(checker.queue.size() > 0) {
					request = (CheckRequest) checker.queue
							.get(0);
					checker.queue.remove(0);
					block = false;
				} else {
					block = true;
				}
			}

			if(block == true) {
				checker.wakeSignal.block();
				// Closing the signal after waking re-arms it, so the next empty pass blocks again
				// instead of spinning.
				checker.wakeSignal.close();
				continue;
			}

			Message response = new Message();
			Bundle data = new Bundle();
			final CheckResult oIpAddr = new CheckResult(checker, "");
			boolean result = HostChecker.checkHost(request.url, request.port,
					oIpAddr);

			if(result) {
				data.putInt("available", 1);
				data.putString("ipAddress", (String) oIpAddr.address);
			} else {
				data.putInt("available", 0);
			}

			data.putInt("port", request.port);
			data.putString("url", request.url);

			response.setData(data);
			checker.handler.sendMessage(response);
		}
	}
}
