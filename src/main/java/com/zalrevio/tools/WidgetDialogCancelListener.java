/*
 * Close-button handler for the widget prompt: clears the help-clicked flag, so the next prompt
 * uses the longer thresholds, and logs a close event.
 */
package com.zalrevio.tools;

import android.content.Context;

import com.pelvivia.log.Statistics;
import com.zalrevio.view.WidgetTipsDialog;

final class WidgetDialogCancelListener implements WidgetTipsDialog.OnDialogClickListener {

    final Context context;

    WidgetDialogCancelListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(WidgetTipsDialog dialog) {
        AppStartupHelper.setClickHelpOption(context, false);
        Statistics.onEvent(context, "小组件引导弹框_关闭");
    }
}
