/*
 * Shows a flat list of areas as ListView rows of three name cells, and opens a town panel under a
 * row when one of its cells is clicked. getView inflates or recycles a row, bindAreaNames fills
 * the cells from list indices row*3 to row*3+2, and setClickListeners gives each filled cell an
 * AreaClickListener. A click collapses any open row, builds the panel with createPopupView,
 * highlights the clicked cell and hands the row's container to animatePopup, which runs a
 * HeightAnimator on the DownloadExecutor. selectedHolder and selectedRow record the single open
 * row, so a recycled row view can be collapsed before it shows a different row.
 */
package com.zalrevio.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrevio.R;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.data.TownUtil;
import com.zalrevio.tools.DownloadExecutor;
import com.zalrevio.view.TagStyleLayout;

import java.util.ArrayList;
import java.util.List;

public class AreaAdapter extends BaseAdapter {

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 列表数据
	 */
	private List<BaseArea> areas = new ArrayList<BaseArea>();

	/**
	 * 布局加载器
	 */
	private LayoutInflater inflater;

	/**
	 * 选择地区的监听
	 */
	private TagStyleLayout.TagSelectListener selectListener;

	/**
	 * 列表视图
	 */
	final ListView listView;

	/**
	 * Both measure specs are UNSPECIFIED, so the result is the view's natural height with no limit
	 * from a parent; a null view gives 0.
	 */
	private int measureHeight(View view) {
		int height = 0;
		if (view != null) {
			view.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height = view.getMeasuredHeight();
		}
		return height;
	}

	/**
	 * The height is measured before the margins are set, and the cast requires the container's
	 * layout params to be LinearLayout.LayoutParams. The width is forced to match the parent and
	 * the vertical margins come from the city_pop_top and city_pop_bottom dimensions. The params,
	 * measured height, view and row then go to a HeightAnimator that runs on the DownloadExecutor
	 * rather than on the calling thread.
	 */
	private void animatePopup(final View popupView, int row) {
		int viewHeight = measureHeight(popupView);

		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) popupView
				.getLayoutParams();
		params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;

		Resources res = context.getResources();
		int pop_top = res.getDimensionPixelSize(R.dimen.city_pop_top);
		int pop_bottom = res.getDimensionPixelSize(R.dimen.city_pop_bottom);

		params.topMargin = pop_top;
		params.bottomMargin = pop_bottom;

		DownloadExecutor.getInstance().execute(
				new HeightAnimator(this, params, viewHeight, popupView, row));

	}

	/**
	 * 用于缓存查找View的一组TextView<br>
	 */
	class AreaViewHolder {
		/**
		 * 第一列地区
		 */
		TextView firstText;

		/**
		 * 第二列地区
		 */
		TextView secondText;

		/**
		 * 第三列地区
		 */
		TextView thirdText;

		/**
		 * 镇弹出视图的容器
		 */
		ViewGroup container;
	}

	/**
	 * 当前高亮的地区（视图容器）
	 */
	private AreaViewHolder selectedHolder;

	/**
	 * 当前高亮地区所在的行
	 */
	private int selectedRow = -1;

	/**
	 * Bound to the looper of the thread that constructs the adapter.
	 */
	Handler handler = new Handler();

	Object lock = new Object();

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param areas
	 *            列表数据
	 * @param listView
	 *            列表容器
	 */
	public AreaAdapter(Context context, List<BaseArea> areas, ListView listView) {
		this.context = context;
		this.listView = listView;
		// A null list keeps the empty ArrayList from the field, so getCount returns 0 instead of
		// throwing.
		if (areas != null) {
			this.areas = areas;
		}
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 列数
	 */
	private final int columns = 3;

	@Override
	public int getCount() {
		// Ceiling division by the column count: 7 areas give 7 / 3 = 2, and the remainder of 1
		// adds a row, so there are 3 rows and the last one holds a single area.
		int count = areas.size() / columns;
		if (areas.size() % columns > 0) {
			count++;
		}
		return count;
	}

	@Override
	public Object getItem(int index) {
		if (index >= 0 && index * columns < areas.size()) {
			return areas.get(index);
		}
		return null;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int row, View dataView, ViewGroup parent) {
		AreaViewHolder holder;
		if (dataView == null) {
			dataView = inflater.inflate(R.layout.choose_town_item, null);
			TextView firstText = (TextView) dataView
					.findViewById(R.id.city_item_1);
			TextView secondText = (TextView) dataView
					.findViewById(R.id.city_item_2);
			TextView thirdText = (TextView) dataView
					.findViewById(R.id.city_item_3);
			ViewGroup container = (ViewGroup) dataView
					.findViewById(R.id.container);
			holder = new AreaViewHolder();
			holder.firstText = firstText;
			holder.secondText = secondText;
			holder.thirdText = thirdText;
			holder.container = container;
			dataView.setTag(holder);
		} else {
			holder = (AreaViewHolder) dataView.getTag();
			// A recycled view whose holder is still the open one, now asked to show another row,
			// would carry the panel to the wrong row, so it is collapsed first. The same row keeps
			// its panel.
			if (holder == selectedHolder && row != selectedRow) {
				collapseSelectedHolder();
			}
		}
		bindAreaNames(row, holder);
		setClickListeners(row, holder);
		return dataView;

	}

	/**
	 * 收缩当前高亮视图：恢复颜色，移除弹出框，容器恢复自适应高度
	 */
	private void collapseSelectedHolder() {
		// Requires selectedHolder to be non-null. It removes the panel, resets the height to
		// WRAP_CONTENT to undo what animatePopup set, and clears the field to mark that no row is
		// open.
		resetHolderColors(selectedHolder);
		selectedHolder.container.removeAllViews();
		ViewGroup.LayoutParams params = selectedHolder.container
				.getLayoutParams();
		if (params != null) {
			params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		selectedHolder = null;
	}

	/**
	 * 恢复holder视图的地区颜色
	 * 
	 * @param holder
	 *            地区名字的holder
	 */
	private void resetHolderColors(AreaViewHolder holder) {
		if (holder != null) {
			holder.firstText.setTextColor(context.getResources().getColor(
					R.color.tab_text_color));
			holder.firstText
					.setBackgroundResource(R.drawable.shape_item_addr_selector);
			holder.secondText.setTextColor(context.getResources().getColor(
					R.color.tab_text_color));
			holder.secondText
					.setBackgroundResource(R.drawable.shape_item_addr_selector);
			holder.thirdText.setTextColor(context.getResources().getColor(
					R.color.tab_text_color));
			holder.thirdText
					.setBackgroundResource(R.drawable.shape_item_addr_selector);
		}
	}

	/**
	 * 高亮某个地区名字
	 * 
	 * @param holder
	 *            地区名字的holder
	 * @param column
	 *            第几列（0，1，2）
	 */
	private void highlightColumn(AreaViewHolder holder, int column) {
		// All three cells are reset first, so at most one cell in the row stays highlighted. A
		// column outside 0 to 2 leaves all three reset.
		resetHolderColors(holder);
		TextView view = null;
		switch (column) {
		case 0:
			view = holder.firstText;
			break;
		case 1:
			view = holder.secondText;
			break;
		case 2:
			view = holder.thirdText;
			break;
		default:
			view = null;
		}
		if (view != null) {
			view.setTextColor(Color.WHITE);
			view.setBackgroundResource(R.drawable.shape_addr_item_press);
		}
	}

	/**
	 * 绑定地区列表数据
	 * 
	 * @param row
	 *            第几行
	 * @param holder
	 *            holder数据
	 */
	private void bindAreaNames(int row, AreaViewHolder holder) {
		// Cells past the end of the list become INVISIBLE rather than GONE, so the last row keeps
		// three-column spacing. With 7 areas, row 2 shows only its first cell, at index 6.
		if (row * columns < areas.size()) {
			BaseArea area = areas.get(row * columns);
			holder.firstText.setVisibility(View.VISIBLE);
			holder.firstText.setText(area.getAreaName());

		} else {
			holder.firstText.setVisibility(View.INVISIBLE);
		}

		if (row * columns + 1 < areas.size()) {
			BaseArea area = areas.get(row * columns + 1);
			holder.secondText.setVisibility(View.VISIBLE);
			holder.secondText.setText(area.getAreaName());
		} else {
			holder.secondText.setVisibility(View.INVISIBLE);
		}

		if (row * columns + 2 < areas.size()) {
			BaseArea area = areas.get(row * columns + 2);
			holder.thirdText.setVisibility(View.VISIBLE);
			holder.thirdText.setText(area.getAreaName());
		} else {
			holder.thirdText.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Holds the row, column and list index fixed when the row was bound. getView sets fresh
	 * listeners on every bind, so a recycled view never keeps a stale index for a filled cell.
	 */
	class AreaClickListener implements View.OnClickListener {

		/**
		 * holder
		 */
		private AreaViewHolder holder;

		/**
		 * 绑定的列
		 */
		private int column;

		/**
		 * 地区在列表数据中的位置
		 */
		private int areaIndex;

		/**
		 * 第几行
		 */
		private int row;

		/**
		 * 构造方法
		 * 
		 * @param holder
		 *            地区名字的holder
		 * @param row
		 *            第几行
		 * @param areaIndex
		 *            第几个地区
		 * @param column
		 *            第几列
		 */
		AreaClickListener(AreaViewHolder holder, int row, int areaIndex,
				int column) {
			this.holder = holder;
			this.row = row;
			this.areaIndex = areaIndex;
			this.column = column;
		}

		@Override
		public void onClick(View view) {
			try {
				// 防止越界
				if (areaIndex >= 0 && areaIndex < areas.size()) {
					// 收缩当前高亮视图
					if (selectedHolder != null) {
						collapseSelectedHolder();
					}

					// 获取当前数据游标
					BaseArea currentArea = areas.get(areaIndex);
					// 创建弹出框
					View popupView = createPopupView(currentArea, column);
					// A null panel means the area has no towns and createPopupView has already
					// reported the area through the select listener, so nothing expands and the
					// previous row stays collapsed.
					if (popupView != null) {

						Animation animate = AnimationUtils.loadAnimation(context, R.anim.menushow);
						popupView.startAnimation(animate);
						
						// 将弹出框放入holder容器
						holder.container.removeAllViews();
						holder.container.addView(popupView);
						// 弹出框动画
						highlightColumn(holder, column);
						animatePopup(holder.container, row);
						// The open row is recorded only after the panel is attached and animated,
						// so an exception above leaves no row marked as open.
						selectedHolder = holder;
						selectedRow = row;
					}

				}
			} catch (Exception excep) {
				// Any exception is printed and swallowed, so a failed click leaves the list as it
				// was without crashing.
				excep.printStackTrace();
			}
		}

	}

	/**
	 * 绑定视图点击事件
	 * 
	 * @param row
	 *            第几行
	 * @param holder
	 *            holder视图
	 */
	private void setClickListeners(int row, AreaViewHolder holder) {
		// Listeners are set only for the cells that bindAreaNames filled, using the same index
		// tests.
		if (holder != null) {
			// 第一列监听
			if (row * columns < areas.size()) {
				holder.firstText.setOnClickListener(new AreaClickListener(
						holder, row, row * columns, 0));
			}
			// 第二列监听
			if (row * columns + 1 < areas.size()) {
				holder.secondText.setOnClickListener(new AreaClickListener(
						holder, row, row * columns + 1, 1));
			}
			// 第三列监听
			if (row * columns + 2 < areas.size()) {
				holder.thirdText.setOnClickListener(new AreaClickListener(
						holder, row, row * columns + 2, 2));
			}

		}
	}

	/**
	 * 设置选择Tag的监听
	 * 
	 * @param listener
	 *            监听器
	 */
	public void setTagSelectListener(TagStyleLayout.TagSelectListener listener) {
		// If no listener is set, clicking an area that has no towns does nothing visible.
		this.selectListener = listener;
	}

	/**
	 * 创建弹出View
	 * 
	 * @param data
	 *            数据
	 * @param column
	 *            0,1,2
	 * @return 创建的弹出视图
	 */
	private View createPopupView(BaseArea data, int column) {
		View popupView = null;
		// Null data or a column outside 0 to 2 returns null, which the click handler treats as
		// nothing to expand.
		if (data != null && column >= 0 && column < 3) {
			// 镇展开区域
			popupView = inflater.inflate(R.layout.choose_town_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			popupView.setLayoutParams(params);

			// 箭头区域
			View arrow1 = popupView.findViewById(R.id.arrow1);
			View arrow2 = popupView.findViewById(R.id.arrow2);
			View arrow3 = popupView.findViewById(R.id.arrow3);

			// Only the arrow above the clicked column is shown, so the panel points at the cell
			// that opened it.
			if (column == 0) {
				arrow1.setVisibility(View.VISIBLE);
				arrow2.setVisibility(View.INVISIBLE);
				arrow3.setVisibility(View.INVISIBLE);
			} else if (column == 1) {
				arrow1.setVisibility(View.INVISIBLE);
				arrow2.setVisibility(View.VISIBLE);
				arrow3.setVisibility(View.INVISIBLE);
			} else if (column == 2) {
				arrow1.setVisibility(View.INVISIBLE);
				arrow2.setVisibility(View.INVISIBLE);
				arrow3.setVisibility(View.VISIBLE);
			}

			// 数据区域
			TagStyleLayout tagViewLayout = (TagStyleLayout) popupView
					.findViewById(R.id.choose_town_tag_style_layout);

			List towns = TownUtil
					.getTownsBySublocalityId(context, data.getAreaId());

			// 镇数据为空不显示
			if (towns != null && towns.size() > 0) {
				// The clicked area itself is placed first, so the tags offer the whole area
				// followed by its towns. This changes the list that TownUtil returned.
				towns.add(0, data);
				tagViewLayout.setFillInData(towns);
				tagViewLayout.setSelectListener(selectListener);
			} else {
				// With no towns the area is reported straight away and no panel is returned, so
				// the click selects instead of expanding.
				if (selectListener != null) {
					selectListener.onTagSelected(data);
				}
				popupView = null;
			}
		}
		return popupView;
	}
}
