/*
 * Asks /api/n32_m/play_video on the host from N32Parent.getCtrlIp() to play a video. The
 * constructor only sets the URL and the tag "N32M2PlayVideo/".
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.request.APIParams;

import java.io.Serializable;

public class N32M2PlayVideo extends APIParams<N32M2PlayVideo.Response> {

    public class Response implements Serializable {
    }

    /**
     * All fields are public and start as "". Callers fill the ones they need after construction.
     */
    public String type = "";
    public String video_id = "";
    public String video_index = "";
    public String ui_style = "";
    public String init_play_pos = "";
    public String service_id = "";
    public String day = "";
    public String begin = "";
    public String time_len = "";

    public N32M2PlayVideo(String ip_port) {
        super("http://" + N32Parent.getCtrlIp() + "/api/n32_m/play_video");
        setTag(N32M2PlayVideo.class.getSimpleName() + "/");
    }
}
