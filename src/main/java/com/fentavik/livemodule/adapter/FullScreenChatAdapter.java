/*
 * Renders chat for the full-screen layouts from an in-memory message list, using two row types. A
 * COMMON_MESSAGE row shows an avatar and one text line that joins nickname and content, with no
 * time view. JOIN_MESSAGE and ZAN_MESSAGE rows share a single text view filled with HTML in which
 * the nickname is escaped and coloured orange. Recycling depends on getItemViewType and on the
 * holder kept in each view's tag. addMessage and prependMessages do not notify the list, so the
 * caller refreshes it.
 */
package com.fentavik.livemodule.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ky.keyiimageview.CircleImageView;
import com.ky.syntask.image.ImageLoader;
import com.fentavik.livemodule.R;

import java.util.ArrayList;

/**
 * @ClassName FullScreenChatAdapter
 * @Description 全屏聊天
 */
public class FullScreenChatAdapter extends BaseAdapter {
    public enum MessageType {
        COMMON_MESSAGE,
        JOIN_MESSAGE,
		ZAN_MESSAGE;
    }

    /**
     * Message record; this adapter reads type, avatarUrl, nickname and content, and ignores time
     * and extra.
     */
    public static class ChatMessage {
        public MessageType type;
        public String avatarUrl;
        public String nickname;
        public String time;
        public String content;
        public String extra;
    }

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ChatMessage> items = new ArrayList<>();
    private final int viewTypeCommon = 0;
    private final int viewTypeOther = 1;

    public FullScreenChatAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * The nickname is HTML-escaped inside the orange font tag; an empty or null nickname gives an
     * empty string.
     */
    private String joinMessageHtml(String nickname) {
        if (!TextUtils.isEmpty(nickname)) {
            return "欢迎<font color='#ff7e47'>" + TextUtils.htmlEncode(nickname) + "</font>加入本直播间";
        }
        return "";
    }

    private String zanMessageHtml(ChatMessage msg) {
        String nickname = msg.nickname;
        if (!TextUtils.isEmpty(nickname)) {
            return "<font color='#ff7e47'>" + TextUtils.htmlEncode(nickname) + "</font>点了一个赞";
        }
        return "";
    }

    /**
     * Has no name or time views, because the nickname is written into contentView together with
     * the content.
     */
    private class ChatItemHolder {
        CircleImageView avatarView;
        TextView contentView;
    }

    private class SingleTextHolder {
        TextView chatText;
    }

    public ChatMessage getMessage(int index) {
        return items.get(index);
    }

    public void addMessage(ChatMessage item) {
        items.add(item);
    }

    /**
     * Inserts older messages at the front, keeping their given order.
     */
    public void prependMessages(ArrayList<ChatMessage> msgs) {
        items.addAll(0, msgs);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getMessage(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so it shifts for every existing row when messages are prepended.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every message type other than COMMON_MESSAGE maps to the single-text layout.
        return getMessage(position).type == MessageType.COMMON_MESSAGE ? viewTypeCommon : viewTypeOther;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        int viewType = getItemViewType(position);
        ChatItemHolder chatHolder = null;
        SingleTextHolder singleHolder = null;
        // Inflates a view and its holder only when nothing is recycled; a recycled view already
        // holds the holder for this view type in its tag.
        if (view == null) {
            switch (viewType) {
                case viewTypeCommon:
                    chatHolder = new ChatItemHolder();
                    view = inflater.inflate(R.layout.full_screen_chat_item_layout, null, false);
                    chatHolder.contentView = (TextView) view.findViewById(R.id.tv_content);
                    chatHolder.avatarView = (CircleImageView) view.findViewById(R.id.iv_face_photo);
                    view.setTag(chatHolder);
                    break;
                case viewTypeOther:
                    singleHolder = new SingleTextHolder();
                    view = inflater.inflate(R.layout.full_screen_chat_single_text, null, false);
                    singleHolder.chatText = (TextView) view.findViewById(R.id.tv_chat_room_content);
                    view.setTag(singleHolder);
                    break;
				default:
					break;
            }
        } else {
            switch (viewType) {
                case viewTypeCommon:
                    chatHolder = (ChatItemHolder) view.getTag();
                    break;
                case viewTypeOther:
                    singleHolder = (SingleTextHolder) view.getTag();
                    break;
				default:
					break;
            }
        }

        ChatMessage message = getMessage(position);
        if (message != null) {
            switch (viewType) {
                case viewTypeCommon:
                    ImageLoader.getInstance().loadImage(message.avatarUrl,
                            chatHolder.avatarView);
                    // Nickname and content are joined with a full-width colon; for example,
                    // nickname A and content hi show as "A：hi".
                    chatHolder.contentView.setText(message.nickname + "："
                            + message.content);
                    break;
                case viewTypeOther:
                    String text = "";
                    if (message.type == MessageType.JOIN_MESSAGE) {
                        text = joinMessageHtml(message.nickname);
                    } else if (message.type == MessageType.ZAN_MESSAGE){
                    	text = zanMessageHtml(message);
                    }
                    // If the nickname is empty, text is empty and the row is blank.
                    singleHolder.chatText.setText(Html.fromHtml(text));
                    break;
				default:
					break;
            }
        }

        return view;
    }
}
