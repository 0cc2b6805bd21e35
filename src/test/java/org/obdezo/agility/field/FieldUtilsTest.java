package org.obdezo.agility.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dalnorix.pad.gxtv.entity.N3AAAddVideo;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FieldUtilsTest {

    @Test
    public void paramsHoldTheEntitysOwnFieldsButNotIgnoredNullOrBaseFields() {
        N3AAAddVideo addVideo = new N3AAAddVideo(N3AAAddVideo.TYPE_COLLECT);
        addVideo.nns_video_id = "v1";
        addVideo.nns_video_type = 1;

        Map<String, String> params = addVideo.getParamsMap();

        assertEquals("add_collect", params.get("nns_func"));
        assertEquals("collect", params.get("nns_collect_type"));
        assertEquals("v1", params.get("nns_video_id"));
        assertEquals("1", params.get("nns_video_type"));
        assertEquals("0", params.get("nns_played_time_len"));
        assertEquals("json", params.get("nns_output_type"));
        assertFalse(params.containsKey("nns_video_name"));
        assertFalse(params.containsKey("TYPE_COLLECT"));
        assertFalse(params.containsKey("TYPE_RECORD"));
        assertFalse(params.containsKey("tag"));
        assertFalse(params.containsKey("baseUrl"));
        assertFalse(params.containsKey("listener"));
    }
}
