package com.sysator.android;

final class VolumeRestoreThread extends Thread {
	final SoundPlaybackThread thread;
	VolumeRestoreThread(SoundPlaybackThread thread) {
		super();
		this.thread = thread;
	}
	
	
	@Override
	public final void run() {
		try {
			// This waits 1.1 seconds for any following sound to start before restoring the volume.
			sleep(1100);
		}
		catch(InterruptedException e) {
			// The finally block still runs after this return, so an interrupt restores the volume
			// at once if nothing is playing.
			return;
		}
		finally {
			// need to restore volume if no other sounds are played
			if (SoundPlayer.iReady) {
				thread.player.restoreVolume();
			}
		}
	}
}
