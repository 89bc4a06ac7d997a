package com.sysator.android;

final class ThreadStarter implements Runnable {
	final Geocoder geocoder;

	ThreadStarter(Geocoder geocoder) {
		this.geocoder = geocoder;
	}

	@Override
	public final void run() {
		// Run on the UI thread, since the animation is started from there.
		geocoder.waitAnimation.start();
	}
}
