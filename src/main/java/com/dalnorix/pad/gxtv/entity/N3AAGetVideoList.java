/*
 * Request to the n3_a_a endpoint with function get_collect_list for the user's collect or
 * play-record list. The constructor argument picks the list type and also ends the request tag.
 * Response wraps the entries in collect_list, and each entry is an Item made only of string
 * fields.
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

import org.obdezo.agility.field.Ignore;

public final class N3AAGetVideoList extends APIParams<N3AAGetVideoList.Response> {
    @Ignore
    public static final String TYPE_COLLECT = "collect";
    @Ignore
    public static final String TYPE_RECORD = "playlist";

    private String nns_func = "get_collect_list";
    /**
     * The constructor always replaces this initial value. A null argument leaves the field null,
     * and string concatenation then makes the tag end in null.
     */
    private String nns_collect_type = "get_collect_list";

    public N3AAGetVideoList(String collectType) {
        super(BaseParamsProvider.getInstance().getUrl("n3_a_a"));
        nns_collect_type = collectType;

        setTag(N3AAGetVideoList.class.getSimpleName() + "/" + nns_func + "/" + nns_collect_type);
    }

    public static class Response implements Serializable {
        /**
         * Item holds every value as a String, including numeric-looking ones such as time_len,
         * played_time and video_index, so callers must parse them where needed.
         */
        public ArrayList<Item> collect_list;

        public static class Item {
            public String id;
            public String video_id;
            public String tag;
            public String from_tag;
            public String video_type;
            public String video_name;
            public String type;
            public String category_id;
            public String video_img_s;
            public String video_img_h;
            public String video_img_v;
            public String video_star;
            public String time_len;
            public String classify;
            public String kind;
            public String collect_time;
            public String index_count;
            public String channel_mode_value;
            public String video_index;
            public String new_index;
            public String ui_style;
            public String media_assets_id;
            public String ts_time_len;
            public String ts_begin;
            public String ts_day;
            public String played_time;
        }
    }
}
