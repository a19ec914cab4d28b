/*
 * Accepts only an 11-digit string starting with 1 and a second digit of 3 to 9. matches needs the
 * whole string to fit, and null or empty input gives false.
 */
package com.platform.widget;

import android.text.TextUtils;

public class PhoneMobile {
    /**
     * 判断手机号是否是有效手机号码
     * @param mobiles
     * @return
     */
    public static boolean isMobile(String mobiles) {
        String telRegex = "[1][3-9]\\d{9}";// "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3到9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }
}
