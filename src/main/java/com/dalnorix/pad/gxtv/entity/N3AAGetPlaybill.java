/*
 * Request for one video's playbill from n3_a_a with function get_playbill, parsed as
 * N3AA_PlayBill; only the video id varies.
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.player.basic.N3AA_PlayBill;
import com.dalnorix.pad.gxtv.request.APIParams;

public final class N3AAGetPlaybill extends APIParams<N3AA_PlayBill> {

    private String nns_func = "get_playbill";
    private int nns_video_type = 1;
    private String nns_video_id;
    private String nns_time_zone = "8";
    /**
     * Fixed window of six days before and zero days after, in relative mode with time zone 8.
     */
    private int nns_before_day = 6;
    private int nns_after_day = 0;
    private String nns_mode = "relative";

    public N3AAGetPlaybill(String nns_video_id) {
        super(BaseParamsProvider.getInstance().getUrl("n3_a_a"));
        setTag(N3AAGetPlaybill.class.getSimpleName() + "/" + nns_func);
        this.nns_video_id = nns_video_id;
    }

}
