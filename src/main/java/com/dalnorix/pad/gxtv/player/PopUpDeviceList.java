package com.dalnorix.pad.gxtv.player;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnorix.library.dlna.DeviceInfo;
import com.dalnorix.library.dlna.MultiscreenManager;
import com.dalnorix.pad.gxtv.R;

import java.util.ArrayList;
import java.util.List;

import org.obdezo.agility.adapter.SimpleArrayAdapter;
import org.obdezo.agility.util.UIUtils;

public class PopUpDeviceList extends PopupWindow implements AdapterView.OnItemClickListener {
    private OnDeviceItemClickListener mListener;
    private Context mContext;
    private LayoutInflater mInflater;
    private Adapter mAdapter;
    /**
     * While this is null, every drawn row is set enabled. Otherwise a row keeps whatever enabled
     * state its view already has.
     */
    public DeviceInfo currentDevice = null;

    public PopUpDeviceList(Context context, OnDeviceItemClickListener listener) {
        super(context);
        setWidth(UIUtils.dip2px(context, 240));
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);

        setBackgroundDrawable(new BitmapDrawable());

        mContext = context;
        mListener = listener;
        mInflater = LayoutInflater.from(mContext);

        mAdapter = new Adapter();

        // The list is built in code, not inflated: 12dp side padding, no divider, no scrollbar and
        // no overscroll glow.
        ListView listView = new ListView(context);
        int padding12dp = UIUtils.dip2px(context, 12);
        listView.setPadding(padding12dp, 0, padding12dp, 0);
        listView.setBackgroundColor(mContext.getResources().getColor(R.color.player_group_bar));
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(null);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        setContentView(listView);
    }

    public void sync() {
        // The application context is passed when obtaining the manager instance.
        List<DeviceInfo> devices = MultiscreenManager.getInstance(mContext.getApplicationContext()).getMulticastDevices();
        // A null device list leaves the current rows unchanged, while an empty list clears them.
        if (devices != null) {
            List<DeviceInfo> stbDevices = new ArrayList<>();
            for (DeviceInfo di : devices) {
                String type = di.getDeviceType();
                // Only those two exact casings match; a type containing, for example, "Stb" is
                // skipped.
                if (type.contains("STB") || type.contains("stb")) {
                    stbDevices.add(di);
                }
            }

            mAdapter.removeAll();
            mAdapter.addAll(stbDevices);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The check uses the row view's own enabled state, which getView may have set.
        if (!view.isEnabled()) {
            return;
        }

        dismiss();
        if (mListener != null) {
            // The device is looked up by position in the adapter.
            mListener.OnItemClick(mAdapter.getItem(position));
        }
    }

    private class Adapter extends SimpleArrayAdapter<DeviceInfo> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceInfo item = getItem(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_device_in_player, null);
            }
            // The row layout's root must itself be a TextView for this cast.
            TextView textView = (TextView) convertView;
            textView.setText(item.getDeviceName());
            if (currentDevice == null)
                textView.setEnabled(true);
            return convertView;
        }

    }

    public interface OnDeviceItemClickListener {
        void OnItemClick(DeviceInfo item);
    }

}
