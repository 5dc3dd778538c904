/*
 * Renders each alarm as a list row, drawing its time, repeat label and on/off state from a string
 * map at the same index in items. The alarms list runs parallel to items by index.
 * AlarmSwitchListener reads and writes both lists through the package-private fields, so their
 * orders must stay aligned. Rows are recycled through ViewHolder. Every bind fully rewrites the
 * text, colours, switch state and listener, so nothing carries over from the row the view last
 * showed. updateData refills the same list objects that the constructor received, so the caller's
 * lists change too.
 */
package com.zalrevio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrevio.R;
import com.zalrevio.bean.AlarmClock;
import com.zalrevio.view.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;

public class AlarmClockAdapter extends BaseAdapter {

    /**
     * Each map must hold "hour" and "minute"; "repeat", "everyweek", "isOpen" and "id" are also
     * read, and one-shot alarms need "month", "day" and "week".
     */
    ArrayList<HashMap<String, String>> items = null;
    ArrayList<AlarmClock> alarms = null;
    Context context = null;
    LayoutInflater inflater = null;
    /**
     * This single field is overwritten by every getView call, so it holds only the last bound row;
     * the switch listener gets its row from the switch tag instead.
     */
    ViewHolder holder = null;

    public AlarmClockAdapter(ArrayList<HashMap<String, String>> items, ArrayList<AlarmClock> alarms, Context context) {
        this.items = items;
        this.alarms = alarms;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is just the position, so ids are not stable across updateData.
     */
    public long getItemId(int id) {
        return id;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            holder = new ViewHolder();
            view = this.inflater.inflate(R.layout.clock_list_item, null);
            holder.timeText = (TextView) view.findViewById(R.id.item_clock_text);
            holder.repeatText = (TextView) view.findViewById(R.id.item_repeate_text);
            holder.clockSwitch = (SwitchButton) view.findViewById(R.id.item_clock_switch);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The switch's tag is set on each bind so AlarmSwitchListener can reach this row's
        // TextViews from the CompoundButton it receives.
        holder.clockSwitch.setTag(holder);

        String hourStr = items.get(position).get("hour");
        String minuteStr = items.get(position).get("minute");
        // Single-character values get a leading zero: "7" becomes "07", and "12" is kept. A
        // missing key gives null, which fails at length() in formatTime.
        String hour = formatTime(hourStr);
        String minute = formatTime(minuteStr);
        holder.timeText.setText(hour + ":" + minute);

        String everyweek = items.get(position).get("everyweek");
        String repeate = items.get(position).get("repeat");
        // A missing or empty repeat string shows a prompt instead of a schedule, and no day
        // parsing happens.
        if (repeate == null || repeate.equals("")) {
            holder.repeatText.setText("请选择闹钟日期");
        } else {
            ArrayList<Integer> selected = new ArrayList<Integer>();
            for (int i = 0; i < repeate.length(); i++) {
                // Subtracting 48 (the char '0') turns each digit into its value, so "135" gives
                // [1, 3, 5]. Characters outside '1'..'7' give numbers that the label loops skip.
                int num = repeate.charAt(i) - 48;
                selected.add(num);
            }
            // Weekly mode applies only when everyweek is exactly "yes"; any other value falls
            // through to the one-shot or multi-day branch.
            if (everyweek != null && !"".equals(everyweek) && "yes".equals(everyweek)) {
                // All seven digits present gives the every-day label, whatever their order or
                // repeats; "7123456" qualifies.
                if (repeate.contains("1") && repeate.contains("2") && repeate.contains("3")
                        && repeate.contains("4") && repeate.contains("5")
                        && repeate.contains("6") && repeate.contains("7")) {
                    holder.repeatText.setText("每天");
                } else {
                    // Here 1 maps to Monday and 7 to Sunday, and days appear in the order stored,
                    // not sorted. For example, "135" builds "每周  一 三 五 ", and the trailing space
                    // is then removed.
                    StringBuffer buf = new StringBuffer("");
                    buf.append("每周  ");
                    for (int i = 0; i < selected.size(); i++) {
                        if (selected.get(i) == 1) {
                            buf.append("一 ");
                        } else if (selected.get(i) == 2) {
                            buf.append("二 ");
                        } else if (selected.get(i) == 3) {
                            buf.append("三 ");
                        } else if (selected.get(i) == 4) {
                            buf.append("四 ");
                        } else if (selected.get(i) == 5) {
                            buf.append("五 ");
                        } else if (selected.get(i) == 6) {
                            buf.append("六 ");
                        } else if (selected.get(i) == 7) {
                            buf.append("日 ");
                        }
                    }
                    String result = buf.toString();
                    if (result.endsWith(" ")) {
                        result = result.substring(0, result.length() - 1);
                    }
                    holder.repeatText.setText(result);
                }

            } else {
                // In the non-weekly branch, a single digit is treated as a one-shot alarm shown as
                // a date. "week" must be present because equals is called on it, and it numbers
                // Sunday as 0, unlike repeat, which uses 7. A value outside "0".."6" leaves the
                // weekday blank.
                if (repeate.length() == 1) {
                    String month = items.get(position).get("month");
                    String day = items.get(position).get("day");
                    String week = items.get(position).get("week");
                    String weekString = "";
                    if (week.equals("0")) {
                        weekString = "日";
                    } else if (week.equals("1")) {
                        weekString = "一";
                    } else if (week.equals("2")) {
                        weekString = "二";
                    } else if (week.equals("3")) {
                        weekString = "三";
                    } else if (week.equals("4")) {
                        weekString = "四";
                    } else if (week.equals("5")) {
                        weekString = "五";
                    } else if (week.equals("6")) {
                        weekString = "六";
                    }
                    String result = month + "月" + day + "日 " + "(周" + weekString + ")";
                    holder.repeatText.setText(result);
                } else {
                    // With several days but no weekly flag, the days are listed and then the
                    // ring-once suffix is added. The trailing space is kept here, so "13" gives
                    // "周一 三 各响铃一次".
                    StringBuffer buf = new StringBuffer();
                    buf.append("周");
                    for (int i = 0; i < selected.size(); i++) {
                        if (selected.get(i) == 1) {
                            buf.append("一 ");
                        } else if (selected.get(i) == 2) {
                            buf.append("二 ");
                        } else if (selected.get(i) == 3) {
                            buf.append("三 ");
                        } else if (selected.get(i) == 4) {
                            buf.append("四 ");
                        } else if (selected.get(i) == 5) {
                            buf.append("五 ");
                        } else if (selected.get(i) == 6) {
                            buf.append("六 ");
                        } else if (selected.get(i) == 7) {
                            buf.append("日 ");
                        }
                    }
                    buf.append("各响铃一次");
                    holder.repeatText.setText(buf.toString());
                }
            }

        }

        String isLock = items.get(position).get("isOpen");
        // Only the exact value "yes" counts as on; null or any other value shows the switch off
        // with the muted colour.
        if ("yes".equals(isLock)) {
            holder.clockSwitch.setCheckedImmediatelyNoEvent(true);
            holder.timeText.setTextColor(context.getResources().getColor(R.color.w15_blue));
        } else {
            holder.clockSwitch.setCheckedImmediatelyNoEvent(false);
            holder.timeText.setTextColor(context.getResources().getColor(R.color.clock_repeate_color));
        }
        // A fresh listener bound to this position is attached after the switch state is set, so
        // toggles on a recycled row act on the alarm now shown, not the one it showed before.
        holder.clockSwitch.setOnCheckedChangeListener(new AlarmSwitchListener(this, position));
        view.setBackgroundResource(R.drawable.clock_item_selector);
        return view;
    }

    /**
     * A length of 0 or 1 is padded: "" becomes "0" and "5" becomes "05". Longer strings are
     * returned unchanged, so "123" stays "123".
     */
    private String formatTime(String time) {
        String timeStr = "";
        if (time.length() <= 1) {
            timeStr = "0" + time;
        } else {
            timeStr = time;
        }
        return timeStr;
    }

    /**
     * The holder caches the three child views found once per inflated row. Its fields are
     * package-private because AlarmSwitchListener reads timeText.
     */
    class ViewHolder {
        TextView timeText = null;
        TextView repeatText = null;
        SwitchButton clockSwitch = null;
    }

    /**
     * clear() runs before addAll(), so passing the very list objects this adapter already holds
     * would empty them. Both lists are refilled before notifyDataSetChanged so a redraw never sees
     * them out of step.
     */
    public void updateData(ArrayList<HashMap<String, String>> items, ArrayList<AlarmClock> alarms) {
        this.items.clear();
        this.items.addAll(items);
        this.alarms.clear();
        this.alarms.addAll(alarms);
        this.notifyDataSetChanged();
    }

}
