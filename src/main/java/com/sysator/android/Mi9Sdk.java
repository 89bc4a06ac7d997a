package com.sysator.android;

import android.app.Activity;

/**
 * Screen of the hybrid web mode; it has no behaviour of its own yet.
 */
public class Mi9Sdk extends Activity {
}
