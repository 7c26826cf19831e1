package com.mirevio.antique.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The picture pager at the top of a scrolling screen. While a finger is on it, it asks its parents
 * not to take the gesture, so horizontal swipes turn its pages. It also applies a
 * {@link PageTransformer} to its pages as they scroll, which this version of ViewPager lacks.
 * ViewPager has only the (Context) and (Context, AttributeSet) constructors, so this does too.
 */
public class ChildViewPager extends ViewPager {

    /**
     * Called for each page while the pager scrolls. position is the page's place relative to the
     * current one: 0 when it fills the pager, -1 one page width to the left, 1 to the right.
     */
    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    private PageTransformer pageTransformer;
    private boolean reverseDrawingOrder;
    private final ArrayList<View> drawingOrderedChildren = new ArrayList<View>();
    private static final Comparator<View> BY_LEFT = new Comparator<View>() {
        @Override
        public int compare(View a, View b) {
            return a.getLeft() - b.getLeft();
        }
    };

    public ChildViewPager(Context context) {
        super(context);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sets the transformer applied to the pages as they scroll. With reverseDrawingOrder the pages
     * are drawn from right to left, so the left page lies above the right one.
     */
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        this.pageTransformer = transformer;
        this.reverseDrawingOrder = reverseDrawingOrder;
        setChildrenDrawingOrderEnabled(transformer != null);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        if (pageTransformer == null) {
            return;
        }
        int clientWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (clientWidth <= 0) {
            return;
        }
        int scrollX = getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.isDecor) {
                continue;
            }
            float transformPos = (float) (child.getLeft() - getPaddingLeft() - scrollX) / clientWidth;
            pageTransformer.transformPage(child, transformPos);
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        drawingOrderedChildren.clear();
        for (int j = 0; j < childCount; j++) {
            drawingOrderedChildren.add(getChildAt(j));
        }
        Collections.sort(drawingOrderedChildren, BY_LEFT);
        int index = reverseDrawingOrder ? childCount - 1 - i : i;
        return indexOfChild(drawingOrderedChildren.get(index));
    }

}
