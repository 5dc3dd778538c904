/*
 * Click listener that opens UserHelperActivity from AddWidgetFragment, using the fragment's stored
 * activity as the intent's context and starting it through the fragment.
 */
package com.zalrevio.mainpage;

import android.content.Intent;
import android.view.View;

import com.zalrevio.activity.UserHelperActivity;

/**
 * 使用帮助
 */
class HelpClickListener implements View.OnClickListener {
    final AddWidgetFragment owner;

    HelpClickListener(AddWidgetFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.activity, UserHelperActivity.class);
        owner.startActivity(intent);
    }
}
