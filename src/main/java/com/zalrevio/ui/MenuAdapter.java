/*
 * Concatenates pieces into one adapter. A row position is walked down the pieces, subtracting each
 * piece's size (one for a view, getCount for an adapter), until it lands in one. View types of
 * child adapters are shifted past those of earlier adapters, and single views opt out of
 * recycling. Child data changes are forwarded through one shared observer.
 */
package com.zalrevio.ui;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of pieces in the order they are added: single views (addHeader/addView, one row
 * each) and whole adapters (addAdapter, whose changes it passes on).
 */
public class MenuAdapter extends BaseAdapter {

    // Each piece is a View or a ListAdapter.
    private final List<Object> mPieces = new ArrayList<Object>();
    /**
     * One observer serves all child adapters, and any child change refreshes the whole list.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addHeader(View view) {
        addView(view);
    }

    public void addView(View view) {
        mPieces.add(view);
        // Adding a piece changes counts and positions, so the list is told at once.
        notifyDataSetChanged();
    }

    public void addAdapter(ListAdapter adapter) {
        mPieces.add(adapter);
        adapter.registerDataSetObserver(mObserver);
        notifyDataSetChanged();
    }

    private static int sizeOf(Object piece) {
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getCount() : 1;
    }

    // The row's position inside the piece that pieceAt last returned.
    private int mLocal;

    /** The piece holding the row; mLocal is set to the row's position inside it. */
    private Object pieceAt(int position) {
        // Example with pieces [header, adapter of 3, view]: position 2 skips the header (2 becomes
        // 1) and lands in the adapter with mLocal 1, while position 4 lands on the trailing view.
        // Callers must read mLocal right after this call, because the next call overwrites it.
        for (Object piece : mPieces) {
            int size = sizeOf(piece);
            if (position < size) {
                mLocal = position;
                return piece;
            }
            position -= size;
        }
        // Positions past the end give null.
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Object piece : mPieces) {
            count += sizeOf(piece);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object piece = pieceAt(position);
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getItem(mLocal) : piece;
    }

    @Override
    public long getItemId(int position) {
        Object piece = pieceAt(position);
        // Single views have no id of their own, so the overall position is used as their id.
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getItemId(mLocal) : position;
    }

    @Override
    public int getViewTypeCount() {
        // Starts at 1 so the count is at least one even with no adapters. For example, adapters
        // with 2 and 3 types give 6.
        int count = 1;
        for (Object piece : mPieces) {
            if (piece instanceof ListAdapter) {
                count += ((ListAdapter) piece).getViewTypeCount();
            }
        }
        return count;
    }

    /** Single views are never recycled; each adapter's types follow those of the adapters before it. */
    @Override
    public int getItemViewType(int position) {
        int offset = 0;
        for (Object piece : mPieces) {
            int size = sizeOf(piece);
            if (piece instanceof ListAdapter) {
                if (position < size) {
                    // position has already been reduced to the piece's own row here. Negative
                    // types such as IGNORE_ITEM_VIEW_TYPE pass through unshifted. With adapters of
                    // 2 and 3 types, the second adapter's types 0..2 become 2..4.
                    int type = ((ListAdapter) piece).getItemViewType(position);
                    return type < 0 ? type : offset + type;
                }
                offset += ((ListAdapter) piece).getViewTypeCount();
            } else if (position < size) {
                // IGNORE keeps the list from recycling a fixed header view as convertView for
                // another row.
                return IGNORE_ITEM_VIEW_TYPE;
            }
            position -= size;
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object piece = pieceAt(position);
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getView(mLocal, convertView, parent) : (View) piece;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because single-view rows are disabled, as isEnabled shows.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        Object piece = pieceAt(position);
        // Single views are never enabled, so they are not clickable; adapter rows ask their own
        // adapter.
        return piece instanceof ListAdapter && ((ListAdapter) piece).isEnabled(mLocal);
    }
}
