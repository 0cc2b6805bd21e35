package org.obdezo.agility.net;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class RequestTest {

    @Test
    public void appendsToAnExistingQueryEncodingOnceAndLeavingOutNulls() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("nns_search_key", "%E5%AE%89 徽");
        params.put("nns_token", null);
        Request request = new Request("http://127.0.0.1:8098/cms/n3_a_a.php?nns_tag=27");
        request.addParam(params);

        assertEquals("http://127.0.0.1:8098/cms/n3_a_a.php?nns_tag=27&nns_search_key=%25E5%25AE%2589+%E5%BE%BD",
                request.getUrl());
    }

    @Test
    public void startsTheQueryWhenTheBaseHasNone() {
        Request request = new Request("http://127.0.0.1:8098/cms/n1_a.php");
        request.addParam(Collections.singletonMap("nns_output_type", "json"));

        assertEquals("http://127.0.0.1:8098/cms/n1_a.php?nns_output_type=json", request.getUrl());
    }
}
