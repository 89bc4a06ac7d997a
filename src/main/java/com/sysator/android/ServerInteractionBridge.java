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
     * Finishes the activity with the result kReloadReturnResult.
     */
    @JavascriptInterface
    public final void reloadMyProducts() {
        // The result callers check to reload their products. It must be set before finish().
        activity.setResult(ServerInteractionWebViewActivity.kReloadReturnResult);
        activity.finish();
    }
}
