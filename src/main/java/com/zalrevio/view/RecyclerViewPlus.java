/*
 * Supplies a RecyclerView and an abstract adapter that routes RecyclerView's item count, holder
 * creation and binding to the three content methods a subclass implements, always with
 * ContentViewHolder as the holder type.
 */
package com.zalrevio.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A RecyclerView whose HeaderFooterItemAdapter lets subclasses deal in content items only:
 * getContentItemCount, onCreateContentView and onBindContentViewHolder.
 */
public class RecyclerViewPlus extends RecyclerView {

    public RecyclerViewPlus(Context context) {
        super(context);
    }

    public RecyclerViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static abstract class HeaderFooterItemAdapter extends RecyclerView.Adapter<HeaderFooterItemAdapter.ContentViewHolder> {

        public static class ContentViewHolder extends RecyclerView.ViewHolder {
            public ContentViewHolder(View itemView) {
                super(itemView);
            }
        }

        public abstract int getContentItemCount();

        public abstract ContentViewHolder onCreateContentView(ViewGroup parent, int viewType);

        protected abstract void onBindContentViewHolder(ContentViewHolder holder, int position);

        @Override
        public int getItemCount() {
            // The count, view type and position pass through unchanged. Adapter position i is
            // therefore content item i, and notify calls on the adapter use the same positions.
            return getContentItemCount();
        }

        @Override
        public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return onCreateContentView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ContentViewHolder holder, int position) {
            onBindContentViewHolder(holder, position);
        }
    }
}
