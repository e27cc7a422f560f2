/*
 * Receives the push SDK's alias and tag operation results and hands each one to the shared
 * TagAliasOperatorHelper instance. The two tag callbacks also log the tags and the error code.
 * Every override calls the helper first and the superclass handler after it.
 */
package com.fentavik.nxjssc;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.velmetia.middleplugin.utils.TagAliasOperatorHelper;

public class MyJPushMessageReceiver extends JPushMessageReceiver {
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        // Alias results are forwarded without logging; the helper sees the message before the
        // superclass does.
        TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    /**
     * 标签是否存在结果回调
     */
    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // The tags and error code are only logged; the message itself goes unchanged to the
        // helper, then to super.
        Log.d("MyJPushMessageReceiver", "onCheckTagOperatorResult jPushMessage.getTags()= "
                + jPushMessage.getTags());
        Log.d("MyJPushMessageReceiver", "onCheckTagOperatorResult jPushMessage.getErrorCode()= "
                + jPushMessage.getErrorCode());
        TagAliasOperatorHelper.getInstance().onCheckTagOperatorResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    /**
     * 设置标签结果回调
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.d("MyJPushMessageReceiver", "onTagOperatorResult jPushMessage.getTags()= "
                + jPushMessage.getTags());
        Log.d("MyJPushMessageReceiver", "onTagOperatorResult jPushMessage.getErrorCode()= "
                + jPushMessage.getErrorCode());
        TagAliasOperatorHelper.getInstance().onTagOperatorResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }
}
