/*
 * Plays a live video stream full-screen with a chat room on top of it. onCreate reads the stream
 * URL, user, room and share details from the launching Intent, then sets up the video surface,
 * binds the chat views, starts the player, prepares the like animation and opens a Socket.IO
 * connection. Socket callbacks and player events are packed into Messages for two Handlers, and
 * those Handlers update the chat list or show toasts. On pull-to-refresh, older chat lines are
 * fetched by a background HTTP POST keyed by lastMsgTime and put in front of the list. Playback
 * starts in onResume and stops in onPause.
 */
package com.fentavik.livemodule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.nodemedia.LivePlayer;
import cn.nodemedia.LivePlayerDelegate;

import com.google.gson.Gson;
import com.velmetia.middleplugin.utils.AppConfig;
import com.velmetia.middleplugin.utils.ShareUtil;
import com.ky.keyiimageview.CircleImageView;
import com.ky.kyanimation.ZanAnimator;
import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.utils.AppLog;
import com.fentavik.livemodule.adapter.FullScreenChatAdapter;
import com.fentavik.livemodule.dialog.LiveInfoDialog;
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
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FullScreenPlayActivity extends FragmentActivity {
    private String tag = FullScreenPlayActivity.class.getSimpleName();
    private ListView chatListView;
    private EditText contentEditText;
    private FullScreenChatAdapter chatAdapter;
    private ImageView zanImageView;
    private ZanAnimator zanAnimation;
    private SurfaceView surfaceView;
    private RelativeLayout rootLayout;
    private Socket socket;
    private CircleImageView faceImageView;
    private LiveInfoDialog infoDialog;
    private TextView showNameView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set once initPlayer has run; onPause and onDestroy check it so their LivePlayer calls only
     * happen after LivePlayer.init.
     */
    private boolean playerInitialized = false;
    /**
     * Message codes for chatHandler; the socket listeners, the connect listener and the history
     * thread set one of these as Message.what to choose which UI update runs.
     */
    private final int MSG_CHAT = 0;
    private final int MSG_JOIN = 1;
    private final int MSG_SCROLL = 2;
    private final int MSG_ZAN = 3;
    private final int MSG_JOIN_ROOM = 4;
    private final int MSG_LOAD_HISTORY = 5;
    private final int MSG_LOAD_DONE = 6;
    private String playUrl;
    private String userId = "";
    private String userName = "";
    private String userFacePhoto = "";
    private String roomId = "";
    private String title = "";
    private String content = "";
    private String date = "";
    private String time = "";
    private String summary = "";
    private String sponsor = "";
    private String place = "";
    private String showName = "";
    private String showFacePhoto = "";
    public String shareTitle;
    public String shareImage;
    public String shareContent;
    public String shareUrl;
    /**
     * Set at the end of bindViews and cleared by the first connectSocket call, so the socket is
     * created and its listeners registered only once.
     */
    private boolean socketPending = false;
    private int[] zanAnimationIcons = {R.drawable.ic_zan_animation_1,
            R.drawable.ic_zan_animation_2, R.drawable.ic_zan_animation_3,
            R.drawable.ic_zan_animation_4, R.drawable.ic_zan_animation_5,
            R.drawable.ic_zan_animation_6};
    /**
     * Time in seconds of the oldest known chat line, or 0 before any is known; it is sent as ts
     * with each history request and replaced by the first item of each history page or by the
     * first live message.
     */
    private int lastMsgTime = 0;
    /**
     * Content type of the history POST, whose body is built as key=value pairs joined by &.
     */
    private MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * Handles LivePlayer events forwarded by the delegate in initPlayer, with the event code as
     * what and the text under "msg"; only codes 1002 and 1005 show a toast, and all other codes
     * are ignored.
     */
    private Handler playerHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1002:
                    Toast.makeText(FullScreenPlayActivity.this,
                            "视频连接失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 1005:
                    Toast.makeText(FullScreenPlayActivity.this,
                            "网络异常,播放中断",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void initSurfaceView() {
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        Rect rect = new Rect();
        // The visible display frame gives the usable window height, but adjustSurfaceLayout below
        // then sets the final width and height to the screen size.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) surfaceView
                .getLayoutParams();
        surfaceParams.height = rect.bottom - rect.top;
        ScrollView scrollView = (ScrollView) findViewById(R.id.sc_freement);
        // Returning true consumes every touch on this ScrollView, so it never scrolls under the
        // player.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        adjustSurfaceLayout();
    }

    /**
     * Emits the line as {msgContent, userId} on the message event and clears the input; without a
     * socket nothing is sent and the text stays. The line is not added to the list here; the list
     * only changes through the message listener.
     */
    private void sendChatMessage(String msg) {
        if (socket != null) {
            JSONObject jSONObject = new JSONObject();
            try {
                String content = new String(msg.getBytes("UTF-8"), "UTF-8");
                jSONObject.put("msgContent", content);
                jSONObject.put("userId", userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            socket.emit("message", jSONObject);
            contentEditText.setText("");
        }
    }

    /**
     * Turns a history page into chat rows and puts them in front of the current ones. The first
     * item's ts becomes lastMsgTime, so the next refresh sends that value as ts.
     */
    private void showHistory(ArrayList<LogInfo> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        int size = data.size();
        ArrayList<FullScreenChatAdapter.ChatMessage> oldMessages = new ArrayList<FullScreenChatAdapter.ChatMessage>();
        for (int i = 0; i < size; i++) {
            LogInfo logInfo = data.get(i);
            FullScreenChatAdapter.ChatMessage message = new FullScreenChatAdapter.ChatMessage();
            if (i == 0) {
                lastMsgTime = logInfo.ts;
            }
            message.content = logInfo.msgContent;
            message.avatarUrl = logInfo.facePhoto;
            message.nickname = logInfo.userName;
            message.extra = logInfo.userId;
            // Live msgTime values are treated as milliseconds elsewhere, so three zeros are
            // appended to the seconds value: ts 1234567890 becomes "1234567890000".
            String timeString = logInfo.ts + "000";
            message.time = timeString;
            message.type = FullScreenChatAdapter.MessageType.COMMON_MESSAGE;
            oldMessages.add(message);
        }
        chatAdapter.prependMessages(oldMessages);
        chatAdapter.notifyDataSetChanged();
        // Selects the last of the inserted rows, so the view rests where the old lines meet the
        // existing ones instead of at the top.
        chatListView.setSelection(size - 1);
    }

    /**
     * Called from chatHandler each time the connect listener fires; with no socket it does
     * nothing.
     */
    private void emitJoinRoom(JSONObject jsonObject) {
        if (socket != null) {
            socket.emit("joinRoom", jsonObject);
        }
    }

    /**
     * Sizes the surface to the full screen from DensityUtil, replacing the height set in
     * initSurfaceView.
     */
    private void adjustSurfaceLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView
                .getLayoutParams();
        layoutParams.width = DensityUtil.getScreenWidth(this);
        layoutParams.height = DensityUtil.getScreenHeight(this);
        surfaceView.setLayoutParams(layoutParams);
    }

    /**
     * Must run after initSurfaceView, because the player renders into surfaceView. The delegate
     * copies each event into a Message so that playerHandler handles it on the thread it was
     * created on.
     */
    private void initPlayer() {
        LivePlayer.init(this);
        playerInitialized = true;
        LivePlayer.setDelegate(new LivePlayerDelegate() {
            @Override
            public void onEventCallback(int event, String msg) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("msg", msg);
                message.setData(bundle);
                message.what = event;
                playerHandler.sendMessage(message);
            }
        });
        LivePlayer.setUIVIew(surfaceView);
        LivePlayer.setBufferTime((100));
        LivePlayer.setMaxBufferTime((1000));
    }

    /**
     * Finds the chat views, attaches the adapter and wires the send, like, share, close, avatar
     * and pull-to-refresh actions. It also sets socketPending, so connectSocket has to be called
     * after it.
     */
    private void bindViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sr_refresh_layout);
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        chatListView = (ListView) findViewById(R.id.lv_live);
        contentEditText = (EditText) findViewById(R.id.et_content);
        zanImageView = (ImageView) findViewById(R.id.iv_zan);
        chatAdapter = new FullScreenChatAdapter(this);
        chatListView.setAdapter(chatAdapter);
        contentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the IME send action is handled. A blank or whitespace-only entry shows a
                // tip instead of sending, and true is returned either way so the action is
                // consumed.
                if (i == EditorInfo.IME_ACTION_SEND) {
                    String topic = contentEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(topic)) {
                        Toast.makeText(FullScreenPlayActivity.this,
                                getString(R.string.send_content_tip), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        sendChatMessage(topic);
                    }
                    return true;
                }
                return false;
            }
        });
        zanImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendZan();
            }
        });
        findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareLive();
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before finishing here, and before opening the dialog
                // below, so it is not left open.
                hideKeyboard();
                finish();
            }
        });
        faceImageView = (CircleImageView) findViewById(R.id.iv_face_photo);
        faceImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                showInfoDialog();
            }
        });
        if (!TextUtils.isEmpty(showFacePhoto)) {
            ImageLoader.getInstance().loadImage(showFacePhoto, faceImageView);
        }
        showNameView = (TextView) findViewById(R.id.tv_showname);
        if (!TextUtils.isEmpty(showName)) {
            showNameView.setText(showName);
        } else {
            // A null or empty show name clears the label.
            showNameView.setText("");
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull asks for the page before lastMsgTime; the spinner stops when
                // chatHandler gets MSG_LOAD_HISTORY or MSG_LOAD_DONE.
                loadHistoryFromServer();
            }
        });
        socketPending = true;
    }

    /**
     * Plays the like animation locally at once and then tells the room; likes arriving from the
     * room come back through the zan listener as MSG_ZAN.
     */
    private void sendZan() {
        zanAnimation.playAnimation();
        emitZan();
    }

    /**
     * Needs rootLayout from bindViews, which hosts the animation. The 30dp icon sits at the bottom
     * right, 10dp from the right edge and 130dp from the bottom, and uses the six drawables in
     * zanAnimationIcons.
     */
    private void startZanAnimation() {
        zanAnimation = new ZanAnimator(this, rootLayout);
        RelativeLayout.LayoutParams zanParams = new RelativeLayout.LayoutParams(
                DensityUtil.dp2px(this, 30),
                DensityUtil.dp2px(this, 30));
        zanParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        zanParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        zanParams.rightMargin = DensityUtil.dp2px(this, 10);
        zanParams.bottomMargin = DensityUtil.dp2px(this, 130);
        zanAnimation.setLayoutParams(zanParams);
        zanAnimation.setImageResources(zanAnimationIcons);
        zanAnimation.init();
    }

    /**
     * Creates the socket for AppConfig.SOCKET_URL, registers the connect, sys, message and zan
     * listeners, and connects. The listeners never touch views; each one only packs its payload
     * into a chatHandler Message.
     */
    private void connectSocket() {
        if (socketPending) {
            socketPending = false;
            try {
                socket = IO.socket(AppConfig.SOCKET_URL);
            } catch (URISyntaxException e) {
                Toast.makeText(FullScreenPlayActivity.this,
                        "网络有问题，请检查网络",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Joining is done by posting MSG_JOIN_ROOM; chatHandler builds the join payload there.
            socket.on("connect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(tag, "connect success");
                    Message message = chatHandler.obtainMessage();
                    message.what = MSG_JOIN_ROOM;
                    chatHandler.sendMessage(message);
                }
            });
            socket.on("sys", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Each listener reads only the first argument: sys and zan payloads are cast
                    // to String, message payloads to JSONObject.
                    if (args != null && args[0] != null) {
                        String jSONObject = (String) args[0];
                        Message message = chatHandler.obtainMessage();
                        message.what = MSG_JOIN;
                        message.obj = jSONObject;
                        chatHandler.sendMessage(message);
                    }
                }
            });
            socket.on("message", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (args != null && args[0] != null) {
                        JSONObject jSONObject = (JSONObject) args[0];
                        Message message = chatHandler.obtainMessage();
                        message.what = MSG_CHAT;
                        message.obj = jSONObject;
                        chatHandler.sendMessage(message);
                    }
                }
            });
            socket.on("zan", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (args != null && args[0] != null) {
                        String userId = (String) args[0];
                        Message message = chatHandler.obtainMessage();
                        message.what = MSG_ZAN;
                        message.obj = userId;
                        chatHandler.sendMessage(message);
                    }
                }
            });
            socket.connect();
        }
    }

    /**
     * Announces a like with only the sender's userId; nothing is sent without a socket.
     */
    private void emitZan() {
        if (socket != null) {
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("userId", userId);
                socket.emit("zan", jSONObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // The socket's and the player's listeners are dropped, so neither holds this screen.
        if (socket != null) {
            socket.disconnect();
            socket.off();
        }
        if (playerInitialized) {
            LivePlayer.setDelegate(null);
        }
    }

    /**
     * Runs the POST on a new thread because OkHttp's execute call blocks. Once the call is
     * attempted, the finally block posts one Message: MSG_LOAD_HISTORY with the parsed page when
     * code is 1, otherwise MSG_LOAD_DONE, so the refresh spinner is stopped in both cases.
     */
    private void loadHistoryFromServer() {
        new Thread(new Runnable() {
            public void run() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("pageSize", "10");
                // Read on the worker thread while the request is built; it is 0 if no chat line
                // has been seen yet.
                map.put("ts", lastMsgTime + "");
                map.put("roomId", roomId);
                StringBuffer sb = new StringBuffer();
                try {
                    Set<String> keys = map.keySet();
                    Iterator<String> it = keys.iterator();

                    while (it.hasNext()) {
                        String key = it.next();
                        String value = map.get(key);
                        if (value == null) {
                            value = "";
                        }
                        sb.append(key).append("=").append(java.net.URLEncoder.encode(value, "UTF-8"))
                                .append("&");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Drops the trailing & left by the loop, e.g. "pageSize=10&ts=0&roomId=r1&" ends
                // as "...roomId=r1". HashMap order means the keys may come in any order.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                String param = sb.toString();
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(25, TimeUnit.SECONDS).build();
                RequestBody body = RequestBody.create(formMediaType, param);
                final Request request = new Request.Builder()
                        .url(AppConfig.CHAT_HISTORY_URL)
                        .post(body)
                        .build();
                String result = "";
                Message message = new Message();
                try {
                    Response response = client.newCall(request).execute();
                    result = response.body().string();
                    AppLog.logError(tag, "result = " + result);
                    if (TextUtils.isEmpty(result)) {
                        message.what = MSG_LOAD_DONE;
                    } else {
                        // Only a JSON object with code 1 is mapped by Gson into LogResponse. Any
                        // other code or an empty body ends the load with no rows, and a reply that
                        // is not an object throws and lands in the catch.
                        JSONObject jobj = (JSONObject) new JSONTokener(result).nextValue();
                        if (jobj.getInt("code") == 1) {
                            Gson gson = new Gson();
                            LogResponse logResponse = gson.fromJson(jobj.toString(), LogResponse.class);
                            message.what = MSG_LOAD_HISTORY;
                            message.obj = logResponse;
                        } else {
                            message.what = MSG_LOAD_DONE;
                        }
                    }
                } catch (Exception e) {
                    // The return still runs the finally block, so MSG_LOAD_DONE is posted.
                    AppLog.logError(tag, "取消请求");
                    message.what = MSG_LOAD_DONE;
                    return;
                } finally {
                    chatHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * The dialog is built once from the event details read in onCreate and reused on later taps.
     */
    private void showInfoDialog() {
        if (infoDialog == null) {
            infoDialog = new LiveInfoDialog(this, title, sponsor, time,
                    place, summary);
            infoDialog.setCanceledOnTouchOutside(true);
        }
        infoDialog.show();
    }

    /**
     * Hides the soft keyboard from the focused view's window unless the window's soft input mode
     * equals SOFT_INPUT_STATE_HIDDEN; with no focused view or window token nothing happens.
     */
    private void hideKeyboard() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Keeps at most 100 characters of the description, e.g. a 150-character shareContent becomes
     * its first 100 characters plus "...". A missing url or image becomes an empty string, and a
     * doubled slash before upload/ in the image URL is collapsed to one.
     */
    private void shareLive() {
        String desc = shareContent;
        String url = "";
        String picUrl = "";
        if (shareContent != null && shareContent.length() > 100) {
            desc = shareContent.substring(0, 100) + "...";
        }
        if (!TextUtils.isEmpty(shareUrl)) {
            url = shareUrl;
        }
        if (!TextUtils.isEmpty(shareImage)) {
            picUrl = shareImage.replace("//upload/", "/upload/");
        }
        ShareUtil.share(this, shareTitle, desc, url, picUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras nothing is set up and the activity finishes at once.
        Intent data = getIntent();
        Bundle extras = data.getExtras();
        if (extras != null) {
            playUrl = extras.getString("intent.key.user.finalPlayRtmpUrl");
            userId = extras.getString("intent.key.user.id");
            userName = extras.getString("intent.key.user.name");
            userFacePhoto = extras.getString("intent.key.user.facephoto");
            roomId = extras.getString("intent.key.user.roomid");
            title = extras.getString("intent.key.user.title");
            content = extras.getString("intent.key.user.content");
            date = extras.getString("intent.key.user.date");
            time = extras.getString("intent.key.user.time");
            summary = extras.getString("intent.key.user.summary");
            sponsor = extras.getString("intent.key.user.sponsor");
            place = extras.getString("intent.key.user.place");
            showName = extras.getString("intent.key.live.showname");
            showFacePhoto = extras.getString("intent.key.live.facephoto");
            shareTitle = extras.getString("intent.key.share.title");
            shareImage = extras.getString("intent.key.share.image");
            shareContent = extras.getString("intent.key.share.content");
            shareUrl = extras.getString("intent.key.share.url");
            // These three go into the join payload, and MSG_JOIN_ROOM calls userName.getBytes, so
            // a null becomes an empty string.
            if (userId == null) {
                userId = "";
            }
            if (userName == null) {
                userName = "";
            }
            if (userFacePhoto == null) {
                userFacePhoto = "";
            }
            // Order matters here: the surface must exist before initPlayer binds it, and bindViews
            // creates rootLayout for startZanAnimation and sets socketPending for connectSocket.
            setContentView(R.layout.full_screen_play_activity_layout);
            initSurfaceView();
            bindViews();
            initPlayer();
            startZanAnimation();
            connectSocket();
        } else {
            finish();
        }
    }

    /**
     * Stopping here and starting in onResume means playback starts again from playUrl each time
     * the screen comes back.
     */
    protected void onPause() {
        super.onPause();
        if (playerInitialized) {
            LivePlayer.stopPlay();
        }
    }

    protected void onResume() {
        // Also runs on first show, after onCreate has set playUrl and initialized the player.
        LivePlayer.startPlay(playUrl);
        super.onResume();
    }

    /**
     * Created as a field, so it is bound to the looper of the thread that builds the activity. All
     * socket and history results reach the views through here.
     */
    private Handler chatHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHAT:
                    // Each field is read in its own try, so a missing or bad field leaves only
                    // that part of the row unset. msgContent and userName are URL-decoded,
                    // matching the encoding MSG_JOIN_ROOM applies to userName.
                    JSONObject res = (JSONObject) msg.obj;
                    FullScreenChatAdapter.ChatMessage message = new FullScreenChatAdapter.ChatMessage();
                    try {
                        String content = URLDecoder.decode(res.getString("msgContent"),
                                "UTF-8");
                        message.content = content;
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        // Text that came unencoded, such as "50%", is shown as it came.
                        message.content = res.optString("msgContent");
                    }
                    try {
                        String facePhoto = res.getString("facePhoto");
                        message.avatarUrl = facePhoto;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        String userName = URLDecoder.decode(res.getString("userName"),
                                "UTF-8");
                        message.nickname = userName;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        message.nickname = res.optString("userName");
                    }
                    try {
                        String userId = res.getString("userId");
                        message.extra = userId;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        long msgTime = res.getLong("msgTime");
                        message.time = String.valueOf(msgTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    message.type = FullScreenChatAdapter.MessageType.COMMON_MESSAGE;
                    // the first received time (in seconds) becomes the anchor for loading older history
                    if (!TextUtils.isEmpty(message.time) && lastMsgTime == 0) {
                        // A 13-digit millisecond value is cut to its first 10 digits, the seconds:
                        // "1234567890123" gives 1234567890. Shorter values are taken as seconds
                        // already.
                        if (message.time.length() >= 10) {
                            lastMsgTime = Integer.parseInt(message.time.substring(0, 10));
                        } else {
                            lastMsgTime = Integer.parseInt(message.time);
                        }
                    }
                    chatAdapter.addMessage(message);
                    chatAdapter.notifyDataSetChanged();
                    // Scrolls to the newest row after each live message.
                    chatListView.setSelection(chatAdapter.getCount() - 1);
                    break;
                case MSG_JOIN:
                    // The sys payload is used as a nickname and shown as a join row.
                    String nickName = (String) msg.obj;
                    FullScreenChatAdapter.ChatMessage joinMessage = new FullScreenChatAdapter.ChatMessage();
                    joinMessage.nickname = nickName;
                    joinMessage.type = FullScreenChatAdapter.MessageType.JOIN_MESSAGE;
                    chatAdapter.addMessage(joinMessage);
                    chatAdapter.notifyDataSetChanged();
                    chatListView.setSelection(chatAdapter.getCount() - 1);
                    break;
                // Jumps to the bottom when the list has rows and shows the like button.
                case MSG_SCROLL:
                    if (chatListView.getChildCount() > 0) {
                        chatListView.setSelection(chatAdapter.getCount() - 1);
                    }
                    zanImageView.setVisibility(View.VISIBLE);
                    break;
                // A like from the room plays the same local animation; the user id in obj is not
                // used.
                case MSG_ZAN:
                    zanAnimation.playAnimation();
                    break;
                case MSG_JOIN_ROOM:
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("userId", userId);
                        jsonObject.put("userName",
                                URLEncoder.encode(new String(userName.getBytes("UTF-8")), "UTF-8"));
                        jsonObject.put("facePhoto", userFacePhoto);
                        jsonObject.put("roomId", roomId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e(tag, "jsonObject = " + jsonObject.toString());
                    emitJoinRoom(jsonObject);
                    break;
                case MSG_LOAD_HISTORY:
                    // The spinner stops before any rows are added, whether or not the page has
                    // data.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    LogResponse logResponse = (LogResponse) msg.obj;
                    if (logResponse != null && logResponse.data != null) {
                        showHistory(logResponse.data);
                    }
                    break;
                case MSG_LOAD_DONE:
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
