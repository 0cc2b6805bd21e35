/*
 * Calls /api/n32_b/pause on the host from N32Parent.getCtrlIp(), with no extra fields. The tag is
 * "N32B2Pause/".
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.request.APIParams;

public class N32B2Pause extends APIParams {

    public class Response {

    }

    public N32B2Pause(String ip_port) {
        super("http://" + N32Parent.getCtrlIp() + "/api/n32_b/pause");
        setTag(N32B2Pause.class.getSimpleName() + "/");
    }
}
