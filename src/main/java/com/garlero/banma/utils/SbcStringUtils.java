/*
 * Measures and truncates strings by display width. Characters with codes 32–127 or 65377–65439
 * count as one unit, and every other character, such as Chinese, counts as two. getPatStr calls
 * getLength to decide whether a cut is needed.
 */
package com.garlero.banma.utils;

public class SbcStringUtils {
    public static boolean isDbcCase(char c) {
        return c >= 32 && c <= 127 || c >= 65377 && c <= 65439;
    }


    //获取字符串的长度，对双字符（如中文）按两位计数
    public static int getLength(String s) {
        int valueLength = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (isDbcCase(c)) {
                valueLength++;
            } else {
                valueLength += 2;
            }
        }
        // Prints the computed length to standard output on every call.
        System.out.println("#### LEN =" + valueLength);
        return valueLength;
    }

    //进行字符串截取
    public static String getPatStr(String str, int length) {
        // A string whose width fits the limit comes back unchanged.
        if (getLength(str) > length) {
            char[] chars = str.toCharArray();
            int currentLength = 0;
            String sContainChinese = "";
            for (int i = 0; i < chars.length; i++) {
                int charLen = 0;
                if (isDbcCase(chars[i])) {
                    charLen = 1;
                } else {
                    charLen = 2;
                }
                // For limit 5 and "ab中文c" (width 7): after a, b and 中 the width is 4. Adding 文
                // would make 6, so the result is "ab中...".
                if (currentLength + charLen > length) {
                    str = sContainChinese + "...";
                    break;
                } else {
                    currentLength += charLen;
                    sContainChinese += chars[i];
                    // An exact fit also cuts: "abcdef" with limit 3 gives "abc...". The ellipsis
                    // is added beyond the limit.
                    if (currentLength == length) {
                        str = sContainChinese + "...";
                        break;
                    }
                }
            }
        }
        return str;
    }
}
