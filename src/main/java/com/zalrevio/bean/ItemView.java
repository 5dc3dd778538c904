/*
 * Inflates a row layout straight into this LinearLayout and keeps its time, weather, temperature
 * and icon views in public fields, so callers can fill them without repeated lookups; it is built
 * only with a Context and attributes, as from XML.
 */
package com.zalrevio.bean;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevio.R;

public class ItemView extends LinearLayout {
    public TextView tvTime;
    public TextView tvWeather;
    public TextView tvTemp;
    public ImageView ivIcon;

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.instead_listview_item, this);
        tvTime = (TextView) findViewById(R.id.detail_time);
        tvWeather = (TextView) findViewById(R.id.detail_weather);
        tvTemp = (TextView) findViewById(R.id.detail_temp);
        ivIcon = (ImageView) findViewById(R.id.detail_ic);
    }
}
