/*
 * Spells a string in pinyin one char at a time with pinyin4j, building its fixed output format
 * anew on each call.
 */
package com.dalnorix.pad.gxtv.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class Trans2PinYin {

    private Trans2PinYin() {
    }

    /**
     * Each Chinese character becomes its (first) pinyin in lowercase without tone; every other
     * character stays as it is. "安徽1" gives "anhui1".
     */
    public static String doTransform(String text) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 绿 gives lv.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder pinyin = new StringBuilder();
        // A null text throws NullPointerException here.
        for (char c : text.toCharArray()) {
            String[] readings;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // The checked exception concerns the format combination, which is fixed above, so
                // it is rethrown unchecked.
                throw new IllegalStateException(e);
            }
            // The library gives null for a char it has no reading for, so such chars are kept; a
            // char with several readings takes only the first.
            pinyin.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
        }
        return pinyin.toString();
    }
}
