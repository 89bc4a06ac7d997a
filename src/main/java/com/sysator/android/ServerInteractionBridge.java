package com.sysator.android;

import android.webkit.JavascriptInterface;

/**
 * 
 * <code>ServerInteractionBridge</code> class provides an interface
 * between client and server code
 *
 */
public final class ServerInteractionBridge {

	final ServerInteractionWebViewActivity activity;
	
	public ServerInteractionBridge(ServerInteractionWebViewActivity activity) {
		this.activity = activity;
	}
	
    /**
     * Finishes the activity with result code 1.
     */
    @JavascriptInterface
    public final void reloadMyProducts() {
        // Result code 1 is the value callers check to reload their products. It must be set before
        // finish().
        activity.setResult(1);
        activity.finish();
    }
}
