package com.sysator.app_template;

/**
 * Empty subclass exposing the inherited web page activity here.
 */
public class WebViewActivity extends com.sysator.android.WebViewActivity {
}
