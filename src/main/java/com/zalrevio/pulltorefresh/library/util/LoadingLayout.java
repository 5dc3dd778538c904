/*
 * Builds, in code, a centred row of an image and a white label inside this frame, and maps
 * PullToRefreshBase state calls onto subclass hooks. pull forwards progress to applyRotation;
 * refreshing and reset start or stop the animation around onRefreshStart and onPullEnd. Only the
 * header instance shows and changes the label; the footer keeps it hidden. Subclasses supply the
 * default image and decide how it is sized, turned and animated.
 */
package com.zalrevio.pulltorefresh.library.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevio.R;
import com.zalrevio.pulltorefresh.library.PullToRefreshBase;
import com.zalrevio.tools.DensityUtils;

/**
 * The indicator a PullToRefreshBase shows at the pulled edge: an image that subclasses move with
 * the pull and animate while refreshing, and, at the top edge, a pull / release / refreshing
 * label (at the bottom edge the list's own footer row tells the state). The image is the
 * ptrDrawable attribute or the subclass's default drawable.
 */
public abstract class LoadingLayout extends FrameLayout {

    /**
     * Shared with subclasses, which size, turn and animate it.
     */
    protected final ImageView imageView;
    protected final Interpolator interpolator = new LinearInterpolator();
    private final TextView mLabel;
    /**
     * True only for the PULL_FROM_START layout and fixed at construction; it gates every label
     * change.
     */
    private final boolean mShowLabel;

    /**
     * Reads from the caller's TypedArray, so it must run before that array is recycled.
     */
    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.ScrollDirection scrollDirection, TypedArray attrs) {
        super(context);
        LinearLayout inner = new LinearLayout(context);
        inner.setGravity(Gravity.CENTER);
        int pad = DensityUtils.dp2px(context, 12f);
        inner.setPadding(0, pad, 0, pad);
        imageView = new ImageView(context);
        inner.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mLabel = new TextView(context);
        mLabel.setTextColor(Color.WHITE);
        mLabel.setPadding(pad, 0, 0, 0);
        mShowLabel = mode == PullToRefreshBase.Mode.PULL_FROM_START;
        mLabel.setVisibility(mShowLabel ? VISIBLE : GONE);
        inner.addView(mLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // getDefaultDrawableResId and initDrawableSize run inside this constructor, before the
        // subclass's own fields are initialised.
        Drawable drawable = attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
        if (drawable == null) {
            drawable = context.getResources().getDrawable(getDefaultDrawableResId());
        }
        imageView.setImageDrawable(drawable);
        initDrawableSize(drawable);
        // Starts with the pull prompt, the same text reset sets.
        setLabel(R.string.pull_to_refresh_pull_label_down);
    }

    /**
     * A no-op in the footer, so its hidden label is never given text.
     */
    private void setLabel(int resId) {
        if (mShowLabel) {
            mLabel.setText(resId);
        }
    }

    public abstract void initDrawableSize(Drawable drawable);

    protected abstract int getDefaultDrawableResId();

    /** The pull has ended: back at rest. */
    protected abstract void onPullEnd();

    protected abstract void onRefreshStart();

    /** scale is the pull over the layout's height. */
    protected abstract void applyRotation(float scale);

    protected abstract void startRotateAnimation();

    protected abstract void stopRotateAnimation();

    /**
     * Values above 1 mean the pull went past the release point.
     */
    public final void pull(float scale) {
        applyRotation(scale);
    }

    public final void pullToRefresh() {
        setLabel(R.string.pull_to_refresh_pull_label_down);
    }

    public final void releaseToRefresh() {
        setLabel(R.string.pull_to_refresh_release_label_down);
    }

    /**
     * Order matters: the label first, then onRefreshStart, then the animation starts.
     */
    public final void refreshing() {
        setLabel(R.string.pull_to_refresh_refreshing_label_down);
        onRefreshStart();
        startRotateAnimation();
    }

    /**
     * The animation is stopped before onPullEnd, so the subclass restores the resting look with no
     * animation running.
     */
    public final void reset() {
        setLabel(R.string.pull_to_refresh_pull_label_down);
        stopRotateAnimation();
        onPullEnd();
    }
}
