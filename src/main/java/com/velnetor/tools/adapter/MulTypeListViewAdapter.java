package com.velnetor.tools.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over items; subclasses give the view types and getView.
 */
public abstract class MulTypeListViewAdapter<T> extends BaseAdapter {
    protected List<T> items;

    /**
     * The context is not kept. The list is held as passed, so changes to it show after
     * notifyDataSetChanged.
     */
    public MulTypeListViewAdapter(Context context, List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids move when the list changes.
        return position;
    }
}
