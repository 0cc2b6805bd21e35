package org.obdezo.agility.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A BaseAdapter over a list; subclasses build the views. Changing the items does not notify the
 * views: callers call notifyDataSetChanged.
 */
public abstract class SimpleArrayAdapter<T> extends BaseAdapter {

    private final List<T> datas = new ArrayList<T>();

    public List<T> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addItem(T item) {
        datas.add(item);
    }

    /** A null collection adds nothing. */
    public void addAll(Collection<? extends T> items) {
        if (items != null) {
            datas.addAll(items);
        }
    }

    public void removeAll() {
        datas.clear();
    }
}
