package com.talvenix.mss.utils;

/**
 * @ClassName: StringUtils.java
 * @Description: 字符串常用工具
 */
public class StringUtils {
    /**
     * 判断字符串是否是空
     *
     * @return true-是 ; false-不是
     */
    public static boolean isEmpty(String src) {
        // Whitespace-only strings count as empty, e.g. "  " returns true.
        return src == null || "".equals(src.trim());
    }
}
