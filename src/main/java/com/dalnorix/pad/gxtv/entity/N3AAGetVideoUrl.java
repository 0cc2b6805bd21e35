/*
 * Request with function apply_play_video to the n3_a_a endpoint. The caller sets the public video,
 * media and time fields after construction, and nns_category_id defaults to 1000. Response carries
 * the play url with its time-shift limits and quality.
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.request.APIParams;

import java.io.Serializable;

public final class N3AAGetVideoUrl extends APIParams<N3AAGetVideoUrl.Response> {

    private String nns_func = "apply_play_video";
    public String nns_category_id = "1000";
    public String nns_video_id;
    public int nns_video_index;
    public String nns_media_id;
    public int nns_video_type;
    public String nns_quality;

    public String nns_media_assets_id;
    public String nns_begin;
    public String nns_day;
    public String nns_time_len;
    public String package_id;

    public N3AAGetVideoUrl() {
        super(BaseParamsProvider.getInstance().getUrl("n3_a_a"));
        setTag(N3AAGetVideoUrl.class.getSimpleName() + "/" + nns_func);
    }

    public static class Response implements Serializable {
        public String filetype;
        public String url;
        public String time_len;
        public int type;
        public String begin_time;
        public String dimensions;

        /**
         * Declared as Object rather than a fixed type, so callers must check its runtime type
         * before reading it.
         */
        public Object state;
        public String reason;
        public String ts_limit_max;
        public String ts_limit_min;
        public String id;
        public String ts_default_pos;
        public String quality;
    }
}
