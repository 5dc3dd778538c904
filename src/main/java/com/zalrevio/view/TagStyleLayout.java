/*
 * Lays out a list of BaseArea names as rows of clickable tag TextViews stacked vertically.
 * setFillInData replaces the list and clears all children. refreshTagLayout then walks the list
 * and asks measureContainChildViewCountAndWidth how many of the next items (one to three) go in a
 * row and how wide each is, then builds that horizontal row. Widths come from a screen size minus
 * 30dp and from names measured with a 15dp Paint. Each child's tag holds its list index, which
 * onClick uses to pass the matching BaseArea to the TagSelectListener.
 */
package com.zalrevio.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevio.R;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.tools.DensityUtils;
import com.zalrevio.tools.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class TagStyleLayout extends LinearLayout implements View.OnClickListener{
	private int sChildTopBottomPadding;
	private int sViewMargin;
	private int sViewPadding;
	private int sViewWidthLine;
	private int sViewWidthThreeInLine;
	private int sChildViewTextMaxWidthForThree;
	
	private List<BaseArea> mDataList = new ArrayList<BaseArea>();
	private Paint mPaint;

	public TagStyleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVariableAndStyle();
	}

	public TagStyleLayout(Context context) {
		super(context);
		initVariableAndStyle();
	}

	private void initVariableAndStyle() {
		setOrientation(VERTICAL);  //设置垂直方向排列方式
		mPaint = new Paint();
		// mPaint is only used to measure names for the width decisions; it never draws.
		mPaint.setTextSize(DensityUtils.dpToPx(getContext(), 15.0f));
		sChildTopBottomPadding = DensityUtils.dpToPx(getContext(), 4.0f);
		sViewMargin = DensityUtils.dpToPx(getContext(), 10.0f);
		sViewPadding = DensityUtils.dpToPx(getContext(), 7.0f);
		// sViewWidthLine is the usable row width. A three-up cell is that width minus two margins,
		// divided by three, and the text room inside a cell takes away both side paddings.
		sViewWidthLine = ScreenUtils.getScreenSize(getContext(), 0) - DensityUtils.dpToPx(getContext(), 30.0f);
		// Worked example: if the size value is 1080px at density 3, the line is 1080-90=990,
		// margin 30 and padding 21. That gives a cell of (990-60)/3=310 and a text max of
		// 310-42=268.
		sViewWidthThreeInLine = (sViewWidthLine - 2*sViewMargin) / 3;
		sChildViewTextMaxWidthForThree = sViewWidthThreeInLine - 2*sViewPadding;
	}
	
	
	/**
	 * 创建一行LinearLayout
	 * @return
	 */
	private LinearLayout createALinearLayout() {
		LinearLayout lineLayout = new LinearLayout(getContext());
		lineLayout.setOrientation(HORIZONTAL);  //设置水平方向排列方式
		// Each row fills the parent's width and sits sViewMargin below whatever is above it,
		// including the first row.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = sViewMargin;
		lineLayout.setLayoutParams(layoutParams);
		return lineLayout;
	}

	/**
	 * 创建添加一个新的子view
	 * @param text
	 * @param index
	 */
	private View createAChildView(String text, int index) {
		TextView textView = new TextView(getContext());
		// The tag carries the absolute list index, which onClick reads back. Concatenating ""
		// makes a null name display as the text "null".
		textView.setTag(index);
		textView.setText(text + "");
		textView.setOnClickListener(this);
		textView.setPadding(sViewPadding, sChildTopBottomPadding,
				sViewPadding, sChildTopBottomPadding);
		textView.setBackgroundResource(R.drawable.shape_item_addr_selector);  //背景样式
		textView.setSingleLine();  //限制单行显示
		textView.setGravity(Gravity.CENTER);  //设置居中
		textView.setTextColor(getResources().getColorStateList(R.color.city_text_color));  //设置字体颜色
		return textView;
	}
	
	
	/**
	 * 探测该行包含几个显示view
	 * @param areaList
	 * @param start
	 * @param widthOfPreviousLine 上一行显示宽度
	 * @return 数组有两个元素的，为该行的宽度参数；数组有一个元素的，为本item自身的宽度参数
	 */
	private int[] measureContainChildViewCountAndWidth(List<BaseArea> areaList, int start, int widthOfPreviousLine) {
		if (areaList == null || start >= areaList.size()) return null;
		// -1 marks a slot past the end of the list. Empty names measure as 0, so they still count
		// as present.
		int[] textWidth = {-1,-1,-1};
		int[] viewWidth = null;
		for (int i = start; i < start + 3; i++) {
			if (i < areaList.size()) {
				String text = areaList.get(i).getAreaName();
				if (TextUtils.isEmpty(text)) {
					textWidth[i-start] = 0;
				} else {
					textWidth[i-start] = (int) mPaint.measureText(text);
				}
			}
		}
		// Three-up needs all three slots present and each text narrower than the cell's text room.
		// With a 268 max, widths 100, 200 and 150 give three 310px cells.
		if (textWidth[0] != -1 && textWidth[0] < sChildViewTextMaxWidthForThree
				&& textWidth[1] != -1 && textWidth[1] < sChildViewTextMaxWidthForThree
				&& textWidth[2] != -1 && textWidth[2] < sChildViewTextMaxWidthForThree) { //三个都很窄
			viewWidth = new int[3];
			viewWidth[0] = sViewWidthThreeInLine;
			viewWidth[1] = sViewWidthThreeInLine;
			viewWidth[2] = sViewWidthThreeInLine;
			return viewWidth;
		} else if (textWidth[0] != -1 && textWidth[1] != -1 && textWidth[0] + textWidth[1] <= sViewWidthLine - 4*sViewPadding - sViewMargin) {
			//两个能放在一行
			viewWidth = new int[2];
			viewWidth[0] = textWidth[0] + 2 * sViewPadding;
			viewWidth[1] = textWidth[1] + 2 * sViewPadding;
			return viewWidth;
		} else if (textWidth[0] != -1){
			viewWidth = new int[1];
			if (textWidth[1] != -1) { //需要放在两行的情况：有第二个view
				viewWidth[0] = sViewWidthLine;
			} else if (widthOfPreviousLine >= sViewWidthLine) { 
				//前一行满行了的，下一行是单独成行的，一定是满行的控件
				viewWidth[0] = sViewWidthLine;
			} else if (textWidth[0] + 2 * sViewPadding <= sViewWidthThreeInLine) { 
				//最后一个item可以放在三个子View一行中
				viewWidth[0] = sViewWidthThreeInLine;
			} else if (textWidth[0] + 2 * sViewPadding < sViewWidthLine / 2) { 
				//最后一个item的长度在一行，但是比一半屏幕还窄
				viewWidth[0] = sViewWidthLine / 2;
			} else if (textWidth[1] + 2 * sViewPadding > sViewWidthLine) { 
				//第二个显示不下了，满行宽度
				viewWidth[0] = sViewWidthLine;
			} else {
				//刚好放得下的情况
				viewWidth[0] = textWidth[0] + 2 * sViewPadding;
			}
			return viewWidth;
		} else {
			return null;
		}
	}


	/**
	 * 刷新数据
	 */
	private void refreshTagLayout() {
		// An empty list leaves the layout empty, since setFillInData has already removed the
		// children.
		if (mDataList == null || mDataList.size() <= 0) return;
		int lastLineWidth = 0;
		for (int i = 0; i < mDataList.size(); ) {
			// lastLineWidth is the first child's width in the previous row. It only matters for a
			// trailing single item.
			int[] viewWidth = measureContainChildViewCountAndWidth(mDataList, i, lastLineWidth);
			// A null result ends the pass, and the rows already added stay in place.
			if (viewWidth == null || viewWidth.length > 3) return;
			int containViewCount = viewWidth.length;
			LinearLayout linearLayout = createALinearLayout();  //新创建一行
			for (int j = 0; j < containViewCount; j++) {
				View view = createAChildView(mDataList.get(j+i).getAreaName(), j+i);
				LayoutParams layoutParams = new LayoutParams(viewWidth[j], LayoutParams.WRAP_CONTENT);
				if (j != 0) {
					layoutParams.leftMargin = sViewMargin;
				}
				// LinearLayout splits any leftover row width equally between the two weighted
				// children, on top of their measured widths.
				if (containViewCount == 2) {  //如果一行放两个子view则设置他们两个平分屏幕宽度
					layoutParams.weight = 1.0f;
				}
				linearLayout.addView(view, layoutParams);
			}
			addView(linearLayout);
			// Advancing by the number of items just placed puts each item in exactly one row.
			i = i + containViewCount;
			lastLineWidth = viewWidth[0];
		}
	}

	
	/**
	 * 设置数据源
	 * @param areaList
	 */
	public void setFillInData(List<BaseArea> areaList) {
		// A null list is ignored and the current views stay. A non-null list is held by reference,
		// so later changes to it reach onClick but don't rebuild the rows.
		if (areaList != null) {
			mDataList = areaList;
			removeAllViews();
			refreshTagLayout();
		}
	}

	private TagSelectListener mListener;
	public void setSelectListener(TagSelectListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onClick(View v) {
		try {
			// Unboxing the Integer tag set in createAChildView; any exception from the cast or the
			// lookup is caught and printed below.
			int position = (Integer) v.getTag();
			// The bounds check covers a list that has shrunk since the rows were built.
			if (position >= 0 && position < mDataList.size()) {
				BaseArea area = mDataList.get(position);
				if (area != null && mListener != null) {
					mListener.onTagSelected(area);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	public interface TagSelectListener {
		public void onTagSelected(BaseArea area);
	}
}
