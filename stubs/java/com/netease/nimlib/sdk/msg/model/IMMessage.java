// Stand-in for the NIM SDK's com.netease.nimlib.sdk.msg.model.IMMessage: one text message of a one-to-one session.
package com.netease.nimlib.sdk.msg.model;

public interface IMMessage extends java.io.Serializable {
    String getSessionId();

    String getFromAccount();

    String getContent();

    long getTime();
}
