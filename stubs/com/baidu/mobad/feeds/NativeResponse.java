// Stand-in for the Baidu mobile ads SDK (com.baidu.mobad.feeds): one native feed ad. The
// stand-in never has one to give; the type is what the app's ad code holds and reports on.
package com.baidu.mobad.feeds;

import android.view.View;

public interface NativeResponse {
    String getTitle();

    String getDesc();

    String getImageUrl();

    boolean isDownloadApp();

    void recordImpression(View view);

    void handleClick(View view);
}
