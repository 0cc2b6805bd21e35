/*
 * Caches the play-record list fetched from the server and queries it locally, while additions and
 * removals are sent as requests through APIManager. sync requests the list and on success passes
 * it to update, which replaces the cache and broadcasts a records-changed notice. insert and
 * remove do not touch the cache themselves; it changes only when update runs, as after a later
 * sync. release empties the list and drops it together with the singleton, so the next getInstance
 * starts with no records.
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

import org.obdezo.agility.util.BaseUtils;

/**
 * 播放记录管理
 *
 */
public final class RecordManager {
    private static RecordManager instance = null;

    /**
     * Built lazily from App.instance; the constructor does not use the context.
     */
    public synchronized static RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager(App.instance);
        }

        return instance;
    }

    /**
     * clearAll empties the list object in place, so a caller still holding the list from getAll
     * also sees it empty.
     */
    public static void release() {
        if (instance != null) {
            instance.clearAll();
            instance.mRecords = null;
            instance = null;
        }
    }

    private N3AAGetVideoList.Response mRecords;

    private RecordManager(Context context) {

    }

    /**
     * Returns the cached list itself, so callers see later in-place changes such as clearAll.
     */
    public ArrayList<N3AAGetVideoList.Response.Item> getAll() {
        if (mRecords != null && mRecords.collect_list != null) {
            return mRecords.collect_list;
        } else {
            return new ArrayList<N3AAGetVideoList.Response.Item>(0);
        }
    }

    /**
     * 判定片源是否已经添加播放记录
     *
     *
     * @param video_id
     * @param episode_index 对于剧集，通过该字段区别添加了哪一集的记录，对于电影，则传0
     * @return 如果返回null则表明该片源没有添加过播放记录，反之会返回相应的实体
     */
    public N3AAGetVideoList.Response.Item isRecorded(String video_id, int episode_index) {
        // A negative episode index returns null before the list is searched.
        if (mRecords == null || mRecords.collect_list == null || TextUtils.isEmpty(video_id) || episode_index < 0) {
            return null;
        }

        for (N3AAGetVideoList.Response.Item record : mRecords.collect_list) {
            if (video_id.equalsIgnoreCase(record.video_id)) {

                // A video_index that fails to parse counts as 0, so e.g. a record with "abc"
                // matches episode_index 0, the value used for movies.
                int videoIndex = 0;
                try {
                    videoIndex = Integer.parseInt(record.video_index);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (videoIndex == episode_index) {
                    return BaseUtils.deepClone(record);
                }
            }
        }

        return null;
    }

    /**
     * 添加一条播放记录
     *
     * @param video_id
     * @param video_type  片源类型
     * @param video_index 对于剧集，通过该字段区别是哪一集的记录，对于电影，则传0
     * @param tstv_begin_time
     * @param tstv_time_len
     * @param played_time_len
     * @param video_time_len  总长度
     * @param media_asset_id
     * @param category_id
     * @param listener
     */
    public void insert(String video_id, int video_type, int video_index,
                       String tstv_begin_time, String tstv_time_len,
                       long played_time_len, long video_time_len,
                       String media_asset_id, String category_id,
                       OnGeneralRequestAdapter<N3AAAddVideo.Response> listener) {
        // Each argument is copied to the request field of matching name, except video_time_len,
        // which goes into view_len.
        N3AAAddVideo addVideo = new N3AAAddVideo("playlist");
        addVideo.setOnRequestListener(listener);

        addVideo.nns_video_id = video_id;
        addVideo.nns_video_type = video_type;
        addVideo.nns_video_index = video_index;
        addVideo.nns_tstv_begin_time = tstv_begin_time;
        addVideo.nns_tstv_time_len = tstv_time_len;
        addVideo.nns_played_time_len = played_time_len;
        addVideo.view_len = video_time_len;
        addVideo.nns_media_asset_id = media_asset_id;
        addVideo.nns_category_id = category_id;

        APIManager.getInstance().doRequest(addVideo);
    }

    /**
     * 删除播放记录
     *
     * @param record_ids
     * @param listener
     */
    public void remove(Set<String> record_ids, OnGeneralRequestAdapter<N3AARemoveVideo.Response> listener) {
        // A null or empty set sends nothing, and the listener is never called.
        if (record_ids != null && !record_ids.isEmpty()) {
            StringBuilder ids = new StringBuilder();
            for (String id : record_ids) {
                // Ids are joined with a trailing comma in set iteration order, e.g. {"a","b"}
                // gives "a,b,".
                ids.append(id).append(",");
            }

            N3AARemoveVideo removeVideo = new N3AARemoveVideo("playlist");
            removeVideo.setOnRequestListener(listener);
            removeVideo.nns_collect_id = ids.toString();

            APIManager.getInstance().doRequest(removeVideo);
        }
    }

    /**
     * A null response is ignored and no broadcast is sent.
     */
    public void update(N3AAGetVideoList.Response records) {
        if (records != null) {
            mRecords = records;
            Notification.deliverRecordsChanged();
        }
    }

    public void sync() {
        N3AAGetVideoList getRecords = new N3AAGetVideoList("playlist");
        getRecords.setOnRequestListener(new OnGeneralRequestAdapter<N3AAGetVideoList.Response>() {
            @Override
            public void onSuccess(N3AAGetVideoList.Response response) {
                // Goes through getInstance rather than the enclosing instance, so a response
                // arriving after release fills a newly created singleton.
                RecordManager.getInstance().update(response);
            }

            @Override
            public void onError(Exception e) {
                // nothing to do.
            }
        });

        APIManager.getInstance().doRequest(getRecords);
    }

    @Deprecated
    public void clearAll() {
        if (mRecords != null && mRecords.collect_list != null) {
            mRecords.collect_list.clear();
        }
    }
}
