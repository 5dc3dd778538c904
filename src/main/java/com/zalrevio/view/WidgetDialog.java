/*
 * Wraps an Android Dialog in a fluent builder that shows a title, a two-part message and confirm,
 * cancel and close buttons from one inflated layout. The constructor inflates the layout, looks up
 * the child views and loads default texts, and each setter only records a value and returns this.
 * The fields are copied onto the views in the inner Dialog's onCreate, which Android runs once on
 * the first show(), so configuration must happen before show(). Button clicks come back through
 * onClick, which closes the dialog and then calls the matching listener.
 */
package com.zalrevio.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrevio.R;
import com.zalrevio.tools.DensityUtils;
import com.zalrevio.tools.ScreenUtils;

public class WidgetDialog implements View.OnClickListener {

    /**
     * Callback shared by confirm, cancel and dismiss events, and passed the wrapper rather than
     * the platform dialog.
     */
    public static interface OnDialogClickListener {
        public void onClick(WidgetDialog dialog);
    }

    private Dialog mDialog;
    /**
     * Window width in pixels before margins; together with mDisplayMargin it sets the dialog width
     * in onCreate.
     */
    int mDisplayWidth;
    int mDisplayMargin;

    View mDialogContentView;
    TextView mTitleView, mConfirmView, mCancelView;
    View mCloseView;

    CharSequence mTitleText;
    CharSequence mMessageTitle, mMessageAddition;
    CharSequence mConfirmButtonText, mCancelButtonText;
    TextView mContentTitleTextView;
    TextView mContentAdditionTextView;
    boolean mShowCancelButton;
    boolean mShowCloseButton;//true, 右上角显示关闭按钮
    boolean mCanceledOutside;

    private OnDialogClickListener mConfirmListener;
    private OnDialogClickListener mCancelListener;
    OnDialogClickListener mDismissListener;

    public WidgetDialog(Context con) {
        // Anonymous subclass so view binding and window sizing read the wrapper's fields at first
        // show, not at construction.
        mDialog = new Dialog(con, R.style.PopupDialog) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The content view was inflated in the constructor after this anonymous class was
                // created, but onCreate runs only later on show(), so it is no longer null here.
                setContentView(mDialogContentView);

                WindowManager.LayoutParams lp = this.getWindow().getAttributes();
                // A margin is subtracted on both sides, for example a 1080 px screen with a 90 px
                // margin gives a 900 px wide dialog.
                lp.width = mDisplayWidth - mDisplayMargin * 2;
                this.getWindow().setAttributes(lp);

                mTitleView.setText(mTitleText);
                mConfirmView.setText(mConfirmButtonText);
                mCancelView.setText(mCancelButtonText);
                mContentTitleTextView.setText(mMessageTitle);
                mContentAdditionTextView.setText(mMessageAddition);

                mConfirmView.setTextColor(Color.parseColor("#3097fd"));
                mConfirmView.setBackgroundResource(R.drawable.shape_button_blue_selector);

                mCancelView.setTextColor(Color.parseColor("#666666"));
                mCancelView.setBackgroundResource(R.drawable.shape_button_grey_selector);

                mConfirmView.setOnClickListener(WidgetDialog.this);
                mCancelView.setOnClickListener(WidgetDialog.this);
                mCloseView.setOnClickListener(WidgetDialog.this);

                mCancelView.setVisibility(mShowCancelButton ? View.VISIBLE : View.GONE);
                mCloseView.setVisibility(mShowCloseButton ? View.VISIBLE : View.GONE);

                setCanceledOnTouchOutside(mCanceledOutside);

                // Fires on every dismissal, whether it comes from confirm, cancel, the close
                // button, an outside touch or the back key.
                setOnDismissListener(new OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mDismissListener != null) {
                            mDismissListener.onClick(WidgetDialog.this);
                        }
                    }
                });
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // When outside cancelling is off, the back key is consumed and the dialog stays
                // open; any other key, or back with it on, goes to the default handling.
                return keyCode == KeyEvent.KEYCODE_BACK
                        && !mCanceledOutside ? true : super.onKeyDown(
                        keyCode, event);
            }

        };

        mDialogContentView = LayoutInflater.from(con).inflate(R.layout.widget_dialog, null);
        mTitleView = (TextView) mDialogContentView.findViewById(R.id.popup_title_text);
        mConfirmView = (TextView) mDialogContentView.findViewById(R.id.popup_button_confirm);
        mCancelView = (TextView) mDialogContentView.findViewById(R.id.popup_button_cancel);
        mCloseView = mDialogContentView.findViewById(R.id.popup_title_close);
        mContentTitleTextView = (TextView) mDialogContentView.findViewById(R.id.popup_content_message_title);
        mContentAdditionTextView = (TextView) mDialogContentView.findViewById(R.id.popup_content_message_addition);

        mTitleText = con.getString(R.string.kii_string_dialog_default_title);
        mConfirmButtonText = con.getString(R.string.kii_string_dialog_confirm);
        mCancelButtonText = con.getString(R.string.kii_string_dialog_cancel);
        mShowCancelButton = false;
        mShowCloseButton = false;
        // Defaults: no cancel or close button, and touches outside or back close the dialog.
        mCanceledOutside = true;

        mDisplayWidth = ScreenUtils.getScreenWidth(con,0);
        mDisplayMargin = DensityUtils.dp2px(con,30.0f);
    }

    /**
     * Null or empty text is ignored and keeps the previous value, here the default title; the
     * other text setters follow the same rule.
     */
    public WidgetDialog setTitleText(CharSequence s) {
        if (!TextUtils.isEmpty(s)) {
            mTitleText = s;
        }
        return this;
    }


    public WidgetDialog setMessageTitle(CharSequence s) {
        if (!TextUtils.isEmpty(s)) {
            mMessageTitle = s;
        }
        return this;
    }

    public WidgetDialog setMessageAddition(CharSequence s) {
        if (!TextUtils.isEmpty(s)) {
            mMessageAddition = s;
        }
        return this;
    }

    public WidgetDialog setConfirmButtonText(CharSequence s) {
        if (!TextUtils.isEmpty(s)) {
            mConfirmButtonText = s;
        }
        return this;
    }

    /**
     * Giving non-empty cancel text also makes the cancel button visible, so a later
     * setShowCancelButton(false) is needed to hide it.
     */
    public WidgetDialog setCancelButtonText(CharSequence s) {
        if (!TextUtils.isEmpty(s)) {
            mCancelButtonText = s;
            mShowCancelButton = true;
        }
        return this;
    }

    public WidgetDialog setShowCancelButton(boolean show) {
        mShowCancelButton = show;
        return this;
    }

    public WidgetDialog setShowCloseButton(boolean show) {
        return this;
    }

    public WidgetDialog setOnConfirmListener(OnDialogClickListener listener) {
        mConfirmListener = listener;
        return this;
    }

    public WidgetDialog setOnCancelListener(OnDialogClickListener listener) {
        mCancelListener = listener;
        return this;
    }

    public WidgetDialog setOnDissmissListener(OnDialogClickListener listener) {
        mDismissListener = listener;
        return this;
    }

    /**
     * Controls both outside-touch cancelling and whether the back key can close the dialog.
     */
    public WidgetDialog setCanceledOutside(boolean b) {
        mCanceledOutside = b;
        return this;
    }

    /**
     * Dispatches by view id, so any other view wired to this listener is ignored. Confirm uses
     * dismiss, while cancel and close use cancel and both notify mCancelListener.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.popup_button_confirm) {
            mDialog.dismiss();
            if (mConfirmListener != null) {
                mConfirmListener.onClick(this);
            }
        } else if (v.getId() == R.id.popup_button_cancel) {
            mDialog.cancel();
            if (mCancelListener != null) {
                mCancelListener.onClick(this);
            }
        } else if (v.getId() == R.id.popup_title_close) {
            mDialog.cancel();
            if (mCancelListener != null) {
                mCancelListener.onClick(this);
            }
        }
    }

    /**
     * First call triggers onCreate and binds all the values set so far; setter changes after that
     * do not reach the views.
     */
    public void show() {
        mDialog.show();
    }

}
