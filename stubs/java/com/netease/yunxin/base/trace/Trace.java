// Stand-in for the Yunxin base library's trace log: writes to java.util.logging (info at FINE, errors at WARNING).
package com.netease.yunxin.base.trace;

import java.util.logging.Logger;

public final class Trace {
    private Trace() {
    }

    public static void i(String tag, String msg) {
        Logger.getLogger(tag).fine(msg);
    }

    public static void e(String tag, String msg) {
        Logger.getLogger(tag).warning(msg);
    }
}
