/*
 * Requests the ad for one ad position from the n7_a endpoint with function get_ad_info_by_ad_pos,
 * taking the position id from the constructor. Response nests an AdInfo that holds an id, a name
 * and four media lists: animate, video, text and image.
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

public final class N7AGetAdById extends APIParams<N7AGetAdById.Response> {


    private String nns_func = "get_ad_info_by_ad_pos";
    private String nns_ad_pos_id;

    public N7AGetAdById(String adId) {
        super(BaseParamsProvider.getInstance().getUrl("n7_a"));
        this.nns_ad_pos_id = adId;
        setTag(N7AGetAdById.class.getSimpleName() + "/" + nns_func);
    }

    public static class Response implements Serializable {
        public AdInfo ad_info;


        public static class AdInfo {
            /**
             * The fully qualified names resolve to the nested types in this same Response, just
             * like VideoList and ImageList on the neighbouring lines.
             */
            public com.dalnorix.pad.gxtv.entity.N7AGetAdById.Response.AnimateList animate_list;
            public VideoList video_list;
            public com.dalnorix.pad.gxtv.entity.N7AGetAdById.Response.TextList text_list;
            public String id;
            public ImageList image_list;
            public String name;
        }

        public static class TextList {
            /**
             * Raw ArrayList, so the element type is not fixed and callers must cast each entry.
             * The same holds for AnimateList.texts and VideoList.videos, whereas ImageList.images
             * is typed to ImageUrl.
             */
            public ArrayList texts;
            public int interval;
            public String action;
            public String alpha;
            public String scale;
        }

        public static class ImageList {
            public ArrayList<com.dalnorix.pad.gxtv.entity.N7AGetAdById.Response.ImageUrl> images;
            public String action;
            public int alpha;
            public int scale;
            public int interval;
        }

        public static class VideoList {
            public String action;
            /**
             * interval is a String in VideoList but an int in the other three lists.
             */
            public String interval;
            public int alpha;
            public int scale;
            public ArrayList videos;
        }

        public static class AnimateList {
            public String action;
            public int interval;
            public ArrayList texts;
            public int alpha;
            public int scale;
        }

        public static class ImageUrl {
            public String url;
        }
    }

}
