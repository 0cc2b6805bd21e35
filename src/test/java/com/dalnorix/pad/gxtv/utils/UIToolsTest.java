/*
 * Checks that UITools.init for a 1280 by 720 screen sets mainScale to 720/768, which is 0.9375.
 */
package com.dalnorix.pad.gxtv.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UIToolsTest {

    @Test
    public void screenSmallerThanTheDesignScalesByAFraction() {
        UITools.init(1280, 720);
        assertEquals(720f / 768, UITools.mainScale, 0.0001f);
    }
}
