/*
 * Runs a live-room chat panel that talks to a Socket.IO server and loads older messages over HTTP.
 * A socket connects only after the view is built and the fragment is visible, and joins the room
 * once connected. Incoming message, sys and zan events, and the result of the history thread, are
 * all posted to one Handler, which alone updates the adapter and list. Pull-to-refresh posts a
 * paged form request whose cursor is lastTs, shared by the live and history paths. Closing the
 * view disconnects the socket and drops its listeners.
 */
package com.fentavik.livemodule.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velmetia.middleplugin.utils.AppConfig;
import com.ky.kyanimation.ZanAnimator;
import com.ky.syntask.utils.AppLog;
import com.fentavik.livemodule.LogInfo;
import com.fentavik.livemodule.LogResponse;
import com.fentavik.livemodule.R;
import com.fentavik.livemodule.adapter.ChatAdapter;
import com.fentavik.utils.DensityUtil;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 直播聊天Fragment Chat fragment
 *
 */
public class ChatFragment extends Fragment {

    private RelativeLayout rootLayout;
    private ListView listView;
    private EditText editText;
    private ImageView zanView;
    private ChatAdapter adapter;
    private ZanAnimator zanAnimator;
    /**
     * Created by connectSocket and null until then, so sendChat, sendZan and joinRoom do nothing
     * before a connection is attempted.
     */
    private Socket socket;
    private String tag = ChatFragment.class.getSimpleName();

    private SwipeRefreshLayout refreshLayout;

    /**
     * Message codes that route work from background threads to the main-thread handler; each value
     * must stay distinct because the switch in handleMessage selects on them.
     */
    private final int msgMessage = 0;
    private final int msgSys = 1;
    private final int msgShowZan = 2;
    private final int msgZanAnimation = 3;
    private final int msgJoin = 4;
    private final int msgLogLoaded = 5;
    private final int msgLoadFailed = 6;

    /**
     * Filled from the fragment arguments in onCreateView; userId, userName and facePhoto are
     * defaulted to empty there, roomId is not.
     */
    private String userId = "";
    private String userName = "";
    private String facePhoto = "";
    private String roomId = "";

    /**
     * Set by initViews once views exist and cleared by connectSocket when it starts a connection,
     * so each built view connects at most once.
     */
    private boolean readyToConnect = false;
    /**
     * Mirrors the last value passed to setUserVisibleHint; together with readyToConnect it gates
     * connectSocket.
     */
    private boolean visibleToUser = false;

    /**
     * Handed to ZanAnimator as the set of images it plays when a zan is shown.
     */
    private int[] zanImages = new int[]{R.drawable.ic_zan_animation_1,
            R.drawable.ic_zan_animation_2, R.drawable.ic_zan_animation_3, R.drawable.ic_zan_animation_4,
            R.drawable.ic_zan_animation_5, R.drawable.ic_zan_animation_6};

    /**
     * Paging cursor in seconds sent as ts in loadHistory; 0 until the first live message or
     * history batch sets it.
     */
    private int lastTs = 0; // 最后一条记录时间戳
    /**
     * Content type for the history POST, whose body is built as key=value pairs joined by
     * ampersands.
     */
    private MediaType formType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * Needs rootLayout, so it must run after initViews; places a 25dp square animation anchor at
     * the bottom right with 10dp and 30dp margins.
     */
    private void setupZanAnimation() {
        zanAnimator = new ZanAnimator(getActivity(), rootLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dp2px
                (getActivity(), 25.0f), DensityUtil.dp2px(getActivity(), 25.0f));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = DensityUtil.dp2px(getActivity(), 10.0f);
        params.bottomMargin = DensityUtil.dp2px(getActivity(), 30.0f);
        zanAnimator.setLayoutParams(params);
        zanAnimator.setImageResources(zanImages);
        zanAnimator.init();
    }

    /**
     * Wires the input field, zan button and pull-to-refresh to their actions, then marks the
     * fragment ready for connectSocket.
     */
    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.sr_refresh_layout);
        rootLayout = view.findViewById(R.id.rl_root);
        listView = view.findViewById(R.id.lv_live);
        editText = view.findViewById(R.id.et_content);
        zanView = view.findViewById(R.id.iv_zan);
        adapter = new ChatAdapter(getActivity());
        listView.setAdapter(adapter);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action is consumed; other actions return false so the field
                // keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String content = editText.getText().toString().trim();
                    // Blank or whitespace-only input shows a tip and is not sent; the text is kept
                    // in the field.
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(getActivity(), getString(R.string.send_content_tip), Toast
                                .LENGTH_SHORT).show();
                        return true;
                    }

                    sendChat(content);
                    return true;
                }
                return false;
            }
        });
        zanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onZanClick();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory();
            }
        });
        this.readyToConnect = true; // 可用中
    }

    /**
     * 发送聊天内容 Send chat content
     */
    private void sendChat(String content) {
        // With no socket the call is a no-op and the typed text stays in the field.
        if (socket != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // A failed put is only logged; the message is still emitted with whichever fields
                // were set.
                jsonObject.put("msgContent", new String(content.getBytes("UTF-8"), "UTF-8")); // 进行UTF8编码
                jsonObject.put("userId", userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            socket.emit("message", jsonObject);
            editText.setText("");
        }
    }

    /**
     * Converts one history page into adapter rows and prepends them above the current messages.
     */
    private void showLogs(ArrayList<LogInfo> logs) {
        if (logs == null || logs.size() == 0) {
            return;
        }
        int count = logs.size();
        ArrayList<ChatAdapter.ChatMessage> chatMessages = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            LogInfo logInfo = logs.get(i);
            ChatAdapter.ChatMessage item = new ChatAdapter.ChatMessage();
            // The ts of the first entry in the batch becomes the cursor for the next loadHistory
            // call.
            if (i == 0) {
                this.lastTs = logInfo.ts;
            }
            item.content = logInfo.msgContent;
            item.avatarUrl = logInfo.facePhoto;
            item.nickname = logInfo.userName;
            item.extra = logInfo.userId;
            // History ts is in seconds while live msgTime is used as a longer millisecond string,
            // so three zeros are appended, e.g. 1234567890 becomes "1234567890000".
            item.time = logInfo.ts + "000";
            item.type = ChatAdapter.MessageType.COMMON_MESSAGE;
            chatMessages.add(item);
        }
        adapter.prependMessages(chatMessages);
        adapter.notifyDataSetChanged();
        // After prepending, index count - 1 is the last row of the new batch, so the list stays at
        // the boundary between old and new rows.
        listView.setSelection(count - 1);
    }

    private void joinRoom(JSONObject jsonObject) {
        if (socket != null) {
            socket.emit("joinRoom", jsonObject);
        }
    }

    /**
     * Zan按钮点击 Zan click
     */
    private void onZanClick() {
        zanAnimator.playAnimation();
        sendZan();
    }

    /**
     * Connects only when both flags are true; clearing readyToConnect first stops the second
     * caller, onCreateView or setUserVisibleHint, from opening another socket.
     */
    private void connectSocket() {
        if (readyToConnect && visibleToUser) {
            readyToConnect = false;
            try {
                socket = IO.socket(AppConfig.SOCKET_URL);
            } catch (URISyntaxException e) {
                // readyToConnect is already false here, so no retry happens until the view is
                // rebuilt.
                Toast.makeText(getActivity(), "网络有问题，请检查网络", Toast.LENGTH_SHORT).show();
                return;
            }
            // Socket callbacks do not run on the main thread, so each listener only forwards its
            // payload to the handler, which touches the views.
            socket.on("connect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(tag, "connect success");
                    // Joining is deferred to the handler, which builds the join payload from the
                    // user fields.
                    Message message = handler.obtainMessage();
                    message.what = msgJoin;
                    handler.sendMessage(message);
                }
            });

            socket.on("sys", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (args != null && args[0] != null) {
                        // The sys payload is expected to be a String, which the handler shows as a
                        // join-style row.
                        String msg = (String) args[0];
                        Message message = handler.obtainMessage();
                        message.what = msgSys;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }
            });

            socket.on("message", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (args != null && args[0] != null) {
                        // The message payload is expected to be a JSONObject; its fields are read
                        // and decoded in the handler.
                        JSONObject jsonObject = (JSONObject) args[0];
                        Message message = handler.obtainMessage();
                        message.what = msgMessage;
                        message.obj = jsonObject;
                        handler.sendMessage(message);
                    }
                }
            });

            socket.on("zan", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (args != null && args[0] != null) {
                        // The zan payload is only used as a trigger; the handler plays the
                        // animation and ignores the text.
                        String msg = (String) args[0];
                        Message message = handler.obtainMessage();
                        message.what = msgZanAnimation;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }
            });

            socket.connect(); // 建立连接
        }
    }

    /**
     * 发送赞 Send zan to server
     */
    private void sendZan() {
        // Sends just the userId; the local animation was already started by onZanClick.
        if (socket != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", userId);
                socket.emit("zan", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载历史消息 Load history messages
     */
    private void loadHistory() {
        // Runs the blocking HTTP call off the main thread and reports back through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("pageSize", "10");
                // lastTs 0 is sent as "0" when no message has set the cursor yet.
                params.put("ts", lastTs + "");
                params.put("roomId", roomId);
                StringBuffer paramBuffer = new StringBuffer();
                try {
                    for (String key : params.keySet()) {
                        String val = params.get(key);
                        // A null value, such as a missing roomId argument, is sent as an empty
                        // string.
                        if (val == null) {
                            val = "";
                        }
                        paramBuffer.append(key).append("=").append(URLEncoder.encode(val, "UTF-8")).append("&");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (paramBuffer.length() > 0) {
                    // Removes the trailing ampersand left by the loop, e.g.
                    // "pageSize=10&ts=0&roomId=5&" becomes "pageSize=10&ts=0&roomId=5".
                    paramBuffer.deleteCharAt(paramBuffer.length() - 1);
                }
                String data = paramBuffer.toString();
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(25, TimeUnit.SECONDS).build();
                RequestBody requestBody = RequestBody.create(formType, data);
                Request request = new Request.Builder().url(AppConfig.CHAT_LOG_URL)
                        .post(requestBody).build();
                Message message = new Message();
                try {
                    Response response = client.newCall(request).execute();
                    String result = response.body().string();
                    AppLog.logError(tag, "result = " + result);
                    if (!TextUtils.isEmpty(result)) {
                        // The body must be a JSON object with an integer code; any other shape
                        // throws and is treated as a failed load.
                        JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
                        int status = jsonObject.getInt("code");
                        // Only code 1 counts as success; the whole object is then mapped onto
                        // LogResponse by Gson.
                        if (status == 1) {
                            Gson gson = new Gson();
                            LogResponse logResponse = gson.fromJson(jsonObject.toString(), LogResponse.class);
                            message.what = msgLogLoaded;
                            message.obj = logResponse;
                        } else {
                            message.what = msgLoadFailed;
                        }
                    } else {
                        message.what = msgLoadFailed;
                    }
                } catch (Exception e) {
                    AppLog.logError(tag, "取消请求");
                    message.what = msgLoadFailed;
                } finally {
                    // Sending from finally guarantees the handler always hears back, so the
                    // refresh spinner is stopped on every path.
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Created without a Looper, so it runs on the thread that constructs the fragment; all adapter
     * and view changes go through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgMessage:
                    JSONObject data = (JSONObject) msg.obj;
                    ChatAdapter.ChatMessage message = new ChatAdapter.ChatMessage();
                    try {
                        // Incoming text is URL-decoded, so "%E4%BD%A0" and "a+b" display as the
                        // decoded character and "a b".
                        message.content = URLDecoder.decode(data.getString("msgContent"), "UTF-8");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        // Text that came unencoded, such as "50%", is shown as it came.
                        message.content = data.optString("msgContent");
                    }
                    // A missing field only leaves that property null; the row is still added.
                    try {
                        message.avatarUrl = data.getString("facePhoto");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Names arrive URL-encoded, matching the encoding applied to userName in
                        // the join payload.
                        message.nickname = URLDecoder.decode(data.getString("userName"), "UTF-8");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        message.nickname = data.optString("userName");
                    }
                    try {
                        message.extra = data.getString("userId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        message.time = String.valueOf(data.getLong("msgTime"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    message.type = ChatAdapter.MessageType.COMMON_MESSAGE;
                    // The first live message seeds the cursor when history has not; a millisecond
                    // time keeps its first ten digits, e.g. "1234567890123" gives 1234567890.
                    if (!TextUtils.isEmpty(message.time) && lastTs == 0) {
                        if (message.time.length() >= 10) {
                            lastTs = Integer.parseInt(message.time.substring(0, 10));
                        } else {
                            lastTs = Integer.parseInt(message.time);
                        }
                    }
                    adapter.addMessage(message);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(adapter.getCount() - 1);
                    break;
                case msgSys:
                    // System text is shown as a join row, carried in the nickname field.
                    String logMsg = (String) msg.obj;
                    ChatAdapter.ChatMessage joinMessage = new ChatAdapter.ChatMessage();
                    joinMessage.nickname = logMsg;
                    joinMessage.type = ChatAdapter.MessageType.JOIN_MESSAGE;
                    adapter.addMessage(joinMessage);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(adapter.getCount() - 1);
                    break;
                case msgShowZan:
                    if (listView.getChildCount() > 0) {
                        // 使列表滚到最下面 Scroll to bottom
                        listView.setSelection(adapter.getCount() - 1);
                    }
                    // 显示赞 Show zan
                    zanView.setVisibility(View.VISIBLE);
                    break;
                case msgZanAnimation:
                    zanAnimator.playAnimation();
                    break;
                case msgJoin:
                    // The join payload carries the user fields and room; userName is URL-encoded
                    // so receivers can decode it like incoming names.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("userId", userId);
                        jsonObject.put("userName", URLEncoder.encode(new String(userName.getBytes("UTF-8")), "UTF-8"));
                        jsonObject.put("facePhoto", facePhoto);
                        jsonObject.put("roomId", roomId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e(tag, "jsonObject = " + jsonObject.toString());
                    joinRoom(jsonObject);
                    break;
                case msgLogLoaded:
                    // Success and failure both stop the spinner; only success with a data list
                    // adds rows.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    LogResponse response = (LogResponse) msg.obj;
                    if (response != null && response.data != null) {
                        showLogs(response.data);
                    }
                    break;
                case msgLoadFailed:
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Requires fragment arguments; all four values are read from them before any view is
        // built.
        Bundle bundle = getArguments();
        this.userId = bundle.getString("userId");
        this.userName = bundle.getString("userName");
        this.facePhoto = bundle.getString("facePhoto");
        this.roomId = bundle.getString("roomId");
        if (this.userId == null) {
            this.userId = "";
        }
        if (this.userName == null) {
            this.userName = "";
        }
        if (this.facePhoto == null) {
            this.facePhoto = "";
        }
        // Views and the animator are set up before connectSocket so that a visible fragment
        // connects with a complete view.
        View view = inflater.inflate(R.layout.chat_fragment_layout, null, false);
        initViews(view);
        setupZanAnimation();
        connectSocket();
        return view;
    }

    /**
     * The socket lives as long as the view that connected it; a rebuilt view connects again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // off() removes every listener, so events arriving after disconnect no longer post to the
        // handler.
        if (socket != null) {
            socket.disconnect();
            socket.off();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        connectSocket();
    }
}
