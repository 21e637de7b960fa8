package com.garlero.banma.utils;

/**
 * Bitmap工具
 */
public class BitmapUtil {
}
