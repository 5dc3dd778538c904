/*
 * attach moves the activity's content into the drawer. The drawer holds two FrameLayouts: the
 * menu, laid at the left edge, and the content, laid shifted right by mOffset. All movement goes
 * through setOffset, which clamps the offset, moves the content, toggles the menu's visibility and
 * reports the slide. animateTo drives setOffset with a ValueAnimator, and setState reports
 * transitions. Touches are watched in onInterceptTouchEvent and taken over once checkStartDrag
 * decides a horizontal drag has begun. On release the drawer settles open or closed by whether
 * more than half the menu shows.
 */
package com.zalrevio.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A side menu under the activity's content: opening slides the content to the right by the menu
 * size and shows the menu beneath it, with a drop shadow on the content's edge.
 * <p>
 * Touch mode 0 takes no gesture (the menu then opens only through toggleMenu); any other mode
 * lets a rightward swipe anywhere on the content open it, unless the touched view can itself
 * scroll that way. An open menu is closed by a tap on the content or a drag back.
 */
public class MenuDrawer extends ViewGroup {

    /**
     * Distinct values; mState holds exactly one and setState reports each change.
     */
    public static final int STATE_CLOSED = 0;
    public static final int STATE_CLOSING = 1;
    public static final int STATE_DRAGGING = 2;
    public static final int STATE_OPENING = 4;
    public static final int STATE_OPEN = 8;

    /**
     * onDrawerStateChange fires only when the state really changes; onDrawerSlide fires on every
     * setOffset with a ratio from 0 to 1.
     */
    public static interface OnDrawerStateChangeListener {
        public void onDrawerStateChange(int oldState, int newState);

        public void onDrawerSlide(float openRatio, int offsetPixels);
    }

    /**
     * Added first, so the content container, added second, draws over it.
     */
    private final FrameLayout mMenuContainer;
    private final FrameLayout mContentContainer;
    /**
     * The distance a finger must move before a move can count as a drag.
     */
    private final int mTouchSlop;
    private Drawable mDropShadow;
    private int mDropShadowSize;
    /**
     * 0 means unset; the first onMeasure then fills in 4/5 of the width.
     */
    private int mMenuSize;
    /**
     * 0 turns off the open gesture; any other value, including this default of 2, allows it.
     */
    private int mTouchMode = 2;
    private int mState = STATE_CLOSED;
    /**
     * How far the content is shifted right: 0 when closed, mMenuSize when fully open.
     */
    private int mOffset;
    private OnDrawerStateChangeListener mListener;
    /**
     * Kept so a new animation or a drag can cancel a running one.
     */
    private ValueAnimator mAnimator;
    /**
     * Reset to the current point when a drag starts, so moves are measured from there and the
     * offset does not jump by the slop.
     */
    private float mDownX, mDownY;
    /**
     * The offset when the drag started; moves add the finger's travel to it.
     */
    private int mDownOffset;
    private boolean mDragging;

    /**
     * Moves the activity's content views into a new drawer that takes their place. Call it after
     * setContentView. The drag mode is not used: the drawer always holds the activity's content.
     */
    public static MenuDrawer attach(Activity activity, int dragMode, Position position) {
        MenuDrawer drawer = new MenuDrawer(activity);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Always takes index 0, because each removal shifts the rest down; this keeps the
        // children's order.
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            // Each child keeps its own layout params in the new parent.
            drawer.mContentContainer.addView(child, child.getLayoutParams());
        }
        // The drawer becomes the content frame's only child, filling it.
        content.addView(drawer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return drawer;
    }

    private MenuDrawer(Context context) {
        super(context);
        mMenuContainer = new FrameLayout(context);
        mContentContainer = new FrameLayout(context);
        // The order matters: the menu must sit below the content.
        addView(mMenuContainer);
        addView(mContentContainer);
        // Hidden until setOffset moves the content, so it takes no touches while closed.
        mMenuContainer.setVisibility(INVISIBLE);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setMenuView(int layoutResId) {
        mMenuContainer.removeAllViews();
        // attachToRoot is true, so the inflated views are added straight into the container.
        LayoutInflater.from(getContext()).inflate(layoutResId, mMenuContainer, true);
    }

    public void setMenuSize(int size) {
        mMenuSize = size;
        // The menu size drives both measure and layout, so a new size needs a relayout.
        requestLayout();
    }

    public void setDropShadow(int resId) {
        mDropShadow = getResources().getDrawable(resId);
        invalidate();
    }

    public void setDropShadowSize(int size) {
        mDropShadowSize = size;
        invalidate();
    }

    public void setTouchMode(int mode) {
        mTouchMode = mode;
    }

    public int getTouchMode() {
        return mTouchMode;
    }

    public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
        mListener = listener;
    }

    public boolean isMenuVisible() {
        // True also while opening, closing or dragging, even at offset 0.
        return mState != STATE_CLOSED;
    }

    public void toggleMenu() {
        // An opening menu is reversed to closed; a closing or dragging one is sent open.
        if (mState == STATE_OPEN || mState == STATE_OPENING) {
            closeMenu();
        } else {
            animateTo(mMenuSize);
        }
    }

    public void closeMenu() {
        animateTo(0);
    }

    private void setState(int state) {
        // A repeated state is not reported twice.
        if (state != mState) {
            int old = mState;
            mState = state;
            if (mListener != null) {
                mListener.onDrawerStateChange(old, state);
            }
        }
    }

    private void setOffset(int offset) {
        // Clamped to [0, mMenuSize]: with a menu of 800, a drag to 950 gives 800 and one to -30
        // gives 0.
        mOffset = Math.max(0, Math.min(mMenuSize, offset));
        mMenuContainer.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
        // offsetLeftAndRight takes a delta, so the gap to the current left is passed: left 300 and
        // offset 420 shift the content by 120.
        mContentContainer.offsetLeftAndRight(mOffset - mContentContainer.getLeft());
        invalidate();
        if (mListener != null) {
            // The ratio is 0 while the menu size is still 0, avoiding a division by zero.
            mListener.onDrawerSlide(mMenuSize == 0 ? 0 : (float) mOffset / mMenuSize, mOffset);
        }
    }

    private void animateTo(final int target) {
        // Cancelling fires onAnimationCancel, so the old animation neither snaps to its target nor
        // sets a final state.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Already there: the state is settled directly and no slide is reported.
        if (target == mOffset) {
            setState(target == 0 ? STATE_CLOSED : STATE_OPEN);
            return;
        }
        setState(target == 0 ? STATE_CLOSING : STATE_OPENING);
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // Android calls onAnimationEnd after onAnimationCancel, so this flag keeps a cancelled
            // run from jumping to its target and setting OPEN or CLOSED.
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCanceled) {
                    // Sets the exact target in case the last animated frame fell short of it.
                    setOffset(target);
                    setState(target == 0 ? STATE_CLOSED : STATE_OPEN);
                }
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mMenuSize == 0) {
            // Set once and kept on later measures, e.g. a width of 1080 gives 864.
            mMenuSize = width * 4 / 5;
        }
        // Both children are measured exactly: the menu at its size, the content at full width.
        mMenuContainer.measure(MeasureSpec.makeMeasureSpec(mMenuSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        mContentContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The menu always sits at the left edge; only the content moves.
        mMenuContainer.layout(0, 0, mMenuSize, b - t);
        // The content is laid at mOffset, so a relayout keeps the current slide position.
        mContentContainer.layout(mOffset, 0, mOffset + r - l, b - t);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the shadow lies over the menu just left of the content's
        // edge.
        super.dispatchDraw(canvas);
        if (mOffset > 0 && mDropShadow != null) {
            // The shadow ends at the content's left edge: offset 600 and size 20 give x from 580
            // to 600.
            mDropShadow.setBounds(mOffset - mDropShadowSize, 0, mOffset, getHeight());
            mDropShadow.draw(canvas);
        }
    }

    /** Whether the view under (x, y), or one of its ancestors below v, can scroll against dx. */
    private static boolean canScroll(View v, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            // Children are checked topmost first, and each point is converted into the child's own
            // space, scroll included.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int cx = x + group.getScrollX() - child.getLeft();
                int cy = y + group.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cx < child.getWidth() && cy >= 0
                        && cy < child.getHeight() && canScroll(child, dx, cx, cy)) {
                    return true;
                }
            }
        }
        // A rightward swipe (dx > 0) asks whether the view can scroll toward its start; this also
        // checks v itself after its children.
        return v.canScrollHorizontally(-dx);
    }

    /** Starts a drag when a horizontal move passes the slop and the drawer may move that way. */
    private boolean checkStartDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        // A move must pass the slop and be more horizontal than vertical: with a slop of 16, dx 20
        // and dy 25 is not a drag.
        if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(ev.getY() - mDownY)) {
            return false;
        }
        // Once the menu is open or partly open, a drag in either direction moves it.
        if (mOffset > 0) {
            mDragging = true;
        } else if (mTouchMode != 0 && dx > 0) {
            // When closed, only a rightward swipe in a mode other than 0 starts a drag, and only
            // if nothing under the finger can scroll that way.
            mDragging = !canScroll(mContentContainer, (int) dx, (int) mDownX, (int) mDownY);
        }
        if (mDragging) {
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            mDownX = ev.getX();
            mDownOffset = mOffset;
            setState(STATE_DRAGGING);
            // Stops parents such as scrolling containers from stealing the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // With the menu open, the content takes no touches: they close the menu.
                return mOffset > 0 && mDownX >= mOffset;
            case MotionEvent.ACTION_MOVE:
                // Once dragging, every move is intercepted, so the child gets a cancel and the
                // moves come here.
                return mDragging || checkStartDrag(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // Claims the gesture so later moves arrive here; when closed in mode 0 the touch
                // is declined.
                return mOffset > 0 || mTouchMode != 0;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || checkStartDrag(ev)) {
                    // The offset follows the finger from where the drag began; setOffset clamps
                    // it.
                    setOffset(mDownOffset + (int) (ev.getX() - mDownX));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Settles by half the menu: with a menu of 800, a release at 401 opens and one
                    // at 400 closes.
                    animateTo(mOffset > mMenuSize / 2 ? mMenuSize : 0);
                } else if (mOffset > 0 && mDownX >= mOffset) {
                    closeMenu();
                }
                return true;
        }
        // Any other action is consumed.
        return true;
    }
}
