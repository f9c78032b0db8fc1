/*
 * A vertical ScrollView with the over-scroll glow and both fading edges turned off, set up the
 * same way in each of its three constructors.
 */
package com.telbemex.mobil.elements;

import android.content.Context;
import android.util.AttributeSet;

import com.telbemex.mobil.divers.Config;

public class ScrollView extends android.widget.ScrollView {

    public ScrollView(Context context) {
        super(context);
        // Guarded because setOverScrollMode is only available from API level 9.
        if (android.os.Build.VERSION.SDK_INT >= 9) {
            this.setOverScrollMode(OVER_SCROLL_NEVER);
        }
        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
            this.setOverScrollMode(OVER_SCROLL_NEVER);
        }
        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
            this.setOverScrollMode(OVER_SCROLL_NEVER);
        }
        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
    }

    /**
     * Reports Config.OrangeColor as the solid color the framework may use for fading edges.
     */
    public int getSolidColor() {
        return Config.OrangeColor;
    }
}
