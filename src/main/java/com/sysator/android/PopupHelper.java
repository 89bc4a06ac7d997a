package com.sysator.android;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The engine's popup: show puts the text up over the map, offset topOffset pixels from the top;
 * hide removes it.
 */
final class PopupHelper {
	final View anchor;
	private PopupWindow popup = null;

	PopupHelper(View anchor) {
		this.anchor = anchor;
	}

	final void show(String text, int topOffset) {
		// Any shown popup is closed first, so at most one is ever up.
		hide();
		TextView textView = new TextView(anchor.getContext());
		textView.setText(text);
		popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Centred horizontally, topOffset pixels down from the top of the anchor's window.
		popup.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, topOffset);
	}

	final void hide() {
		// Hiding with no popup shown does nothing.
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}
	}
}
