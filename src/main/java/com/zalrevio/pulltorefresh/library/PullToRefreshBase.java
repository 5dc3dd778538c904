/*
 * Arranges a subclass-made view with header and footer indicators laid out just outside its top
 * and bottom edges, and shows them by scrolling this whole group rather than moving children.
 * onInterceptTouchEvent claims a drag when the subclass says the view is at the matching end and
 * the mode allows that direction. onTouchEvent turns finger travel into scroll and steps the
 * State. setState applies each state to the indicator of mCurrentMode, scrolls, and tells the
 * listeners. Scroll is negative for the header and positive for the footer.
 */
package com.zalrevio.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.zalrevio.R;
import com.zalrevio.pulltorefresh.library.util.LoadingLayout;
import com.zalrevio.pulltorefresh.library.util.RotateLoadingLayout;

/**
 * Holds a refreshable view (made by the subclass) between a header and a footer LoadingLayout.
 * Pulling the view down at its top (PULL_FROM_START) or up at its end (PULL_FROM_END), as the
 * mode allows, scrolls the indicator in; letting go past its height starts a refresh, which lasts
 * until onRefreshComplete(). Each state change goes to the OnPullEventListener with the pull's
 * direction; a refresh start also goes to the OnRefreshListener2.
 */
public abstract class PullToRefreshBase<T extends View> extends ViewGroup {

    /**
     * BOTH allows both directions; mCurrentMode only ever holds one of the two single directions.
     */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this != PULL_FROM_END;
        }

        boolean permitsPullFromEnd() {
            return this != PULL_FROM_START;
        }
    }

    /**
     * MANUAL_REFRESHING marks a refresh begun by setRefreshing rather than by a release;
     * isRefreshing counts both refresh states.
     */
    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
    }

    public enum ScrollDirection {
        VERTICAL
    }

    public static interface OnPullEventListener<V extends View> {
        public void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    public static interface OnRefreshListener2<V extends View> {
        public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public static interface OnLastItemVisibleListener {
        public void onLastItemVisible();
    }

    /**
     * Finger travel is halved: a 160 px drag scrolls 80 px.
     */
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final int mTouchSlop;
    /**
     * Allowed pull directions, from the constructor argument, the layout attribute or setMode.
     */
    private Mode mMode;
    /**
     * Direction of the current or last pull; it picks the indicator that setState drives and the
     * sign of the scroll.
     */
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    /**
     * Starts at RESET and changes only through setState.
     */
    private State mState = State.RESET;
    private OnPullEventListener<T> mOnPullEventListener;
    private OnRefreshListener2<T> mOnRefreshListener;
    /**
     * Only one scroll animation runs; each smoothScrollTo cancels the previous one.
     */
    private ValueAnimator mAnimator;
    private float mDownX, mDownY;
    private boolean mDragging;

    public PullToRefreshBase(Context context) {
        this(context, null, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, null, mode);
    }

    @SuppressWarnings("unchecked")
    private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        if (mode == null) {
            // Without a mode argument the ptrMode attribute decides: 2 gives PULL_FROM_END, 3
            // gives BOTH, and 1 (the default) or any other value gives PULL_FROM_START.
            int value = a.getInt(R.styleable.PullToRefresh_ptrMode, 1);
            mode = value == 2 ? Mode.PULL_FROM_END : value == 3 ? Mode.BOTH : Mode.PULL_FROM_START;
        }
        mMode = mode;
        // The unchecked cast relies on the subclass returning a T.
        mRefreshableView = (T) createRefreshableView(context, attrs);
        mHeaderLayout = new RotateLoadingLayout(context, Mode.PULL_FROM_START, ScrollDirection.VERTICAL, a);
        mFooterLayout = new RotateLoadingLayout(context, Mode.PULL_FROM_END, ScrollDirection.VERTICAL, a);
        // Both indicators read the attributes in their constructors, which is why they are built
        // before the array is recycled.
        a.recycle();
        // Child order is fixed: the refreshable view, then the header, then the footer.
        addView(mRefreshableView);
        addView(mHeaderLayout);
        addView(mFooterLayout);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Runs inside this constructor, before the subclass's own field initialisers.
     */
    protected abstract View createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view is at its top, so that a pull down may start. */
    protected abstract boolean isReadyForPullDown2();

    /** Whether the refreshable view is at its end, so that a pull up may start. */
    protected abstract boolean isReadyForPullUp2();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnPullEventListener(OnPullEventListener<T> listener) {
        mOnPullEventListener = listener;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
    }

    /**
     * Acts only while a refresh runs; then both indicators reset and the view scrolls back to 0.
     */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    /** Back to rest, whatever the state. */
    public final void reset() {
        // Even from RESET, this restarts the scroll to 0 and sends another RESET event.
        setState(State.RESET);
    }

    /** Starts a pull-down refresh as if the user had pulled; the header is scrolled in. */
    public final void setRefreshing(boolean doScroll) {
        // Does nothing while refreshing or when the mode forbids pulls from the start; if no
        // layout has happened yet, onLayout later jumps to the header position.
        if (!isRefreshing() && mMode.permitsPullFromStart()) {
            mCurrentMode = Mode.PULL_FROM_START;
            setState(State.MANUAL_REFRESHING);
        }
    }

    /**
     * The header for PULL_FROM_START, otherwise the footer.
     */
    private LoadingLayout currentLayout() {
        return mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
    }

    private int currentSize() {
        // Measured height, which is 0 before the first measure.
        return currentLayout().getMeasuredHeight();
    }

    private void setState(State state) {
        // The state is stored first, so isRefreshing already reflects it when listeners run. RESET
        // resets both indicators whichever was used. The refresh states scroll the current
        // indicator fully in (header to minus its size, footer to plus its size) and then call the
        // matching OnRefreshListener2 method. The pull event listener hears every state set,
        // including a repeat.
        mState = state;
        switch (state) {
            case RESET:
                mHeaderLayout.reset();
                mFooterLayout.reset();
                smoothScrollTo(0);
                break;
            case PULL_TO_REFRESH:
                currentLayout().pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                currentLayout().releaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                currentLayout().refreshing();
                smoothScrollTo(mCurrentMode == Mode.PULL_FROM_START ? -currentSize() : currentSize());
                if (mOnRefreshListener != null) {
                    if (mCurrentMode == Mode.PULL_FROM_START) {
                        mOnRefreshListener.onPullDownToRefresh(this);
                    } else {
                        mOnRefreshListener.onPullUpToRefresh(this);
                    }
                }
                break;
        }
        if (mOnPullEventListener != null) {
            mOnPullEventListener.onPullEvent(this, mState, mCurrentMode);
        }
    }

    /**
     * Animates the group's own scroll from where it is to y over 200 ms; no end callback is
     * attached.
     */
    private void smoothScrollTo(int y) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(getScrollY(), y);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The refreshable view gets exactly this view's size; the indicators get full width and
        // their natural height, which sets both the refresh threshold and the refresh scroll
        // distance.
        mRefreshableView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mHeaderLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), unspecified);
        mFooterLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), unspecified);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        mRefreshableView.layout(0, 0, width, height);
        // The header sits above the top edge and the footer below the bottom, so both are hidden
        // at scroll 0 and are shown only by scrolling.
        mHeaderLayout.layout(0, -mHeaderLayout.getMeasuredHeight(), width, 0);
        mFooterLayout.layout(0, height, width, height + mFooterLayout.getMeasuredHeight());
        // A refresh started before the first layout shows its indicator once it has a size.
        if (isRefreshing() && getScrollY() == 0) {
            // An animation started before the size was known had a target computed from a size of
            // 0, so it is stopped and the final scroll is set at once.
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            scrollTo(0, mCurrentMode == Mode.PULL_FROM_START ? -currentSize() : currentSize());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // Claims only when not refreshing, past the slop and more vertical than
                // horizontal. The sign of dy picks the direction, which both the mode and the
                // subclass readiness check must allow. If neither direction matches, the gesture
                // stays unclaimed and later moves try again.
                if (!mDragging && !isRefreshing() && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX)) {
                    if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullDown2()) {
                        mCurrentMode = Mode.PULL_FROM_START;
                        mDragging = true;
                    } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullUp2()) {
                        mCurrentMode = Mode.PULL_FROM_END;
                        mDragging = true;
                    }
                    if (mDragging) {
                        // The pull is measured from here, so the slop is not added.
                        mDownY = ev.getY();
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                return mDragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            // Without a claimed drag, the plain view handling applies.
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float pulled = (ev.getY() - mDownY) / FRICTION;
                // A header pull clamps the scroll to 0 or below and a footer pull to 0 or above,
                // so moving back past the start stops at rest. Example: a finger 250 px down gives
                // pulled 125 and scroll -125.
                int scroll = mCurrentMode == Mode.PULL_FROM_START ? (int) Math.min(0, -pulled) : (int) Math.max(0, -pulled);
                scrollTo(0, scroll);
                int size = currentSize();
                if (size > 0) {
                    // Progress as a fraction of the indicator height: scroll -125 with a 100 px
                    // header gives 1.25. It is skipped while the indicator is unmeasured.
                    currentLayout().pull(Math.abs(scroll) / (float) size);
                }
                // At or past the full height the state is release; with a size of 0, any scroll
                // counts. setState runs only on a change, so the listener is not called on every
                // move.
                State state = Math.abs(scroll) >= size ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
                if (state != mState) {
                    setState(state);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Only a release in RELEASE_TO_REFRESH starts a refresh; anything else, including
                // a cancel, scrolls back and resets.
                if (mState == State.RELEASE_TO_REFRESH) {
                    setState(State.REFRESHING);
                } else {
                    setState(State.RESET);
                }
                break;
        }
        return true;
    }
}
