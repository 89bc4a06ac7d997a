/*
 * Abstract base for touch handlers that holds an optional viewport listener, unset until assigned.
 */
package com.sysator.android;

public abstract class AbstractDelegateHolder implements TouchHandler {
	public AbstractDelegateHolder()
	{
	}
	
	protected ViewportListener callbacks = null;
}
