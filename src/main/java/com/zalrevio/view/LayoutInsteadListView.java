/*
 * Shows up to 24 hourly weather slots, with hidden slots in place of a scrolling list.
 * Construction inflates the instead_listview layout into this view and collects the 24 ItemView
 * slots by id. setData copies the hourly list, choseData picks a window of it into nineW, and
 * choseItems fills one slot per picked entry and hides the rest. Both construction paths must
 * finish init before setData, since choseItems does nothing while items is empty.
 */
package com.zalrevio.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zalrevio.R;
import com.zalrevio.bean.HourData;
import com.zalrevio.bean.ItemView;
import com.zalrevio.callback.WeatherCommon;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class LayoutInsteadListView extends LinearLayout {
    /**
     * Copy of the list passed to setData; choseData uses each index as an hour offset into it.
     */
    ArrayList<HourData> weather24 = new ArrayList<HourData>();

    /**
     * Entries picked by choseData, shown in slot order by choseItems.
     */
    List<HourData> nineW = new ArrayList<HourData>();
    List<ItemView> items = new ArrayList<ItemView>();

    LayoutInflater inflater = null;
    Context mContext = null;
    String areaId = null;
    /**
     * Ids of the 24 slots, set by initItemsIds and read by findAllViews.
     */
    int[] mItemsIds = new int[24];
    Calendar calendar = Calendar.getInstance();
    String packageName = null;
    Resources mResources = null;
    /**
     * When 0, choseData always picks the next-24-hours window and ignores isTomorrow.
     */
    private int position;

    public LayoutInsteadListView(Context context) {
        super(context);
        init(context);
    }

    public LayoutInsteadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void initItemsIds() {
        mItemsIds[0] = R.id.item1;
        mItemsIds[1] = R.id.item2;
        mItemsIds[2] = R.id.item3;
        mItemsIds[3] = R.id.item4;
        mItemsIds[4] = R.id.item5;
        mItemsIds[5] = R.id.item6;
        mItemsIds[6] = R.id.item7;
        mItemsIds[7] = R.id.item8;
        mItemsIds[8] = R.id.item9;
        mItemsIds[9] = R.id.item10;
        mItemsIds[10] = R.id.item11;
        mItemsIds[11] = R.id.item12;
        mItemsIds[12] = R.id.item13;
        mItemsIds[13] = R.id.item14;
        mItemsIds[14] = R.id.item15;
        mItemsIds[15] = R.id.item16;
        mItemsIds[16] = R.id.item17;
        mItemsIds[17] = R.id.item18;
        mItemsIds[18] = R.id.item19;
        mItemsIds[19] = R.id.item20;
        mItemsIds[20] = R.id.item21;
        mItemsIds[21] = R.id.item22;
        mItemsIds[22] = R.id.item23;
        mItemsIds[23] = R.id.item24;
    }

    /**
     * Picks indices hour+1 to hour+24 from the local clock hour, or 30 to 47 for tomorrow. At
     * 14:xx with 30 entries, indices 15 to 29 are kept, giving 15 entries; missing indices throw,
     * are logged and skipped.
     */
    public void choseData(boolean isTomorrow) {
        nineW.clear();

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (position == 0) {
            for (int index = hour + 1; index <= hour + 24; index++) {
                try {
                    nineW.add(weather24.get(index));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (isTomorrow) {
                for(int index = 30; index < 48; index++) {
                    try {
                        nineW.add(weather24.get(index));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // For the fixed range the loop stops at the first missing index, so 40
                        // entries give indices 30 to 39, which is 10 entries.
                        break;
                    }
                }
            } else {
                for (int index = hour + 1; index <= hour + 24; index++) {
                    try {
                        nineW.add(weather24.get(index));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    public void setData(List<HourData> weather24, String areaId, int position, boolean isTomorrow) {
        // A null list or a blank area id leaves the current data and slots unchanged.
        if (weather24 == null || areaId == null || areaId.trim().equals("")) return;
        if (calendar != null) {
            calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        }
        // The new list holds its own references, so later edits to the caller's list do not change
        // what is shown.
        this.weather24 = new ArrayList<HourData>();
        this.weather24.addAll(weather24);
        this.areaId = areaId;
        this.position = position;
        choseData(isTomorrow);
        choseItems();
    }

    private void choseItems() {
        // With no picked entries, nothing is hidden and the slots keep their previous contents.
        if(nineW == null || nineW.size() <= 0 || items == null || items.size() <= 0) return ;
        int datasize = nineW.size();
        ItemView item = null;
        for(int i = 0 ;i < items.size(); i++){
            try {
                item = items.get(i);
                // Slots beyond the data are hidden, and slots with data are made visible again.
                if(i >= datasize){
                    item.setVisibility(View.GONE);
                }else {
                    item.setVisibility(View.VISIBLE);
                    setItemValue(item,nineW.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        postInvalidate();
    }

    /**
     * Any exception thrown here reaches choseItems' catch, which logs it and moves on to the next
     * slot, so that slot may be only partly filled.
     */
    private void setItemValue(ItemView item, HourData hourData) {
        String time = hourData.getHour();
        if(!(time == null) && !time.equals("") && !time.equalsIgnoreCase("null")){
            if(!(time == null) && !time.endsWith(":00")){
                // An hour such as "9" is shown as "9:00".
                time = time+":00";
            }
            item.tvTime.setText(time);
        }

        String tq = hourData.getTq();
        if(!(tq == null)){
            item.tvWeather.setText(tq);
        }
        int icoDrawableId = 0;

        String icon = hourData.getIcon();
        if (!(icon == null) && !icon.equals("")) {
            // getIdentifier returns 0 when no drawable has that name.
            icoDrawableId = getResourceId("c_" + icon);
            int hour = 0;

            hour = Integer.parseInt(hourData.getHour());

            // night hours use the night icon set for some weather codes
            if( hour >=18 || hour<6)
            {
                if(icon!=null&&!icon.equals("")){
                    if(icon.equals("28")||icon.equals("32")||icon.equals("39")
                            ||icon.equals("41")||icon.equals("65")||icon.equals("20")){
                        icoDrawableId = WeatherCommon.getInstance().getDrawableId("d_" + icon,mContext);
                    }else{
                        icoDrawableId = WeatherCommon.getInstance().getDrawableId("c_" + icon, mContext);
                    }

                }
            }


            item.ivIcon.setImageResource(icoDrawableId);
        }

        String temp = hourData.getTemp();
        if(!(temp == null) && !temp.equals("")){
            // Turns a full-width tilde into a spaced ASCII one, so "20～25" is shown as "20 ~ 25℃".
            temp = temp.replace("～","~");
            temp = temp.replace("~"," ~ ");
            item.tvTemp.setText(temp+"℃");
        }
    }

    private void findAllViews() {
        if (mItemsIds == null || mItemsIds.length <= 0) return;

        ItemView item = null;
        // If the layout lacks one of the ids, findViewById returns null and that null goes into
        // items; its slot then fails inside choseItems' try.
        for (int index = 0; index < 24; index++) {
            item = (ItemView) findViewById(mItemsIds[index]);
            items.add(item);
        }

    }

    private void init(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        // The layout is inflated first because findAllViews looks up ids inside it.
        inflater.inflate(R.layout.instead_listview, this);
        initItemsIds();
        findAllViews();
    }

    private int getResourceId(String name) {
        // The package name and resources are fetched once and reused on later lookups.
        if (packageName == null) {
            packageName = mContext.getPackageName();
        }

        if (mResources == null) {
            mResources = mContext.getResources();
        }

        return mResources.getIdentifier(name, "drawable", packageName);
    }

}
