/*
 * Calls /api/n32_b/get_play_state on the host from N32Parent.getCtrlIp(). The caller's wait_reply
 * replaces the default "1" and ends the tag.
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.request.APIParams;

public class N32B1GetPlayState extends APIParams {

    public class Response {

    }

    private String wait_reply = "1";

    public N32B1GetPlayState(String ip_port, String wait_reply) {
        super("http://" + N32Parent.getCtrlIp() + "/api/n32_b/get_play_state");
        this.wait_reply = wait_reply;
        setTag(N32B1GetPlayState.class.getSimpleName() + "/" + wait_reply);
    }
}
