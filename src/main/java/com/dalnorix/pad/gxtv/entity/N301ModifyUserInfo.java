/*
 * Sends "modify_user_info" to the "n301_a" endpoint with a phone number and a new user name. The
 * Response has the shared n301 layout. The tag becomes "N301ModifyUserInfo/modify_user_info".
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.request.APIParams;

import java.io.Serializable;

public final class N301ModifyUserInfo extends APIParams<N301ModifyUserInfo.Response> {
    public static class Response implements Serializable {
        public String error_code;
        public String reasion;
        public int state;

        public String id;
        public String name;
        public String token;
    }

    @SuppressWarnings("all")
    private String nns_func = "modify_user_info";
    @SuppressWarnings("all")
    private String nns_phone_number;
    @SuppressWarnings("all")
    private String nns_user_name;

    /**
     * Both arguments are stored as given, with no check for empty or null.
     */
    public N301ModifyUserInfo(String nns_phone_number, String nns_user_name) {
        super(BaseParamsProvider.getInstance().getUrl("n301_a"));
        this.nns_phone_number = nns_phone_number;
        this.nns_user_name = nns_user_name;

        setTag(N301ModifyUserInfo.class.getSimpleName() + "/" + nns_func);
    }
}
