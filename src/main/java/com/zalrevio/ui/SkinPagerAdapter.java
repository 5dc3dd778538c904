/*
 * Pager adapter that shows a caller-supplied list of page views; each View is itself the page
 * object. updateData replaces both lists and notifies the pager.
 */
package com.zalrevio.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class SkinPagerAdapter extends PagerAdapter{
	ArrayList<View> views = null;
	Context context = null;
	ArrayList<HashMap<String, String>> items = null;
	public SkinPagerAdapter(ArrayList<View> views,ArrayList<HashMap<String, String>> items,Context context) {
		this.views  = views;
		this.context = context;
		this.items = items;
	}
	@Override
	public int getCount() {
		return views.size();
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	  public int getItemPosition(Object object) {
	    // Returning POSITION_NONE makes the pager destroy and rebuild every page after updateData.
	    return POSITION_NONE;
	  }
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
	@Override
	public Object instantiateItem(View container,int position){
		((ViewPager)container).addView(views.get(position));
		
		// The returned View is the key that isViewFromObject compares by identity.
		return views.get(position);
	}
	
	public void updateData(ArrayList<HashMap<String, String>> items, ArrayList<View> views) {
		this.views  = views;
		this.items  = items;
		notifyDataSetChanged();
	}
}
