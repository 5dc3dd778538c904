/*
 * Handler for SearchWeatherFragment that starts a refresh of its refresh layout on message 6666
 * and ignores other codes.
 */
package com.zalrevio.mainpage;

import android.os.Handler;
import android.os.Message;

class SettingsHandler extends Handler {
  final SearchWeatherFragment owner;

  SettingsHandler(SearchWeatherFragment owner) {
      this.owner = owner;
  }

  @Override
  public void handleMessage(Message msg) {
      switch (msg.what) {
          case 6666:

              // Clears queued duplicates so repeated sends give one refresh; the null check covers
              // a layout that does not exist yet.
              this.removeMessages(6666);
              if (owner.refreshLayout != null) {
                  owner.refreshLayout.refresh();
              }

              break;
      }
  }
}
