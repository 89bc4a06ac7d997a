package com.sysator.app_template;

/**
 * Empty subclass; everything is inherited from com.sysator.android.MappyShareBP unchanged.
 */
public class MappyShareBP extends com.sysator.android.MappyShareBP {
	
}
