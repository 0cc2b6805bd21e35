/*
 * Request with function get_media_assets_info on the n3_a_d endpoint for the asset set named by
 * the public nns_media_assets_id. Response lists that set's categories as id and name pairs.
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

public final class N3ADGetMediaInfo extends APIParams<N3ADGetMediaInfo.Response> {

    /**
     * The constructor leaves this null, so the caller sets it before sending.
     */
    public String nns_media_assets_id;


    private String nns_func = "get_media_assets_info";


    public N3ADGetMediaInfo() {
        super(BaseParamsProvider.getInstance().getUrl("n3_a_d"));

        setTag(N3ADGetMediaInfo.class.getSimpleName() + "/" + nns_func);
    }

    public static class Response implements Serializable {
        public ArrayList<Category> category;

        public static class Category implements Serializable {
            public String id;
            public String name;
        }
    }
}
