/*
 * Keeps a TextView's marquee scrolling by always reporting focus, and passes focus and
 * window-focus changes on to TextView only when focus is gained.
 */
package com.melsatec.radio;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {
	public ScrollingTextView(Context context) {
	    super(context);
	}
	
	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	public ScrollingTextView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	// always report focus so the marquee keeps running
	@Override
	public boolean isFocused() {
	    return true;
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
	    // A loss of focus is dropped here, in line with isFocused, which reports focus at all
	    // times.
	    if (focused)
	        super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}
	
	@Override
	public void onWindowFocusChanged(boolean focused) {
	    // A loss of window focus is dropped the same way.
	    if (focused)
	        super.onWindowFocusChanged(focused);
	}
}
