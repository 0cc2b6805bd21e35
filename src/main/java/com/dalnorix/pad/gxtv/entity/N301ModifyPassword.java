/*
 * Sends "modify_user_passwd" to the "n301_a" endpoint with the phone number, the old and new
 * passwords, and an SMS code with its id. The Response has the shared n301 layout, including
 * token.
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.request.APIParams;

import java.io.Serializable;

public final class N301ModifyPassword extends APIParams<N301ModifyPassword.Response> {
    public static class Response implements Serializable {
        public String error_code;
        public String reasion;
        public int state;

        public String id;
        public String name;
        public String token;
    }

    @SuppressWarnings("all")
    private String nns_func = "modify_user_passwd";
    @SuppressWarnings("all")
    private String nns_phone_number;
    @SuppressWarnings("all")
    private String nns_password_new;
    @SuppressWarnings("all")
    private String nns_password_old;
    @SuppressWarnings("all")
    private String nns_sms_code;
    @SuppressWarnings("all")
    private String nns_sms_code_id;

    /**
     * Parameters come as phone, old, new, code, id, while the fields declare the new password
     * before the old one. Follow the parameter order: swapping the two password strings still
     * compiles.
     */
    public N301ModifyPassword(String nns_phone_number, String nns_password_old, String nns_password_new, String nns_sms_code, String nns_sms_code_id) {
        super(BaseParamsProvider.getInstance().getUrl("n301_a"));
        this.nns_phone_number = nns_phone_number;
        this.nns_password_new = nns_password_new;
        this.nns_password_old = nns_password_old;
        this.nns_sms_code = nns_sms_code;
        this.nns_sms_code_id = nns_sms_code_id;

        // The tag becomes "N301ModifyPassword/modify_user_passwd" and holds neither password.
        setTag(N301ModifyPassword.class.getSimpleName() + "/" + nns_func);
    }
}
