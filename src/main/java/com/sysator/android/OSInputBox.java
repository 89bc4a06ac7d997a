package com.sysator.android;

import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Static facade over one EditText. Setters store values under lock and post a runnable, so the
 * view is changed on the thread whose looper the Handler was created on.
 */
public class OSInputBox
{
	/**
	 * Assigned outside this class. The static methods, except bruteForceHide, return false or do
	 * nothing while it is null.
	 */
	public static OSInputBox			instance	= null;
    EditText                            editText    = null;
    /**
     * Guards the fields that the posted runnables read.
     */
    static Object						lock        = new Object();
    private Handler                     handler     = null;
    String                              text        = null;
    String                              hintText    = null; 
    boolean                             visible     = false;
    boolean								enabled		= true;
    int                                 inputType   = InputType.TYPE_CLASS_TEXT;
    Rect                                bounds      = null;
    int                                 textColor   = 0;
    int                                 backgroundColor = 0;
    String                              font        = null;
    DisplaySurface                      displaySurface = null;
    /**
     * Written by setText together with the text, so the runnable and watcher see a matching pair.
     */
    boolean                             suppressWatcher = false; 
    
    /**
     * Requires instance, editText and displaySurface to be set. It touches the views directly, so
     * it must run on the view thread. It also stores TYPE_NULL as the kept input type, so
     * restoreInput cannot bring input back; only setType can.
     */
    public static void bruteForceHide()
    {
        instance.inputType = InputType.TYPE_NULL;
        instance.editText.setInputType(instance.inputType);
        instance.editText.setVisibility(View.INVISIBLE);
        instance.editText.setHint("");
        instance.displaySurface.bringToFront();
        instance.displaySurface.requestFocus();
        instance.displaySurface.invalidate();
    }

    /*
    * Text watcher for input box
    */
    TextWatcher textWatcher = new InputBoxTextWatcher(this);
    
    /*
     * OSInputBox
     */
    OSInputBox(EditText aEditBox, DisplaySurface aSurface)
    {
        // initialize
        //
        editText    = aEditBox;
        
        // Default action. setAction may replace it later.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setSingleLine(true);
        editText.setVisibility(View.INVISIBLE);

        // add ourselves as a listener to EditBox related events
        //
        editText.addTextChangedListener(textWatcher);
        // Field initializers run before this constructor body whatever their textual position, so
        // the three listeners are already non-null here.
        editText.setOnEditorActionListener(editorActionListener);

        // set the "long click" listener to EditText in order to get the event
        // where user touches the Input Box
        //
        editText.setOnLongClickListener(longClickListener);

        // set the "on touch" listener to EditText in order to get the event
        // where user touches the Input Box
        //
        editText.setOnTouchListener(touchListener);
        
        // remember the displaysurface, for focus restore
        //
        displaySurface = aSurface;
        
        // create bounds
        //
        bounds = new Rect();
        
        // set the handler 
        //
        handler = new Handler();
    }

    /*
    * Event Handlers
    */
    private View.OnTouchListener touchListener              = new InputBoxTouchListener(this);
    private View.OnLongClickListener longClickListener      = new InputBoxLongClickListener(this);
    private TextView.OnEditorActionListener editorActionListener = new InputBoxEditorActionListener(this);

    /*
     * Native methods
     */
    
    public static native boolean onInputBoxTextChanged(String aNewText);

    /*
     * Public methods
     */
    
    ///// Show/hide input box
    /////
    public static boolean setVisibility(boolean aShow)
    {
        if (instance == null || instance.editText == null)
            return(false);

        // set the visibility flag
        //
        synchronized (lock)
        {
            instance.visible = aShow;
        }
        // The view changes later. isVisible reports the requested flag at once, not the view's
        // current state.
        instance.handler.post(new ShowInputBoxRunnable());
        return(true);
    }

    ///// Enable/disable input box
    /////
    public static boolean setEnabled(boolean aEnable)
    {
        if (instance == null || instance.editText == null)
            return(false);

        // set the enabled flag
        //
        synchronized (lock)
        {
            instance.enabled = aEnable;
        }
        instance.handler.post(new EnableInputBoxRunnable());
        return(true);
    }

    public static boolean isVisible()
    {
        if (instance == null || instance.editText == null)
            return(false);
        else
            return(instance.visible);
    }

    ///// Set input box action
    /////
    public static boolean setAction(int aAction)
    {
        if (instance == null || instance.editText == null)
            return(false);
        
        // translate the constant
        //
        int tAction = EditorInfo.IME_ACTION_DONE;
        // Mapping: 2 is search, 3 is go, 4 is next, and any other value is done. It is applied on
        // the calling thread, not posted.
        if (aAction == 2)
            tAction = EditorInfo.IME_ACTION_SEARCH;
        else if (aAction == 3)
            tAction = EditorInfo.IME_ACTION_GO;
        else if (aAction == 4)
            tAction = EditorInfo.IME_ACTION_NEXT;
        
        // set the action
        //
        instance.editText.setImeOptions(tAction);
        
        return(true);
    }

    ///// Set input type
    /////
    public static boolean setType(int aType)
    {
        if (instance == null || instance.editText == null)
            return(false);
        
        // translate the constant
        //
        int tType = InputType.TYPE_CLASS_TEXT;
        // 2 is a signed decimal number, 3 is a URI, 0 is no input, and anything else is plain
        // text.
        if (aType == 2)             // signed decimal number
            tType = InputType.TYPE_CLASS_NUMBER |
                    InputType.TYPE_NUMBER_FLAG_SIGNED |
                    InputType.TYPE_NUMBER_FLAG_DECIMAL;

        else if (aType == 3)        // uri
            tType = InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_URI;

        else if (aType == 0)        // no input
            tType = InputType.TYPE_NULL;

        // set the type
        //
        instance.inputType = tType;
        // The type is also kept in inputType so restoreInput can return to it after lockInput.
        instance.editText.setInputType(tType);
        
        return(true);
    }
    
    ///// Set the input box layout
    /////
    public static void setLayout(int aLeft, int aTop, int aRight, int aBottom, 
                               int aTextColor, int aBackgroundColor)
    {
        // Unlike setVisibility, this also requires the handler and bounds to exist.
        if (instance == null || instance.handler == null || 
            instance.editText == null || instance.bounds == null)
            return;

        // set the position and size
        //
        synchronized (lock)
        {
            instance.bounds.left   = aLeft;
            instance.bounds.top    = aTop;
            instance.bounds.right  = aRight;
            instance.bounds.bottom = aBottom;
            instance.textColor     = aTextColor;
            instance.backgroundColor = aBackgroundColor;
        }


        String tStr = "setLayout(" + Integer.toString(aLeft) + ", " + 
                              Integer.toString(aTop) + ", " 
                              + Integer.toString(aRight) + ", " + Integer.toString(aBottom) + ")" + "...";

        Registry.verify();
        
        // schedule the layout update
        //
        instance.handler.post(new LayoutInputBoxRunnable());
    }
    
    ///// Set button font
    /////
    public static boolean setFont(String aFont)
    {
        if (instance == null || instance.editText == null || aFont == null)
            return(false);
        
        // set the font name
        //
        synchronized (lock)
        {
            // The font is always stored, but below API 4 (Donut) no runnable is posted to apply
            // it.
            instance.font = aFont;
        }
        
        // change the font
        //
        if (ModelInfo.getSDKVersion() >= Build.VERSION_CODES.DONUT)
            instance.handler.post(new SetInputBoxFontRunnable());
        
        return(true);
    }
    
    ///// Set text
    /////
    public static boolean setText(String aText, boolean suppressChangeListener)
    {
        if (instance == null || instance.handler == null ||
            instance.editText == null || instance.bounds == null)
            return(false);
        
        // set the text
        //
        synchronized (lock)
        {
            // init if null to avoid NPEs
            //
            if (aText != null)  instance.text = aText;
            else                instance.text = "";
            
            // A null text was turned into an empty string above.
            instance.suppressWatcher = suppressChangeListener;
        }
        
        // update the text
        //
        instance.handler.post(new SetInputBoxTextRunnable());
        
        return(true);
    }
    
    ///// Set hint text
    /////
    public static boolean setHintText(String aHintText)
    {
        if (instance == null || instance.handler == null ||
            instance.editText == null || instance.bounds == null)
            return(false);
        
        // set the hint text
        //
        synchronized (lock)
        {
            // init if null to avoid NPEs
            //
            if (aHintText != null)  instance.hintText = aHintText;
            else                    instance.hintText = "";
        }
        
        instance.handler.post(new SetInputBoxHintRunnable());
        
        return(true);
    }

    ///// Get the input box view
    /////
    public static View getView()
    {
        if (instance == null)
            return(null);
        else
            return(instance.editText);
    }
    
    ///// Locks the input box to no input. Can be restored by a call to restoreInput().
    ///// 
    ///// This call is used to hide the on-screen keyboard in "exceptional" case (such as
    ///// when opening a dropdown or popup)
    /////
    public static void lockInput()
    {
        // Changes only the view's input type. The kept inputType is untouched, so restoreInput can
        // bring it back.
        if (instance != null && instance.editText != null)
            instance.editText.setInputType(InputType.TYPE_NULL);
    }
    
    ///// Restores the input type that was in use before lockInput()
    ///// 
    ///// @see lockInput()
    /////
    public static void restoreInput()
    {
        // Restores only while the view is still TYPE_NULL, so a type set since lockInput is not
        // overwritten.
        if (instance != null && instance.editText != null)
        {
            // restore the input type if input was locked
            //
            if (instance.editText.getInputType() == InputType.TYPE_NULL)
                instance.editText.setInputType(instance.inputType);
        }
    }
}
