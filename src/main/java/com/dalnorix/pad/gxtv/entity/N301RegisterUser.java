/*
 * Registers a user through the "n301_a" endpoint with nns_func "user_registe", sending phone, user
 * name, password, SMS code and code id. The Response has the shared n301 layout with id, name and
 * token.
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.request.APIParams;

import java.io.Serializable;

public final class N301RegisterUser extends APIParams<N301RegisterUser.Response> {
    public static class Response implements Serializable {
        public String error_code;
        public String reasion;
        public int state;

        public String id;
        public String name;
        public String token;
    }

    @SuppressWarnings("all")
    private String nns_func = "user_registe";
    @SuppressWarnings("all")
    private String nns_phone_number;
    @SuppressWarnings("all")
    private String nns_user_name;
    @SuppressWarnings("all")
    private String nns_password;
    @SuppressWarnings("all")
    private String nns_sms_code;
    @SuppressWarnings("all")
    private String nns_sms_code_id;

    /**
     * All five parameters are Strings, so their order is checked only by position, and null values
     * are stored as given.
     */
    public N301RegisterUser(String nns_phone_number, String nns_user_name, String nns_password, String nns_sms_code, String nns_sms_code_id) {
        super(BaseParamsProvider.getInstance().getUrl("n301_a"));
        this.nns_phone_number = nns_phone_number;
        this.nns_user_name = nns_user_name;
        this.nns_password = nns_password;
        this.nns_sms_code = nns_sms_code;
        this.nns_sms_code_id = nns_sms_code_id;

        setTag(N301RegisterUser.class.getSimpleName() + "/" + nns_func);
    }
}
