/*
 * Static checks on login and profile input: an 11-digit mobile number starting with 1, a password
 * of at least 8 characters, and a non-blank nickname of at most 10 characters. Null fails every
 * check.
 */
package com.garlero.banma.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 输入规则：手机号、密码、昵称
 */
public class InputRuleUtils {
    /**
     * 11位手机号，以1开头
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /**
     * 密码至少8位，与设置新密码的规则相同
     */
    private static final int PASSWORD_MIN_LENGTH = 8;
    /**
     * 昵称最多10个字，与修改昵称和第三方登录时截取的长度相同
     */
    private static final int USERNAME_MAX_LENGTH = 10;

    public static boolean isMobile(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static boolean isPasswordAvailable(String password) {
        return password != null && password.length() >= PASSWORD_MIN_LENGTH;
    }

    /**
     * 手机号和密码都符合规则
     */
    public static boolean checkInputRule(String phone, String password) {
        return isMobile(phone) && isPasswordAvailable(password);
    }

    /**
     * 昵称不能为空白，最多10个字
     */
    public static boolean isUsernameAvailable(String username) {
        // Blankness is judged after trimming but length on the untrimmed text, so "  abcdefghi"
        // (11 characters) fails.
        return username != null && !TextUtils.isEmpty(username.trim()) && username.length() <= USERNAME_MAX_LENGTH;
    }
}
