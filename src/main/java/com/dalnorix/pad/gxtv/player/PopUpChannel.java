/*
 * Side popup listing the live channels of a fixed category. The channels are fetched over the API
 * and cached in memory for later refreshes. Each row shows a channel name and is disabled when its
 * video_id matches the params currently held, so tapping the playing channel does nothing.
 * Choosing an enabled row dismisses the popup and passes that row's item to the listener.
 * setmParams changes which channel counts as current, and rows reflect it the next time they are
 * drawn.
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
import com.dalnorix.pad.gxtv.entity.N3ADGetMediaList;
import com.dalnorix.pad.gxtv.player.basic.VideoParams;
import com.dalnorix.pad.gxtv.request.APIManager;
import com.dalnorix.pad.gxtv.request.OnGeneralRequestAdapter;

import org.obdezo.agility.adapter.SimpleArrayAdapter;
import org.obdezo.agility.util.BaseUtils;
import org.obdezo.agility.util.UIUtils;

public class PopUpChannel extends PopupWindow implements AdapterView.OnItemClickListener {

    private OnLiveChannelItemClickListener mListener;

    private Context mContext;
    private VideoParams mParams;
    private LayoutInflater mInflater;
    private ChannelAdapter mAdapter;

    /**
     * Last successful channel reply. It is null until a request succeeds and is then reused
     * whenever the adapter is empty.
     */
    private N3ADGetMediaList.Response data = null;

    public void setmParams(VideoParams mParams) {
        this.mParams = mParams;
    }

    public PopUpChannel(Context context, VideoParams params, OnLiveChannelItemClickListener listener) {
        super(context);
        setWidth(UIUtils.dip2px(context, 180));
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);

        // A non-null background drawable is what lets PopupWindow react to outside touches and the
        // back key on older Android versions.
        setBackgroundDrawable(new BitmapDrawable());

        mContext = context;
        mListener = listener;
        mParams = params;

        View content = LayoutInflater
                .from(context)
                .inflate(R.layout.view_player_channel_list, null, false);
        setContentView(content);

        // mContext must already be assigned, because init builds the row inflater from it.
        init(content);
    }

    private void init(View content) {
        mInflater = LayoutInflater.from(mContext);

        mAdapter = new ChannelAdapter();

        ListView listView = (ListView) content.findViewById(R.id.channel_list);
        // The progress view shows while the list has no rows. It stays up if the request fails.
        listView.setEmptyView(content.findViewById(R.id.progress));
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // Category "1000" is fixed here and in updateChannelCurrentParams.
        getLiveChannel("1000");
    }

    /**
     * This reloads only when the list is empty. A list that already has rows is left untouched,
     * even if the current channel changed.
     */
    public void updateChannelCurrentParams() {
        getLiveChannel("1000");
    }

    private void getLiveChannel(String category_id) {
        // A non-empty adapter means nothing is fetched or rebuilt.
        if(mAdapter.getCount() == 0) {

            if (data != null && data.item.size() != 0) {//缓存的频道
                mAdapter.removeAll();
                mAdapter.addAll(data.item);
                mAdapter.notifyDataSetChanged();
                return;
            }

            // Earlier requests are not cancelled, so whichever reply arrives last sets data and
            // the rows.
            N3ADGetMediaList n3ADGetMediaList = new N3ADGetMediaList("mobile_live_v2", category_id);
            n3ADGetMediaList.setOnRequestListener(new OnGeneralRequestAdapter<N3ADGetMediaList.Response>() {
                @Override
                public void onSuccess(final N3ADGetMediaList.Response rsp) {
                    data = rsp;
                    mAdapter.removeAll();
                    mAdapter.addAll(rsp.item);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Exception e) {
                }
            });
            APIManager.getInstance().doRequest(n3ADGetMediaList);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the tag that getView set on the row text, not from the position.
        TextView textView = (TextView) view.findViewById(R.id.text);
        // A disabled text view marks the channel that is already playing.
        if (!textView.isEnabled()) {
            return;
        }

        // The popup is dismissed before the listener runs.
        dismiss();
        if (mListener != null) {
            mListener.OnLiveChannelItemClick((N3ADGetMediaList.Response.Item) textView.getTag());
        }
    }

    private class ChannelAdapter extends SimpleArrayAdapter<N3ADGetMediaList.Response.Item> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            N3ADGetMediaList.Response.Item item = getItem(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_pop_in_player, null);
            }
            TextView textView = BaseUtils.getViewByHolder(convertView, R.id.text);
            textView.setText(item.name);
            // The comparison ignores case, and mParams must be non-null whenever rows are drawn.
            textView.setEnabled(!item.video_id.equalsIgnoreCase(mParams.video_id));
            textView.setTag(item);
            return convertView;
        }
    }

    public interface OnLiveChannelItemClickListener {
        void OnLiveChannelItemClick(N3ADGetMediaList.Response.Item item);
    }
}
