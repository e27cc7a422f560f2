// Stand-in for the Yunxin base library's argument checks.
package com.netease.yunxin.base.utils;

public final class Checker {
    private Checker() {
    }

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }
}
