/*
 * Request to the n3_a_3 endpoint, tagged N3A3EPG/epg, whose Response holds metadata and an n3_a
 * block of eight UrlInfo entries.
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.request.APIParams;

import java.io.Serializable;

public final class N3A3EPG extends APIParams<N3A3EPG.Response> {

    public N3A3EPG() {
        super(BaseParamsProvider.getInstance().getUrl("n3_a_3"));
        setTag(N3A3EPG.class.getSimpleName() + "/epg");
    }

    public static class Response implements Serializable {

        public MetaData metadata;
        public N3A n3_a;

        public static class N3A {
            /**
             * The eight slot names match the keys other requests pass to getUrl, such as n3_a_a
             * and n3_a_d.
             */
            public UrlInfo n3_a_a;
            public UrlInfo n3_a_b;
            public UrlInfo n3_a_c;
            public UrlInfo n3_a_d;
            public UrlInfo n3_a_e;
            public UrlInfo n3_a_f;
            public UrlInfo n3_a_g;
            public UrlInfo n3_a_h;
        }
    }
}
