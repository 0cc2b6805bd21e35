/*
 * Sends a key value to /api/n32_a/v_key on the host returned by N32Parent.getCtrlIp(). ex_data
 * stays "", and the tag ends with the key.
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.request.APIParams;

public class N32A1KeyController extends APIParams {

    public class Response {

    }

    private String key = "";
    private String ex_data = "";

    public N32A1KeyController(String ip_port, String i_key) {
        super("http://" + N32Parent.getCtrlIp() + "/api/n32_a/v_key");
        this.key = i_key;
        setTag(N32A1KeyController.class.getSimpleName() + "/" + key);
    }
}
