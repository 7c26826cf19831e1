package com.mirevio.antique.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * A ScrollView whose descendants tagged "sticky" (android:tag="sticky") stay at its top once they
 * have scrolled up to it, until the next sticky view pushes them out. A stuck view is drawn over
 * the content and keeps receiving its touches.
 */
public class StickyScrollView extends ScrollView {

    private static final String STICKY_TAG = "sticky";

    private final ArrayList<View> stickyViews = new ArrayList<View>();
    private View stuckView;
    /** How far the stuck view is pushed up by the next sticky view (0 or negative). */
    private int stuckOffset;
    private boolean redirectTouches;
    private float redirectDy;

    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        stickyViews.clear();
        if (getChildCount() > 0) {
            findStickyViews(getChildAt(0));
        }
        updateStuckView();
    }

    private void findStickyViews(View v) {
        Object tag = v.getTag();
        if (tag instanceof String && ((String) tag).contains(STICKY_TAG)) {
            stickyViews.add(v);
        } else if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                findStickyViews(group.getChildAt(i));
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateStuckView();
    }

    /** Picks the sticky view that has reached the top last, and how far the next one pushes it. */
    private void updateStuckView() {
        View stuck = null;
        int stuckTop = Integer.MIN_VALUE;
        View next = null;
        int nextTop = Integer.MAX_VALUE;
        int line = getPaddingTop();
        for (View v : stickyViews) {
            if (v.getVisibility() != VISIBLE) {
                continue;
            }
            int top = topInContent(v) - getScrollY();
            if (top <= line) {
                if (top > stuckTop) {
                    stuck = v;
                    stuckTop = top;
                }
            } else if (top < nextTop) {
                next = v;
                nextTop = top;
            }
        }
        int offset = 0;
        if (stuck != null && next != null) {
            offset = Math.min(0, nextTop - line - stuck.getHeight());
        }
        if (stuck != stuckView || offset != stuckOffset) {
            stuckView = stuck;
            stuckOffset = offset;
            invalidate();
        }
    }

    private int topInContent(View v) {
        int top = 0;
        while (v != this) {
            top += v.getTop();
            v = (View) v.getParent();
        }
        return top;
    }

    private int leftInContent(View v) {
        int left = 0;
        while (v != this) {
            left += v.getLeft();
            v = (View) v.getParent();
        }
        return left;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (stuckView != null) {
            // The canvas is in content coordinates here, so the top of the view is at getScrollY().
            int save = canvas.save();
            canvas.translate(leftInContent(stuckView), getScrollY() + getPaddingTop() + stuckOffset);
            canvas.clipRect(0, -stuckOffset, stuckView.getWidth(), stuckView.getHeight());
            stuckView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            redirectTouches = false;
            if (stuckView != null) {
                int stuckTop = getPaddingTop() + stuckOffset;
                int left = leftInContent(stuckView) - getScrollX();
                if (ev.getY() >= stuckTop && ev.getY() < stuckTop + stuckView.getHeight()
                        && ev.getX() >= left && ev.getX() < left + stuckView.getWidth()) {
                    // A touch on the drawn copy goes to where the view really is.
                    redirectTouches = true;
                    redirectDy = (topInContent(stuckView) - getScrollY()) - stuckTop;
                }
            }
        }
        if (redirectTouches) {
            ev.offsetLocation(0, redirectDy);
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (redirectTouches) {
            ev.offsetLocation(0, -redirectDy);
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (redirectTouches) {
            // Scrolling works on the coordinates the finger really has.
            ev.offsetLocation(0, -redirectDy);
            boolean intercepted = super.onInterceptTouchEvent(ev);
            ev.offsetLocation(0, redirectDy);
            return intercepted;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (redirectTouches) {
            // Scrolling works on the coordinates the finger really has.
            ev.offsetLocation(0, -redirectDy);
            boolean handled = super.onTouchEvent(ev);
            ev.offsetLocation(0, redirectDy);
            return handled;
        }
        return super.onTouchEvent(ev);
    }

}
