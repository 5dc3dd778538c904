/*
 * Wraps a platform Dialog as a full-screen wait indicator that is built only through
 * getProgressDialog. The constructor inflates the layout, copies the message into it, creates a
 * non-cancelable Dialog and starts the loading animation on the sun image. show, dismiss and
 * isShowing pass straight to that Dialog. A cancel of the Dialog can happen only after
 * setCanceledOutside(true), and it is forwarded to the OnDialogEventListener with this wrapper as
 * the argument.
 */
package com.zalrevio.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevio.R;

/**
 * The spinning-sun wait dialog (as AQIView's private progress dialog), showing the message in the
 * layout's text. It is not cancelable by back or outside touch unless setCanceledOutside(true).
 */
public class LoadingDialog {

    public static interface OnDialogEventListener {
        public void onClick(LoadingDialog dialog);
    }

    private Dialog mDialog;
    private OnDialogEventListener mCancelListener;

    private LoadingDialog(Context context, String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        // The message goes into the layout's text, if it has one.
        if (view instanceof ViewGroup && !TextUtils.isEmpty(message)) {
            ViewGroup group = (ViewGroup) view;
            // Only direct children are searched, and the first TextView wins. A TextView nested
            // deeper keeps its layout text, and so does every TextView when the message is empty
            // or null.
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof TextView) {
                    ((TextView) group.getChildAt(i)).setText(message);
                    break;
                }
            }
        }
        mDialog = new Dialog(context, R.style.loading_dialog);
        // Blocks both back and outside touch; setCanceledOutside turns them on or off together.
        mDialog.setCancelable(false);
        mDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView sun = (ImageView) view.findViewById(R.id.sun);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.loading);
        sun.startAnimation(anim);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The listener field is read when the cancel happens, so setOnCanceledListener may
                // be called after construction or show. dismiss() never reaches here; only a
                // cancel does.
                if (mCancelListener != null) {
                    mCancelListener.onClick(LoadingDialog.this);
                }
            }
        });
    }

    /**
     * The title is not shown: the dialog has no title bar.
     */
    public static LoadingDialog getProgressDialog(Context context, String title, String message) {
        return new LoadingDialog(context, message);
    }

    public void setCanceledOutside(boolean b) {
        mDialog.setCancelable(b);
        mDialog.setCanceledOnTouchOutside(b);
    }

    public void setOnCanceledListener(OnDialogEventListener listener) {
        mCancelListener = listener;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }
}
