// Stand-in for the NIM cloud: one in-memory IM (log-in, one-to-one text messages, unread counts) behind NIMClient's services.
package com.netease.nimlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImStore implements AuthService, MsgService, MsgServiceObserve, UserService {
    private static final ImStore INSTANCE = new ImStore();

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Messages live only in memory for this process and are gone after a restart, unlike the SDK,
     * which also keeps message history in a local database.
     */
    private final List<IMMessage> messages = new ArrayList<>();
    private final LinkedHashMap<String, Contact> contacts = new LinkedHashMap<>();
    private final List<Observer<List<IMMessage>>> receiveObservers = new ArrayList<>();
    private String account;
    private final Map<UserInfoFieldEnum, Object> userInfo = new java.util.EnumMap<>(UserInfoFieldEnum.class);

    public static ImStore get() {
        return INSTANCE;
    }

    /** Test hook: a text message from another account arrives for the logged-in one. */
    public static void receiveMessage(String fromAccount, String text) {
        INSTANCE.add(fromAccount, fromAccount, text, true);
    }

    /** Sends a text message from the logged-in account to another one. */
    public void sendText(String toAccount, String text) {
        add(toAccount, account, text, false);
    }

    public synchronized List<IMMessage> queryMessages(String sessionId) {
        List<IMMessage> result = new ArrayList<>();
        for (IMMessage message : messages) {
            if (message.getSessionId().equals(sessionId)) {
                result.add(message);
            }
        }
        return result;
    }

    public synchronized void clearUnreadCount(String sessionId) {
        Contact contact = contacts.get(sessionId);
        if (contact != null) {
            contact.unread = 0;
        }
    }

    public synchronized String getAccount() {
        return account;
    }

    @Override
    public synchronized InvocationFuture<LoginInfo> login(LoginInfo info) {
        // 302: wrong account or token, as the IM server answers.
        if (TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            return new Result<>(302, null);
        }
        // Any non-empty token is accepted here, and the account counts as logged in at once,
        // before any callback runs; with the SDK, the IM server checks the token first.
        account = info.getAccount();
        return new Result<>(200, info);
    }

    @Override
    public synchronized void logout() {
        account = null;
    }

    /** The logged-in account's profile fields, as last updated. */
    public synchronized Object getUserInfo(UserInfoFieldEnum field) {
        return userInfo.get(field);
    }

    @Override
    public synchronized InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        if (account == null) {
            return new Result<>(302, null);
        }
        userInfo.putAll(fields);
        return new Result<>(200, null);
    }

    @Override
    public synchronized int getTotalUnreadCount() {
        int total = 0;
        for (Contact contact : contacts.values()) {
            total += contact.unread;
        }
        return total;
    }

    @Override
    public synchronized InvocationFuture<List<RecentContact>> queryRecentContacts() {
        List<RecentContact> recents = new ArrayList<RecentContact>(contacts.values());
        Collections.sort(recents, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact a, RecentContact b) {
                return Long.compare(((Contact) b).time, ((Contact) a).time);
            }
        });
        return new Result<>(200, recents);
    }

    @Override
    public synchronized void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        if (register) {
            receiveObservers.add(observer);
        } else {
            receiveObservers.remove(observer);
        }
    }

    private void add(String sessionId, String fromAccount, String text, boolean incoming) {
        final Message message = new Message(sessionId, fromAccount, text, System.currentTimeMillis());
        final List<Observer<List<IMMessage>>> observers;
        synchronized (this) {
            messages.add(message);
            Contact contact = contacts.get(sessionId);
            if (contact == null) {
                contact = new Contact(sessionId);
                contacts.put(sessionId, contact);
            }
            contact.time = message.time;
            contact.content = text;
            if (!incoming) {
                return;
            }
            contact.unread++;
            observers = new ArrayList<>(receiveObservers);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                List<IMMessage> arrived = new ArrayList<>();
                arrived.add(message);
                for (Observer<List<IMMessage>> observer : observers) {
                    observer.onEvent(arrived);
                }
            }
        });
    }

    private static class Message implements IMMessage {
        final String sessionId;
        final String fromAccount;
        final String content;
        final long time;

        Message(String sessionId, String fromAccount, String content, long time) {
            this.sessionId = sessionId;
            this.fromAccount = fromAccount;
            this.content = content;
            this.time = time;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public String getFromAccount() {
            return fromAccount;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public long getTime() {
            return time;
        }
    }

    private static class Contact implements RecentContact {
        final String contactId;
        int unread;
        long time;
        String content;

        Contact(String contactId) {
            this.contactId = contactId;
        }

        @Override
        public String getContactId() {
            return contactId;
        }

        @Override
        public int getUnreadCount() {
            return unread;
        }

        @Override
        public String getContent() {
            return content;
        }
    }

    /** A request already answered; the callback runs on the main thread, as the SDK's does. */
    private class Result<T> implements InvocationFuture<T> {
        private final int code;
        private final T value;

        Result(int code, T value) {
            this.code = code;
            this.value = value;
        }

        @Override
        public void setCallback(final RequestCallback<T> callback) {
            if (callback == null) {
                return;
            }
            // onException is never called in this stub, because none of its requests can throw.
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (code == 200) {
                        callback.onSuccess(value);
                    } else {
                        callback.onFailed(code);
                    }
                }
            });
        }
    }
}
