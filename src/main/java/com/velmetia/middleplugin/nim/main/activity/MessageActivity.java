/*
 * Rows are text lines built from the recent contacts, which are kept in a parallel list so a
 * tapped row's position finds its contact. The list is refilled from the IM message service every
 * time the screen resumes. A notified message in the launching intent or a new intent opens its
 * chat once, and start reuses a running instance through its intent flags.
 */
package com.velmetia.middleplugin.nim.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.velmetia.middleplugin.R;
import com.velmetia.middleplugin.activity.SideTransitionBaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's IM conversations with their unread counts; a tap opens the chat. Started from an IM
 * notification, it opens the chat of the notified message at once.
 */
public class MessageActivity extends SideTransitionBaseActivity {
    /**
     * Key of the intent extra from which the notified message is read.
     */
    private static final String EXTRA_NOTIFY_CONTENT = "com.netease.nim.EXTRA.NOTIFY_CONTENT";

    private final List<RecentContact> contacts = new ArrayList<RecentContact>();
    private ArrayAdapter<String> adapter;
    private View emptyView;

    public static void start(Context context, Intent extras) {
        Intent intent = new Intent();
        intent.setClass(context, MessageActivity.class);
        // If an instance is already in the task, the screens above it close and it receives
        // onNewIntent instead of a second copy starting.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleWithBack(getString(R.string.mp_my_messages), R.layout.mp_message_activity, false, 0);
        emptyView = findViewById(R.id.tv_mp_message_empty);
        ListView listView = (ListView) findViewById(R.id.lv_mp_messages);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are added in the order of contacts, so position indexes contacts directly.
                NimUIKit.startP2PSession(MessageActivity.this, contacts.get(position).getContactId());
            }
        });
        openNotifiedSession(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent keeps getIntent in step with the extra removed below.
        setIntent(intent);
        openNotifiedSession(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the unread counts after the user returns from a
        // chat.
        loadRecentContacts();
    }

    private void openNotifiedSession(Intent intent) {
        Serializable content = intent.getSerializableExtra(EXTRA_NOTIFY_CONTENT);
        // instanceof is false for a missing extra, so a plain start just shows the list.
        if (content instanceof IMMessage) {
            // Opened once: the extra is dropped so that a re-created screen stays on the list.
            intent.removeExtra(EXTRA_NOTIFY_CONTENT);
            NimUIKit.startP2PSession(this, ((IMMessage) content).getSessionId());
        }
    }

    private void loadRecentContacts() {
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                        // Both lists are emptied and refilled together, because a mismatch would
                        // make taps open the wrong contact; a null result, as from a failed query,
                        // leaves both empty.
                        contacts.clear();
                        adapter.clear();
                        if (recents != null) {
                            contacts.addAll(recents);
                        }
                        for (RecentContact contact : contacts) {
                            // For contact id a1 with last content hi and 2 unread, the row is
                            // a1：hi followed by the formatted unread text.
                            String line = contact.getContactId() + "：" + contact.getContent();
                            if (contact.getUnreadCount() > 0) {
                                line += getString(R.string.mp_unread_count, contact.getUnreadCount());
                            }
                            adapter.add(line);
                        }
                        emptyView.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
