/*
 * Lays out a header above one content child and shifts both by a shared offset, mOffset, moved
 * either by a touch drag or by a ValueAnimator. A drag is claimed in onInterceptTouchEvent once a
 * move passes the touch slop, is mostly downward, and canDoRefresh agrees. onTouchEvent then maps
 * finger travel to the offset, and on release runs either beginRefresh or settle. settle animates
 * to the header height while refreshing, or to zero otherwise. notifyReset fires the reset
 * callbacks only once the offset is back at zero and no refresh runs. Three listener kinds are
 * told in turn: the RefreshHeaderHandler, the PullRefreshListener and the PtrUIHandlerHandler.
 */
package com.zalrevio.pullrefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-down-to-refresh holder of one content view (its child from the layout) and a header view
 * above it. Pulling the content down from its top brings the header in; letting go past 1.2 header
 * heights starts a refresh, which keeps the header shown until refreshComplete() returns both to
 * rest. autoRefresh() and refresh() start one without a pull.
 */
public class PtrFrameLayout extends ViewGroup {

    /**
     * Second listener kind, set through setPullRefreshListener; unlike PullRefreshListener, its
     * check receives the content before the header.
     */
    public static interface PtrUIHandlerHandler {
        void onUiReset(PtrFrameLayout frame);

        void onRefreshBegin(PtrFrameLayout frame);

        void onRefreshComplete(PtrFrameLayout frame);

        boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);
    }

    /**
     * Finger travel is divided by this, so a 170 px drag moves the offset 100 px.
     */
    private static final float RESISTANCE = 1.7f;
    /**
     * A release at or past header height times this starts a refresh; with a 100 px header the
     * threshold is 120 px. It is also the divisor of the ratio sent to onPull, so that ratio
     * reaches 1 exactly at the threshold.
     */
    private static final float RATIO_TO_REFRESH = 1.2f;

    private View mHeaderView;
    private View mContent;
    private RefreshHeaderHandler mHeaderHandler;
    private PullRefreshListener mPtrHandler;
    private PtrUIHandlerHandler mUIHandler;
    /**
     * When false, canDoRefresh refuses every drag; autoRefresh does not check it.
     */
    private boolean mEnablePull = true;
    /**
     * True from beginRefresh until refreshComplete; while set, settle targets the header height
     * and setOffset sends no onPull.
     */
    private boolean mRefreshing;
    // True from the moment the header leaves rest until it is back and reset.
    private boolean mPulling;
    /**
     * Set once a drag is claimed and cleared on up or cancel; while set, settle calls from refresh
     * callbacks are held back so the finger keeps the header.
     */
    private boolean mDragging;
    /**
     * Current shift of all children in px, never negative; setOffset moves the children by each
     * change so their positions stay in step with it.
     */
    private int mOffset;
    /**
     * Touch-down point; mDownY is moved to the point where the drag was claimed.
     */
    private float mDownX, mDownY;
    /**
     * Offset at the moment the drag was claimed, so a drag caught mid-animation continues from
     * where the header was.
     */
    private int mDownOffset;
    /**
     * The one settle animation; a new settle or a claimed drag cancels it first.
     */
    private ValueAnimator mAnimator;
    private final int mTouchSlop;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * content() skips this view when it looks for the content child; the header is measured at
     * full width and its own height.
     */
    public void setHeaderView(View header) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHeaderHandler(RefreshHeaderHandler handler) {
        mHeaderHandler = handler;
    }

    public void setPtrHandler(PullRefreshListener handler) {
        mPtrHandler = handler;
    }

    public void setPullRefreshListener(PtrUIHandlerHandler handler) {
        mUIHandler = handler;
    }

    public void setEnablePullToRefresh(boolean enable) {
        mEnablePull = enable;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Does nothing while a refresh runs; marks the pull started and begins the refresh, so the
     * header animates in without a drag.
     */
    public void autoRefresh() {
        if (mRefreshing) {
            return;
        }
        startPull();
        beginRefresh();
    }

    public void refresh() {
        autoRefresh();
    }

    /**
     * Ignored when no refresh runs. The flag is cleared before the handlers are told, so the
     * settle below targets zero; during a drag the header stays under the finger and the release
     * settles it.
     */
    public void refreshComplete() {
        if (!mRefreshing) {
            return;
        }
        mRefreshing = false;
        if (mHeaderHandler != null) {
            mHeaderHandler.onRefreshComplete(this);
        }
        if (mUIHandler != null) {
            mUIHandler.onRefreshComplete(this);
        }
        if (!mDragging) {
            settle();
        }
    }

    /**
     * Sends onPullStart once per pull; mPulling stays true until notifyReset sees the header back
     * at rest.
     */
    private void startPull() {
        if (!mPulling) {
            mPulling = true;
            if (mPtrHandler != null) {
                mPtrHandler.onPullStart(this);
            }
        }
    }

    /**
     * The flag is set first, so isRefreshing is already true while the header handler, the UI
     * handler and then the PullRefreshListener are told, in that order.
     */
    private void beginRefresh() {
        mRefreshing = true;
        if (mHeaderHandler != null) {
            mHeaderHandler.onRefreshBegin(this);
        }
        if (mUIHandler != null) {
            mUIHandler.onRefreshBegin(this);
        }
        if (mPtrHandler != null) {
            mPtrHandler.onPullRefresh(this);
        }
        // Posted, so that a header not yet measured is shown once it is.
        post(new Runnable() {
            @Override
            public void run() {
                // A drag claimed before this runs keeps the header where it is; its release
                // settles it.
                if (!mDragging) {
                    settle();
                }
            }
        });
    }

    /** Ends a refresh, if one runs, and returns the header to rest. */
    public void reset() {
        // refreshComplete settles by itself, so only the idle branch calls settle here.
        if (mRefreshing) {
            refreshComplete();
        } else if (!mDragging) {
            settle();
        }
    }

    private void notifyReset() {
        // All three conditions must hold: a call mid-animation or during a refresh is ignored, and
        // a repeat call after a reset finds mPulling false and sends nothing twice.
        if (mPulling && !mRefreshing && mOffset == 0) {
            mPulling = false;
            if (mHeaderHandler != null) {
                mHeaderHandler.onReset(this);
            }
            if (mPtrHandler != null) {
                mPtrHandler.onPullEnd(this);
            }
            if (mUIHandler != null) {
                mUIHandler.onUiReset(this);
            }
        }
    }

    /**
     * Zero until the header is measured or when none is set; a zero height blocks a refresh on
     * release and turns off onPull.
     */
    private int headerHeight() {
        return mHeaderView == null ? 0 : mHeaderView.getMeasuredHeight();
    }

    /**
     * Negative offsets clamp to zero, so dragging back past rest stops the children at their
     * laid-out place. Each child moves only by the change: going from 30 to 80 shifts it by 50.
     * Ratio example: with a 100 px header, offset 60 gives 60 / 120 = 0.5.
     */
    private void setOffset(int offset) {
        offset = Math.max(0, offset);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(offset - mOffset);
        }
        mOffset = offset;
        invalidate();
        if (mHeaderHandler != null && !mRefreshing && headerHeight() > 0) {
            mHeaderHandler.onPull(this, mOffset / (headerHeight() * RATIO_TO_REFRESH));
        }
    }

    /** Moves the header to its place: shown while refreshing, else hidden and then reset. */
    private void settle() {
        // A cancelled ValueAnimator still reports its end, so the old listener may run notifyReset
        // here; that acts only if the offset is already zero and no refresh runs.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        int target = mRefreshing ? headerHeight() : 0;
        // Already in place, so there is no animation, only the reset check; this matters when a
        // refresh completes with the offset already at zero.
        if (target == mOffset) {
            notifyReset();
            return;
        }
        // Animates from the current offset over 250 ms; every frame goes through setOffset, so the
        // children, mOffset and onPull stay in step.
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                notifyReset();
            }
        });
        mAnimator.start();
    }

    /**
     * Lazily takes the last child that is not the header and caches it; until such a child exists
     * it returns null and canDoRefresh refuses.
     */
    private View content() {
        if (mContent == null) {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                if (getChildAt(i) != mHeaderView) {
                    mContent = getChildAt(i);
                    break;
                }
            }
        }
        return mContent;
    }

    /**
     * The checks stop at the first refusal: first the own flags, then the PullRefreshListener,
     * then the UI handler. The PullRefreshUtils default (content at its top) applies only when
     * neither handler is set.
     */
    private boolean canDoRefresh() {
        boolean can = mEnablePull && !mRefreshing && content() != null;
        if (can && mPtrHandler != null) {
            can = mPtrHandler.checkCanDoRefresh(this, mHeaderView, mContent);
        }
        if (can && mUIHandler != null) {
            can = mUIHandler.checkCanDoRefresh(this, mContent, mHeaderView);
        }
        if (can && mPtrHandler == null && mUIHandler == null) {
            can = PullRefreshUtils.canRefresh(this, mHeaderView, mContent);
        }
        return can;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The full size is taken from the specs whatever their mode; the content fills the space
        // inside the padding, while the header ignores padding.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mHeaderView) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // While refreshing at rest, each layout pins the offset to the current header height, so a
        // header measured only after beginRefresh still shows fully. The children are placed from
        // mOffset below, so assigning it directly is enough.
        if (mRefreshing && !mDragging && (mAnimator == null || !mAnimator.isRunning())) {
            mOffset = headerHeight();
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mHeaderView) {
                // The header's bottom sits on the offset line: at offset 0 it spans minus its
                // height to 0, hidden above the top.
                child.layout(0, mOffset - child.getMeasuredHeight(), r - l, mOffset);
            } else {
                // The content's padded top, pushed down by the offset.
                int top = getPaddingTop() + mOffset;
                child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // Each gesture starts unclaimed; returning false lets the children see the down event.
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // Claims only a downward move beyond the slop that is steeper than it is wide and
                // that canDoRefresh allows. The parent is then asked not to intercept for the rest
                // of the gesture, and returning true routes later events to onTouchEvent.
                if (!mDragging && dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX) && canDoRefresh()) {
                    if (mAnimator != null) {
                        mAnimator.cancel();
                    }
                    mDragging = true;
                    // The pull counts from this point, so the slop distance is not added to the
                    // offset.
                    mDownY = ev.getY();
                    mDownOffset = mOffset;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return mDragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Before a claim, moves that reach here (because no child took the gesture) run the same
        // claim test; other events get the plain view handling.
        if (!mDragging) {
            int action = ev.getActionMasked();
            if (action != MotionEvent.ACTION_MOVE || !onInterceptTouchEvent(ev)) {
                boolean handled = super.onTouchEvent(ev);
                // Consuming the down when a pull is possible keeps later moves coming to this view
                // even if no child took the touch.
                return action == MotionEvent.ACTION_DOWN ? handled || canDoRefresh() : handled;
            }
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Only the first drag move has an effect; later calls find mPulling set.
                startPull();
                // The offset at claim time plus finger travel over RESISTANCE: starting from 0, a
                // 340 px drag gives 200.
                setOffset(mDownOffset + (int) ((ev.getY() - mDownY) / RESISTANCE));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // With a 100 px header, a release at offset 120 or more begins a refresh, whose
                // posted settle brings the header to 100; below that it animates back to 0. A
                // release while already refreshing settles to the header height.
                if (!mRefreshing && mOffset >= headerHeight() * RATIO_TO_REFRESH && headerHeight() > 0) {
                    beginRefresh();
                } else {
                    settle();
                }
                break;
        }
        return true;
    }
}
