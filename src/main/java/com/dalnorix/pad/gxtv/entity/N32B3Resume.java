/*
 * Calls /api/n32_b/resume on the host from N32Parent.getCtrlIp(), with no extra fields. The tag is
 * "N32B3Resume/".
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.request.APIParams;

public class N32B3Resume extends APIParams {

    public class Response {

    }

    public N32B3Resume(String ip_port) {
        super("http://" + N32Parent.getCtrlIp() + "/api/n32_b/resume");
        setTag(N32B3Resume.class.getSimpleName() + "/");
    }
}
