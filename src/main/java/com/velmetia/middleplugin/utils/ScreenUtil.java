/*
 * Delegates to StatusBarUtil: the height in pixels, or 0 when the system defines none.
 */
package com.velmetia.middleplugin.utils;

public class ScreenUtil {

    public static int getStatusBarHeight() {
        return StatusBarUtil.getStatusBarHeight();
    }
}
