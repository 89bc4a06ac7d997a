/*
 * Empty subclass; all behaviour is inherited unchanged from com.sysator.android.MainActivity.
 */
package com.sysator.app_template;

import com.sysator.android.MainActivity;

public class NDriveAppTemplateActivity extends MainActivity {
}
