package com.garlero.banma.constant;

/**
 * <pre>
 *     desc   : 评论常量参数
 * </pre>
 */
public class ReviewConstant {
    /*评论参数key*/
    public static final String REVIEW = "review";
}
