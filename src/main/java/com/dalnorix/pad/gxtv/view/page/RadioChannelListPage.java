/*
 * Lists radio channels for the fixed "radio_live" id and, on an item tap, passes that item's video
 * id to LivePage.radio, which switches the shared page to radio playback. The list request starts
 * as soon as the page is built.
 */
package com.dalnorix.pad.gxtv.view.page;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalnorix.pad.gxtv.entity.N3ADGetMediaList;

public class RadioChannelListPage extends AbsChannelListPage {

    public RadioChannelListPage(Context context, final LivePage livePage) {
        super(context, "radio_live", "");
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                N3ADGetMediaList.Response.Item mediaInfo = adapter.getItem(position);
                livePage.radio(mediaInfo.video_id);
            }
        });

        requestPageInfo();
    }

    @Override
    public void onReceive(int type) {
    }
}
