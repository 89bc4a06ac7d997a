/*
 * Checks voice-prompt playback. A chunk of a PCM file queued through SoundPlayer.queueAudioChunk
 * is played by SoundPlaybackThread into an AudioTrack, and a Robolectric listener captures each
 * write together with the music volume at that moment. Each test starts with storage mounted, no
 * player, a music volume of 7 and a fresh file of random bytes. play() queues a chunk and polls
 * until the player's thread waits on an empty queue.
 */
package com.sysator.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.sysator.app_template.NDriveAppTemplateActivity;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class VoicePromptTest {
	/**
	 * 10000 bytes from a fixed seed, so every run writes the same data.
	 */
	private final byte[] pcm = new byte[10000];
	private final ByteArrayOutputStream written = new ByteArrayOutputStream();
	private final List<String> writes = new CopyOnWriteArrayList<>();
	/**
	 * Runs on each track write: appends the bytes and records their count with the current music
	 * volume.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener track = (t, data, format) -> {
		written.write(data, 0, data.length);
		writes.add(data.length + " bytes at volume " + audio().getStreamVolume(AudioManager.STREAM_MUSIC));
	};
	private File file;

	private static AudioManager audio() {
		return DeviceServicesTest.service(Context.AUDIO_SERVICE);
	}

	@Before
	public void voiceFile() throws Exception {
		Start.withStorage();
		// Drops any player left by an earlier test, so getInstance creates a new one.
		SoundPlayer.instance = null;
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		ShadowAudioTrack.addAudioDataListener(track);
		new Random(7).nextBytes(pcm);
		file = File.createTempFile("voice", ".pcm");
		Files.write(file.toPath(), pcm);
	}

	@After
	public void quiet() {
		ShadowAudioTrack.removeAudioDataListener(track);
	}

	/**
	 * Finds the playback thread of the current player; playback is done when that thread is
	 * WAITING and the queue is empty, and with no such thread the answer is false, so polling goes
	 * on.
	 */
	private static boolean playerWaits() {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof SoundPlaybackThread && ((SoundPlaybackThread) thread).player == SoundPlayer.instance)
				return thread.getState() == Thread.State.WAITING && SoundPlayer.instance.queue.isEmpty();
		return false;
	}

	/** Queues a chunk as the engine does and waits until the playback thread is done with it. */
	private byte[] play(int offset, int length, int rate) throws InterruptedException {
		SoundPlayer.queueAudioChunk(file.getPath(), offset, length, rate);
		// At most 300 polls of 10 ms (3 s); returns every byte written so far in this test, not
		// only this chunk.
		for (int i = 0; i < 300 && !playerWaits(); i++)
			Thread.sleep(10);
		return written.toByteArray();
	}

	@Test
	public void queuedChunkIsWrittenToTheTrackAtItsRateAndTheVolumeRestoredAfter() throws Exception {
		SoundPlayer.getInstance().currentLevel = 3;
		// Bytes 1000 to 5999 of the file are played: 5000 bytes, written as 4096 then 904, at the
		// player's level 3.
		assertArrayEquals(Arrays.copyOfRange(pcm, 1000, 6000), play(1000, 5000, 16000));
		assertEquals(Arrays.asList("4096 bytes at volume 3", "904 bytes at volume 3"), writes);
		assertEquals(16000, SoundPlayer.instance.sampleRate);
		// The volume goes back to 7 after playback, possibly later, so this polls for up to 3 s.
		for (int i = 0; i < 300 && audio().getStreamVolume(AudioManager.STREAM_MUSIC) != 7; i++)
			Thread.sleep(10);
		assertEquals(7, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void silentModeDropsPromptsUnlessToldToIgnoreIt() throws Exception {
		audio().setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertEquals(0, play(0, 100, 22050).length);
		SoundPlayer.instance.ignoreSilentMode = true;
		// With the flag set, the same 100-byte chunk plays; the total is 100 because nothing was
		// written before.
		assertEquals(100, play(0, 100, 22050).length);
	}

	@Test
	public void callsSuspendPlaybackUntilIdle() throws Exception {
		Robolectric.buildActivity(NDriveAppTemplateActivity.class).setup();
		TelephonyManager phone = DeviceServicesTest.service(Context.TELEPHONY_SERVICE);
		// Ringing and off-hook suppress the chunk, and back at idle it plays; Start.idle runs
		// pending main-looper work after each state change.
		int[] states = {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE};
		int[] played = {0, 0, 100};
		for (int i = 0; i < states.length; i++) {
			shadowOf(phone).setCallState(states[i]);
			Start.idle();
			assertEquals(played[i], play(0, 100, 22050).length);
		}
	}
}
