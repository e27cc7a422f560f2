/*
 * Gives detail pages a collect toggle kept in the local database, a share action and a talk button
 * that needs a login; subclasses supply the collect type, type id, content and chat partner. Each
 * collect action runs its database work on a new thread and posts a message to handler, which
 * updates collected, collectList and the title-bar icon on the thread that built the activity.
 * Cancelling deletes the first row in collectList, so a save is followed by a reload. Login starts
 * with request code 1, and a successful return reloads the collect state.
 */
package com.fentavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.collect.db.CollectRecord;
import com.collect.db.dao.CollectDao;
import com.fentavik.R;
import com.fentavik.activity.login.LoginActivity;
import com.google.gson.Gson;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.netease.nim.uikit.api.NimUIKit;
import com.velmetia.middleplugin.utils.ShareUtil;
import com.velmetia.middleplugin.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the detail pages with a talk button and title-bar buttons to collect (local database)
 * and share: ExpertDetailActivity and TecServiceCompanyActivity. A page gives what it collects and
 * whom it talks to; collecting and talking ask for a login first.
 */
public abstract class CollectShareDetailActivity extends SideTransitionBaseActivity {
    /**
     * Message codes: a save finished with a Boolean result, a query returned its row list, and a
     * delete finished.
     */
    private static final int MSG_COLLECT_SAVED = 0;
    private static final int MSG_LIST_LOADED = 1;
    private static final int MSG_COLLECT_CANCELED = 2;

    /**
     * Chooses the icon and whether the first title-bar button adds or cancels a collect.
     */
    private boolean collected;
    /**
     * Rows matching this screen's type, the current user and the type id, as last loaded.
     */
    private final List<CollectRecord> collectList = new ArrayList<CollectRecord>();

    /**
     * The collect record type of this screen.
     */
    protected abstract int getCollectType();

    /**
     * The id the collect record is stored and looked up under.
     */
    protected abstract String getCollectTypeId();

    /**
     * The item stored as the collect record's content, or null while there is none to store.
     */
    protected abstract Object getCollectContent();

    /**
     * The user the talk button chats with, or null while it is not known.
     */
    protected abstract String getChatUserId();

    /**
     * Shares the page through sharePage, once its share data is loaded.
     */
    protected abstract void share();

    /**
     * A Handler built without a Looper uses the thread that builds the activity, so these UI
     * updates run there even though the messages come from worker threads.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COLLECT_SAVED:
                    // obj is true when insert returned an id above 0.
                    collected = (Boolean) msg.obj;
                    if (collected) {
                        sendCollectRefresh();
                        // Reloads the rows so collectList holds the new row's id, which
                        // cancelCollect deletes.
                        loadCollectState();
                        ToastUtil.show(CollectShareDetailActivity.this, getString(R.string.tribe_collect_success));
                    } else {
                        ToastUtil.show(CollectShareDetailActivity.this, getString(R.string.collect_fail));
                    }
                    updateCollectIcon();
                    break;
                case MSG_LIST_LOADED:
                    collectList.clear();
                    collectList.addAll((List<CollectRecord>) msg.obj);
                    // Any matching row counts as collected, so duplicate rows still show one
                    // selected icon.
                    collected = collectList.size() > 0;
                    updateCollectIcon();
                    break;
                case MSG_COLLECT_CANCELED:
                    sendCollectRefresh();
                    // Only the first matching row was deleted, yet the icon is shown as not
                    // collected.
                    collected = false;
                    updateCollectIcon();
                    ToastUtil.show(CollectShareDetailActivity.this, getString(R.string.tribe_cancel_collect_success));
                    break;
            }
            return false;
        }
    });

    /**
     * Runs the page's info request; onLoaded runs when it succeeds.
     */
    protected void loadInfo(final ApiRequest request, final Runnable onLoaded) {
        TaskUtil.TaskThread thread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int code, KyException e, Bundle bundle) {
                // Any progress dialog is dismissed on success and on failure alike.
                dismissThreadDialog();
                // Code 1 means success; any other code goes to handleTaskError and onLoaded does
                // not run.
                if (code == 1) {
                    onLoaded.run();
                } else {
                    handleTaskError(code, e);
                }
            }
        });
        startThread(thread);
        trackThread(thread);
    }

    protected void initTalkButton(int viewId) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to login; the chat is not opened after they come back.
                if (UserSession.isLoggedIn()) {
                    startChat();
                } else {
                    launchLogin();
                }
            }
        });
    }

    private void startChat() {
        String userId = getChatUserId();
        // Nothing happens while the subclass has no chat user yet, for example before its info
        // request returns.
        if (!TextUtils.isEmpty(userId)) {
            // The user's own id shows a toast instead of opening a chat with themselves.
            if (UserSession.getUserId().equals(userId)) {
                ToastUtil.show(this, getString(R.string.no_talk_myself));
            } else {
                NimUIKit.startP2PSession(this, userId);
            }
        }
    }

    protected void sharePage(String title, String content, String shareUrl, String shareImg) {
        // Long text is cut to its first 100 characters plus "...", so 150 characters become 103.
        if (content != null && content.length() > 100) {
            content = content.substring(0, 100) + "...";
        }
        // A null or empty URL or image becomes "", and a doubled slash before upload/ in the image
        // URL is collapsed to one.
        shareUrl = !TextUtils.isEmpty(shareUrl) ? shareUrl : "";
        shareImg = !TextUtils.isEmpty(shareImg) ? shareImg.replace("//upload/", "/upload/") : "";
        ShareUtil.share(this, title, content, shareUrl, shareImg);
    }

    private void launchLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Request code 1 is matched in onActivityResult to reload the collect state after login.
        startActivityForResult(intent, 1);
    }

    private void addCollect() {
        final Object content = getCollectContent();
        // No content yet, for example before the page info loads, means the tap does nothing, with
        // no toast.
        if (content == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                CollectRecord record = new CollectRecord();
                record.type = getCollectType();
                record.channelId = UserSession.getChannelId();
                record.userId = UserSession.getUserId();
                // The content is stored as its Gson JSON form.
                record.content = new Gson().toJson(content);
                record.typeId = getCollectTypeId();
                // insert returns -1 on failure, so the id > 0 test below marks success.
                long id = new CollectDao(CollectShareDetailActivity.this).insert(record);
                Message msg = handler.obtainMessage();
                msg.what = MSG_COLLECT_SAVED;
                msg.obj = id > 0;
                msg.sendToTarget();
            }
        }).start();
    }

    private void cancelCollect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no loaded row nothing is deleted and no message is sent, so the icon stays
                // as it is.
                if (collectList.size() > 0) {
                    new CollectDao(CollectShareDetailActivity.this).delete(collectList.get(0).id);
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_COLLECT_CANCELED;
                    msg.sendToTarget();
                }
            }
        }).start();
    }

    protected void loadCollectState() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Matches type, user id and type id; the int type is bound as its string form, for
                // example "1".
                List<CollectRecord> list = new CollectDao(CollectShareDetailActivity.this).query(null,
                        "type=? and userId =? and typeId=?",
                        new String[]{getCollectType() + "", UserSession.getUserId(), getCollectTypeId()},
                        null, null, null, null);
                Message msg = handler.obtainMessage();
                msg.what = MSG_LIST_LOADED;
                // A null list becomes an empty one, so the handler reads it as not collected.
                msg.obj = list != null ? list : new ArrayList<CollectRecord>();
                msg.sendToTarget();
            }
        }).start();
    }

    private void updateCollectIcon() {
        setRightButton1Res(collected ? R.drawable.collection_selected : R.drawable.collection);
    }

    private void sendCollectRefresh() {
        // Two broadcasts follow every successful save or cancel.
        sendBroadcast(new Intent("action.refresh.collect"));
        sendBroadcast(new Intent("action.refresh.collect.list"));
    }

    @Override
    protected void onRightButton1Click() {
        // A logged-out user is sent to login first; the collect state is reloaded on return.
        if (!UserSession.isLoggedIn()) {
            launchLogin();
        } else if (collected) {
            cancelCollect();
        } else {
            addCollect();
        }
    }

    @Override
    protected void onRightButton2Click() {
        share();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the login screen started with code 1 reloads the state.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadCollectState();
        }
    }
}
