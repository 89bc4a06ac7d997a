/*
 * Displays frames that the native Libnav engine writes into a shared ByteBuffer. drawFrame copies
 * that buffer into an RGB_565 bitmap and posts it to the surface canvas. The surface callbacks
 * record size and readiness, and redraw() rebuilds the bitmap and then starts or resizes the
 * engine. The live view is kept in the static instance field so that static entry points can reach
 * it. A size change that arrives before Libnav.instance exists is deferred through redrawRequested
 * until redrawIfRequested runs.
 */
package com.sysator.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

class DisplaySurface extends SurfaceView implements SurfaceHolder.Callback
{
	SurfaceHolder holder;
	int surfaceWidth;
	int surfaceHeight;
	Bitmap frameBitmap;
	ByteBuffer frameBuffer;
	/**
	 * surfaceReady follows surfaceCreated and surfaceDestroyed; needsRedraw is set by redraw and
	 * drawFrame and cleared by setRotation; canDraw combines them in updateDrawable.
	 */
	boolean surfaceReady, canDraw, needsRedraw;
	/**
	 * Set by surfaceChanged while Libnav.instance is null; redrawIfRequested consumes it.
	 */
	public static AtomicBoolean redrawRequested = null;
	private AbstractDelegateHolder touchHandler = null;
	public static DisplaySurface instance = null;
	int lastZoomKey = 0;
	float scale = 1.0f;
	/**
	 * Wall-clock milliseconds spent on the last copy and post in drawFrame.
	 */
	int frameTimeMillis;
	public static int rotation;
	
	public static void redrawIfRequested()
	{
		// compareAndSet clears the flag atomically, so concurrent callers trigger at most one
		// redraw per request.
		if( redrawRequested.compareAndSet(true, false) )
			redraw();
	}

	static {
		redrawRequested = new AtomicBoolean();
	}
	
	DisplaySurface(Context context)
	{
		super(context);
        int sdk = Integer.parseInt(Build.VERSION.SDK);
        
		SurfaceTouchListener touchListener = new SurfaceTouchListener(this);
		
		// Below Eclair touch uses TouchInput, from Eclair up to Froyo MultiTouchInput, and from
		// Froyo on ScaleTouchInput.
		if (sdk < Build.VERSION_CODES.ECLAIR)
		    touchHandler = new TouchInput();
        else if( sdk < Build.VERSION_CODES.FROYO)
        	touchHandler = new MultiTouchInput();
        else
        	touchHandler = new ScaleTouchInput(context);
        
        if( touchHandler!= null )
        	touchHandler.callbacks = touchListener;
        
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		// RGB_565 matches the bitmap config used in redraw, so the bytes copied by
		// copyPixelsFromBuffer line up with the pixels.
		holder.setFormat( PixelFormat.RGB_565 );
		surfaceWidth = 0;
		surfaceHeight = 0;
		frameBuffer = null;
		frameBitmap = null;
		needsRedraw = false;			
		canDraw = false;
		surfaceReady = false;
		instance = this;
	}
	
	public static void redraw()
	{
		if (instance != null) {


			// While storage is missing or on the first run, Libnav is only told that the surface
			// changed; the bitmap and engine setup are skipped.
			boolean isFirstRun=Application.getInstance().isFirstRun();
			if(Application.getInstance().isStorageMissing() || isFirstRun) {
				Libnav.onSurfaceChanged();
				return;
			}
			if(instance.frameBuffer==null) {
				
				Libnav.setView(instance);
				instance.frameBuffer = Libnav.getFrameBuffer();
				}
			
			synchronized( instance ) {
				// Recycles the old bitmap and creates one at the current surface size;
				// createBitmap rejects a zero width or height, so this needs surfaceChanged to
				// have run first.
				if( instance.frameBitmap != null )
					instance.frameBitmap.recycle();
				instance.frameBitmap = Bitmap.createBitmap(instance.surfaceWidth, instance.surfaceHeight, Bitmap.Config.RGB_565);
				// A running engine only gets the new size; otherwise it is started at that size
				// and the buffer is fetched again after the start.
				if( Libnav.isRunning() )
				{
					Libnav.setScreenSize(instance.surfaceWidth, instance.surfaceHeight);
				}
				else
				{						
					Libnav.startThread(instance.surfaceWidth, instance.surfaceHeight);
					instance.frameBuffer = Libnav.getFrameBuffer();
				}
				
				instance.needsRedraw = true;
				instance.updateDrawable();
			}
			Libnav.refreshScreen();
		}
	}

	public static boolean hasSize()
	{
		boolean result = false;
		if (instance != null )
		{
			synchronized(instance)
			{
				if (instance.surfaceWidth > 0 && instance.surfaceHeight > 0) {
					result = true;
				}
			}
		}
		return result;
	}

	// 1 portrait, 2 landscape (Configuration.ORIENTATION_*)
	public static int getScreenOrientation()
	{
		return Application.getInstance().getResources().getConfiguration().orientation;
	}

	public static int getDisplayRotation()
	{
		synchronized(instance)
		{
			return rotation;
		}
	}
	
	private void updateDrawable()
	{
		// All six conditions must hold; for example, before surfaceCreated surfaceReady is false,
		// so drawFrame copies nothing.
		canDraw = (frameBitmap != null && frameBuffer != null && surfaceWidth != 0 && surfaceHeight != 0 && surfaceReady && needsRedraw);
	}

	/**
	 * Clearing needsRedraw pauses drawing until a matching drawFrame or redraw sets it again.
	 */
	public final void setRotation(int aRotation)
	{
		rotation = aRotation;
		needsRedraw = false;
		updateDrawable();
	}
	
	
	protected final void drawFrame(int dirtyLeft, int dirtyTop, int dirtyRight, int dirtyBottom)
	{
		synchronized( this )
		{
			int width = dirtyRight - dirtyLeft;
			int height= dirtyBottom - dirtyTop;

			// The dirty rectangle must span the whole surface. With an 800x480 surface, a frame of
			// 0,0,480,800 does not match: the thread sleeps 200 ms while holding the lock and then
			// asks Libnav for a fresh frame.
			if ((surfaceWidth - width) != 0 || (surfaceHeight - height) != 0) {

				// frame size does not match the surface: wait and ask for a new frame
				try {
					Thread.sleep(200);
				} catch (Exception e) {
				}
				Libnav.refreshScreen();
				
			} else {
				if (!canDraw) {
					needsRedraw = true;
					updateDrawable();
				}
				if (canDraw) {
					long t0 = System.currentTimeMillis();

					frameBitmap.copyPixelsFromBuffer(frameBuffer);
					((Buffer) frameBuffer).rewind();
					Canvas canvas = holder.lockCanvas();
					canvas.drawBitmap( frameBitmap, 0, 0, null );
					holder.unlockCanvasAndPost(canvas);
					frameTimeMillis = (int)(System.currentTimeMillis() - t0);
				}
			}
		}			
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
        // The event goes to the default handling when the engine is not running or the touch
        // handler declines it.
        if(!Libnav.isRunning() || touchHandler == null || !touchHandler.onTouchEvent(event))
        	return super.onTouchEvent(event);
        else
        	return true;
        }
	
	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
	{
		synchronized( this )
		{
			surfaceWidth = width;
			surfaceHeight = height;
		}
		// Before Libnav exists the redraw is only flagged, to be picked up by redrawIfRequested.
		if( Libnav.instance != null )
			redraw();
		else
			redrawRequested.set(true);
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder)
	{
		synchronized( this )
		{
			// Picks up the current frame buffer and registers this view with Libnav under the
			// lock, so drawFrame sees a consistent state.
			frameBuffer = Libnav.getFrameBuffer();
			surfaceReady = true;
			Libnav.setView(this);
			updateDrawable();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder)
	{
		synchronized( this )
		{
			// Detaches from Libnav and blocks drawing as soon as the surface is gone.
			surfaceReady = false;
			Libnav.setView(null);
			updateDrawable();
		}
	}
}
