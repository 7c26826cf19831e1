// Stands in for the pull-to-refresh widget library's PullToRefreshBase: a vertical LinearLayout
// holding a refreshable view; a drag past the touch slop while it is at its start (top) or end
// (bottom) calls the OnRefreshListener2, once per gesture and not again until onRefreshComplete.
// No header, no animation.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends of the refreshable view may be pulled; the bits match the ptrMode attribute. */
    public enum Mode {
        DISABLED(0x0), PULL_FROM_START(0x1), PULL_FROM_END(0x2), BOTH(0x3);

        private final int bits;

        Mode(int bits) {
            this.bits = bits;
        }

        boolean permitsPullFromStart() {
            return (bits & PULL_FROM_START.bits) != 0;
        }

        boolean permitsPullFromEnd() {
            return (bits & PULL_FROM_END.bits) != 0;
        }

        static Mode fromBits(int bits) {
            for (Mode mode : values()) {
                if (mode.bits == bits) {
                    return mode;
                }
            }
            return PULL_FROM_START;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    private final T mRefreshableView;
    private final int mTouchSlop;
    private Mode mMode;
    private OnRefreshListener2<T> mOnRefreshListener;
    private boolean mRefreshing;
    /** Set once the current gesture has pulled, so it refreshes at most once. */
    private boolean mPulled;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMode = Mode.fromBits(attrs != null ? attrs.getAttributeIntValue(RES_AUTO, "ptrMode", 0x1) : 0x1);
        mRefreshableView = createRefreshableView(context, attrs);
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Children given to this view (from XML) go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
    }

    /** Watches every touch on its way to the children, which still scroll as usual. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        handlePull(event);
        super.dispatchTouchEvent(event);
        return true;
    }

    private void handlePull(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = event.getY();
            mPulled = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = event.getY() - mDownY;
            if (!mPulled && !mRefreshing && mOnRefreshListener != null) {
                if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                    mPulled = true;
                    mRefreshing = true;
                    mOnRefreshListener.onPullDownToRefresh(this);
                } else if (-dy > mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                    mPulled = true;
                    mRefreshing = true;
                    mOnRefreshListener.onPullUpToRefresh(this);
                }
            }
            break;
        }
    }
}
