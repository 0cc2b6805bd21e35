/*
 * Resets a password through the "n301_a" endpoint with nns_func "reset_user_passwd". It sends the
 * phone number, the new password, and an SMS code with its id. Unlike N301ModifyPassword, no old
 * password is sent.
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.request.APIParams;

import java.io.Serializable;

public final class N301ResetUserPassword extends APIParams<N301ResetUserPassword.Response> {
    public static class Response implements Serializable {
        public String error_code;
        public String reasion;
        public int state;

        public String id;
        public String name;
        public String token;
    }

    @SuppressWarnings("all")
    private String nns_func = "reset_user_passwd";
    @SuppressWarnings("all")
    private String nns_phone_number;
    @SuppressWarnings("all")
    private String nns_password_new;
    @SuppressWarnings("all")
    private String nns_sms_code;
    @SuppressWarnings("all")
    private String nns_sms_code_id;

    /**
     * Argument order is phone, new password, code, code id. All are Strings, so only position
     * tells them apart.
     */
    public N301ResetUserPassword(String nns_phone_number, String nns_password_new, String nns_sms_code, String nns_sms_code_id) {
        super(BaseParamsProvider.getInstance().getUrl("n301_a"));
        this.nns_phone_number = nns_phone_number;
        this.nns_password_new = nns_password_new;
        this.nns_sms_code = nns_sms_code;
        this.nns_sms_code_id = nns_sms_code_id;

        setTag(N301ResetUserPassword.class.getSimpleName() + "/" + nns_func);
    }
}
