/*
 * Checks that BaseParamsProvider, once filled from an N1AMain.Response by addFrom, finds URLs
 * under the response's field names and merges the parameter maps in list order. Names it does not
 * hold give an empty string rather than null. The provider is a shared instance, so release()
 * empties it both before and after the test.
 */
package com.dalnorix.pad.gxtv.module;

import static org.junit.Assert.assertEquals;

import com.dalnorix.pad.gxtv.entity.N1AMain;
import com.dalnorix.pad.gxtv.entity.UrlInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaseParamsProviderTest {

    /** App-level tests run before this one in the same JVM leave the provider filled. */
    @Before
    public void setUp() {
        BaseParamsProvider.release();
    }

    @After
    public void tearDown() {
        // Emptied again so tests that run later in the same JVM do not see this test's URL and
        // parameters.
        BaseParamsProvider.release();
    }

    @Test
    public void mainResponseKeepsUrlsByFieldNameAndMergesParameters() {
        N1AMain.Response response = new N1AMain.Response();
        response.n3_a_3 = new UrlInfo();
        response.n3_a_3.url = "http://127.0.0.1:8098/n3_a_3.php";
        Map<String, String> first = new HashMap<>();
        first.put("user_agent", "pad");
        first.put("version", "1");
        // Three maps in order: the first sets user_agent=pad and version=1, the empty one adds
        // nothing, and the last sets version=2, so the later map wins and version reads "2".
        response.parameter_list = Arrays.asList(first, Collections.<String, String>emptyMap(),
                Collections.singletonMap("version", "2"));

        BaseParamsProvider provider = BaseParamsProvider.getInstance();
        provider.addFrom(response);

        assertEquals("http://127.0.0.1:8098/n3_a_3.php", provider.getUrl("n3_a_3"));
        // n7_a is a field this response never set, so its lookup falls back to "".
        assertEquals("", provider.getUrl("n7_a"));
        assertEquals("pad", provider.getParam("user_agent"));
        assertEquals("2", provider.getParam("version"));
        assertEquals("", provider.getParam("missing"));
    }
}
