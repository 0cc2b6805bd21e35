/*
 * Checks that Trans2PinYin.doTransform turns a Chinese character into toneless pinyin, with ü
 * written as v, and leaves Latin letters and digits unchanged.
 */
package com.dalnorix.pad.gxtv.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Trans2PinYinTest {

    @Test
    public void chineseGivesItsPinyinAndOtherCharactersStay() {
        assertEquals("an", Trans2PinYin.doTransform("安"));
        assertEquals("lv", Trans2PinYin.doTransform("绿"));
        assertEquals("C", Trans2PinYin.doTransform("C"));
        assertEquals("1", Trans2PinYin.doTransform("1"));
    }
}
