// Stand-in for the Yunxin base library's string helpers.
package com.netease.yunxin.base.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
