/*
 * Sends a phone number and password to the "n301_a" endpoint with nns_func "check_mobile_user_v2".
 * The Response uses the same error_code, reasion, state, id, name and token fields as the other
 * n301 requests.
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.request.APIParams;

import java.io.Serializable;

public final class N301CheckUser extends APIParams<N301CheckUser.Response> {
    public static class Response implements Serializable {
        public String error_code;
        public String reasion;
        public int state;

        public String id;
        public String name;
        public String token;
    }

    @SuppressWarnings("all")
    private String nns_func = "check_mobile_user_v2";
    @SuppressWarnings("all")
    private String nns_phone_number;
    @SuppressWarnings("all")
    private String nns_password;

    public N301CheckUser(String nns_phone_number, String nns_password) {
        super(BaseParamsProvider.getInstance().getUrl("n301_a"));
        this.nns_phone_number = nns_phone_number;
        this.nns_password = nns_password;

        // Only nns_func goes into the tag, giving "N301CheckUser/check_mobile_user_v2". The phone
        // number and password are not part of it.
        setTag(N301CheckUser.class.getSimpleName() + "/" + nns_func);
    }
}
