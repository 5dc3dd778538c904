/*
 * Tracks app opens and install age in shared preferences and uses them to decide when to show a
 * dialog that guides the user to add a home-screen widget. recordAppOpened counts opens per
 * calendar day and adds one to an accumulated-day counter on the second open of a day.
 * shouldShowWidgetDialog reads that counter, the dialog show count, the widget state and the
 * help-click flag to choose whether to prompt, and resets the counter whenever it returns true.
 * showWidgetDialogIfNeeded raises the show count and wires the two dialog buttons to listeners
 * that store the help-click flag. Call order across launches matters: the no-widget path can only
 * return true after recordAppOpened has counted a second open today.
 */
package com.zalrevio.tools;

import android.content.Context;
import android.text.TextUtils;

import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.view.WidgetTipsDialog;

import java.io.File;
import java.util.Calendar;

public class AppStartupHelper {

    private static final String TAG = "tester-UserActionUtils";
    /**
     * Whole days since first login that a new user must reach before any prompt; a new user whose
     * first login was 36 hours ago has 1 day and is skipped.
     */
    private static final int MIN_NEW_USER_DAYS = 2;

    /**
     * The result is cached per app version: the first call for a version code stores 1 or 0, and
     * later calls only read it, so the answer can change only when the version code changes. For
     * example, version code 57 uses the key share_pref_addition_user57.
     */
    public static boolean isAdditionUser(Context context){
        int versionCode = SystemUtils.getVersionCode(context);
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        String flag = "share_pref_addition_user" + String.valueOf(versionCode);
        int isAdditionUser = preferenceHelper.getInt(flag, -1);
        switch (isAdditionUser){
            case 0:// 非新增用户
                return false;
            case 1:// 新增用户
                return true;
            default:// 之前未做区分,需要进行判断 并且只判断一次
                // Runs before the directory check on the first call for each version, so dialog
                // counters, accumulated days and first-login time are reset whether or not the
                // user turns out to be new.
                initUserPrefs(context);
                // An existing weather data directory in storage is taken as a sign of an earlier
                // install, so that user is stored as not new.
                if(hasWeatherDataDir(context)){
                    preferenceHelper.putInt(flag, 0);
                    return false;
                }else{
                    preferenceHelper.putInt(flag, 1);
                    return true;
                }

        }
    }

    /**
     * Called only for its side effect of storing the per-version flag and starting prefs on first
     * use; the result is discarded.
     */
    private static void checkAdditionUser(Context context){
        isAdditionUser(context);
    }

    /**
     * Starting values for the dialog logic: no dialogs shown, no accumulated days and first login
     * now. The added-widget flag is seeded from whether a widget exists at this moment, so such a
     * user later takes the added-widget branch in shouldShowWidgetDialog.
     */
    private static void initUserPrefs(Context context){
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        preferenceHelper.putInt("share_pref_show_widget_dialog_times", 0);
        preferenceHelper.putInt("share_pref_accumulator_day", 0);
        preferenceHelper.putLong("share_pref_first_login_time", System.currentTimeMillis());

        WeatherCommon weatherCommon = WeatherCommon.getInstance();
        boolean hasWidget = weatherCommon.hasAnyWidget(context);
        if(!hasWidget){
            preferenceHelper.putBoolean("share_pref_has_add_widget", false);
        }else{
            preferenceHelper.putBoolean("share_pref_has_add_widget", true);
        }
        preferenceHelper.putBoolean("share_pref_click_help_option", false);
        preferenceHelper.putBoolean("share_pref_never_show_widget_dialog", false);
    }

    /**
     * The path is the storage directory joined with the weather2345 folder; a plain file with that
     * name does not count.
     */
    private static boolean hasWeatherDataDir(Context context){
        File dir = new File(StoragePathHelper.getStorageDirPath(context)
                + File.separator + "weather2345");
        boolean result = dir.exists() && dir.isDirectory();
        return result;
    }

    /**
     * The key changes at each local midnight and includes the year, in the form
     * year_dayOfYear_flag, so day 45 of two different years never match.
     */
    private static String todayFlag() {//to separate different day
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int day = cal.get(Calendar.DAY_OF_YEAR);
        return String.valueOf(year) + "_" + String.valueOf(day) + "_flag";
    }

    /**
     * Returns today's open count, or 0 when the stored day key is missing or from another day. In
     * that case it also zeroes the stored count but leaves the old day key, which recordAppOpened
     * replaces on the next open.
     */
    private static int getTodayOpenTimes(Context context) {
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);

        String oldTimeFlag = preferenceHelper.getString(
                "share_pref_record_time_flag", null);
        String nowTimeFlag = todayFlag();
        if (TextUtils.isEmpty(oldTimeFlag) || !oldTimeFlag.equals(nowTimeFlag)) {
            preferenceHelper.putInt("share_pref_open_app_times", 0);
            return 0;
        }

        return preferenceHelper.getInt("share_pref_open_app_times", 0);
    }

    /**
     * Meant to run once per launch. The first open of a day stores today's key and a count of 1;
     * each later open that day adds one. For example, three opens in one day give counts 1, 2 and
     * 3 and raise the accumulated days by one.
     */
    public static void recordAppOpened(Context context){
        LogUtil.v(TAG, "recordAppOpenedAction");

        // Makes sure the per-version new-user flag and the starting prefs exist before any
        // counting.
        checkAdditionUser(context);

        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        String oldTimeFlag = preferenceHelper.getString(
                "share_pref_record_time_flag", null);
        String nowTimeFlag = todayFlag();
        int savedTimes = preferenceHelper.getInt("share_pref_open_app_times", 0);
        if (!TextUtils.isEmpty(oldTimeFlag) && oldTimeFlag.equals(nowTimeFlag)) {// 今日再次打开
            savedTimes += 1;
            preferenceHelper.putInt("share_pref_open_app_times", savedTimes);
            // Only the step to exactly 2 counts, so each day adds at most one accumulated day, and
            // days with a single open add none.
            if (savedTimes == 2) {
                int accumulatorTimes = preferenceHelper.getInt(
                        "share_pref_accumulator_day", 0);
                preferenceHelper.putInt("share_pref_accumulator_day",
                        ++accumulatorTimes);
            }
        } else {// 第一次打开或者跨天时
            preferenceHelper.putInt("share_pref_open_app_times", 1);
            preferenceHelper.putString(
                    "share_pref_record_time_flag", nowTimeFlag);
        }
    }

    private static boolean hasAddedWidget(Context context) {
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        boolean hasAdd = preferenceHelper.getBoolean(
                "share_pref_has_add_widget", false);
        return hasAdd;
    }

    private static boolean hasClickedHelp(Context context) {
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        boolean clickHelp = preferenceHelper.getBoolean(
                "share_pref_click_help_option", false);
        return clickHelp;
    }

    private static int getAccumulatorDays(Context context) {
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        int daysCount = preferenceHelper.getInt("share_pref_accumulator_day",
                0);
        return daysCount;
    }

    private static void resetAccumulatorDays(Context context) {
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        preferenceHelper.putInt("share_pref_accumulator_day", 0);
    }

    private static int getShowDialogTimes(Context context) {
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        int times = preferenceHelper.getInt("share_pref_show_widget_dialog_times", 0);
        return times;
    }

    private static boolean isNeverShowDialog(Context context) {
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        boolean forbiddenShow = preferenceHelper.getBoolean(
                "share_pref_never_show_widget_dialog", false);
        return forbiddenShow;
    }

    /**
     * showWidgetDialogIfNeeded calls this before the dialog is shown, so the stored count already
     * includes the dialog on screen; shouldShowWidgetDialog uses it to pick the next threshold.
     */
    public static void increaseShowDialogTimes(Context context) {
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        int saveTimes = preferenceHelper.getInt(
                "share_pref_show_widget_dialog_times", 0);
        preferenceHelper.putInt("share_pref_show_widget_dialog_times", saveTimes + 1);
    }

    public static void markWidgetAdded(Context context) {
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        preferenceHelper.putBoolean("share_pref_has_add_widget", true);
    }

    /**
     * Written by the dialog buttons: confirm stores true and close stores false, so the flag
     * reflects the button chosen in the latest dialog.
     */
    public static void setClickHelpOption(Context context, boolean clickHelp) {
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        preferenceHelper.putBoolean("share_pref_click_help_option", clickHelp);
    }

    /**
     * Once set, shouldShowWidgetDialog returns false before any other check; in this class only
     * initUserPrefs clears it, on a new version's first check.
     */
    public static void setNeverShowDialog(Context context) {
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        preferenceHelper.putBoolean("share_pref_never_show_widget_dialog", true);
    }

    /**
     * Returns whole days since the stored first-login time, truncated, so 47 hours gives 1. A
     * missing time is stored as now and 0 is returned; a stored time later than now, as after a
     * clock change, also gives 0.
     */
    public static int getInstallDays(Context context) {
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        long firstLoginTime = preferenceHelper.getLong(
                "share_pref_first_login_time", 0L);
        long nowTime = System.currentTimeMillis();
        if (firstLoginTime <= 0) {
            preferenceHelper.putLong("share_pref_first_login_time", nowTime);
        } else if (nowTime >= firstLoginTime) {
            long diff = nowTime - firstLoginTime;
            return (int)(diff / (1000L * 60L * 60L * 24L));
        }
        return 0;
    }

    // 是否该显示引导弹框的判断
    public static boolean shouldShowWidgetDialog(Context context) {
        // Order matters: the permanent block and the show-count limit come first, then the live
        // widget check. The later calls to getInstallDays, isAdditionUser and getTodayOpenTimes
        // can write preferences as a side effect.
        if(isNeverShowDialog(context)) {// 不再提示
            LogUtil.v(TAG, "false###forbiddenShowWidgetDialog");
            return false;
        }
        int showDialogTimes = getShowDialogTimes(context);
        // Counts from 0 to 3 pass here, but the thresholds below only handle 0, 1 and 2, so a
        // count of 3 can lead to true only through the added-widget branch.
        if(showDialogTimes > 3) {// 弹框次数超过3次,后面不弹
            LogUtil.v(TAG, "false###showDialogTimes > 3   showDialogTimes=" + showDialogTimes);
            return false;
        }

        // Live check of the launcher widgets, unlike the stored flag read further down.
        WeatherCommon weatherCommon = WeatherCommon.getInstance();
        boolean hasWidget = weatherCommon.hasAnyWidget(context);
        if (hasWidget) {// 用户已经添加了小组件
            LogUtil.v(TAG, "false###当前有小组件");
            return false;
        }

        int installDays = getInstallDays(context);
        boolean isAdditionUser = isAdditionUser(context);
        // Existing users skip the install-age wait; new users need at least MIN_NEW_USER_DAYS
        // whole days since first login.
        if (isAdditionUser && installDays < MIN_NEW_USER_DAYS) {// 安装未满2天
            LogUtil.v(TAG, "false###" + "new user, install days less " + MIN_NEW_USER_DAYS + " days");
            return false;
        }

        int accumulatorDays = getAccumulatorDays(context);
        // This is zero unless recordAppOpened has already run today, because a stale day key makes
        // the call return and store 0.
        int currentLoginTimes = getTodayOpenTimes(context);
        LogUtil.v(TAG, "~~~~~~~~~accumulatorDays=" + accumulatorDays + ", currentLoginTimes="
                + currentLoginTimes + ", showDialogTimes=" + showDialogTimes);
        // hasWidget is reused for the stored flag: true here means a widget was added at some
        // point but none exists now.
        hasWidget = hasAddedWidget(context);
        // A user who removed a widget gets one prompt after 5 accumulated days, and the dialog is
        // then blocked for good. With fewer days neither branch runs, and false is returned.
        if(hasWidget && accumulatorDays >= 5) {
            LogUtil.v(TAG, "true###用户添加过小组件," +
                    "又删除的,累计5天满足条件");
            setNeverShowDialog(context);
            resetAccumulatorDays(context);
            return true;
        } else if (!hasWidget){
            // Limits the no-widget prompts to the second open of a day, which is also the open at
            // which recordAppOpened just added a day.
            if(currentLoginTimes != 2) {// 当天打开应用次数不等于第2次, 退出时不弹框
                LogUtil.v(TAG, "false###" + "当天打开应用次数不等于第2次, 退出时不弹框");
                return false;
            }
            // The accumulated days reset on each true. Thresholds are 2 days for the first prompt,
            // 3 (help clicked) or 5 for the second, and 5 (help clicked) or 7 for the third. For
            // example, a user who closed the first dialog needs 5 more qualifying days before the
            // second.
            if(showDialogTimes <= 0 && accumulatorDays >= 2) {// 第一次提示,累计2天
                LogUtil.v(TAG, "true###showDialogTimes <= 0 && accumulatorDays >= 2");
                resetAccumulatorDays(context);
                return true;
            }
            if (hasClickedHelp(context)) {// 用户点击了帮助按钮
                if(showDialogTimes == 1) {// 第二次提示，点过按钮, 累计3天
                    if(accumulatorDays >= 3) {
                        resetAccumulatorDays(context);
                        return true;
                    }
                } else if(showDialogTimes == 2) {// 第三次提示, 点过按钮, 再累计5天
                    if(accumulatorDays >= 5) {
                        resetAccumulatorDays(context);
                        return true;
                    }
                }
            } else {// 用户没有点击帮助按钮
                if(showDialogTimes == 1) {// 第二次提示，未点按钮, 累计5天
                    if(accumulatorDays >= 5) {
                        resetAccumulatorDays(context);
                        return true;
                    }
                } else if(showDialogTimes == 2) {// 第三次提示，未点按钮, 累计7天
                    if(accumulatorDays >= 7) {
                        resetAccumulatorDays(context);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Entry point for the prompt; it returns whether the dialog was shown. The show count is
     * raised before the dialog appears, so a dialog dismissed without either button still counts.
     */
    public static boolean showWidgetDialogIfNeeded(Context context) {
        boolean shouldShow = shouldShowWidgetDialog(context);
        if(shouldShow) {
            increaseShowDialogTimes(context);

            WidgetTipsDialog tipsDialog = new WidgetTipsDialog(context);
            // Confirm opens the widget guide and records help as clicked; close records it as not
            // clicked.
            tipsDialog.setConfirmButtonText("如何添加")
                    .setCancelButtonText("关闭")
                    .setOnConfirmListener(new WidgetDialogConfirmListener(context))
                    .setOnCancelListener(new WidgetDialogCancelListener(context))
                    .show();
        }
        return shouldShow;
    }

}
