/*
 * Shows help questions and answers in an expandable list grouped by heading. initData picks
 * HelpTask (network fetch) or LocalTask (cached copy) from connectivity and the stored
 * "user_helper_update_time". HelpTask falls back to LocalTask when the fetch yields nothing. Both
 * tasks end in bindData, which installs ExpandAdapter and opens group 0, or shows an error page
 * whose retry buttons run initData again. The tasks write the shared helpList field on a
 * background thread, and the adapter reads it on the UI thread. Group 0 is always drawn as one
 * special view, not from its data.
 */
package com.zalrevio.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.bean.UserHelper;
import com.zalrevio.bean.UserHelperList;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.StatusBarUtils;
import com.zalrevio.view.UserHelperSpecialView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class UserHelperActivity extends BaseActivity implements View.OnClickListener {
	private ImageView btnBack;
	private View progress;
	private ExpandableListView list;
	/**
	 * Null means nothing has loaded yet; bindData treats null as failure and shows the error page.
	 */
	private UserHelperList helpList = null;
	private ViewStub errorStub;
	private View errorView;

	/**
	 * Any exception from the fetch is swallowed and leaves helpList unchanged, so on a first load
	 * it stays null and onPostExecute switches to the cache.
	 */
	class HelpTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				helpList = WeatherCommon.fetchUserHelper(UserHelperActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (helpList == null) {
				new LocalTask().execute();
			} else {
				bindData();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Binds whatever the cache returns; if that is null, bindData shows the error page rather than
	 * an empty list.
	 */
	class LocalTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			bindData();
		}

		@Override
		protected Void doInBackground(Void... params) {
			helpList = WeatherCommon.loadCachedUserHelper(UserHelperActivity.this);
			return null;
		}

	}

	/**
	 * Maps each group position to a heading through getGroups(), then to that heading's items
	 * through getValues(). Group 0 is an exception and always shows the single specialView.
	 */
	class ExpandAdapter extends BaseExpandableListAdapter {
		private View specialView;
		private int selectedGroupPosition = -1, selectedChildPosition = -1;

		public ExpandAdapter(Context context) {
			specialView = new UserHelperSpecialView(context);
			// The tag lets getChildView recognise the special view when the list hands it back as
			// a recycled view.
			specialView.setTag("SpecialView");
		}

		public void setSelectedPosition(int group, int chlid) {
			selectedGroupPosition = group;
			selectedChildPosition = chlid;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			String group = helpList.getGroups().get(groupPosition);
			return helpList.getValues().get(group).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			View v = convertView;
			// Group 0's only child is the one shared specialView, so the list's data for that
			// group is never shown.
			if (groupPosition == 0) {// 特例
				v = specialView;
				return v;
			} else {
				if (v == null) {
					v = LayoutInflater.from(UserHelperActivity.this).inflate(R.layout.user_helper_child_item, null);
				} else {
					Object obj = v.getTag();
					// A recycled view that is the special view is not reused as an ordinary item;
					// a new item layout is inflated instead, so the shared special view is not
					// overwritten.
					if (obj != null && ((String) obj).equals("SpecialView")) {
						v = LayoutInflater.from(UserHelperActivity.this).inflate(R.layout.user_helper_child_item, null);
					}
				}
			}
			TextView title = (TextView) v.findViewById(R.id.title);
			TextView content = (TextView) v.findViewById(R.id.content);
			TextView titleID = (TextView) v.findViewById(R.id.title_id);
			View divider2 = v.findViewById(R.id.user_helper_child_divider2);
			View divider1 = v.findViewById(R.id.user_helper_child_divider1);
			String group = helpList.getGroups().get(groupPosition);
			UserHelper item = helpList.getValues().get(group).get(childPosition);
			title.setText(item.getQuestion() + " ");
			content.setText(item.getAnswer());

			// Numbering starts at 1: child position 0 shows "1、".
			titleID.setText(childPosition + 1 + "、");

			// The top divider shows only above the first child of a group.
			if (childPosition != 0) {
				divider1.setVisibility(View.INVISIBLE);
			} else {
				divider1.setVisibility(View.VISIBLE);
			}

			// The bottom divider is hidden on the last child: with 3 children, position 2 hides it
			// because 3 == 2 + 1.
			if (getChildrenCount(groupPosition) == childPosition + 1) {
				divider2.setVisibility(View.INVISIBLE);
			} else {
				divider2.setVisibility(View.VISIBLE);
			}
			return v;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Group 0 reports exactly one child to match the single special view, whatever its
			// list holds.
			if (groupPosition == 0) {
				return 1;
			}
			String group = helpList.getGroups().get(groupPosition);
			return helpList.getValues().get(group).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return helpList.getGroups().get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			// Returns 0 when there is no data or no group list, so the list shows nothing instead
			// of failing.
			return helpList != null && helpList.getGroups() != null ? helpList.getGroups().size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null)
				v = LayoutInflater.from(UserHelperActivity.this).inflate(R.layout.user_helper_group, null);
			// The indicator image changes with the expand state each time the header is drawn, so
			// recycled headers never keep the wrong icon.
			if (isExpanded) {
				ImageView indic = (ImageView) v.findViewById(R.id.group_indic);
				indic.setImageResource(R.drawable.user_helper_close);
			} else {
				ImageView indic = (ImageView) v.findViewById(R.id.group_indic);
				indic.setImageResource(R.drawable.user_helper_open);
			}
			TextView groupName = (TextView) v.findViewById(R.id.group_name);
			groupName.setText(helpList.getGroups().get(groupPosition));
			return v;
		}

		@Override
		public boolean hasStableIds() {
			// IDs are just positions, so they are not stable across data changes.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_helper_activity);
		StatusBarUtils.adjustTitleLayout(findViewById(R.id.title_layout));
		findAllViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UserHelperActivity");
		MobclickAgent.onResume(this);
		Statistics.onResume(UserHelperActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserHelperActivity");
		MobclickAgent.onPause(this);
		Statistics.onPause(UserHelperActivity.this);
	}

	private void bindData() {
		if (helpList != null) {
			// A new adapter is built on every successful bind, so a retry rebuilds the list from
			// the current helpList. Opening group 0 shows the special view at once.
			list.setAdapter(new ExpandAdapter(this));
			list.expandGroup(0);
			progress.setVisibility(View.GONE);
		} else {
			// A ViewStub can be inflated only once, so the error view is inflated on the first
			// failure and reused after that.
			if (errorStub == null || errorView == null) {
				errorStub = (ViewStub) findViewById(R.id.page_error);
				errorView = errorStub.inflate();
			}
			errorStub.setVisibility(View.VISIBLE);
			View tip = errorView.findViewById(R.id.pager_no_data_suggest);
			View netErr=errorView.findViewById(R.id.have_no_net_retry);
			tip.setOnClickListener(this);
			netErr.setOnClickListener(this);
		}
	}

	private void initData() {
		String updateTime = PreferenceHelper.getInstance(mContext).getString("user_helper_update_time");
		// When offline only the cache is used, and no fetch is tried.
		if (!NetStateUtils.isHttpConnected(UserHelperActivity.this)) {
			new LocalTask().execute();
		} else if (updateTime != null && !updateTime.equals("")) {
			// A malformed stored time throws in parseLong and is caught below, where it is treated
			// as stale and a fetch is run.
			try {
				// Because of Math.abs, a clock set back by more than the limit also triggers a
				// refetch.
				Long time = Long.parseLong(updateTime);
				// refresh the cached help content once it is older than a week
				if (Math.abs(System.currentTimeMillis() - time) > 604800000L) {
					new HelpTask().execute();
				} else {
					new LocalTask().execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
				new HelpTask().execute();
			}
		} else {
			// No stored update time means nothing has been fetched yet, so the network is tried.
			new HelpTask().execute();
		}
	}

	private void findAllViews() {
		list = (ExpandableListView) findViewById(R.id.list);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		progress = findViewById(R.id.progress);
		ImageView sun = (ImageView) findViewById(R.id.sun);
		Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading);
		sun.startAnimation(rotateAnimation);
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
			// The current screen stays in place while this one slides out downward.
			overridePendingTransition(R.anim.keep_position,R.anim.slide_out_bottom);
		} else {
			if(v.getId() == R.id.pager_no_data_suggest || v.getId()==R.id.have_no_net_retry){
				// Retry works only while connected: it shows the progress view, hides the error
				// page and runs initData again; otherwise it shows a toast.
				if (NetStateUtils.isHttpConnected(this)) {
					progress.setVisibility(View.VISIBLE);
					errorStub.setVisibility(View.GONE);
					initData();
				} else {
					showToast("请连接网络");
				}
			}
		}
	}

	public UserHelperSpecialView specialView;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// clear() is called only when something has assigned this public field; the field is then
		// nulled.
		if (specialView != null) {
			specialView.clear();
			specialView = null;
		}
	}
}
