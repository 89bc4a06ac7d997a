package com.sysator.android;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.ConditionVariable;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the engine's voice prompts: the engine queues chunks of PCM files with queueAudioChunk,
 * and a SoundPlaybackThread writes them to an AudioTrack.
 */
public final class SoundPlayer {
	/**
	 * Created lazily by getInstance. Both statics are read without a lock.
	 */
	static SoundPlayer instance = null;
	// true while no chunk is being played
	static boolean iReady = true;

	final List<AudioChunk> queue = new ArrayList<AudioChunk>();
	final ConditionVariable playSignal = new ConditionVariable();
	final AudioTrack audioTrack;
	/**
	 * 4096 bytes hold 2048 mono 16-bit samples, about 93 ms at 22050 Hz.
	 */
	final int bufferSize = 4096;
	final byte[] buffer = new byte[bufferSize];
	String filePath = null;
	FileInputStream inputStream = null;
	int sampleRate = 22050;
	boolean playbackSuspended = false;
	boolean ignoreSilentMode = false;
	// volume of the music stream while a prompt plays
	int currentLevel;
	boolean useStreamVolume = true;
	/**
	 * -1 means no volume is saved. It is set by applyVolume and cleared by restoreVolume.
	 */
	private int savedLevel = -1;
	private final AudioManager audioManager;

	private SoundPlayer(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		currentLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// One track is built at 22050 Hz. Each chunk carries its own rate.
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
	}

	/**
	 * Synchronized so only one instance, and only one playback thread, is ever created.
	 */
	public static synchronized SoundPlayer getInstance() {
		if (instance == null) {
			instance = new SoundPlayer(Application.getInstance());
			new SoundPlaybackThread(instance).start();
		}
		return instance;
	}

	/**
	 * Engine call: queues length bytes of the file at path, from offset, to be played at rate.
	 */
	public static void queueAudioChunk(String path, int offset, int length, int rate) {
		SoundPlayer player = getInstance();
		// The queue is guarded by the player's monitor. The signal is opened after the lock is
		// released.
		synchronized (player) {
			player.queue.add(new AudioChunk(path, offset, length, rate));
		}
		// The condition stays open until closed, so several queued chunks may cause only one
		// wake-up.
		player.playSignal.open();
	}

	void setPlaybackSuspended(boolean suspended) {
		synchronized (this) {
			playbackSuspended = suspended;
		}
	}

	boolean isRingerSilent() {
		// Vibrate mode counts as silent, like silent mode.
		return audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
	}

	void applyVolume() {
		if (useStreamVolume) {
			// Only the first call saves the level, so repeated prompts keep the user's original
			// volume until restoreVolume.
			if (savedLevel < 0)
				savedLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Flags 0 show no volume UI.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentLevel, 0);
		}
	}

	void restoreVolume() {
		if (savedLevel >= 0) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedLevel, 0);
			savedLevel = -1;
		}
	}
}
