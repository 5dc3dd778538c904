/*
 * Builds an alert's views in code at construction and keeps its texts, styles, flags and listeners
 * in fields set by chained setters and the static factories. The inner Dialog's onCreate runs on
 * the first show(): it copies those fields into the views, sizes the window and wires the clicks
 * to onClick. Setter calls made after that do not reach views already set up. onClick closes the
 * dialog and then calls the confirm or cancel listeners, and the Dialog's own dismiss listener
 * calls both dismiss listeners.
 */
package com.zalrevio.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrevio.R;
import com.zalrevio.tools.DensityUtils;
import com.zalrevio.tools.ScreenUtils;

/**
 * The app's general alert: a title, a text or list body, confirm/cancel buttons and an optional
 * close button. Like WidgetDialog, the setters chain and are applied on the first show(); the body
 * views are built here in code, so getContentListView() works before show().
 */
public class WeatherDialog implements View.OnClickListener {

    public static interface OnDialogClickListener {
        public void onClick(WeatherDialog dialog);
    }

    public static interface OnConfirmListener {
        public void onConfirm(WeatherDialog dialog);
    }

    public static interface OnDismissListener {
        public void onDismiss(DialogInterface dialog);
    }

    public enum WeatherButtonStyle {
        WEATHER_BUTTON_STYLE_BLUE, WEATHER_BUTTON_STYLE_GREY
    }

    public enum WeatherDialogType {
        WEATHER_DIALOG_TYPE_TEXT, WEATHER_DIALOG_TYPE_LISTV
    }

    private Dialog mDialog;
    /**
     * Screen width from ScreenUtils and the side margin, both in pixels, read once in the
     * constructor and used for the window width.
     */
    int mDisplayWidth;
    int mDisplayMargin;

    /**
     * Built once in the constructor and only filled in by onCreate; mListView is the same object
     * that getContentListView returns.
     */
    LinearLayout mDialogContentView;
    TextView mTitleView, mContentView, mConfirmView, mCancelView;
    ImageView mCloseView;
    ListView mListView;

    CharSequence mTitleText, mContentText;
    CharSequence mConfirmButtonText, mCancelButtonText;
    int mContentGravity = Gravity.CENTER;
    /**
     * 0 keeps the 15sp size set in the constructor; a positive value, in sp, replaces it.
     */
    int mContentTextSize;
    WeatherButtonStyle mConfirmStyle = WeatherButtonStyle.WEATHER_BUTTON_STYLE_BLUE;
    WeatherDialogType mContentType = WeatherDialogType.WEATHER_DIALOG_TYPE_TEXT;
    boolean mShowCancelButton;
    boolean mShowCloseButton;
    boolean mCanceledOutside;

    private OnDialogClickListener mConfirmListener;
    private OnConfirmListener mOnConfirmListener;
    private OnDialogClickListener mCancelListener;
    OnDialogClickListener mDismissListener;
    OnDismissListener mOnDismissListener;

    public WeatherDialog(Context con) {
        mDialog = new Dialog(con, R.style.PopupDialog) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(mDialogContentView);

                WindowManager.LayoutParams lp = this.getWindow().getAttributes();
                // The window spans the screen less the margin on both sides. For example, 1080 px
                // with 30dp at density 3 (90 px) gives 1080 - 180 = 900.
                lp.width = mDisplayWidth - mDisplayMargin * 2;
                this.getWindow().setAttributes(lp);

                mTitleView.setText(mTitleText);
                mContentView.setText(mContentText);
                mContentView.setGravity(mContentGravity);
                if (mContentTextSize > 0) {
                    mContentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mContentTextSize);
                }
                boolean list = mContentType == WeatherDialogType.WEATHER_DIALOG_TYPE_LISTV;
                mListView.setVisibility(list ? View.VISIBLE : View.GONE);
                // The text body is hidden in list mode and whenever no content text was given.
                mContentView.setVisibility(list || TextUtils.isEmpty(mContentText) ? View.GONE : View.VISIBLE);

                mConfirmView.setText(mConfirmButtonText);
                mCancelView.setText(mCancelButtonText);
                styleButton(mConfirmView, mConfirmStyle);
                // The cancel button is always grey; only the confirm style can be chosen.
                styleButton(mCancelView, WeatherButtonStyle.WEATHER_BUTTON_STYLE_GREY);

                mConfirmView.setOnClickListener(WeatherDialog.this);
                mCancelView.setOnClickListener(WeatherDialog.this);
                mCloseView.setOnClickListener(WeatherDialog.this);

                mCancelView.setVisibility(mShowCancelButton ? View.VISIBLE : View.GONE);
                mCloseView.setVisibility(mShowCloseButton ? View.VISIBLE : View.GONE);

                // Touch outside follows the same flag that onKeyDown checks for back.
                setCanceledOnTouchOutside(mCanceledOutside);

                // Every close path ends here, after the confirm or cancel listener's dismiss.
                setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mDismissListener != null) {
                            mDismissListener.onClick(WeatherDialog.this);
                        }
                        if (mOnDismissListener != null) {
                            mOnDismissListener.onDismiss(dialog);
                        }
                    }
                });
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // As in WidgetDialog: without outside cancel, back does not close the dialog.
                return keyCode == KeyEvent.KEYCODE_BACK
                        && !mCanceledOutside ? true : super.onKeyDown(keyCode, event);
            }
        };

        // Every spacing below is a fraction of this 16dp pad.
        int pad = DensityUtils.dp2px(con, 16.0f);
        mDialogContentView = new LinearLayout(con);
        mDialogContentView.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(DensityUtils.dp2px(con, 6.0f));
        mDialogContentView.setBackgroundDrawable(bg);

        FrameLayout titleBar = new FrameLayout(con);
        mTitleView = new TextView(con);
        mTitleView.setTextColor(Color.parseColor("#333333"));
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setPadding(pad, pad, pad, pad / 2);
        // The close image sits in the same FrameLayout at the top right, drawn over the title
        // rather than beside it.
        titleBar.addView(mTitleView, new FrameLayout.LayoutParams(-1, -2));
        mCloseView = new ImageView(con);
        mCloseView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mCloseView.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        titleBar.addView(mCloseView, new FrameLayout.LayoutParams(-2, -2, Gravity.RIGHT | Gravity.TOP));
        mDialogContentView.addView(titleBar, new LinearLayout.LayoutParams(-1, -2));

        mContentView = new TextView(con);
        mContentView.setTextColor(Color.parseColor("#666666"));
        mContentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mContentView.setPadding(pad + pad / 2, pad / 2, pad + pad / 2, pad);
        mDialogContentView.addView(mContentView, new LinearLayout.LayoutParams(-1, -2));

        mListView = new ListView(con);
        mListView.setVisibility(View.GONE);
        // Zero height with weight 1 lets the list take whatever height the other children leave.
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(-1, 0, 1);
        mDialogContentView.addView(mListView, listParams);

        LinearLayout buttons = new LinearLayout(con);
        buttons.setPadding(pad, pad / 2, pad, pad);
        // The cancel button is added first, so it sits to the left of confirm.
        mCancelView = newButton(con, buttons, pad);
        mConfirmView = newButton(con, buttons, pad);
        mDialogContentView.addView(buttons, new LinearLayout.LayoutParams(-1, -2));

        // Defaults: the title and button texts come from resources, there is no cancel or close
        // button, and back or outside touch closes the dialog.
        mTitleText = con.getString(R.string.kii_string_dialog_default_title);
        mConfirmButtonText = con.getString(R.string.kii_string_dialog_confirm);
        mCancelButtonText = con.getString(R.string.kii_string_dialog_cancel);
        mShowCancelButton = false;
        mShowCloseButton = false;
        mCanceledOutside = true;

        mDisplayWidth = ScreenUtils.getScreenWidth(con, 0);
        mDisplayMargin = DensityUtils.dp2px(con, 30.0f);
    }

    private static TextView newButton(Context con, ViewGroup parent, int pad) {
        TextView button = new TextView(con);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setPadding(0, pad / 2, 0, pad / 2);
        // Width 0 with weight 1 splits the row equally between the buttons, each with half a pad
        // of margin on either side.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1);
        lp.leftMargin = lp.rightMargin = pad / 2;
        parent.addView(button, lp);
        return button;
    }

    private static void styleButton(TextView button, WeatherButtonStyle style) {
        // Any style other than BLUE, null included, gets the grey look.
        if (style == WeatherButtonStyle.WEATHER_BUTTON_STYLE_BLUE) {
            button.setTextColor(Color.parseColor("#3097fd"));
            button.setBackgroundResource(R.drawable.shape_button_blue_selector);
        } else {
            button.setTextColor(Color.parseColor("#666666"));
            button.setBackgroundResource(R.drawable.shape_button_grey_selector);
        }
    }

    public static WeatherDialog getNormalDialog(Context context, CharSequence title, CharSequence content,
            CharSequence confirm, CharSequence cancel, OnDialogClickListener onConfirm) {
        return getNormalDialog(context, title, content, confirm, cancel, onConfirm, null);
    }

    public static WeatherDialog getNormalDialog(Context context, CharSequence title, CharSequence content,
            CharSequence confirm, CharSequence cancel, OnDialogClickListener onConfirm,
            OnDialogClickListener onCancel) {
        // Null or empty texts leave the defaults in place, and a null cancel text leaves the
        // cancel button hidden. Null listeners are skipped on click.
        return new WeatherDialog(context).setTitleText(title).setContentText(content)
                .setConfirmButtonText(confirm).setCancelButtonText(cancel)
                .setOnConfirmListener(onConfirm).setOnCancelListener(onCancel);
    }

    /**
     * A dialog whose body is the list from getContentListView(); the caller gives it its adapter.
     */
    public static WeatherDialog getListDialog(Context context, CharSequence title, CharSequence content,
            CharSequence confirm, CharSequence cancel, OnDialogClickListener onConfirm) {
        // The content text is still stored, but it stays hidden because list mode hides the text
        // body.
        return getNormalDialog(context, title, content, confirm, cancel, onConfirm)
                .setContentType(WeatherDialogType.WEATHER_DIALOG_TYPE_LISTV);
    }

    /**
     * As in WidgetDialog, empty or null input keeps the previous text.
     */
    public WeatherDialog setTitleText(CharSequence s) {
        if (!TextUtils.isEmpty(s)) {
            mTitleText = s;
        }
        return this;
    }

    public WeatherDialog setContentText(CharSequence s) {
        if (!TextUtils.isEmpty(s)) {
            mContentText = s;
        }
        return this;
    }

    /**
     * The int is the text size in sp.
     */
    public WeatherDialog setContentText(CharSequence s, int textSize) {
        // The size is stored even when the text is empty and therefore ignored.
        mContentTextSize = textSize;
        return setContentText(s);
    }

    public WeatherDialog setContentGravity(int gravity) {
        mContentGravity = gravity;
        return this;
    }

    public WeatherDialog setContentType(WeatherDialogType type) {
        mContentType = type;
        return this;
    }

    public WeatherDialog setConfirmButtonText(CharSequence s) {
        if (!TextUtils.isEmpty(s)) {
            mConfirmButtonText = s;
        }
        return this;
    }

    public WeatherDialog setConfirmButtonText(CharSequence s, WeatherButtonStyle style) {
        // The style applies even when the text is empty and therefore ignored.
        mConfirmStyle = style;
        return setConfirmButtonText(s);
    }

    /**
     * Giving a non-empty cancel text also turns the cancel button on.
     */
    public WeatherDialog setCancelButtonText(CharSequence s) {
        if (!TextUtils.isEmpty(s)) {
            mCancelButtonText = s;
            mShowCancelButton = true;
        }
        return this;
    }

    public WeatherDialog setShowCloseButton(boolean show) {
        // The close button goes through the same path as cancel in onClick.
        mShowCloseButton = show;
        return this;
    }

    public WeatherDialog setOnConfirmListener(OnDialogClickListener listener) {
        // This setter and the OnConfirmListener overload fill separate fields. A confirm calls
        // both, this one first.
        mConfirmListener = listener;
        return this;
    }

    public WeatherDialog setOnConfirmListener(OnConfirmListener listener) {
        mOnConfirmListener = listener;
        return this;
    }

    public WeatherDialog setOnCancelListener(OnDialogClickListener listener) {
        mCancelListener = listener;
        return this;
    }

    public WeatherDialog setOnDismissListener(OnDialogClickListener listener) {
        // Both kinds of dismiss listener are kept, and both run on every dismiss, this one first.
        mDismissListener = listener;
        return this;
    }

    public WeatherDialog setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
        return this;
    }

    public WeatherDialog setCanceledOutside(boolean b) {
        // onKeyDown reads this flag on every key press, but touch outside is set from it only in
        // onCreate. A change after the first show() therefore affects only the back key.
        mCanceledOutside = b;
        return this;
    }

    public ListView getContentListView() {
        // Returns the list built in the constructor, so an adapter can be set before show(); the
        // list is shown only in list mode.
        return mListView;
    }

    /**
     * As in WidgetDialog, the dialog is closed before the listener runs; the close button shares
     * the cancel listener.
     */
    public void onClick(View v) {
        if (v == mConfirmView) {
            // Uses dismiss rather than cancel, so a confirm never counts as a cancel. The dismiss
            // listeners run through the Dialog's dismiss listener.
            mDialog.dismiss();
            if (mConfirmListener != null) {
                mConfirmListener.onClick(this);
            }
            if (mOnConfirmListener != null) {
                mOnConfirmListener.onConfirm(this);
            }
        } else if (v == mCancelView || v == mCloseView) {
            // cancel also dismisses the Dialog, so the dismiss listeners run as well.
            // mCancelListener is called only from these two buttons, not for back, outside touch
            // or cancel().
            mDialog.cancel();
            if (mCancelListener != null) {
                mCancelListener.onClick(this);
            }
        }
    }

    public void show() {
        // The first call runs the Dialog's onCreate, which applies every setter call made so far.
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void cancel() {
        // Closes the dialog the way back does: the dismiss listeners run, but mCancelListener does
        // not.
        mDialog.cancel();
    }

}
