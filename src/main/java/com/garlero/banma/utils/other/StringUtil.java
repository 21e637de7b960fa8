package com.garlero.banma.utils.other;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * Turns the common HTML entities back into their characters; "&amp;amp;" is done last so
     * that "&amp;amp;lt;" becomes "&amp;lt;". Tags are left as they are.
     */
    public static String unEscapeHtml(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&apos;", "'")
                .replace("&nbsp;", " ")
                .replace("&amp;", "&");
    }
}
