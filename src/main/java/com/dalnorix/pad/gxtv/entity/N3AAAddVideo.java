/*
 * Request with function add_collect to the n3_a_a endpoint, where the caller picks the list kind
 * with TYPE_COLLECT or TYPE_RECORD. The URL's nns_tag value is rewritten before use. Callers fill
 * the public video and time fields after construction, and Response reports state and id.
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.request.APIParams;

import java.io.Serializable;

import org.obdezo.agility.field.Ignore;

public final class N3AAAddVideo extends APIParams<N3AAAddVideo.Response> {
    @Ignore
    public static final String TYPE_COLLECT = "collect";
    @Ignore
    public static final String TYPE_RECORD = "playlist";

    private String nns_func = "add_collect";
    private String nns_collect_type;

    public String nns_video_id;
    public String nns_media_asset_id;
    public String nns_category_id;
    public String nns_video_name;
    public int nns_video_type;

    public int nns_video_index;

    public long nns_played_time_len;
    public long view_len;
    public String nns_tstv_begin_time;//回看开始时间
    public String nns_tstv_time_len;//回看时长。


    public N3AAAddVideo(String collectType) {
        // The n3_a_a URL has its nns_tag value replaced with 27,28,29,30. If the URL contains no
        // nns_tag= it is used exactly as returned.
        super(replaceUrlParam(BaseParamsProvider.getInstance().getUrl("n3_a_a"), "nns_tag", "27,28,29,30"));
        nns_collect_type = collectType;

        // For TYPE_RECORD the tag is N3AAAddVideo/add_collect/playlist, so the two kinds share a
        // class but get distinct tags.
        setTag(N3AAAddVideo.class.getSimpleName() + "/" + nns_func + "/" + nns_collect_type);
    }

    /**
     * Replaces the value after the first "name=" with value and keeps everything from the
     * next '&'. "a?x=1&nns_tag=5&y=2" with "nns_tag" and "27" gives "a?x=1&nns_tag=27&y=2". An
     * empty argument or a missing name returns url unchanged, and a null url throws.
     */
    public static String replaceUrlParam(String url, String name, String value) {
        // "".equals is false for null, so a null name or value passes this check; a null name is
        // then searched as the text null=.
        if ("".equals(url) || "".equals(name) || "".equals(value)) return url;
        int index = url.indexOf(name + "=");
        if (index != -1) {
            StringBuilder sb = new StringBuilder();
            sb.append(url.substring(0, index)).append(name + "=").append(value);
            // The search starts at name, so the first & after it ends the old value. When there is
            // no &, the old value ran to the end and nothing more is appended: "a?nns_tag=5" with
            // "27" gives "a?nns_tag=27".
            int idx = url.indexOf("&", index);
            if (idx != -1) {
                sb.append(url.substring(idx));
            }
            url = sb.toString();
        }
        return url;
    }

    public static class Response implements Serializable {

        public int state;
        public String id;


        public static class Data {
            public String id;
            public String name;
            public String time_len;
            public String add_time;
            public String played_status;
            public String begin;
            public String day;
            public String media_asset_id;
            public String category_id;
            public String video_id;
            public String tag;
            public String from_tag;
            public String user_id;
            public String video_name;
            public String collect_url;
            public String user_agent;
            public String video_type;
            public String video_index;
            public String collect_type;
            public String collect_time;
            public String played_time;
        }
    }
}
