/*
 * Asks /api/n32_a/get_device_info on the host from N32Parent.getCtrlIp(). wait_reply keeps "1", so
 * the tag is "N32A3GetDeviceInfo/1".
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.request.APIParams;

import java.io.Serializable;

public class N32A3GetDeviceInfo extends APIParams {

    public class Response implements Serializable {
    }

    private String wait_reply = "1";

    public N32A3GetDeviceInfo(String ip_port) {
        super("http://" + N32Parent.getCtrlIp() + "/api/n32_a/get_device_info");
        this.wait_reply = wait_reply;
        setTag(N32A3GetDeviceInfo.class.getSimpleName() + "/" + wait_reply);
    }
}
