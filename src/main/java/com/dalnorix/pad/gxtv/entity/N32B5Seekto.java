/*
 * Sends seek_time to /api/n32_b/seek. The tag ends with seek_time.
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.request.APIParams;

public class N32B5Seekto extends APIParams {

    public class Response {

    }

    private String seek_time = "";

    public N32B5Seekto(String ip_port, String seek_time) {
        super("http://" + ip_port.split(",")[0] + "/api/n32_b/seek");
        this.seek_time = seek_time;
        setTag(N32B5Seekto.class.getSimpleName() + "/" + seek_time);
    }
}
