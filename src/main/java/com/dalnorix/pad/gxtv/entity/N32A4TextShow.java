/*
 * Sends text to /api/n32_a/text_show on the host from N32Parent.getCtrlIp(). pos and show_time
 * keep their defaults, since the constructor never sets them.
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.request.APIParams;

public class N32A4TextShow extends APIParams {

    public class Response {

    }

    private String text = "";
    private String pos = "right_bottom";
    private String show_time = "3000";

    public N32A4TextShow(String ip_port, String i_text) {
        super("http://" + N32Parent.getCtrlIp() + "/api/n32_a/text_show");
        this.text = i_text;
        setTag(N32A4TextShow.class.getSimpleName() + "/" + text);
    }
}
