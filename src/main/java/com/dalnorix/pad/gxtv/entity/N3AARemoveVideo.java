/*
 * Request with function delete_collect against n3_a_a. It removes one entry, named by the public
 * nns_collect_id, from the list that the collect type selects, and its tag ends with that type.
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.request.APIParams;

import java.io.Serializable;

import org.obdezo.agility.field.Ignore;

public final class N3AARemoveVideo extends APIParams<N3AARemoveVideo.Response> {
    @Ignore
    public static final String TYPE_COLLECT = "collect";
    @Ignore
    public static final String TYPE_RECORD = "playlist";

    private String nns_func = "delete_collect";
    private String nns_collect_type;
    /**
     * The constructor leaves this null, so the caller must set it after construction.
     */
    public String nns_collect_id;


    public N3AARemoveVideo(String collectType) {
        super(BaseParamsProvider.getInstance().getUrl("n3_a_a"));
        nns_collect_type = collectType;

        setTag(N3AARemoveVideo.class.getSimpleName() + "/" + nns_func + "/" + nns_collect_type);
    }

    public static class Response implements Serializable {
        public String code;
        public String reson;
    }
}
