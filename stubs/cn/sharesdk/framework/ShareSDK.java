// Stand-in for ShareSDK (cn.sharesdk): start-up of the share library; there is no share service here.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    /**
     * Empty here; ShareSDK's initSDK sets the library up for the app.
     */
    public static void initSDK(Context context) {
    }
}
