/*
 * A serializable tree of page layout data: Data holds groups, each group holds a Page, and each
 * Page holds a list of Items. All fields are public and read or filled directly. A group's raw
 * page field can hold either one Page or a list of them, and getPage handles both forms.
 */
package com.dalnorix.pad.gxtv.entity;

import java.io.Serializable;
import java.util.ArrayList;

public final class MetaData implements Serializable {
    public Data data;

    public static class Data implements Serializable {
        public ArrayList<PageGroup> group;
    }

    public static class PageGroup implements Serializable {
        public String id;
        public String name;
        /**
         * Typed as Object because it can hold a Page or an ArrayList of Page. Read it through
         * getPage.
         */
        @Deprecated
        public Object page;

        public Page getPage() {
            // For a list, only the first Page is returned, and an empty list throws
            // IndexOutOfBoundsException. The cast is unchecked, so a list holding other types
            // fails with ClassCastException on return.
            if (page instanceof ArrayList) {
                return ((ArrayList<Page>) page).get(0);
            } else if (page instanceof Page) {
                return (Page) page;
            }

            // Null or any other type gives a new Page, so callers never get null, though that
            // Page's fields are null.
            return new Page();
        }
    }

    public static class Page implements Serializable {
        public String page;
        public ArrayList<Item> item;
    }

    public static class Item implements Serializable {
        public String data_name;
        public String category_id;
        public String video_type;
        public String video_id;

        public String focus_img;
        public String default_img;
        public String selected_img;
        public String ad_pos_id;
        public String url;
        public String data;

        public String video_index;

        public String name;
        public String asset_id;

        public String action;
        public String app_pkg;
        public String app_action;
        public String search_key;
        public String special_id;

        public int started_time_len;
        public String time_len;
        public String begin_time;
        public String nns_playbill_type;
        public String playbill_search_type;
        public String playbill_name;
        public String ext_playbill_weeks;

        public String nns_time_zone;
        public String nns_day_begin;
        public String nns_day_end;
        public String nns_day;

        public String cp_id;
        public String cp_name;
        public String order;
    }
}
