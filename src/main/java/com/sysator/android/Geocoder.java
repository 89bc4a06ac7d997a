/*
 * Activity shown during a geocoding request. It initializes native code, shows a looping
 * five-frame wait animation and a cancel button, and hands the launching intent to a
 * GeocoderIntentParser together with a LocationHandler. Destroying the activity cancels the
 * parser.
 */
package com.sysator.android;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.mappy.androidpagesjaunes.R;

public class Geocoder extends Activity
{
	private GeocoderIntentParser intentParser = null;
	AnimationDrawable	waitAnimation	= null;
	
	private final Handler handler = new LocationHandler(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d("GEOCODER", "onCreate");
		Application.getInstance().initNative();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.geocoder_activity_layout);
		
		waitAnimation = new AnimationDrawable();
		if (waitAnimation != null)
		{
			// Five frames at 200 ms each, so one loop of the animation lasts one second.
			waitAnimation.addFrame(getResources().getDrawable(R.drawable.wc1), 200);
			waitAnimation.addFrame(getResources().getDrawable(R.drawable.wc2), 200);
			waitAnimation.addFrame(getResources().getDrawable(R.drawable.wc3), 200);
			waitAnimation.addFrame(getResources().getDrawable(R.drawable.wc4), 200);
			waitAnimation.addFrame(getResources().getDrawable(R.drawable.wc5), 200);
	
			waitAnimation.setOneShot(false);
			
			ImageView	view = (ImageView)findViewById(R.id.wc_image);
			view.setImageDrawable(null);
			view.setBackgroundDrawable(waitAnimation);		
	
			// Posting the start defers it until the view is attached; an AnimationDrawable started
			// during onCreate may not run.
			view.post( new WaitAnimationStarter(this) );
		}
		
		
	    Button cancelButton = (Button)findViewById(R.id.button);
	    cancelButton.setOnClickListener(new CancelClickListener(this));		

	    
	    // The parser gets the activity's handler, so it can post back to the UI thread.
	    intentParser = new GeocoderIntentParser(this, handler);
	    if (intentParser != null)
	    	intentParser.parseIntent(getIntent());
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Cancelling here stops the parser's work when the activity goes away.
		if( intentParser != null )
			intentParser.cancel();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
	@Override
	public void onResume()
	{
		super.onResume();
	}
}
