/*
 * Holds chat messages in an in-memory list and renders them for a list view in two row layouts.
 * COMMON_MESSAGE rows show avatar, name, time and text, while JOIN_MESSAGE and ZAN_MESSAGE rows
 * are one line of coloured HTML built from the nickname. getItemViewType and getViewTypeCount let
 * the list recycle each row into a view of the matching layout, and getView reads the holder
 * stored in that view's tag. addMessage and prependMessages change the list without notifying it,
 * so the caller must refresh the list view afterwards.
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
import com.fentavik.livemodule.utils.TimeFormatter;

import java.util.ArrayList;

/**
 * 聊天室
 */

public class ChatAdapter extends BaseAdapter {
    public enum MessageType {
        COMMON_MESSAGE,
        JOIN_MESSAGE,
		ZAN_MESSAGE;
    }

    /**
     * Plain message record. When time is set it must parse as a long, because getView passes it
     * through Long.parseLong to TimeFormatter; extra is not read here.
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
    /**
     * Row type ids must stay within 0 to getViewTypeCount() - 1, here 0 and 1.
     */
    private final int viewTypeCommon = 0;
    private final int viewTypeOther = 1;

    public ChatAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * The nickname is HTML-escaped before it is wrapped in the orange font tag, so characters such
     * as < show as typed. An empty or null nickname yields an empty string and a blank row.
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

    private class ChatItemHolder {
        CircleImageView avatarView;
        TextView nameView;
        TextView timeView;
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
        // The id is the position, so prepending 3 messages moves the item with id 0 to id 3.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Join and like messages both map to viewTypeOther and share the single-text layout.
        return getMessage(position).type == MessageType.COMMON_MESSAGE ? viewTypeCommon : viewTypeOther;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        int viewType = getItemViewType(position);
        ChatItemHolder chatHolder = null;
        SingleTextHolder singleHolder = null;
        // A new view and holder are built only when no view is recycled. A recycled view of this
        // type already carries the matching holder in its tag.
        if (view == null) {
            switch (viewType) {
                case viewTypeCommon:
                    chatHolder = new ChatItemHolder();
                    view = inflater.inflate(R.layout.chat_item_layout, null, false);
                    chatHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
                    chatHolder.timeView = (TextView) view.findViewById(R.id.tv_time);
                    chatHolder.contentView = (TextView) view.findViewById(R.id.tv_content);
                    chatHolder.avatarView = (CircleImageView) view.findViewById(R.id.iv_face_photo);
                    view.setTag(chatHolder);
                    break;
                case viewTypeOther:
                    singleHolder = new SingleTextHolder();
                    view = inflater.inflate(R.layout.chat_single_text, null, false);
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
                    ImageLoader.getInstance().loadImage(message.avatarUrl, chatHolder.avatarView);
                    chatHolder.nameView.setText(message.nickname);
                    // Time is shown only when present; a non-numeric value makes Long.parseLong
                    // throw NumberFormatException.
                    if (!TextUtils.isEmpty(message.time)) {
                        chatHolder.timeView.setText(TimeFormatter.formatTime(Long.parseLong(message.time)));
                    } else {
                        chatHolder.timeView.setText("");
                    }
                    chatHolder.contentView.setText(message.content);
                    break;
                case viewTypeOther:
                	String text = "";
                    if (message.type == MessageType.JOIN_MESSAGE) {
                        text = joinMessageHtml(message.nickname);
                    } else if (message.type == MessageType.ZAN_MESSAGE){
                    	text = zanMessageHtml(message);
                    }
                    // If the nickname is empty, text stays empty and the row shows nothing.
                    singleHolder.chatText.setText(Html.fromHtml(text));
                    break;
				default:
					break;
            }
        }

        return view;
    }
}
