/*
 * Calls /api/n32_b/stop on the host from N32Parent.getCtrlIp(), with no fields. The tag is
 * "N32B4Stop/".
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.request.APIParams;

public class N32B4Stop extends APIParams {

    public class Response {

    }

    public N32B4Stop(String ip_port) {
        super("http://" + N32Parent.getCtrlIp() + "/api/n32_b/stop");
        setTag(N32B4Stop.class.getSimpleName() + "/");
    }
}
