package com.dalnorix.pad.gxtv.module;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalnorix.pad.gxtv.entity.N3AAGetVideoList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Lookups the player and the records make before their data has come, or when it came without a
 * list, find nothing instead of failing.
 */
@RunWith(RobolectricTestRunner.class)
public class LookupsBeforeDataTest {

    @Test
    public void playbillLookupsByDayBeforeAnyPlaybillFindNothing() {
        PlaybillDataProvider provider = new PlaybillDataProvider();
        assertTrue(provider.getTimes("20261217").isEmpty());
        assertNull(provider.getDay("20261217"));
        assertNull(provider.getTime("20261217", "060000"));
    }

    @Test
    public void recordsAnsweredWithoutAListHoldNoRecord() {
        RecordManager.getInstance().update(new N3AAGetVideoList.Response());
        assertNull(RecordManager.getInstance().isRecorded("ch_ahws", 0));
        RecordManager.release();
    }
}
