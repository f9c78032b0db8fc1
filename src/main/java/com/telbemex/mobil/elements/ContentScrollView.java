/*
 * A horizontal scroll view with the over-scroll glow, fading edges and scroll bars switched off by
 * prepare, which every constructor calls. Callers move it with scrollToPosition, either jumping to
 * an x offset or animating there. They also keep a started flag through setIsStarted and
 * unsetIsStarted, which only isStarted reads here. It takes focus itself and turns down the
 * child-rectangle requests that would scroll it when a child gains focus.
 */
package com.telbemex.mobil.elements;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.telbemex.mobil.divers.Config;

public class ContentScrollView extends HorizontalScrollView implements View.OnTouchListener {

    protected static String TAG = "ContentScrollView";
    protected ContentScrollView contentView;
    protected boolean started = false;

    public ContentScrollView(Context context) {
        super(context);
        prepare();
    }

    public ContentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepare();
    }

    public ContentScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        prepare();
    }

    protected void prepare() {
        // setOverScrollMode exists only from API level 9, so older devices skip it.
        if (android.os.Build.VERSION.SDK_INT >= 9) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
        setHorizontalFadingEdgeEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // the view that gets scrolled is this one
        contentView = this;
        // the ScrollView is not started yet
        started = false;
    }

    // scrolls at once, or animated on API 11 and above
    public void scrollToPosition(boolean immediately, final int x) {
        // The direct scrollTo is repeated in a posted Runnable, which runs after work already
        // queued on the UI thread, such as a pending layout, so the offset is set again once the
        // content has its size.
        if (immediately || android.os.Build.VERSION.SDK_INT < 11) {
            contentView.scrollTo(x, 0);
            post(new Runnable() {
                public void run() {
                    contentView.scrollTo(x, 0);
                }
            });
        } else if (android.os.Build.VERSION.SDK_INT >= 11) {
            post(new Runnable() {
                public void run() {
                    Log.i(TAG, "scroll to with animator");
                    // Animates scrollX from its current value to x, e.g. from 0 to 480 over 300
                    // ms.
                    ObjectAnimator animator = ObjectAnimator.ofInt(contentView, "scrollX", x);
                    animator.setDuration(300);
                    animator.start();
                }
            });
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void setIsStarted() {
        started = true;
    }

    public void unsetIsStarted() {
        started = false;
    }

    @Override
    protected boolean onRequestFocusInDescendants (int direction, Rect previouslyFocusedRect) {
        // return false filters to parent view when selection change, to return true prevent it!
        return true;
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
        // never scroll to bring a child into view, e.g. when a text input gets focus
        return false;
    }

    /**
     * Consumes only touches delivered for this view itself; touches for any other view it listens
     * to are passed on.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return v == this;
    }

    public int getSolidColor() {
        return Config.OrangeColor;
    }
}
