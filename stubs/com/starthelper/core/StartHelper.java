// Stand-in for the start helper library (com.starthelper.core) that the main screen starts for
// one distribution channel; it does nothing the app can observe.
package com.starthelper.core;

import android.content.Context;

public class StartHelper {
    public static void init(Context context) {
    }
}
