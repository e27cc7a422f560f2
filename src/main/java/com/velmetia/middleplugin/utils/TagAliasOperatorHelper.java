/*
 * Each of the three callbacks formats the operation and its result fields into a label and passes
 * it with the error code to log, which writes an info line on 0 and an error line otherwise. One
 * shared instance is created lazily, guarded by the synchronized getInstance.
 */
package com.velmetia.middleplugin.utils;

import android.content.Context;

import com.ky.syntask.utils.AppLog;

import cn.jpush.android.api.JPushMessage;

/**
 * Receives the results of JPush alias and tag operations and logs whether each one succeeded
 * (error code 0).
 */
public class TagAliasOperatorHelper {
    private static final String TAG = "TagAliasOperatorHelper";
    private static TagAliasOperatorHelper instance;

    public static synchronized TagAliasOperatorHelper getInstance() {
        if (instance == null) {
            instance = new TagAliasOperatorHelper();
        }
        return instance;
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
        log("alias " + message.getAlias(), message.getErrorCode());
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
        // The check result follows the checked tag as bound=true or bound=false.
        log("check tag " + message.getCheckTag() + " bound=" + message.getTagCheckStateResult(), message.getErrorCode());
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
        log("tags " + message.getTags(), message.getErrorCode());
    }

    private void log(String operation, int errorCode) {
        if (errorCode == 0) {
            AppLog.logInfo(TAG, operation + " succeeded");
        } else {
            AppLog.logError(TAG, operation + " failed, errorCode=" + errorCode);
        }
    }
}
