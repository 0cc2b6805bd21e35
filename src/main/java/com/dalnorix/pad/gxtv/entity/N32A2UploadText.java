/*
 * Sends text to /api/n32_a/text_input on the host from N32Parent.getCtrlIp(). The tag ends with
 * the full text.
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.request.APIParams;

public class N32A2UploadText extends APIParams {

    public class Response {

    }

    private String text = "";

    public N32A2UploadText(String ip_port, String i_text) {
        super("http://" + N32Parent.getCtrlIp() + "/api/n32_a/text_input");
        this.text = i_text;
        setTag(N32A2UploadText.class.getSimpleName() + "/" + text);
    }
}
