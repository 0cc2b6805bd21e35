/*
 * Request with function get_video_info on n3_a_a for a video id and type given to the constructor,
 * parsed as N3AA_VideoInfo.
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.player.basic.N3AA_VideoInfo;
import com.dalnorix.pad.gxtv.request.APIParams;

public final class N3AAGetVideoInfo extends APIParams<N3AA_VideoInfo> {

    private String nns_func = "get_video_info";
    public String nns_video_id;
    public int nns_video_type;

    /**
     * Always asks for page 0 with up to 1000 entries.
     */
    private int nns_page_index = 0;
    private int nns_page_size = 1000;

    public N3AAGetVideoInfo(String nns_video_id, int nns_video_type) {
        super(BaseParamsProvider.getInstance().getUrl("n3_a_a"));
        this.nns_video_id = nns_video_id;
        this.nns_video_type = nns_video_type;

        setTag(N3AAGetVideoInfo.class.getSimpleName() + "/" + nns_func);
    }
}
