// Stand-in for the NIM SDK's com.netease.nimlib.sdk.msg.MsgService: unread counts and recent contacts.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    int getTotalUnreadCount();

    InvocationFuture<List<RecentContact>> queryRecentContacts();
}
