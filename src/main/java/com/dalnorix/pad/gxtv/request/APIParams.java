/*
 * Describes one API request: its base URL, a cancel tag and a typed listener. getParamsMap merges
 * the common session parameters with the concrete subclass's fields, which FieldUtils.obj2Map
 * turns into a map. The protected final on* methods are the hooks APIManager calls. Each one hands
 * off to the listener, or falls back to a fixed result when no listener is set.
 */
package com.dalnorix.pad.gxtv.request;

import com.dalnorix.pad.gxtv.module.AccountManager;

import java.util.HashMap;
import java.util.Map;

import org.obdezo.agility.field.FieldUtils;

public abstract class APIParams<T> {

    private String tag;
    // basic params
    private String baseUrl; // for network request
    // result
    private OnRequestListener<T> listener;

    public APIParams(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public Map<String, String> getParamsMap() {

        Map<String, String> params = new HashMap<String, String>();

        // common param
        params.put("nns_user_id", AccountManager.getInstance().getCurrentUserInfo().user_id);
        params.put("nns_token", AccountManager.getInstance().getCurrentUserInfo().token);
        params.put("nns_user_agent", "nn_pad/android_pad/1.0.0");
        params.put("nns_version", "3.1.0.PAD.DEMO.RELEASE");
        params.put("nns_output_type", "json");

        // other params
        params.putAll(FieldUtils.obj2Map(APIParams.this));
        return params;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        // String.valueOf turns a null tag into the text "null", so getTag returns non-null once
        // the tag has been set.
        this.tag = String.valueOf(tag);
    }

    /**
     * Returns this so a request can be built and given its listener in one chained expression.
     */
    public final APIParams setOnRequestListener(OnRequestListener<T> listener) {
        this.listener = listener;
        return this;
    }

    protected final String onResponse(String result) {
        // With no listener, the raw text passes through unchanged, and the parse hooks below
        // return null.
        return listener != null ? listener.onResponse(result) : result;
    }

    protected final T onParse(String result) throws Exception {
        return listener != null ? listener.onParse(result) : null;
    }

    protected final T onParseEnd(T response) throws Exception {
        return listener != null ? listener.onParseEnd(response) : null;
    }

    protected final void onSuccess(T response) {
        if (listener != null) {
            listener.onSuccess(response);
        }
    }

    protected final void onError(Exception exception) {
        if (listener != null) {
            listener.onError(exception);
        }
    }

}
