/*
 * Shows the stored alarm clocks in a list and sends taps, long presses and popup buttons to the
 * small listener and runnable classes in this package. loadAlarms reads every alarm from the
 * database into alarms plus a parallel list of per-alarm maps, and the adapter is built from both;
 * refresh reloads them and passes the new lists to the adapter. The helper classes keep a
 * reference to this fragment and read its package-private fields directly, such as
 * selectedPosition, popupWindow, handler and hostActivity. onAttach must run before onCreateView
 * because view setup uses hostActivity, and between onResume and onPause the fragment listens for
 * the refresh_list_screen broadcast.
 */
package com.zalrevio.mainpage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalrevio.R;
import com.zalrevio.bean.AlarmClock;
import com.zalrevio.data.AlarmClockDbUtil;
import com.zalrevio.tools.DensityUtils;
import com.zalrevio.tools.StatusBarUtils;
import com.zalrevio.ui.AlarmClockAdapter;
import com.zalrevio.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class AlarmListFragment extends BaseFragment {
    /**
     * Set in onAttach; used as the Context for database access, inflation, density conversion and
     * receiver registration.
     */
    Activity hostActivity = null;
    /**
     * Created in onAttach; ChangeClickListener and DeleteClickListener post delayed runnables to
     * it.
     */
    Handler handler;
    CustomListView listView = null;
    /**
     * One map per alarm, in the same order as alarms, keyed by the fixed strings written in
     * loadAlarms.
     */
    ArrayList<HashMap<String, String>> alarmMaps = null;
    Button addButton = null;
    DisplayMetrics displayMetrics = null;
    ArrayList<AlarmClock> alarms = null;
    AlarmClockAdapter adapter = null;
    ImageView toggleButton = null;
    /**
     * Row index written by a long press and read by DeleteAlarmRunnable to find the alarm to
     * delete.
     */
    int selectedPosition;
    ViewGroup titleLayout;
    /**
     * The popup currently on screen, if any; each showPopup call dismisses a visible one and then
     * replaces this field.
     */
    PopupWindow popupWindow;
    /**
     * Held as single instances so the click listeners can remove a still-pending post of the same
     * object before posting it again.
     */
    Runnable changeRunnable = new ClockFloatDeleteRunnable(this);
    Runnable deleteRunnable = new DeleteAlarmRunnable(this);
    // The ringing screen sends refresh_list_screen after it switches a finished alarm off.
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across calls, so inflation and listener setup run only the first time
        // and later calls reuse it.
        if (view == null) {
            view = inflater.inflate(R.layout.clock_list_layout, container, false);
            listView = (CustomListView) view.findViewById(R.id.clock_list);
            addButton = (Button) view.findViewById(R.id.clock_list_add_clock);
            toggleButton = (ImageView) view.findViewById(R.id.clock_troggle_app);
            titleLayout = (ViewGroup) view.findViewById(R.id.title_layout);
            StatusBarUtils.applyStatusBarPadding(titleLayout);
            displayMetrics = new DisplayMetrics();
            // The screen width from these metrics is used to position the popups horizontally.
            hostActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            initViews();
        }else {
            // Detach the cached view from its previous parent before reusing it
            ViewParent parent = view.getParent();
            // A View can have only one parent, and adding a view that is still attached elsewhere
            // throws, so the old parent is emptied first.
            if (parent != null){
                ((ViewGroup) parent).removeAllViews();
            }
        }
        return view;
    }

    /**
     * Called from onResume through getCreateTableSql and from the refresh broadcast; it reuses the
     * existing adapter instead of creating a new one.
     */
    public void refresh() {
        try {
            loadAlarms();
            adapter.updateData(alarmMaps, alarms);
        } catch (Exception e) {

        }
    }


    public void initViews() {
        // loadAlarms runs first so the adapter is created with filled lists.
        loadAlarms();
        adapter = new AlarmClockAdapter(alarmMaps, alarms, hostActivity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AlarmItemClickListener(this));
        listView.setOnItemLongClickListener(new AlarmItemLongClickListener(this));
        addButton.setOnClickListener(new AddAlarmClickListener(this));
        toggleButton.setOnClickListener(new CloseClickListener(this));
    }


    /**
     * Replaces both lists with new objects rather than clearing them, so the adapter keeps its old
     * references until updateData is called with the new ones.
     */
    final void loadAlarms() {
        alarms = AlarmClockDbUtil.getAllAlarmClocks(hostActivity);
        alarmMaps = new ArrayList<>();
        for (int i = 0; i < alarms.size(); i++) {
            HashMap map = new HashMap<>();
            AlarmClock clock = alarms.get(i);
            map.put("everyweek", clock.isRingEveryWeek());
            map.put("isOpen", clock.getIsOpen());
            map.put("isRing", clock.hasRang());
            map.put("label", clock.getLabel());
            map.put("repeat", clock.getRepeat());
            map.put("ring", clock.getRing());
            // Numeric fields are stored as decimal strings, e.g. hour 7 becomes "7".
            map.put("id", clock.getId() + "");
            map.put("year", clock.getYear() + "");
            map.put("month", clock.getMonth() + "");
            map.put("day", clock.getDay() + "");
            map.put("week", clock.getWeek() + "");
            map.put("hour", clock.getHour() + "");
            map.put("minute", clock.getMinute() + "");
            alarmMaps.add(map);
        }
    }

    void showPopupAbove(View view) {
        // Dismissing first keeps only one popup on screen when rows are long-pressed in quick
        // succession.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        View popupView = LayoutInflater.from(hostActivity).inflate(R.layout.item_popwindow, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.clock_pop_color_bg));
        Button changeButton = (Button) popupView.findViewById(R.id.clock_window_change);
        Button deleteButton = (Button) popupView.findViewById(R.id.clock_window_delete);
        changeButton.setOnClickListener(new  DelayedHideClickListener(this));
        deleteButton.setOnClickListener(new  DelayedShowClickListener(this));
        // With a background drawable set, outside-touchable and focusable let a tap outside the
        // popup or the back key close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // The x offset is half the screen width minus 65dp, e.g. on a 1080-pixel-wide screen 540
        // minus the converted value; the y offset moves the popup up by the row height plus 35dp
        // so it sits above the row.
        popupWindow.showAsDropDown(view, displayMetrics.widthPixels / 2 - DensityUtils.dpToPx(hostActivity, 65.0F), -view.getHeight() - DensityUtils.dpToPx(hostActivity, 35.0F));
    }

    void showPopupBelow(View view) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Same steps as showPopupAbove but with the downward layout, its own button ids, and
        // ChangeClickListener and DeleteClickListener on the buttons.
        View popupView = LayoutInflater.from(hostActivity).inflate(R.layout.item_popwindow_down, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.clock_pop_color_bg));
        Button changeButton = (Button) popupView.findViewById(R.id.clock_window_change2);
        Button deleteButton = (Button) popupView.findViewById(R.id.clock_window_delete2);
        changeButton.setOnClickListener(new ChangeClickListener(this));
        deleteButton.setOnClickListener(new  DeleteClickListener(this));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // The y offset pulls the popup up into the row by a third of its height, e.g. a 150-pixel
        // row gives -50.
        popupWindow.showAsDropDown(view, displayMetrics.widthPixels / 2 - DensityUtils.dpToPx(hostActivity, 65.0F), -view.getHeight() / 3);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        // onAttach runs on the main thread, so this Handler delivers the posted popup runnables on
        // the UI thread.
        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(hostActivity);
        // getCreateTableSql here only calls refresh, reloading alarms that may have changed while
        // the fragment was not visible.
        getCreateTableSql();
        hostActivity.registerReceiver(refreshReceiver, new IntentFilter("refresh_list_screen"));
    }

    @Override
    public void getCreateTableSql() {
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(hostActivity);
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        hostActivity.unregisterReceiver(refreshReceiver);
    }
}
