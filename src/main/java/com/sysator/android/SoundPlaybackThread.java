/*
 * Long-running playback worker that waits on SoundPlayer's playSignal and then drains the player's
 * chunk queue, streaming each chunk's bytes from its file into the AudioTrack. The queue and the
 * suspension and silent-mode flags are read under the SoundPlayer.instance lock. iReady is false
 * while a chunk is being handled. When the queue empties or an exception occurs, the track is
 * stopped, iReady is set to true and playSignal is closed, so the next pass waits for a new
 * signal. When useStreamVolume is set, a VolumeRestoreThread is also started.
 */
package com.sysator.android;

import android.media.AudioTrack;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

/**
 * Thread that plays the queued audio chunks
 * 
 */
final class SoundPlaybackThread extends Thread {
	final SoundPlayer player;
	SoundPlaybackThread(SoundPlayer player) {
		super();
		this.player = player;
		
	}
		
	/**
	 * Waits for the play signal, then writes each queued chunk of audio data
	 * to the audio track until the queue is empty or the thread is interrupted
	 */
	@Override
	public final void run() {
		while(true) {
			player.playSignal.block();
			try {
				while(!this.isInterrupted()) {
					AudioChunk chunk;

					synchronized(SoundPlayer.instance) {
						if (player.queue.size() <= 0){
							break;
						}
						// Chunks are taken oldest first and removed before any check, so a skipped
						// chunk is lost, not kept.
						chunk = player.queue.get(0); 
						player.queue.remove(0);
						SoundPlayer.iReady = false;
					}				

					boolean suspended;
					synchronized(SoundPlayer.instance) {
						suspended = player.playbackSuspended;
					}
					// While playback is suspended, each dequeued chunk is dropped and the loop
					// moves on to the next one.
					if (suspended) {
						SoundPlayer.iReady = true;
						continue;
					}
					
					boolean ignoreSilent;
					synchronized(SoundPlayer.instance) {
						ignoreSilent = player.ignoreSilentMode;
					}
					
					if (!ignoreSilent && player.isRingerSilent()) {
						SoundPlayer.iReady = true;
						continue;
					}

					// The paths are compared by reference, so a new stream is opened for each
					// chunk whose path is not the very String object held in filePath.
					if (chunk.path != player.filePath) {
						if (player.inputStream != null) {
							player.inputStream.close();
						}
						player.inputStream = new FileInputStream(new File(chunk.path));
					}

					if (chunk.rate != player.sampleRate) {
						player.sampleRate = chunk.rate;
						player.audioTrack.setPlaybackRate(player.sampleRate);
					}
					// A level of 0 writes nothing, so the chunk is consumed in silence.
					if (player.currentLevel != 0) {
						player.applyVolume();	
						int remaining = chunk.length;
						player.inputStream.skip(chunk.offset);

						while(remaining > 0 && !this.isInterrupted()) {
							// Reads at most bufferSize bytes at a time. For example, a 10000-byte
							// chunk with a 4096-byte buffer is written as 4096, 4096 and 1808
							// bytes.
							int bytesToRead = remaining > player.bufferSize ? player.bufferSize : remaining;
							
							// A short read abandons this chunk: the track is flushed and stopped,
							// and the outer loop continues with the next chunk.
							if(player.inputStream.read(player.buffer,0,bytesToRead) == bytesToRead) {
								player.audioTrack.write(player.buffer,0,bytesToRead);
								remaining -= bytesToRead;
								// play is called only after data has been written, so the track
								// never starts empty.
								if (player.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
									player.audioTrack.play();
								}
							}
							else {
								Log.e("SoundPlayer","Error reading data from disk");
								player.audioTrack.flush();
								player.audioTrack.stop();
								break;
							}
						}
						if(this.isInterrupted()) {
							break;
						}
					}
				}
				player.audioTrack.flush();
				player.audioTrack.stop();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			finally {
				// Stops the track if an exception left it playing.
				if (player.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					player.audioTrack.stop();
				}

				synchronized(SoundPlayer.instance) {
					SoundPlayer.iReady = true;
					player.playSignal.close();
					
				}
				if (player.useStreamVolume) {
					(new VolumeRestoreThread(this)).start();
				}
			}
			
		
		}
			
	}

}
