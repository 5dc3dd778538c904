// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent). The registry's analytics 7.5.0 jar
// needs Umeng's common SDK, whose classes fail bytecode verification on current JVMs; these calls send
// and record nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void updateOnlineConfig(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
