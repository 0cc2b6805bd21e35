/*
 * Builds a playbill search by name keyword over a date range on the n3_a_a endpoint. The
 * constructor takes the keyword and the day bounds, and every other parameter is fixed here.
 * Response returns the matches in item together with the total and page counts.
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

//关键字检索
public final class N3AASearchPlaybill extends APIParams<N3AASearchPlaybill.Response> {

    private String nns_func = "search_playbill";
    private int nns_video_type = 1;
    /**
     * Sent as an int here, while N3AAGetPlaybill sends its time zone as the string "8".
     */
    private int nns_time_zone = 8;
    private String nns_search_type = "name_likechar";
    private int nns_playbill_type = 0;
    private String nns_search_key;
    private String nns_day_begin; //查询日期开始时间
    private String nns_day_end; //查询日期结束时间
    /**
     * Page 0 with size 1000 asks for the first page only. count_pages in Response shows whether
     * more pages exist.
     */
    private int nns_page_index = 0;
    private int nns_page_size = 1000;
    /**
     * Fixed asset set, so searching any other set means changing this value.
     */
    private String nns_media_assets_id = "mobile_live_v2";

    private String nns_video_id;


    private int nns_category_id = 1000;


    public N3AASearchPlaybill(String nns_search_key, String dayBegin, String dayEnd) {
        super(BaseParamsProvider.getInstance().getUrl("n3_a_a"));
        this.nns_search_key = nns_search_key;
        this.nns_day_begin = dayBegin;
        this.nns_day_end = dayEnd;

        setTag(N3AASearchPlaybill.class.getSimpleName() + "/" + nns_func);
    }

    public static class Response implements Serializable {

        public ArrayList<Item> item;
        public int timezone;
        public int count_num; //搜索总数
        public int count_pages; //搜索页数

        public static class Item {
            public String video_id;
            public int video_type;
            public String video_name;
            public String day;
            public String begin;
            public String text;
            public String summary;
            public int can_play;
            public String time_len;


        }
    }
}
