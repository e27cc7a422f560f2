// Stand-in for the NRTC engine's mobile operator probe: holds the operator type that it is given.
package com.netease.nrtc.utility.network;

import android.content.Context;

public final class NetworkOperatorHelper {
    private static volatile int operatorType;

    private NetworkOperatorHelper() {
    }

    public static int getOperatorType(Context context) {
        return operatorType;
    }

    public static void setOperatorType(int type) {
        operatorType = type;
    }
}
