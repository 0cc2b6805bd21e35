/*
 * Popup listing the quality variants (media entries) of the current episode.
 * updateQualityCurrentParams rebuilds the rows from the episode bill in the held params. If a
 * button TextView is attached, it also relabels that button for the current media; setMParam swaps
 * the params and runs this update at once. Rows and button use the same mapping from type code to
 * label, and the row at current_media_index is disabled. Clicking any other row dismisses the
 * popup and reports that Media and its position.
 */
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

import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.player.basic.N3AA_VideoInfo;
import com.dalnorix.pad.gxtv.player.basic.VideoParams;

import java.util.ArrayList;

import org.obdezo.agility.adapter.SimpleArrayAdapter;
import org.obdezo.agility.util.BaseUtils;
import org.obdezo.agility.util.UIUtils;

public class PopUpQuality extends PopupWindow implements AdapterView.OnItemClickListener {
    private OnQualityItemClickListener mListener;

    private Context mContext;
    private LayoutInflater mInflater;
    private Adapter mAdapter;
    private VideoParams mParams;
    /**
     * Optional external label, attached through setQualityTxt, that updates rewrite to show the
     * current quality.
     */
    private TextView btnView;

    public PopUpQuality(Context context, VideoParams params, OnQualityItemClickListener listener) {
        super(context);
        setWidth(UIUtils.dip2px(context, 180));
        // Wraps its height, unlike the full-height side popups.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);

        setBackgroundDrawable(new BitmapDrawable());

        mContext = context;
        mListener = listener;
        mParams = params;

        View content = LayoutInflater
                .from(context)
                .inflate(R.layout.view_player_quality_list, null, false);
        setContentView(content);
        init(content);
    }

    private void init(View content) {
        mInflater = LayoutInflater.from(mContext);
        mAdapter = new Adapter();

        ListView listView = (ListView) content.findViewById(R.id.list);
        listView.setEmptyView(content.findViewById(R.id.progress));
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    public void setQualityTxt(TextView txtView) {
        this.btnView = txtView;
    }

    public void setMParam(VideoParams params) {
        mParams = params;
        updateQualityCurrentParams();
    }

    public void updateQualityCurrentParams() {
        // Without params or an episode bill, the existing rows and button text are left as they
        // are.
        if (mParams == null || mParams.episode_bill == null)
            return;
        mAdapter.removeAll();
        // current_episode_index must lie within the index list, or get throws.
        ArrayList<N3AA_VideoInfo.Media> list = mParams.episode_bill.index_list.index.get(mParams.current_episode_index).media_list;
        mAdapter.addAll(list);

        // The button changes only for an in-range media index. For example, with 2 media entries
        // and index 2, its text is left unchanged.
        if (btnView != null && list != null && list.size() > mParams.current_media_index) {
            // Four known codes map case-insensitively to fixed labels; any other type is shown
            // upper-cased.
            if ("SD".equalsIgnoreCase(list.get(mParams.current_media_index).type)) {
                btnView.setText("超清");
            } else if ("HD".equalsIgnoreCase(list.get(mParams.current_media_index).type)) {
                btnView.setText("高清");
            } else if ("STD".equalsIgnoreCase(list.get(mParams.current_media_index).type)) {
                btnView.setText("标清");
            } else if ("LOW".equalsIgnoreCase(list.get(mParams.current_media_index).type)) {
                btnView.setText("流畅");
            } else {
                btnView.setText(list.get(mParams.current_media_index).type.toUpperCase());
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView textView = (TextView) view.findViewById(R.id.text);
        if (!textView.isEnabled()) {
            return;
        }

        dismiss();
        if (mListener != null) {
            // The position equals the media index because rows follow list order.
            mListener.OnItemClick((N3AA_VideoInfo.Media) textView.getTag(), position);
        }
    }

    private class Adapter extends SimpleArrayAdapter<N3AA_VideoInfo.Media> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            N3AA_VideoInfo.Media item = getItem(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_pop_in_player, null);
            }
            TextView textView = BaseUtils.getViewByHolder(convertView, R.id.text);

            // This mapping must stay in step with the button labels in updateQualityCurrentParams.
            if ("SD".equalsIgnoreCase(item.type)) {
                textView.setText("超清");
            } else if ("HD".equalsIgnoreCase(item.type)) {
                textView.setText("高清");
            } else if ("STD".equalsIgnoreCase(item.type)) {
                textView.setText("标清");
            } else if ("LOW".equalsIgnoreCase(item.type)) {
                textView.setText("流畅");
            } else {
                textView.setText(item.type.toUpperCase());
            }

            // The row is disabled by its position, not by comparing Media objects.
            textView.setEnabled(position != mParams.current_media_index);
            textView.setTag(item);
            return convertView;
        }

    }

    public interface OnQualityItemClickListener {
        void OnItemClick(N3AA_VideoInfo.Media item, int index);
    }
}
