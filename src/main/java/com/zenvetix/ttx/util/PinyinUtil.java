/*
 * Converts Chinese text to pinyin with pinyin4j and uses it for fuzzy matching: getPinyin maps
 * each character in turn, and isPinYinMatch compares two converted strings.
 */
package com.zenvetix.ttx.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {
    public static String getPinyin(String hanzi) {
        String pinyinStr = null;
        String pinyin = null;
        if (hanzi != null) {

            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            format.setVCharType(HanyuPinyinVCharType.WITH_V);

            try {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < hanzi.length(); i++) {
                    char cTemp = hanzi.charAt(i);
                    String[] pyStr = PinyinHelper.toHanyuPinyinStringArray(
                            cTemp, format);
                    // A character with no reading, such as a Latin letter or a digit, is copied
                    // unchanged. When a character has several readings only the first is used,
                    // with its first letter capitalised, so 北京1 becomes BeiJing1.
                    if (pyStr == null || pyStr.length == 0) {
                        sb.append(cTemp);
                    } else {
                        String pyCurr = pyStr[0];
                        char cFirst = pyCurr.charAt(0);
                        pyCurr = String.valueOf(cFirst).toUpperCase()
                                + pyCurr.substring(1);
                        sb.append(pyCurr);
                    }
                }
                pinyin = sb.toString();
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
        }

        pinyinStr = pinyin;
        return pinyinStr;
    }

    /**
     * Returns true when the pinyin of substring occurs anywhere in the pinyin of content, ignoring
     * case, so 京 (JING) matches 北京 (BEIJING). A null argument or a failed conversion gives false.
     */
    public static boolean isPinYinMatch(String substring, String content) {

        String pInputPY = PinyinUtil.getPinyin(substring);
        String pDestPY = PinyinUtil.getPinyin(content);
        boolean bMatched = false;
        if (pInputPY != null && pDestPY != null
                && pDestPY.toUpperCase().contains(pInputPY.toUpperCase())) {
            bMatched = true;
        }
        return bMatched;
    }
}
