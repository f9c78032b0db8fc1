package com.telbemex.mobil.elements;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Every constructor ends with startSetTypeface, so a subclass can override it to change the
 * typeface after the base button has been fully built.
 */
public class Button extends android.widget.Button {

    public Button(Context context) {
        super(context);
        // please keep these lines last in this constructor!
        startSetTypeface(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        // please keep these lines last in this constructor!
        startSetTypeface(context);
    }

    public Button(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // please keep these lines last in this constructor!
        startSetTypeface(context);
    }

    // the default typeface of the button is kept
    protected void startSetTypeface(Context context) {
        this.isInEditMode();
    }
}
