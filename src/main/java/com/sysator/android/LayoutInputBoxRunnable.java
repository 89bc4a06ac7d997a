/*
 * Copies the shared input box's bounds, colours and padding onto its EditText under
 * OSInputBox.lock. The cast requires the EditText's layout params to be RelativeLayout ones. When
 * the EditText has no params yet, nothing is applied and only the trace runs.
 */
package com.sysator.android;

import android.widget.RelativeLayout;

final class LayoutInputBoxRunnable implements Runnable
{
	public final void run() {
		synchronized (OSInputBox.lock) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)OSInputBox.instance.editText.getLayoutParams();
			if (layoutParams != null)
			{
				// Bounds are absolute. For example, left 10, top 20, right 110 and bottom 60 give
				// a 100 by 40 box at margins 10 and 20.
				layoutParams.width = OSInputBox.instance.bounds.width();
				layoutParams.height = OSInputBox.instance.bounds.height();
				
				layoutParams.leftMargin = OSInputBox.instance.bounds.left;
				layoutParams.topMargin = OSInputBox.instance.bounds.top;

				OSInputBox.instance.editText.setLayoutParams(layoutParams);
				OSInputBox.instance.editText.requestLayout();

				OSInputBox.instance.editText.setTextColor(OSInputBox.instance.textColor);
				OSInputBox.instance.editText.setBackgroundColor(OSInputBox.instance.backgroundColor);
				OSInputBox.instance.editText.setPadding(3, 3, 3, 3);
			}
			
			String logMessage = "setLayout(" + Integer.toString(OSInputBox.instance.bounds.left) + ", " + Integer.toString(OSInputBox.instance.bounds.top) + ", " + Integer.toString(OSInputBox.instance.bounds.right) + ", " + Integer.toString(OSInputBox.instance.bounds.bottom) + "): done!";
			Registry.verify();

		}
	}
}
