/*
 * Reduces a string to one output character per input character, using pinyin4j readings.
 */
package com.platform.ui.location.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/*汉字转拼音*/
public class PingYinUtil {

    /**
     * 汉字转换为拼音首字母（小写），其他字符原样保留
     */
    public static String converterToFirstSpell(String chines) {
        StringBuilder pinyinName = new StringBuilder();
        for (char c : chines.toCharArray()) {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyins != null && pinyins.length > 0) {
                // A character with several readings takes the first letter of its first reading.
                // Characters with no reading, such as digits or Latin letters, are copied as they
                // are.
                pinyinName.append(pinyins[0].charAt(0));
            } else {
                pinyinName.append(c);
            }
        }
        return pinyinName.toString();
    }
}
