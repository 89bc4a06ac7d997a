/*
 * WebView that keeps a visitor id and the GPS position in the URLs it loads and tracks whether the
 * current page is its home page. loadUrlWithId must be called first: on its first call it records
 * the base URL, home URL and server back-page URL, then loads the page with the id appended.
 * rewriteUrl adds id and lat/lng parameters, and checkHomePage reports entering and leaving the
 * home page to Libnav. The back key goes to the back-page URL when one is set, and otherwise to
 * web history.
 */
package com.sysator.android;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class WebViewOverlay extends WebView {

    protected GpsReceiver gpsReceiver;
    protected ProgressBar progressBar;
    protected String backPageUrl;
    protected String visitorId;
    protected String homeUrl;
    protected String baseUrl;
    /**
     * True while the loaded page is the home URL. It starts false and becomes true once the home
     * URL is recorded.
     */
    protected boolean atHome;

    public WebViewOverlay(final Context context) {
        super(context);
        initWebView();
    }
    public WebViewOverlay(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }
    public WebViewOverlay(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }

    private void initWebView() {
        atHome = false;
        final WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setPluginsEnabled(false);
        
        // Web SQL databases are stored in the app's private database directory, and the path is
        // set before they are enabled.
        webSettings.setDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        
        this.setWebViewClient(new OverlayWebViewClient(this));
        this.setWebChromeClient(new OverlayChromeClient(this));
    }

    public final void setProgressBar(final ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
    public final void setGpsReceiver(final GpsReceiver gpsReceiver) {
        this.gpsReceiver = gpsReceiver;
    }
    
    /**
     * Compares the URL, minus its query and one trailing slash, to homeUrl, so a URL ending in
     * /app/?x=1 is compared as ending in /app. Libnav is notified only when the home state
     * changes.
     */
    protected final void checkHomePage(final String url) {
        // Nothing is reported before loadUrlWithId has set the home URL.
        if (this.homeUrl == null) return;
        int i = url.indexOf('?');
        String url_no_query = (i == -1) ? url : url.substring(0, i);
        if (url_no_query.endsWith("/")) url_no_query = url_no_query.substring(0, url_no_query.length()-1);
        boolean on_home_page = url_no_query.equals(this.homeUrl);
        if (on_home_page != this.atHome) {
            this.atHome = on_home_page;
            Libnav.pageFinishedMi9Sdk(on_home_page);
        }
    }

    public final void loadUrlWithId(final String url, final String id) {
        //extract base URL (the search starts past the scheme part)
        if (this.baseUrl == null) {
            // Starting at index 8 skips past a scheme prefix, so the first / found ends the host.
            // With no path, the base ends at ? or is the whole URL.
            int i = url.indexOf('/', 8);
            if (i != -1) {
                this.baseUrl = url.substring(0, i);
            } else {
                i = url.indexOf('?', 8);
                if (i != -1) {
                    this.baseUrl = url.substring(0, i);
                } else {
                    this.baseUrl = url;
                }
            }
            Log.d("mi9", String.format("== Set Rewrite cone base to '%s'\n", this.baseUrl));
            // The back-page URL is read only on the first call, together with the base URL.
            this.backPageUrl = Libnav.getHybridModeParameter("BackPageUrl");
            if (this.backPageUrl != null) {
                Log.d("mi9", String.format("== Server back URL set to '%s'\n", this.backPageUrl));
            }
        }
        //extract home URL
        if (this.homeUrl == null) {
            // The home URL is fixed by the first call, with its query and one trailing slash
            // removed to match what checkHomePage compares.
            final int i = url.indexOf('?');
            this.homeUrl = (i != -1) ? url.substring(0, i) : url;
            if (homeUrl.endsWith("/")) homeUrl = homeUrl.substring(0, homeUrl.length()-1);
            Log.d("mi9", String.format("== Set Home base URL to '%s'\n", this.homeUrl));
            this.atHome = true;
        }
        
        // The id must be non-null. It is stored so rewriteUrl can append it later, and an empty id
        // loads the URL unchanged.
        this.visitorId = id;
        if (id.length() != 0) {
            // Uses & when the URL already has a query, so page?a=1 with id 42 becomes
            // page?a=1&id=42.
            this.loadUrl(String.format("%s%cid=%s", url, (url.indexOf('?') == -1) ? '?' : '&', id));
        } else {
            this.loadUrl(url);
        }
    }

    /**
     * Returns the URL with id and position parameters added when they are absent. If Libnav
     * reports the URL as a redirect, a fresh unique id first replaces the visitor id. The id is
     * skipped when id= already appears anywhere in the URL.
     */
    protected final String rewriteUrl(final String url) {
        String new_url = url;
        if (Libnav.parseRedirectUrl(url)) {
            this.visitorId = Libnav.getUniqueId();
            Log.e("mi9", String.format("== Visitor %s\n", this.visitorId));
        }
        if (this.visitorId != null && this.visitorId.length() != 0) {
            if (url.indexOf("id=") == -1) {
                new_url = String.format("%s%cid=%s",
                                        url,
                                        (url.indexOf('?') == -1) ? '?' : '&',
                                        this.visitorId);
            }
        }
        if (this.gpsReceiver != null) {
            // Position is added unless lat= is present or both lon= and lng= are present. A 0.0
            // reading on either axis is treated as no fix.
            if (new_url.indexOf("lat=") == -1 && (new_url.indexOf("lon=") == -1 || new_url.indexOf("lng=") == -1)) {
                final double lat = this.gpsReceiver.getLatitude();
                final double lng = this.gpsReceiver.getLongitude();
                if (lat != 0.0 && lng != 0.0) {
                    new_url = String.format("%s%clat=%s&lng=%s",
                                            new_url,
                                            (new_url.indexOf('?') == -1) ? '?' : '&',
                                            String.format("%f", lat).replace(",", "."),
                                            String.format("%f", lng).replace(",", "."));
                }
            }
        }
        Log.e("mi9", String.format("== Rewritten URL: %s\n", new_url));
        return new_url;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always calls Libnav.goBack first. Returning false when there is nowhere to go
        // leaves the key unhandled, so it propagates further.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Libnav.goBack();
            if (this.backPageUrl != null) {
                this.loadUrl(this.rewriteUrl(this.backPageUrl));
            } else if (canGoBack()) {
                this.goBack();
            } else {
                return false;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
