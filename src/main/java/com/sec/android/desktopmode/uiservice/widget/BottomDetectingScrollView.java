/*
 * A ScrollView that reports when scrolling reaches the bottom edge and when it leaves it. After
 * every layout and every scroll change it rechecks whether it can still scroll down. It tells the
 * listener only when that answer changes.
 */
package com.sec.android.desktopmode.uiservice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class BottomDetectingScrollView extends ScrollView {
    /**
     * Last state reported. It starts false, so content that already fits without scrolling fires
     * onBottomReached on the first layout.
     */
    public boolean atBottom;

    public BottomReachedListener bottomReachedListener;

    public BottomDetectingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isAtBottom() {
        return !canScrollVertically(1);
    }

    public BottomReachedListener getOnBottomReachedListener() {
        return bottomReachedListener;
    }

    public void setOnBottomReachedListener(BottomReachedListener listener) {
        bottomReachedListener = listener;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateBottomState();
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateBottomState();
    }

    /**
     * Fires at most one callback per transition: repeated calls while at the bottom do nothing
     * until the view leaves it. With a null listener the flag is still updated.
     */
    public final void updateBottomState() {
        if (isAtBottom()) {
            if (!atBottom) {
                atBottom = true;
                if (bottomReachedListener != null) {
                    bottomReachedListener.onBottomReached();
                }
            }
        } else {
            if (atBottom) {
                atBottom = false;
                if (bottomReachedListener != null) {
                    bottomReachedListener.onBottomLeft();
                }
            }
        }
    }

    public interface BottomReachedListener {
        void onBottomReached();

        void onBottomLeft();
    }
}
