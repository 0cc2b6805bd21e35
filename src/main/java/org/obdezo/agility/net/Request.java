package org.obdezo.agility.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A GET request: the base URL, its parameters and the tag it can be cancelled by.
 */
public class Request {

    private final String url;
    private final Map<String, String> params = new HashMap<String, String>();
    private String tag;
    private boolean keepSingle;

    public Request(String url) {
        this.url = url;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void addParam(Map<String, String> params) {
        this.params.putAll(params);
    }

    /**
     * While this request waits or runs, earlier requests for the same URL are cancelled.
     */
    public Request setKeepSingle(boolean keepSingle) {
        this.keepSingle = keepSingle;
        return this;
    }

    String getTag() {
        return tag;
    }

    boolean isKeepSingle() {
        return keepSingle;
    }

    /**
     * The base URL, then '?' (or '&' when it already has a query) and the name=value pairs with
     * each value URL-encoded once as UTF-8. Null values are left out.
     */
    String getUrl() {
        StringBuilder builder = new StringBuilder(url);
        char separator = url.indexOf('?') == -1 ? '?' : '&';
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                builder.append(separator).append(param.getKey()).append('=').append(encode(param.getValue()));
                separator = '&';
            }
        }
        return builder.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
