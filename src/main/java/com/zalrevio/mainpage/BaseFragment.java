/*
 * Base class for the app's support-library fragments, holding the host activity, a main-thread
 * Handler and one reusable Toast. onAttach must run before showToast or setWarningStyle can do
 * anything useful, since both depend on the stored activity or handler. Visibility changes
 * reported through setUserVisibleHint go to onVisible, which calls loadData, or to onHidden; these
 * are empty hooks that subclasses may override. setWarningStyle turns a Waring into the icon and
 * text of a warning label.
 */
package com.zalrevio.mainpage;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrevio.R;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.Waring;
import com.zalrevio.callback.ActivityCallback;
import com.zalrevio.tools.StringUtils;

public class BaseFragment extends android.support.v4.app.Fragment {

    protected Activity activity;
    protected View view;
    protected Handler handler;
    /**
     * Created lazily by ShowToastRunnable and then reused, so a new message replaces the text of
     * the toast on screen instead of queuing another one.
     */
    protected Toast toast;

    /**
     * Set through setCallback or, failing that, by casting the host activity in onCreateView.
     */
    public  ActivityCallback callback;
    public BaseArea area;
    
    
    public void setCallback(ActivityCallback callback) {
        this.callback = callback;
    }
    
    
    
    public void setArea(BaseArea area) {
        this.area = area;
    }
    
    
    public BaseArea getArea() {
        return area;
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        // Created here, on the main thread where onAttach runs, so runnables posted by showToast
        // reach the UI thread; before attach, handler is null and showToast does nothing.
        handler = new Handler();
        super.onAttach(activity);
    }

    public void showToast(String res) {
        if (TextUtils.isEmpty(res) || handler == null)
            return;
        // Posting lets this be called from any thread; the runnable checks that the activity is
        // still alive before showing anything.
        handler.post(new ShowToastRunnable(this, res));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back after super stores it; true leads to onVisible and so to loadData,
        // false to onHidden.
        if (getUserVisibleHint()) {
            onVisible();
        } else {
            onHidden();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,
    	        ViewGroup container, Bundle savedInstanceState) {
    	// Fills callback only when none was set; if the activity does not implement
    	// ActivityCallback, the ClassCastException is printed and callback stays null.
    	if(callback == null && activity != null)
    		try {
				callback = (ActivityCallback) activity;
			} catch (Exception e) {
				e.printStackTrace();
			}
    	
    	return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    protected boolean isActivityAlive() {
        // A fragment counts as alive only when it is added, has an activity, and that activity is
        // not finishing; isDestroyed exists only from API 17, so it is checked only there.
        boolean alive = isAdded() && activity != null && !activity.isFinishing();
        if (Build.VERSION.SDK_INT >= 17) {
            alive = alive && !activity.isDestroyed();
        }
        return alive;
    }

    public boolean isViewNull() {
        return view == null;
    }

    /**
     * fragment
     * 可见给一个扩展点
     */
    protected void onVisible() {
        loadData();
    }

    /**
     * fragment
     * 不可见给一个扩展点
     */
    protected void onHidden() {
    }

    protected void loadData() {

    }
    
    public void getCreateTableSql() {

     }
    
    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * 刷新数据
     */
    public void onRefresh() {

    }
    
    /**
     * Shows or hides the label mWarning for mWaring; a null label is ignored and a null warning
     * hides it. mWarningColor must be non-null whenever mWaring is, and the fragment must be
     * attached, because activity supplies the resources.
     */
    protected void setWarningStyle(Waring mWaring, TextView mWarning, String[] mWarningColor) {
        
        if (mWarning == null) {
            return;
        }
        if (mWaring != null) {
            
            mWarning.setVisibility(View.VISIBLE);
            
            // Holds the index of the first mWarningColor entry whose matchScore against the title
            // is positive, and stays 0 with no match. For example, if only the third entry scores
            // above 0, the index is 2 and waring_orage_no is used.
            int mTagResId = 0;
            for (int i = 0; i < mWarningColor.length; i++) {
                if (StringUtils.matchScore(mWaring.getTitle(), mWarningColor[i]) > 0) {
                    mTagResId = i;
                    break;
                }
            }

            int dimension = activity.getResources().getDimensionPixelSize(R.dimen.warning18);
            mWarning.setTextColor(0xffffffff);
            
            // Indices 0 to 3 each pick one icon; a match at index 4 or later leaves the compound
            // drawables as they were.
            if(mTagResId == 0){
                Drawable waringNo = activity.getResources().getDrawable(R.drawable.waring_blue_no);
                // setCompoundDrawables draws with the drawable's own bounds, and a freshly loaded
                // drawable has empty bounds, so each icon is sized to warning18 here or it would
                // not be drawn.
                waringNo.setBounds(0, 0, dimension, dimension);
                mWarning.setCompoundDrawables(waringNo, null, null, null);
            }else if(mTagResId == 1){
                Drawable waringNo2 = activity.getResources().getDrawable(R.drawable.waring_yellow_no);
                waringNo2.setBounds(0, 0, dimension, dimension);
                mWarning.setCompoundDrawables(waringNo2, null, null, null);
            }else if(mTagResId == 2){
                Drawable waringNo3 = activity.getResources().getDrawable(R.drawable.waring_orage_no);
                waringNo3.setBounds(0, 0, dimension, dimension);
                mWarning.setCompoundDrawables( waringNo3, null, null, null);
            }else if(mTagResId == 3){
                Drawable waringNo4 = activity.getResources().getDrawable(R.drawable.waring_red_no);
                waringNo4.setBounds(0, 0, dimension, dimension);
                mWarning.setCompoundDrawables(waringNo4, null, null, null);
            }
            String alertShort = mWaring.getAlertShort();
            // Uses the short alert text when it is non-empty, otherwise the full title.
            mWarning.setText((TextUtils.isEmpty(alertShort) || alertShort.equals("")) ? mWaring.getTitle() : alertShort);
        } else {
            mWarning.setVisibility(View.GONE);
        }
    }
}
