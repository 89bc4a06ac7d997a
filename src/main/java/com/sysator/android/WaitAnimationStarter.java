/*
 * Runnable that starts the Geocoder's waitAnimation each time it runs.
 */
package com.sysator.android;

final class WaitAnimationStarter implements Runnable {
	final Geocoder geocoder;

	WaitAnimationStarter(Geocoder geocoder) {
		this.geocoder = geocoder;
	}

	@Override
	public final void run() {
		geocoder.waitAnimation.start();
	}
}
