/*
 * Builds and shows a popup dialog whose title highlights a usage count and which offers confirm
 * and cancel buttons. The constructor inflates the layout, looks up its views and stores default
 * texts, screen width, margin and count in fields. The anonymous Dialog subclass reads those
 * fields in onCreate, which runs when the dialog is first shown. Setters return this so they can
 * be chained before show(). Button clicks go to this object's onClick, which closes the dialog and
 * then calls the matching listener.
 */
package com.zalrevio.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrevio.R;
import com.zalrevio.tools.ComponentCountUtils;
import com.zalrevio.tools.DensityUtils;
import com.zalrevio.tools.ScreenUtils;

public class WidgetTipsDialog implements View.OnClickListener {
    private Dialog mDialog;
    View mDialogContentView;
    TextView mConfirmView;
    TextView mCancelView;
    TextView mTitleView;
    CharSequence mConfirmButtonText;
    CharSequence mCancelButtonText;

    int mDisplayWidth;
    int mDisplayMargin;
    String mWidgetUseCount;
    private OnDialogClickListener mConfirmListener;
    private OnDialogClickListener mCancelListener;
    OnDialogClickListener mDismissListener;
    public WidgetTipsDialog(Context context) {
        mDialog = new Dialog(context, R.style.PopupDialog) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(mDialogContentView);
                // The dialog keeps mDisplayMargin free on each side; for example, a 1080 px screen
                // with a 96 px margin (32 dp at density 3) gives 1080 - 2*96 = 888 px.
                int dialogWidth= mDisplayWidth - mDisplayMargin * 2;
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.width = dialogWidth;
                getWindow().setAttributes(layoutParams);

                // The count is wrapped in HTML font markup so that Html.fromHtml renders it in a
                // highlight colour ahead of the fixed message text.
                String title = "<font color='#ffae00' style='bold'>"+mWidgetUseCount+"</font>人已添加桌面看天气，快来加入！";
                mTitleView.setText(Html.fromHtml(title));

                mConfirmView.setText(mConfirmButtonText);
                mCancelView.setText(mCancelButtonText);

                mConfirmView.setTextColor(Color.parseColor("#ffffff"));
                mConfirmView.setBackgroundResource(R.drawable.widget_shape_button_blue_selector);
                mCancelView.setTextColor(Color.parseColor("#999999"));
                mCancelView.setBackgroundResource(R.drawable.widget_shape_button_grey_selector);
                // Both buttons share this object as their click listener, so onClick tells them
                // apart by view id.
                mConfirmView.setOnClickListener(WidgetTipsDialog.this);
                mCancelView.setOnClickListener(WidgetTipsDialog.this);
                setCanceledOnTouchOutside(true);

                // This runs on every dismissal, whether from a button or a touch outside, so
                // mDismissListener fires in addition to any button listener.
                setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(mDismissListener != null){
                            mDismissListener.onClick(WidgetTipsDialog.this);
                        }
                    }
                });
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // the back key is consumed so it does not close the dialog
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };
        // The layout is inflated without a parent; setContentView in onCreate attaches it later
        // and relies on these view lookups having been done here.
        mDialogContentView = LayoutInflater.from(context).inflate(R.layout.widget_tips_dialog, null);
        mConfirmView = (TextView) mDialogContentView.findViewById(R.id.popup_button_confirm);
        mCancelView = (TextView) mDialogContentView.findViewById(R.id.popup_button_cancel);
        mTitleView = (TextView) mDialogContentView.findViewById(R.id.popup_content_message_title);

        mConfirmButtonText = context.getString(R.string.kii_string_dialog_confirm);
        mCancelButtonText = context.getString(R.string.kii_string_dialog_cancel);
        mDisplayWidth = ScreenUtils.getWidth(context, 0);
        mDisplayMargin = DensityUtils.dp2px(context, 32.0f);

        String useCount= ComponentCountUtils.getCount(context,"1");
        // When the stored count is empty, the title shows a fixed fallback text instead.
        mWidgetUseCount = TextUtils.isEmpty(useCount)?"40万":useCount;
    }

    /**
     * Null or empty text is ignored, which keeps the default from string resources. The value is
     * only used if it is set before the first show(), because onCreate reads it once.
     */
    public WidgetTipsDialog setConfirmButtonText(CharSequence confirmText) {
        if (!TextUtils.isEmpty(confirmText)) {
            mConfirmButtonText = confirmText;
        }
        return this;
    }

    public WidgetTipsDialog setCancelButtonText(CharSequence cancelText) {
        if (!TextUtils.isEmpty(cancelText)) {
            mCancelButtonText = cancelText;
        }
        return this;
    }

    public WidgetTipsDialog setOnConfirmListener(OnDialogClickListener listener) {
        mConfirmListener = listener;
        return this;
    }

    public WidgetTipsDialog setOnCancelListener(OnDialogClickListener listener) {
        mCancelListener = listener;
        return this;
    }

    public WidgetTipsDialog setOnDissmissListener(OnDialogClickListener dissmissListener) {
        mDismissListener = dissmissListener;
        return this;
    }

    public interface OnDialogClickListener {
        void onClick(WidgetTipsDialog dialog);
    }

    /**
     * Views with any other id are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.popup_button_confirm) {
            mDialog.dismiss();
            if (mConfirmListener != null) {
                mConfirmListener.onClick(this);
            }
        } else if (view.getId() == R.id.popup_button_cancel) {
            // cancel() also dismisses the dialog, so the dismiss listener runs on this path as
            // well as the cancel listener.
            mDialog.cancel();
            if (mCancelListener != null) {
                mCancelListener.onClick(this);
            }
        }
    }

    public void show() {
        mDialog.show();
    }
}
