/*
 * Requests the items of one category within an asset set from the n3_a_d endpoint, using function
 * get_media_assets_item_list. The constructor takes the asset set and category ids, while paging,
 * sorting and the two switches set to 1 are fixed. Response gives the items together with a total
 * count and a page count.
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

public final class N3ADGetMediaList extends APIParams<N3ADGetMediaList.Response> {

    private String nns_cp_id;
    private String nns_media_assets_id;
    private String nns_category_id;

    private String nns_func = "get_media_assets_item_list";
    /**
     * Only page 0 of size 1000 is requested. A category with more items needs nns_page_index
     * changed, and count_pages in Response gives the number of pages.
     */
    private int nns_page_index = 0;
    private int nns_page_size = 1000;
    private String nns_sort_type = "default";
    private int nns_include_category = 1;
    private int nns_remove_duplicate_name = 1;

    public N3ADGetMediaList(String nns_media_assets_id, String nns_category_id) {
        super(BaseParamsProvider.getInstance().getUrl("n3_a_d"));
        this.nns_media_assets_id = nns_media_assets_id;
        this.nns_category_id = nns_category_id;

        setTag(N3ADGetMediaList.class.getSimpleName() + "/" + nns_func);
    }

    public static class Response implements Serializable {
        public ArrayList<Item> item;
        public int count_num;
        public int count_pages;

        public static class Item implements Serializable {
            public String img_small;
            public String channel_index;
            public String img_s;
            public String img_h;
            public String img_v;

            public String media_assets_id;
            /**
             * session is a single char, unlike the other text fields, which are Strings.
             */
            public char session;
            public String video_ex_type;
            public String id;
            public String desc;
            public int point;
            public String img_big;
            public String img_normal;
            public String name;
            public int index_count;
            public int user_score;
            public int video_type;
            public int ui_style;
            public int new_index;
            public int play_count;
            public String category_id;
            public String video_id;
        }

    }


}
