/*
 * Lists live channels for a category and plays the tapped channel on the given LivePage,
 * auto-playing one named channel the first time the list reports it, then requests the list data.
 */
package com.dalnorix.pad.gxtv.view.page;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalnorix.pad.gxtv.entity.N3ADGetMediaList;

public class LiveChannelListPage extends AbsChannelListPage {
    /**
     * Static, so the auto-play fires once across all instances, and only if the flag is still "0".
     */
    public static String ONCE_PLAY = "0"; //默认为0，只播放一次

    public LiveChannelListPage(Context context, String categoryId, final LivePage livePage) {
        super(context, "mobile_live_v2", categoryId);
        setOncePlayListener(new OnOncePlayListener() {
            @Override
            public void oncePlay(N3ADGetMediaList.Response.Item item) {
                if ("0".equals(ONCE_PLAY) && "安徽卫视".equals(item.name)) {
                    ONCE_PLAY = "1";
                    livePage.play(item.video_id, "", "", 0L);
                }
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                N3ADGetMediaList.Response.Item item = adapter.getItem(position);
                livePage.play(item.video_id, "", "", 0L);
            }
        });
        requestPageInfo();
    }

    @Override
    public void onReceive(int type) {
    }
}
