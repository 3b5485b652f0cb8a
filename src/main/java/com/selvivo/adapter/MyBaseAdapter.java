package com.selvivo.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base adapter over one list. Subclasses only build the rows in getView. The list is the
 * caller's own object (not a copy), so changes the caller makes show after notifyDataSetChanged.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    protected List<T> list;

    public void setDdata(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return list;
    }

    public boolean isEmptyData() {
        return list == null || list.isEmpty();
    }

    @Override
    public int getCount() {
        // getView returns null when there is no data, so no row may be asked for then.
        return isEmptyData() ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
