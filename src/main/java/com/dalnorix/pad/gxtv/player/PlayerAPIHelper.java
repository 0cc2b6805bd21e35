/*
 * Implements the player's request interface on top of the app's API layer: it builds a stream URL
 * request from VideoParams, turns that reply into a VideoUri, fetches video details, and saves a
 * watch record. Requests go through APIManager, and results come back through OnRequestListener. A
 * null result stands for both a missing params object and a failed request. Playback of live
 * content is sent to the server and to the record store as the live type, and the selected
 * playbill day and slot supply its time window. analyzeVideoUri expects the response object that
 * getUriByParams delivered.
 */
package com.dalnorix.pad.gxtv.player;

import android.net.Uri;
import android.text.TextUtils;

import com.dalnorix.pad.gxtv.entity.N3AAGetVideoInfo;
import com.dalnorix.pad.gxtv.entity.N3AAGetVideoUrl;
import com.dalnorix.pad.gxtv.module.RecordManager;
import com.dalnorix.pad.gxtv.player.basic.IPlayerAPIRequest;
import com.dalnorix.pad.gxtv.player.basic.N3AA_PlayBill;
import com.dalnorix.pad.gxtv.player.basic.N3AA_VideoInfo;
import com.dalnorix.pad.gxtv.player.basic.VideoParams;
import com.dalnorix.pad.gxtv.request.APIManager;
import com.dalnorix.pad.gxtv.request.OnGeneralRequestAdapter;

public class PlayerAPIHelper implements IPlayerAPIRequest {
    @Override
    public void getUriByParams(final VideoParams params, final OnRequestListener listener) {
        // Null params produce an immediate null response and no request is sent.
        if (params == null) {
            listener.onResponse(null);
        } else {
            // live playbill time window
            String day = "";
            String begin = "";
            String time_len = "";
            String medias_id = "";

            // Only playback with a loaded playbill fills the window. The date index picks the day
            // and the time index picks the slot within it; for example, date index 2 and time
            // index 0 give the first slot of the third day. In every other case all three fields
            // remain empty strings.
            if (params.video_type == VideoParams.TYPE_PLAYBACK && params.live_bill != null) {
                N3AA_PlayBill.Day playbillDay = params.live_bill.day.get(params.current_live_bill_date_index);
                day = playbillDay.day;
                begin = playbillDay.item.get(params.current_live_bill_time_index).begin;
                time_len = playbillDay.item.get(params.current_live_bill_time_index).time_len;
            }

            // Any break in the episode-to-media chain, such as a null bill or an index out of
            // range, is swallowed. medias_id then stays empty and the request is still sent.
            try {
                medias_id = params.episode_bill.index_list.index.get(params.current_episode_index).media_list.get(params.current_media_index).id;
            } catch (Exception e) {
            }

            // request the stream url
            N3AAGetVideoUrl n3AAGetVideoUrl = new N3AAGetVideoUrl();
            n3AAGetVideoUrl.nns_video_id = params.video_id;
            // Playback is requested as live; the day, begin and length fields are what set it
            // apart.
            n3AAGetVideoUrl.nns_video_type = params.video_type == VideoParams.TYPE_PLAYBACK ? VideoParams.TYPE_LIVE : params.video_type;
            n3AAGetVideoUrl.nns_media_assets_id = params.media_assets_id;
            n3AAGetVideoUrl.nns_category_id = params.category_id;
            n3AAGetVideoUrl.nns_video_index = params.current_episode_index;
            n3AAGetVideoUrl.package_id = "mobile_live_v2";
            n3AAGetVideoUrl.nns_day = day;
            n3AAGetVideoUrl.nns_begin = begin;
            n3AAGetVideoUrl.nns_time_len = time_len;
            n3AAGetVideoUrl.nns_media_id = medias_id;

            // Both outcomes end in onResponse, with an error mapped to null. A listener therefore
            // sees the same value for a failed request and for no data.
            n3AAGetVideoUrl.setOnRequestListener(new OnGeneralRequestAdapter<N3AAGetVideoUrl.Response>() {
                @Override
                public void onSuccess(N3AAGetVideoUrl.Response response) {
                    if (listener != null) {
                        listener.onResponse(response);
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (listener != null) {
                        listener.onResponse(null);
                    }
                }
            });
            // Any pending request under this request's tag is cancelled before the new one is
            // sent.
            APIManager.getInstance().cancel(n3AAGetVideoUrl.getTag());
            APIManager.getInstance().doRequest(n3AAGetVideoUrl);
        }
    }

    @Override
    public VideoUri analyzeVideoUri(Object response, int played_episode_index, int played_media_index) {
        VideoUri uri = null;
        if (response != null) {
            // The cast assumes the object came from getUriByParams; any other type throws
            // ClassCastException.
            N3AAGetVideoUrl.Response n3AAResponse = (N3AAGetVideoUrl.Response) response;
            // A null or empty url yields a null VideoUri, even if the reply carries a state and a
            // reason.
            if (!TextUtils.isEmpty(n3AAResponse.url)) {
                Uri parsedUri = Uri.parse(n3AAResponse.url);
                // -1 remains when state is null or does not parse as an integer.
                int status = -1;
                try {
                    status = Integer.parseInt(n3AAResponse.state.toString());
                } catch (Exception e) {
                }
                uri = new VideoUri(parsedUri, status, n3AAResponse.reason);
            }
        }
        return uri;
    }

    @Override
    public void getVideoInfoByParams(VideoParams params, final OnRequestListener listener) {
        // request the video details
        N3AAGetVideoInfo n3AAGetVideoInfo = new N3AAGetVideoInfo(params.video_id, params.video_type);
        // Same null-on-error convention as the URL request, but earlier detail requests are not
        // cancelled first.
        n3AAGetVideoInfo.setOnRequestListener(new OnGeneralRequestAdapter<N3AA_VideoInfo>() {
            @Override
            public void onSuccess(N3AA_VideoInfo response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) {
                    listener.onResponse(null);
                }
            }
        });
        APIManager.getInstance().doRequest(n3AAGetVideoInfo);
    }

    @Override
    public void addPlayRecordByParams(VideoParams params, final OnRequestListener listener) {
        // Milliseconds are converted to whole seconds. The int cast applies before the division.
        int played_time = (int) params.current_played_time / 1000;
        int view_len = (int) params.video_time_length / 1000;
        // Stopping within 5 seconds of the end is stored as -1. For example, 3597 s played of 3600
        // gives a difference of 3 and becomes -1, while 3590 gives 10 and is kept.
        if (Math.abs(view_len - played_time) < 5) {
            played_time = -1;
        }
        // view_len above zero excludes videos whose length is unknown.
        if (view_len > 0 && params.current_played_time >= 1000L) {//大于1秒的播放数据才需要记录保存
            // Playback is recorded under the live type. The two empty strings and the trailing
            // null are passed through as they are.
            RecordManager.getInstance().insert(params.video_id,
                    params.video_type == VideoParams.TYPE_PLAYBACK ? VideoParams.TYPE_LIVE : params.video_type,
                    params.current_episode_index, "", "",
                    played_time, view_len, params.media_assets_id, params.category_id, null);
        }
    }
}
