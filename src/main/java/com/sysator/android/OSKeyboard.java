package com.sysator.android;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard state. "shown" is set from the IME result or editor events, and keyboardState
 * holds the last show or hide request. Both are read and written under lock.
 */
public class OSKeyboard
{
	public static OSKeyboard            instance    = null; 
    static Object                       lock        = new Object();
    private InputMethodManager          inputMethodManager = null;
    private OSInputBox                  inputBox    = null;
    private int                         width       = 0;
    private int                         height      = 0;
    boolean                             shown       = false;
    /**
     * VISIBLE after show, INVISIBLE after hide, and back to NOT_SET once a show result arrives.
     */
    VisibilityState						keyboardState = VisibilityState.NOT_SET;
    
	
    /*
     * Native methods
     */
    
    ///// <p>Language engine method: Notify that the on-screen keyboard is now hidden.
    ///// 
    ///// <p>
    ///// Equivalent to setting the input visibility to invisible.
    /////
    public static native boolean nativeOnKeyboardHidden();
    
    ///// <p>Language engine method: Notify that the on-screen keyboard is hidden 
    ///// but it's due to a touch event.
    /////
    public static native boolean nativeOnKeyboardHiddenByTouch();
    
    ///// <p>Language engine method: Notify that the on-screen keyboard is hidden 
    ///// but it's due to an editor event (the user has stopped editing).
    /////
    public static native boolean nativeOnKeyboardHiddenByEditor();
    
    ///// <p>Language engine method: Notify that the on-screen keyboard is hidden 
    ///// but it's due to activity onPause 
    /////
    public static native boolean nativeOnKeyboardHiddenByOnPause();
    
    ///// <p>Language engine method: Notify that the on-screen keyboard is now shown.
    /////
    public static native boolean nativeOnKeyboardShown();
    
    ///// <p>Language engine method: Notify that the on-screen keyboard is now shown,
    ///// but it's due to an editor event (start editing).
    /////
    public static native boolean nativeOnKeyboardShownByEditor();
    
    ///// <p>Get keyboard width
    /////
	public static int getWidth()
	{
		if (instance == null)
    		return(0);
		else
			return(instance.width);
	}
	
    ///// <p>Get keyboard height
    /////
	public static int getHeight()
	{
		if (instance == null)
    		return(0);
		else
			return(instance.height);
	}
	
    ///// @return TRUE if keyboard is available
    /////
	public static boolean isValid()
	{
		return(instance != null);
	}

    /*
     * OSKeyboard
     */
    OSKeyboard(InputMethodManager aInputMethodManager, OSInputBox aInputBox)
    {
        inputMethodManager = aInputMethodManager;
        inputBox = aInputBox;
    }
    

    ///// <p>Public method: Shows the on-screen keyboard and waits for a response
    ///// from the system about it's status
    /////
	public static boolean show()
	{
		if (instance == null || instance.inputBox == null || instance.inputMethodManager == null)
		{
			Registry.verify();
			return(false);
		}
		
		boolean tShown;
        synchronized (lock)
        {
        	// The request is recorded even when the keyboard is already shown and the method
        	// returns early.
        	instance.keyboardState = VisibilityState.VISIBLE;
        	tShown = instance.shown;
        }
        if (tShown)
        {
        	Registry.verify();
    		return(true);
        }
    	Registry.verify();

    	// now show. the ResultReceiver will call synchronized(lock)...
    	//
        instance.inputMethodManager.showSoftInput(OSInputBox.getView(), 0, new ResultReceiver(null) {

			// The receiver has no Handler, so this callback can run off the UI thread; hence every
			// state access holds lock.
			@Override
			protected final void onReceiveResult(int resultCode, Bundle resultData)
	        {
	            boolean tVisible = false;
	            // Any other result code leaves "shown" as it was.
	            if (resultCode != InputMethodManager.RESULT_SHOWN && resultCode != InputMethodManager.RESULT_UNCHANGED_SHOWN)
	                {
	        			String tStr = "show(): " + resultCode + "?";
	        			Registry.verify();
	        		}
        		else
                {
        			// set shown == true
        			synchronized (lock)
        	        {
        	        	instance.shown = true;
        	        }
	    			if (resultCode == InputMethodManager.RESULT_SHOWN)
		    			Registry.verify();
		    		else
		    			Registry.verify();
                }
		
		        // should we really consider the keyboard visible?
		        //
		        synchronized (lock)
                {
		        	// A hide between the request and this result leaves keyboardState INVISIBLE,
		        	// so the keyboard is hidden again right away.
		        	tVisible = (instance.shown && instance.keyboardState != VisibilityState.INVISIBLE);
                    
        			// reset keyboardState to NOT_SET
        			//
            		instance.keyboardState = VisibilityState.NOT_SET;
                }
		        
	    		// but IS it?
	    		//
        		if (!tVisible)
	            {
    	    		Registry.verify();
    	    		// Cancels the edit, which also locks the input box.
    	    		hide(true);
	            }
        		else
	            {
	                // yes it was and it should remain visible...
	                //
    	    		nativeOnKeyboardShown();
	            }
	        }
        });

        Registry.verify();
		return(true);
	}
	
	
    ///// <p>Language engine method: Notify that the on-screen keyboard is now hidden,
    ///// but it's due to an editor event (the user has stopped editing).
    /////
    public static void onKeyboardHiddenByEditor()
    {
        if (instance != null)
        {
            boolean tWasShown = false;
            
            synchronized (lock)
            {
                // Native code is notified only on a real shown-to-hidden change; repeated calls
                // stay silent.
                tWasShown = instance.shown;
                instance.shown = false;
            }
            
            if (tWasShown)
            {
                nativeOnKeyboardHiddenByEditor();
            }
        }
    }

    ///// <p>Language engine method: Notify that the on-screen keyboard is now shown,
    ///// but it's due to an editor event (start editing).
    /////
    public static void onKeyboardShownByEditor()
    {
        if (instance != null)
        {
            boolean tWasHidden = false;
            synchronized (lock)
            {
                // Native code is notified only on a real hidden-to-shown change.
                tWasHidden = !instance.shown;
                instance.shown = true;
            }
            if (tWasHidden)
            {
                nativeOnKeyboardShownByEditor();
            }
        }
    }
    

    ///// <p>Public method: Hides the on-screen keyboard, if it's currently shown 
    ///// due to the onscreen keyboard itself, or a user request to type/edit
    ///// a text.
    /////
    public static boolean hide(boolean aCancelEdit)
    {
        // Always returns true, even when nothing was hidden or the keyboard is not set up.
        hideInternal(aCancelEdit);
        return(true);
    }
    
    private  static boolean hideInternal(boolean aCancelEdit)
    {
        boolean tVisible = true;
        
        if (instance == null || instance.inputMethodManager == null)
        {
            Registry.verify();
            return(false);
        }
        
        synchronized (lock)
        {
            // If keyboard is neither shown nor requested to be visible
            // then there is nothing to hide.
            //
            tVisible = (instance.shown || instance.keyboardState == VisibilityState.VISIBLE);
            instance.shown = false;
        	
        	// keyboard is no longer visible
        	//
        	instance.keyboardState = VisibilityState.INVISIBLE;
        }

        if (tVisible)
        {
		    // Lock the input box and then hide the keyboard.
		    // Locking MUST take place before hiding!
		    //
		    if (aCancelEdit) 
		        OSInputBox.lockInput();
		
		    // hide the keyboard -- safe to do due to lock
		    //
		    instance.inputMethodManager.hideSoftInputFromWindow(OSInputBox.getView().getWindowToken(), 0);
		
		    // notify language engine
		    //
		    nativeOnKeyboardHidden();
		
		    Registry.verify();
        }
        else
        {
            Registry.verify();
            tVisible = false;
        }
        
        // True only when something was hidden. Callers send their extra notification only in that
        // case.
        return(tVisible);
    }
    
    ///// <p>Hides the on-screen (soft) keyboard when a touch event occurs.
    ///// <br>
    ///// touch: !isShowing() -> hidden
    ///// <br>
    ///// touch: isShowing() -> keyboard hide
    /////
    public static void onTouchHideKeyboard()
    {
        // A touch cancels editing. Native code gets both the general hidden and the by-touch
        // notification.
        if (hideInternal(true))
            nativeOnKeyboardHiddenByTouch();
    }
    
    ///// <p>Hides the on-screen (soft) keyboard when a pause event occurs,
    ///// without locking the input box.
    /////
    public static void onPauseHide()
    {
        // Pause passes false, so the input box is not locked and keeps its input type for resume.
        if (hideInternal(false))
        {
            nativeOnKeyboardHiddenByOnPause();
        }
    }
    

}
