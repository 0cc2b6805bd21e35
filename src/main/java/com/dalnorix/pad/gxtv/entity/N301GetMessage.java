/*
 * Requests an SMS code from the "n301_a" endpoint with nns_func "get_sms_code", for a phone number
 * and a module name. The Response returns sms_code_id along with the usual error and state fields.
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.request.APIParams;

import java.io.Serializable;

import org.obdezo.agility.field.Ignore;

public final class N301GetMessage extends APIParams<N301GetMessage.Response> {
    @Ignore
    public static final String USER_REGISTE = "user_registe";
    @Ignore
    public static final String RESET_USER_PASSWD = "reset_user_passwd";

    public static class Response implements Serializable {
        public String error_code;
        public String reasion;
        public int state;

        /**
         * Has the same name as the nns_sms_code_id argument taken by the register, reset and
         * modify-password requests.
         */
        public String sms_code_id;
    }

    @SuppressWarnings("all")
    private String nns_func = "get_sms_code";
    @SuppressWarnings("all")
    private String nns_phone_number;
    @SuppressWarnings("all")
    private String nns_module_name;

    public N301GetMessage(String nns_phone_number, String nns_module_name) {
        super(BaseParamsProvider.getInstance().getUrl("n301_a"));
        this.nns_phone_number = nns_phone_number;
        this.nns_module_name = nns_module_name;

        setTag(N301GetMessage.class.getSimpleName() + "/" + nns_func);
    }
}
