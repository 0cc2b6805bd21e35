/*
 * Holds what the player needs to start one item: its type (on demand, live or live playback), ids,
 * name, and position state for the session. Both constructors go through reBuild, which also
 * resets every position and bill field, so a new instance and a reused one start from the same
 * defaults. convertFrom builds an on-demand instance from an asset record.
 */
package com.dalnorix.pad.gxtv.player.basic;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 播放界面基础参数
 */
public final class VideoParams implements Serializable {
    /**
     * 点播
     */
    public static final int TYPE_VOD = 0;
    /**
     * 直播
     */
    public static final int TYPE_LIVE = 1;
    /**
     * 直播回看
     */
    public static final int TYPE_PLAYBACK = 2;
    /**
     * 影片类型-直播，点播，直播回看
     */
    public int video_type;
    /**
     * 影片id-在直播中对应频道ID
     */
    public String video_id;
    /**
     * 影片名字-在直播中对应频道名字
     */
    public String video_name;
    public String media_assets_id;
    public String category_id;
    /**
     * 影片时长
     */
    public long video_time_length;
    /**
     * 当前的播放的指数
     */
    public int current_media_index;
    /**
     * 直播账单
     */
    public N3AA_PlayBill live_bill = null;
    /**
     * 剧集集数<br/>
     */
    public int current_episode_index;
    /**
     * 是否有选集
     */
    public boolean isHaveEpisodeInVod;
    /**
     * 点播账单信息
     */
    public N3AA_VideoInfo episode_bill = null;

    public long current_played_time;
    public int current_live_bill_date_index;
    public int current_live_bill_time_index;

    public VideoParams() {
        // Uses "0" rather than an empty id so the non-empty check in reBuild passes.
        this("0", 0, "0", "0", "0");
    }

    public VideoParams(String video_id, int video_type, String video_name, String media_assets_id, String category_id) {
        reBuild(video_id, video_type, video_name, media_assets_id, category_id);
    }

    /**
     * 根据传做一个初始化
     */
    public void reBuild(String video_id, int video_type, String video_name, String media_assets_id, String category_id) {
        // Both a null id and an empty id raise NullPointerException, and in that case no field is
        // changed.
        if (TextUtils.isEmpty(video_id)) {
            throw new NullPointerException("Must have 'video_id'");
        }
        this.video_id = video_id;
        this.video_type = video_type;
        this.video_name = video_name;
        this.media_assets_id = media_assets_id;
        this.category_id = category_id;

        isHaveEpisodeInVod = false;
        current_episode_index = 0;
        current_played_time = 0;
        current_media_index = 0;
        episode_bill = null;
        live_bill = null;
        // Both indexes are reset to fixed starting values, 6 and -1, on every rebuild.
        current_live_bill_date_index = 6;
        current_live_bill_time_index = -1;
    }

    /**
     * N3AA_VideoInfo 转 VideoParams
     */
    public static VideoParams convertFrom(N3AA_VideoInfo asset) {
        // asset must be non-null, and asset.id must be non-empty, or reBuild throws.
        VideoParams video_params = new VideoParams(asset.id, asset.video_type, asset.name,
                asset.media_assets_id, asset.category_id);
        // Overrides the asset.video_type that was just passed into the constructor, so the result
        // is always TYPE_VOD.
        video_params.video_type = TYPE_VOD;
        video_params.episode_bill = asset;
        // For example, index_count 1 gives false and index_count 3 gives true.
        video_params.isHaveEpisodeInVod = asset.index_count > 1;
        return video_params;
    }
}
