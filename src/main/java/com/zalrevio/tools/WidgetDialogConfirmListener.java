/*
 * Confirm-button handler for the widget prompt: sets the help-clicked flag, which shortens the
 * next thresholds in AppStartupHelper, opens WidgetActivity with item_index 0 from the stored
 * context, and logs an event.
 */
package com.zalrevio.tools;

import android.content.Context;
import android.content.Intent;

import com.pelvivia.log.Statistics;
import com.zalrevio.activity.WidgetActivity;
import com.zalrevio.view.WidgetTipsDialog;

final class WidgetDialogConfirmListener implements WidgetTipsDialog.OnDialogClickListener {

    final Context context;

    WidgetDialogConfirmListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(WidgetTipsDialog dialog) {
        AppStartupHelper.setClickHelpOption(context, true);
        Intent intent = new Intent(context, WidgetActivity.class);
        intent.putExtra("item_index", 0);
        context.startActivity(intent);
        Statistics.onEvent(context, "小组件引导弹框_如何添加");
    }
}
