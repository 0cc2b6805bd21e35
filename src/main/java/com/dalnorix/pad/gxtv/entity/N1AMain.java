/*
 * The entry request for a URL the caller supplies, tagged "N1AMain/n1". Its Response carries
 * parameter_list and one UrlInfo per endpoint. The field names match keys that other requests pass
 * to BaseParamsProvider.getUrl, such as "n21_a" and "n301_a".
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.request.APIParams;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public final class N1AMain extends APIParams<N1AMain.Response> {

    public static class Response implements Serializable {
        public List<Map<String, String>> parameter_list;
        public UrlInfo n20_a, n21_a, n22_a, n36_a, n40_c, n3_a;
        public UrlInfo n301_a, n3_a_3, n250_a, n200_a, n2_a, n260_a, n201_a, n8_a;
        public UrlInfo n12_a;
        public UrlInfo n100_a, n3_a_2, n40_a;
        public UrlInfo n50, n7_a;
    }

    public N1AMain(String url) {
        super(url);
        setTag(N1AMain.class.getSimpleName() + "/n1");
    }

}
