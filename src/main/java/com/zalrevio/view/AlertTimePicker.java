/*
 * Shows a modal hour and minute picker dialog built on two TinyNumberPicker wheels, each fed from
 * a list of zero-padded number labels. The constructor inflates the layout and sets defaults. The
 * fluent setters and range methods only change fields, which the dialog's onCreate reads when
 * show() first builds the window, so all setup must happen before the first show. A wheel change
 * parses the label under the new index back into mSelectHour or mSelectMinute. Confirm, cancel,
 * close and dismiss report those numbers to their OnDialogClickListener.
 */
package com.zalrevio.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.content.DialogInterface;

import com.zalrevio.R;
import com.zalrevio.tools.DensityUtils;
import com.zalrevio.tools.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 自定义弹窗
 */

public class AlertTimePicker implements View.OnClickListener, TinyNumberPicker.OnValueChangeListener {

    // 两个数值选择器
    TinyNumberPicker mWheelViewHour;
    TinyNumberPicker mWheelViewMinute;

    // 已选择的小时和分钟
    int mSelectHour;
    /**
     * Hold real 24-hour numbers, not wheel indexes; onValueChange converts an index to its label's
     * number.
     */
    int mSelectMinute;

    // 数据源
    public List<String> mHourData = new ArrayList<>();
    /**
     * A label's position in a list is its wheel index. The lists are public, but setHourRange and
     * setMinuteRange clear and refill them in place.
     */
    public List<String> mMinuteData = new ArrayList<>();

    // 装载视图
    View mDialogContentView;

    // 标题、确认文字、取消文字、关闭按钮
    TextView mTitleView;
    TextView mConfirmView;
    TextView mCancelView;
    View mCloseView;

    // 内容文字
    CharSequence mTitleText;
    CharSequence mConfirmButtonText;
    CharSequence mCancelButtonText;

    // 显示
    boolean mShowCancelButton;
    boolean mShowCloseButton;
    boolean mCanceledOutside;

    // 显示尺寸
    int mDisplayWidth;
    int mDisplayMargin;

    // 确认、取消点击事件
    private OnDialogClickListener mConfirmListener;
    private OnDialogClickListener mCancelListener;

    // 弹窗、弹窗销毁事件
    private Dialog mDialog;
    OnDialogClickListener mDismissListener;

    public AlertTimePicker(Context context) {

        // All view setup happens in onCreate, which runs when the dialog is first shown. Setter
        // calls made after construction but before show() therefore take effect.
        mDialog = new Dialog(context, R.style.PopupDialog) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(mDialogContentView);

                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                // The width is the screen width minus a 30dp margin on each side. For example, a
                // 1080px screen at density 3 gives 1080 - 2*90 = 900px.
                layoutParams.width = mDisplayWidth - (mDisplayMargin*2);
                getWindow().setAttributes(layoutParams);

                mTitleView.setText(mTitleText);
                mConfirmView.setText(mConfirmButtonText);
                mCancelView.setText(mCancelButtonText);

                mConfirmView.setTextColor(Color.parseColor("#3097fd"));
                mConfirmView.setBackgroundResource(R.drawable.shape_button_blue_selector);
                mCancelView.setTextColor(Color.parseColor("#666666"));
                mCancelView.setBackgroundResource(R.drawable.shape_button_grey_selector);

                mConfirmView.setOnClickListener(AlertTimePicker.this);
                mCancelView.setOnClickListener(AlertTimePicker.this);
                mCloseView.setOnClickListener(AlertTimePicker.this);

                mCancelView.setVisibility(mShowCancelButton ? View.VISIBLE : View.GONE);
                mCloseView.setVisibility(mShowCloseButton ? View.VISIBLE : View.GONE);
                setCanceledOnTouchOutside(mCanceledOutside);

                // Confirm and cancel both close the dialog, so this listener also fires after
                // either button, on top of that button's own listener.
                setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(mDismissListener != null) {
                            mDismissListener.onClick(AlertTimePicker.this, mSelectHour, mSelectMinute);
                        }
                    }
                });

                // Wheel indexes run from 0 to size-1 over the label lists. The default 0..23 hour
                // range gives indexes 0..23.
                mWheelViewHour.setMaxValue(mHourData.size() - 1);
                mWheelViewHour.setMinValue(0);
                mWheelViewHour.setDisplayedValues(mHourData);

                mWheelViewMinute.setMaxValue(mMinuteData.size() - 1);
                mWheelViewMinute.setMinValue(0);
                mWheelViewMinute.setDisplayedValues(mMinuteData);

                mWheelViewHour.setValue(formatNumberWithLocal(mSelectHour));
                if (!mMinuteData.isEmpty() && !mMinuteData.contains(formatNumberWithLocal(mSelectMinute))) {
                    // Snap a minute that is not offered to the closest offered one below it, so
                    // the stored minute matches what the wheel shows.
                    int snapped = Integer.parseInt(mMinuteData.get(0));
                    // For example, with a 15-minute step the list is 00,15,30,45. A stored 37
                    // keeps the last entry not above it, which is 30. A minute below the first
                    // entry keeps the first entry.
                    for (String m : mMinuteData) {
                        int v = Integer.parseInt(m);
                        if (v <= mSelectMinute) snapped = v;
                    }
                    mSelectMinute = snapped;
                }
                mWheelViewMinute.setValue(formatNumberWithLocal(mSelectMinute));
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Back is swallowed only when outside-touch cancel is off, so both ways of leaving
                // without a button follow mCanceledOutside.
                if (keyCode == KeyEvent.KEYCODE_BACK && !mCanceledOutside) {
                    return true; // 不让返回键退出
                }
                return super.onKeyDown(keyCode, event);
            }
        };

        // The views are looked up once here, so the fields hold the same instances that onCreate
        // later attaches and configures.
        mDialogContentView = LayoutInflater.from(context).inflate(R.layout.alert_time_picker_dialog,null);
        mTitleView = (TextView) mDialogContentView.findViewById(R.id.popup_title_text);
        mConfirmView = (TextView) mDialogContentView.findViewById(R.id.popup_button_confirm);
        mCancelView = (TextView) mDialogContentView.findViewById(R.id.popup_button_cancel);
        mCloseView = mDialogContentView.findViewById(R.id.popup_title_close);
        mWheelViewHour = (TinyNumberPicker) mDialogContentView.findViewById(R.id.popup_content_wheel_hour);
        mWheelViewMinute = (TinyNumberPicker) mDialogContentView.findViewById(R.id.popup_content_wheel_minute);

        // Listening from construction keeps the selection fields in step with any wheel movement
        // once shown.
        mWheelViewHour.setOnValueChangedListener(this);
        mWheelViewMinute.setOnValueChangedListener(this);

        mTitleText = context.getString(R.string.kii_string_dialog_default_title);
        mConfirmButtonText = context.getString(R.string.kii_string_dialog_confirm);
        mCancelButtonText = context.getString(R.string.kii_string_dialog_cancel);
        // The cancel button starts hidden; a non-empty setCancelButtonText turns it on.
        mShowCancelButton = false;
        mShowCloseButton = false;
        mCanceledOutside = true;

        mDisplayWidth = ScreenUtils.getScreenWidth(context, 0);
        mDisplayMargin = DensityUtils.dip2px(context, 30.0F);

        // 初始化数据
        setHourRange(0,23);
        // A step of 1 gives the default minute list, every minute from 00 to 59.
        setMinuteRange(0, 1);

        // 初始化小时分钟
        Calendar calendar = Calendar.getInstance();
        // Preselects the device's current time; setCurrentTime before show() overrides it.
        setCurrentTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }
    // Title
    public AlertTimePicker setTitleText(CharSequence title) {
        // Null or empty text is ignored, so the default string stays.
        if(!TextUtils.isEmpty(title)) {
            this.mTitleText = title;
        }
        return this;
    }
    // Button OK
    public AlertTimePicker setConfirmButtonText(CharSequence content) {
        if(!TextUtils.isEmpty(content)) {
            this.mConfirmButtonText = content;
        }
        return this;
    }
    // Button NO
    public AlertTimePicker setCancelButtonText(CharSequence content) {
        if(!TextUtils.isEmpty(content)) {
            this.mCancelButtonText = content;
            // Non-empty cancel text also shows the button; a later setShowCancelButton(false)
            // hides it again.
            this.mShowCancelButton = true;
        }
        return this;
    }

    public AlertTimePicker setShowCancelButton(boolean show) {
        this.mShowCancelButton = show;
        return this;
    }

    // 关闭按钮始终隐藏，参数不生效
    public AlertTimePicker setShowCloseButton(boolean show) {
        return this;
    }
    // 正面按钮
    public AlertTimePicker setOnConfirmListener(OnDialogClickListener clicker) {
        this.mConfirmListener = clicker;
        return this;
    }
    // 反面按钮
    public AlertTimePicker setOnCancelListener(OnDialogClickListener clicker) {
        this.mCancelListener = clicker;
        return this;
    }

    public AlertTimePicker setOnDissmissListener(OnDialogClickListener clicker) {
        this.mDismissListener = clicker;
        return this;
    }
    // 点击阴影部分是否dismiss
    public AlertTimePicker setCanceledOutside(boolean outside) {
        // Also decides whether the back key can close the dialog, see onKeyDown.
        this.mCanceledOutside = outside;
        return this;
    }
    /**
     * 设置可选择小时段
     * @param start 开始小时
     * @param end 结束小时
     */
    public void setHourRange(int start, int end) {

        // A reversed range returns early and keeps the previous list. For example, 8..18 yields
        // the 11 labels 08 through 18.
        if(start > end) {
            return ;
        }
        if(mHourData == null) {
            mHourData = new ArrayList<>();
        }
        mHourData.clear();
        for(; start <= end; start++ ) {
            mHourData.add(formatNumberWithLocal(start));
        }
    }
    /**
     *  设置可选择的分钟段
     * @param start 开始分
     * @param grad 最小刻度
     */
    public void setMinuteRange(int start, int grad) {
        if(mMinuteData == null) {
            mMinuteData = new ArrayList<>();
        }

        // 刻度至少为1
        if(grad <= 0) grad = 1;

        mMinuteData.clear();
        // Labels run from start up to 59 in steps of grad. Start 0 with grad 15 gives 00, 15, 30,
        // 45. A start of 60 or more leaves the list empty.
        while(start < 60) {
            mMinuteData.add(formatNumberWithLocal(start));
            start += grad;
        }
    }
    /**
     * 当前小时和分钟 24小时制
     * @param hour
     * @param minute
     */
    public void setCurrentTime(int hour, int minute) {
        // Stored as given, with no range check; onCreate later snaps the minute to one that is
        // offered.
        mSelectHour = hour;
        mSelectMinute = minute;
    }
    @Override
    public void onValueChange(TinyNumberPicker picker, int oldVal, int newVal) {

        // newVal is a wheel index, and the label at that index is parsed to get the value. With
        // minutes 00,15,30,45, index 2 stores 30. With no label list, or an index outside it, the
        // index itself is stored. A parse failure is logged and the old value is kept.
        if(picker == mWheelViewHour) {

            try {
                List<String> displayedValues = mWheelViewHour.getDisplayedValues();
                if(displayedValues != null && newVal >= 0 && newVal < displayedValues.size()) {
                    mSelectHour = Integer.parseInt(displayedValues.get(newVal));
                } else {
                    mSelectHour = newVal;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(picker == mWheelViewMinute) {
            try {
                List<String> displayedValues = mWheelViewMinute.getDisplayedValues();
                if(displayedValues != null && newVal >= 0 && newVal < displayedValues.size()) {
                    mSelectMinute = Integer.parseInt(displayedValues.get(newVal));
                } else {
                    mSelectMinute = newVal;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onClick(View v) {

        // Confirm closes with dismiss, while cancel and close use cancel. Each listener receives
        // the last selection.
        if(v.getId() == R.id.popup_button_confirm) {
            mDialog.dismiss();
            if(mConfirmListener != null) {
                mConfirmListener.onClick(this, mSelectHour, mSelectMinute);
            }

        } else if(v.getId() == R.id.popup_button_cancel) {
            mDialog.cancel();
            if(mCancelListener != null) {
                mCancelListener.onClick(this, mSelectHour, mSelectMinute);
            }

        } else if(v.getId() == R.id.popup_title_close) {
            mDialog.cancel();
            if(mCancelListener != null) {
                mCancelListener.onClick(this, mSelectHour, mSelectMinute);
            }
        }
    }
    public void show() {
        // An exception from showing is logged and swallowed, so the caller gets no dialog and no
        // callback.
        try {
            if(mDialog != null) {
                mDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Receives the picker and the selected hour and minute as 24-hour numbers.
     */
    public interface OnDialogClickListener {
        void onClick(AlertTimePicker alert, int nowHour, int nowMinute);
    }

    /**
     * Pads to two digits using the default locale, so 7 becomes 07. Both the label lists and the
     * values passed to setValue use this format, so they compare equal.
     */
    static String formatNumberWithLocal(int number) {
        return String.format(Locale.getDefault(), "%02d", number);
    }

}
