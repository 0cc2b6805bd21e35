/*
 * Holds the user's collect list as last fetched from the server and sends add, remove and fetch
 * requests through APIManager. sync fetches the list, and update replaces the cached response and
 * posts a change notification. insert and remove only send requests and leave the local list as it
 * is until a later sync. isCollected and getAll read the local copy only.
 */
package com.dalnorix.pad.gxtv.module;

import android.content.Context;
import android.text.TextUtils;

import com.dalnorix.pad.gxtv.App;
import com.dalnorix.pad.gxtv.entity.N3AAAddVideo;
import com.dalnorix.pad.gxtv.entity.N3AAGetVideoList;
import com.dalnorix.pad.gxtv.entity.N3AARemoveVideo;
import com.dalnorix.pad.gxtv.request.APIManager;
import com.dalnorix.pad.gxtv.request.OnGeneralRequestAdapter;

import java.util.ArrayList;
import java.util.Set;

/**
 * 收藏管理器
 * 此类使用单例模式
 */
public final class CollectManager {

    private static CollectManager instance = null;
    /**
     * Last response from sync; null until the first successful fetch.
     */
    private N3AAGetVideoList.Response mCollects;

    public static synchronized CollectManager getInstance() {
        if (instance == null) {
            instance = new CollectManager(App.instance);
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            instance.clearAll();
            instance.mCollects = null;
            instance = null;
        }
    }

    private CollectManager(Context context) {

    }

    /**
     * 是否已经被收藏
     *
     * @param video_id 节目ID
     * @return 收藏ID；未收藏时返回null
     */
    public String isCollected(String video_id) {
        // Linear, case-insensitive search where the first match wins. Returns null when there is
        // no list or the id is empty.
        String collect_id = null;
        // 按视频ID查找收藏视频
        if (mCollects != null && mCollects.collect_list != null
                && !TextUtils.isEmpty(video_id)) {
            for (N3AAGetVideoList.Response.Item item : mCollects.collect_list) {
                if (video_id.equalsIgnoreCase(item.video_id)) {
                    collect_id = item.id;
                    break;
                }
            }
        }

        return collect_id;
    }

    /**
     * 添加
     *
     * @param video_id
     * @param listener
     */
    public void insert(String name,
                       String video_id,
                       int video_type,
                       int video_index,
                       String tstv_begin_time,
                       String tstv_time_len,
                       long played_time_len,
                       String media_asset_id,
                       String category_id,
                       OnGeneralRequestAdapter<N3AAAddVideo.Response> listener) {
        // The "collect" type selects the collect list in the shared entity classes. The listener
        // gets the server reply, and the cached list does not change.
        N3AAAddVideo addCollect = new N3AAAddVideo("collect");
        addCollect.setOnRequestListener(listener);
        addCollect.nns_video_id = video_id;
        addCollect.nns_video_type = video_type;
        addCollect.nns_video_index = video_index;
        addCollect.nns_tstv_begin_time = tstv_begin_time;
        addCollect.nns_tstv_time_len = tstv_time_len;
        addCollect.nns_played_time_len = played_time_len;
        addCollect.nns_media_asset_id = media_asset_id;
        addCollect.nns_category_id = category_id;
        addCollect.nns_video_name = name;
        APIManager.getInstance().doRequest(addCollect);
    }

    /**
     * 删除
     *
     * @param clt_ids
     * @param listener
     */
    public void remove(Set<String> clt_ids, final OnGeneralRequestAdapter<N3AARemoveVideo.Response> listener) {
        // A null or empty set sends no request, and the listener is never called.
        if (clt_ids != null && !clt_ids.isEmpty()) {
            StringBuilder cltId = new StringBuilder();
            for (String clt_id : clt_ids) {
                // Ids are joined with a trailing comma; for example, {"12","34"} gives "12,34," in
                // the set's iteration order.
                cltId.append(clt_id).append(",");
            }
            N3AARemoveVideo removeCollect = new N3AARemoveVideo("collect");
            removeCollect.setOnRequestListener(listener);
            removeCollect.nns_collect_id = cltId.toString();
            APIManager.getInstance().doRequest(removeCollect);
        }
    }

    public ArrayList<N3AAGetVideoList.Response.Item> getAll() {
        // Returns the live cached list, not a copy, so changes made by the caller alter the cached
        // state.
        return mCollects == null || mCollects.collect_list == null ?
                new ArrayList<N3AAGetVideoList.Response.Item>(0) : mCollects.collect_list;
    }

    public void update(N3AAGetVideoList.Response collects) {
        // A null response is ignored; the old list stays and no notification is posted.
        if (collects != null) {
            mCollects = collects;
            // 通知全局收藏数据变更
            Notification.deliverCollectsChanged();
        }
    }

    public void sync() {
        N3AAGetVideoList getCollects = new N3AAGetVideoList("collect");
        getCollects.setOnRequestListener(new OnGeneralRequestAdapter<N3AAGetVideoList.Response>() {
            @Override
            public void onSuccess(N3AAGetVideoList.Response response) {
                // Goes through getInstance rather than this object, so after release the response
                // lands in the current instance, which is created if needed.
                getInstance().update(response);
            }

            @Override
            public void onError(Exception exception) {
                // A failure is only printed; the cached list stays as it was.
                exception.printStackTrace();
            }
        });
        APIManager.getInstance().doRequest(getCollects);
    }

    @Deprecated
    public void clearAll() {
        // Empties the list in place and posts no notification; mCollects stays non-null, and
        // anyone holding the list from getAll sees it empty.
        if (mCollects != null && mCollects.collect_list != null) {
            mCollects.collect_list.clear();
        }
    }
}
