/*
 * Redraws the skin list, then applies the skin key of the item the download task holds to the
 * widget.
 */
package com.zalrevio.ui;

import com.zalrevio.widget.WidgetHelper;

class RefreshAdapterTask implements Runnable {
    final SkinDownloadTask owner;

    RefreshAdapterTask(SkinDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.manager.notifyDataSetChanged();
        WidgetHelper.getInstance(owner.manager.context).setSkin(owner.item.skinKey);
    }
}
