// Stand-in for NIM UIKit's one-to-one chat screen (com.netease.nim.uikit.business.session.activity.P2PMessageActivity), on the in-memory IM.
package com.netease.nim.uikit.business.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.keyi.ActionEntity;
import com.netease.nimlib.ImStore;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class P2PMessageActivity extends Activity {
    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_ACTION = "action";

    private String sessionId;
    private TextView messagesText;

    private final Observer<List<IMMessage>> incoming = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            showMessages();
        }
    };

    public static void start(Context context, String account, ActionEntity action) {
        Intent intent = new Intent(context, P2PMessageActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        if (action != null) {
            intent.putExtra(EXTRA_ACTION, action);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionId = getIntent().getStringExtra(EXTRA_ACCOUNT);
        ActionEntity action = (ActionEntity) getIntent().getSerializableExtra(EXTRA_ACTION);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleText = new TextView(this);
        titleText.setText(sessionId);
        root.addView(titleText);
        if (action != null && !TextUtils.isEmpty(action.title)) {
            TextView actionText = new TextView(this);
            actionText.setText(action.title);
            root.addView(actionText);
        }
        messagesText = new TextView(this);
        root.addView(messagesText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        final EditText input = new EditText(this);
        root.addView(input);
        // Only plain text can be sent in this stub, while the UIKit screen's input panel also
        // sends other kinds of message.
        Button sendButton = new Button(this);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    ImStore.get().sendText(sessionId, text);
                    input.setText("");
                    showMessages();
                }
            }
        });
        root.addView(sendButton);
        setContentView(root);

        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incoming, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showMessages();
    }

    @Override
    protected void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incoming, false);
        super.onDestroy();
    }

    /** Shows the session's messages; whatever is shown counts as read. */
    private void showMessages() {
        // The whole session is rebuilt as plain text lines in a single TextView on every call,
        // unlike the UIKit screen, which shows a scrolling message list.
        StringBuilder text = new StringBuilder();
        for (IMMessage message : ImStore.get().queryMessages(sessionId)) {
            text.append(message.getFromAccount()).append("：").append(message.getContent()).append('\n');
        }
        messagesText.setText(text);
        ImStore.get().clearUnreadCount(sessionId);
    }
}
