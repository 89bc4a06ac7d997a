package com.sysator.android;

/**
 * A queued piece of an audio file: its path, byte offset, length and playback rate
 */
final class AudioChunk {

	/**
	 * offset and length are byte positions within the file, and rate is the playback sample rate.
	 */
	AudioChunk(String path, int offset, int length, int rate) {
		this.path = path;
		this.offset = offset;
		this.length = length;
		this.rate = rate;
	}

	String path;
	int offset;
	int length;
	int rate;
}
