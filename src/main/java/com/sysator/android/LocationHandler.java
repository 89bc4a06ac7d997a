/*
 * Updates the Geocoder screen when a geocoding message arrives. When "decoded" is true, it shows
 * the coordinates and optional country code and hands them to Libnav.sendEvent, calling
 * saveStaticData if that returns false. It then finishes the Geocoder with result code 1.
 * Otherwise it shows the message's error string or a default text, plus an advice image. In both
 * cases the button is relabelled to exit.
 */
package com.sysator.android;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mappy.androidpagesjaunes.R;

final class LocationHandler extends Handler {
	final Geocoder geocoder;

	LocationHandler(Geocoder geocoder) {
		super();
		this.geocoder = geocoder;
	}

	@Override
	public final void handleMessage(Message msg) {

		ImageView imageView = (ImageView) geocoder.findViewById(R.id.wc_image);

		// Get image current size
		int curHeight = imageView.getHeight();
		int curWidth = imageView.getWidth();

		// Setup as desired
		imageView.setMinimumWidth(curWidth);
		imageView.setMinimumHeight(curHeight);
		imageView.setBackgroundDrawable(null);

		TextView txt = (TextView) geocoder.findViewById(R.id.progress_text_view);
		if(msg != null && msg.getData() != null
				&& msg.getData().getBoolean("decoded")) {

			if(msg != null && msg.getData() != null
					&& msg.getData().getBoolean("decoded")) {
				double latitude = msg.getData().getDouble("latitude");
				double longitude = msg.getData().getDouble("longitude");
				String countryCode = msg.getData().getString("country_code");

				// For 48.85, 2.35 and "FR" the text reads "Location Found:\n48.85,2.35, FR".
				String info = "Location Found:\n" + String.valueOf(latitude)
						+ ",";
				info += String.valueOf(longitude);
				if(countryCode != null) info += ", " + countryCode;
				txt.setText(info);
				
				boolean ok = Libnav.sendEvent(latitude, longitude, countryCode);
				if (ok == false) {
					Libnav.saveStaticData(latitude, longitude, countryCode);
				}
				// finished
				geocoder.setResult(1);
				geocoder.finish();
			} else {
				txt.setText(R.string.no_location_found);
			}
		} else {
			if(msg != null && msg.getData() != null) {
				int errorMsgId = msg.getData().getInt("error_message_id", -1);

				boolean err = false;
				// Only a positive id is looked up. Zero, the -1 default for a missing key, or an
				// id with no resource all show no_location_found instead.
				if(errorMsgId > 0) {
					try {
						txt.setText(geocoder.getResources().getString(
								errorMsgId)); // gets the string from the
												// id
					} catch(Resources.NotFoundException e) {
						err = true;
					}
				} else {
					err = true;
				}

				if(err) txt.setText(R.string.no_location_found);

			} else {
				txt.setText(R.string.no_location_found);
			}

			imageView.setImageDrawable(geocoder.getResources().getDrawable(
					R.drawable.advice));
		}

		Button button = (Button) geocoder.findViewById(R.id.button);
		button.setText(R.string.exit);
	}
}
