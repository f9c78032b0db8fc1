/*
 * A WebView that turns off the over-scroll glow, but only on API levels above 11, and reports
 * Config.OrangeColor as its solid color.
 */
package com.telbemex.mobil.elements;

import android.content.Context;
import android.util.AttributeSet;

import com.telbemex.mobil.divers.Config;

public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
        // The check is strictly greater than 11, so API 11 and older keep the default over-scroll
        // mode.
        if (android.os.Build.VERSION.SDK_INT > 11) {
            this.setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (android.os.Build.VERSION.SDK_INT > 11) {
            this.setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    public WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (android.os.Build.VERSION.SDK_INT > 11) {
            this.setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    public int getSolidColor() {
        return Config.OrangeColor;
    }
}
