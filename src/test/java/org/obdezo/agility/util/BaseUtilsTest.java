package org.obdezo.agility.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseUtilsTest {

    @Test
    public void string2IntReadsWholeNumbersAlsoAsDecimals() {
        assertEquals(120, BaseUtils.string2Int("120", 0));
        assertEquals(120, BaseUtils.string2Int("120.0", 0));
        assertEquals(7, BaseUtils.string2Int("null", 7));
        assertEquals(7, BaseUtils.string2Int("12a", 7));
    }

    @Test
    public void getViewByHolderFindsTheChildAndKeepsAForeignTag() {
        LinearLayout row = new LinearLayout(RuntimeEnvironment.getApplication());
        TextView child = new TextView(RuntimeEnvironment.getApplication());
        child.setId(View.generateViewId());
        row.addView(child);
        row.setTag("foreign");

        TextView found = BaseUtils.getViewByHolder(row, child.getId());

        assertSame(child, found);
        assertEquals("foreign", row.getTag());
    }
}
