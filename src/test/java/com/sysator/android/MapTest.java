/*
 * Runs the map screen under Robolectric and checks, through the journal of engine calls that
 * EngineJournal returns, what the engine is told when its display surface is created, resized,
 * touched, pinched and sent keys. Tests start the app through Start, which mounts storage,
 * launches the launcher activity and grants the licence. The closeEngine hook undoes that after
 * each test. Engine work runs on another thread, so tests poll with await. Frames are read back
 * through the RGB_565 bitmap shadow that @Config registers.
 */
package com.sysator.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.mappy.androidpagesjaunes.R;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyBitmap;

/** The map behind the licence: display, touch, pinch and keys. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapTest.Rgb565Bitmap.class)
public class MapTest {
	/** Robolectric's legacy Bitmap copies only 4-byte pixels; this adds the RGB_565 frames the engine draws. */
	@Implements(Bitmap.class)
	public static class Rgb565Bitmap extends ShadowLegacyBitmap {
		/**
		 * The Bitmap this shadow handles, injected by Robolectric; its width and height fix how
		 * many pixels are read from the buffer.
		 */
		@RealObject Bitmap bitmap;

		@Implementation
		protected void copyPixelsFromBuffer(Buffer buffer) {
			int width = bitmap.getWidth(), height = bitmap.getHeight();
			int[] colours = new int[width * height];
			// The cast assumes the engine hands over a ByteBuffer; its position advances two bytes
			// per pixel.
			ByteBuffer bytes = (ByteBuffer) buffer;
			for (int i = 0; i < colours.length; i++) {
				// Each RGB_565 pixel is two bytes, low byte first: bytes 0xE0, 0x07 give p =
				// 0x07E0.
				int p = bytes.get() & 0xff | (bytes.get() & 0xff) << 8;
				// Red is the top 5 bits, green the middle 6 and blue the low 5, each scaled to
				// 0..255; for 0x07E0 that gives 0, 63*255/63 = 255 and 0, which is Color.GREEN.
				colours[i] = Color.rgb((p >> 11) * 255 / 31, (p >> 5 & 63) * 255 / 63, (p & 31) * 255 / 31);
			}
			// Stores the decoded colours as the bitmap's pixels, with a row stride equal to the
			// width.
			setPixels(colours, 0, width, 0, 0, width, height);
		}
	}

	@After
	public void closeEngine() {
		// Closes any running engine and clears the shared static state and the pending-redraw
		// flag, so the next test sees none of this test's engine, frames or journal.
		Start.reset();
		DisplaySurface.redrawRequested.set(false);
	}

	/** Launched with storage, then the licence allowed as the licence server would. */
	static MainActivity launch() {
		return Start.allow(Start.launch().get());
	}

	static void size(DisplaySurface surface, int width, int height) {
		// Calls the SurfaceHolder callbacks by hand, creation first and then the size; the engine
		// opens with that size, as the openLibrary assertion shows.
		surface.surfaceCreated(surface.getHolder());
		surface.surfaceChanged(surface.getHolder(), PixelFormat.RGB_565, width, height);
	}

	/** Waits up to 5 s for what the engine thread does. */
	static void await(BooleanSupplier done) {
		// Polls every 20 ms at most 250 times (5 s) and returns quietly on timeout, so callers
		// assert the condition again afterwards.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++)
			LockSupport.parkNanos(20_000_000); // real time: Robolectric's SystemClock.sleep does not wait
	}

	static MainActivity running() {
		MainActivity activity = launch();
		size(activity.mainView, 200, 300);
		// Ready once the engine thread runs and has recorded its openLibrary call.
		await(() -> Libnav.isRunning() && EngineJournal.read().contains("openLibrary("));
		return activity;
	}

	/** The engine calls whose names start with one of the prefixes, in order. */
	static String engine(String... prefixes) {
		// Splits the journal at newlines and keeps the calls that start with any of the prefixes,
		// e.g. "onTouchDown(20,20) onKeyDown(-52)"; with no match the result is an empty string.
		return Arrays.stream(EngineJournal.read().split("\n"))
				.filter(call -> Arrays.stream(prefixes).anyMatch(call::startsWith)).collect(Collectors.joining(" "));
	}

	static int pixel(DisplaySurface surface) {
		// Reads the top-left pixel while holding the surface's monitor, because frames arrive
		// asynchronously and the tests wait for them.
		synchronized (surface) {
			return surface.frameBitmap.getPixel(0, 0);
		}
	}

	@Test
	public void engineOpensWithTheSurfaceSizeAndItsFrameReachesTheSurface() {
		DisplaySurface surface = running().mainView;
		assertEquals("openLibrary(" + Application.getDataPath() + ",200,300)", engine("openLibrary"));
		await(() -> pixel(surface) == Color.GREEN);
		assertEquals(Color.GREEN, pixel(surface));

		// A resize sends the new size to the engine and replaces the frame bitmap at once, still
		// showing green without another wait.
		surface.surfaceChanged(surface.getHolder(), PixelFormat.RGB_565, 240, 320);
		assertEquals("setScreenSize(240,320)", engine("setScreenSize"));
		assertEquals(240, surface.frameBitmap.getWidth());
		assertEquals(Color.GREEN, pixel(surface));

		EngineJournal.clear();
		// Callback 17 is expected to send the current size again and then ask for a refresh;
		// startsWith allows further calls after those two.
		Libnav.intentCallback(17, 0, "", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(engine("setScreenSize", "refreshScreen").startsWith("setScreenSize(240,320) refreshScreen()"));

		Start.reset();
		// A fresh engine sized beyond the display must still deliver its frame.
		DisplaySurface large = launch().mainView;
		size(large, 1000, 1500); // larger than the display
		await(() -> pixel(large) == Color.GREEN);
		assertEquals(Color.GREEN, pixel(large));
	}

	/** An event on the surface with one pointer per x, y pair. */
	static void touch(DisplaySurface surface, int action, float... xy) {
		// A trailing odd value is ignored; pointer i gets id i and the coordinates xy[2i],
		// xy[2i+1].
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			(ids[i] = new MotionEvent.PointerProperties()).id = i;
			(at[i] = new MotionEvent.PointerCoords()).x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		// Event times are 0 and precision is 1; going through dispatchTouchEvent runs the
		// surface's own touch handling.
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void touchesReachTheEngineWithTheirCoordinatesAndAPinchSendsZoomKeys() {
		DisplaySurface surface = running().mainView;
		EngineJournal.clear();
		touch(surface, MotionEvent.ACTION_DOWN, 10, 20);
		touch(surface, MotionEvent.ACTION_MOVE, 13, 17); // 3 pixels or less on both axes: dropped
		// dy is 4 from (10,20), so this move is sent and becomes the new reference; (12,26) is
		// then 2 and 2 from it and is dropped, while (6,27) is 4 across and is sent.
		touch(surface, MotionEvent.ACTION_MOVE, 10, 24);
		touch(surface, MotionEvent.ACTION_MOVE, 12, 26); // measured from the last move sent
		touch(surface, MotionEvent.ACTION_MOVE, 6, 27);
		touch(surface, MotionEvent.ACTION_UP, 6, 27);
		touch(surface, MotionEvent.ACTION_DOWN, 5, 5);
		touch(surface, MotionEvent.ACTION_CANCEL, 7, 8);
		assertEquals("onTouchDown(10,20) onTouchMove(10,24) onTouchMove(6,27) onTouchUp(6,27) onTouchDown(5,5) "
				+ "onTouchCancel(7,8)", engine("onTouch"));

		EngineJournal.clear();
		touch(surface, MotionEvent.ACTION_DOWN, 20, 20);
		// Packs pointer index 1 into the action, so the second finger is the one going down or up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(surface, MotionEvent.ACTION_POINTER_DOWN | second, 20, 20, 220, 220);
		// The fingers spread from 200 to 240 and then 280 pixels apart on each axis, a pinch
		// outwards; the keys come in the order asserted below.
		touch(surface, MotionEvent.ACTION_MOVE, 20, 20, 260, 260);
		touch(surface, MotionEvent.ACTION_MOVE, 20, 20, 300, 300);
		touch(surface, MotionEvent.ACTION_POINTER_UP | second, 20, 20, 300, 300);
		touch(surface, MotionEvent.ACTION_UP, 20, 20);
		// Once a pinch has happened, lifting the last finger reaches the engine as onTouchCancel,
		// not onTouchUp.
		assertEquals("onTouchDown(20,20) onKeyDown(-52) onKeyDown(-52) onKeyDown(-52) onKeyDown(8) onKeyDown(-52) "
				+ "onTouchCancel(20,20)", engine("onTouch", "onKey"));
	}

	@Test
	public void redrawBeforeTheFirstStartOrWithoutStorageLeavesTheEngineClosed() {
		MainActivity activity = launch();
		Application application = Application.getInstance();
		application.onCreate(); // no ndri3.ndr: a first run again
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		size(activity.mainView, 200, 300);
		// The first-run prompt is still the latest dialog, so sizing the surface raised nothing
		// new.
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		application.onCreate();
		// Asks for a redraw with storage removed: the NoStorage message shows, the engine thread
		// stays unstarted (state NEW) and openLibrary is never called.
		DisplaySurface.redraw();
		assertEquals(activity.getString(R.string.NoStorage), LaunchTest.message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(Thread.State.NEW, Libnav.instance.getState());
		assertFalse(EngineJournal.read().contains("openLibrary("));
	}

	@Test
	public void keysReachTheEngineThroughTheKeyMapAndBackGoesBack() {
		MainActivity activity = running();
		EngineJournal.clear();
		// ENTER, ZOOM_OUT and A are expected as codes 16, 9 and 29 on both down and up; BACK
		// yields only goBack().
		for (int code : new int[] {KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ZOOM_OUT, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_BACK}) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		assertEquals("onKeyDown(16) onKeyUp(16) onKeyDown(9) onKeyUp(9) onKeyDown(29) onKeyUp(29) goBack()",
				engine("onKey", "goBack"));
	}

	@Test
	public void pinchKeysChangeOnlyWithTheDirection() {
		Start.withStorage();
		// A surface built directly on the application, attached to no activity; the scale
		// callbacks are called by hand.
		SurfaceTouchListener listener = new SurfaceTouchListener(new DisplaySurface(Application.getInstance()));
		// Scale begin and scale end each add one -52 to the sequence asserted below, besides those
		// the line comments name.
		listener.onScaleBegin();
		listener.onScale(1f); // no direction yet: release
		listener.onScale(1.2f); // outwards: release, then 8
		listener.onScale(1.25f); // same direction: 8 held
		listener.onScale(0.995f); // inwards: release, then 9
		listener.onScale(1.004f); // turn by less than 0.01: 9 held
		listener.onScaleEnd();
		listener.onScale(1.005f); // first key after the end: 8 alone
		// The regex keeps only the key numbers, turning onKeyDown(-52) into -52.
		assertEquals("-52 -52 -52 8 8 -52 9 9 -52 8", engine("onKeyDown").replaceAll("onKeyDown\\((-?\\d+)\\)", "$1"));
	}
}
