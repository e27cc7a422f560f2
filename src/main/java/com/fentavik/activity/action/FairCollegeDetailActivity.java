/*
 * Shows one college of a fair from values the launching page put in the intent, and offers a talk
 * with the college and a list of its fair projects. onCreate copies every extra into fields and
 * sets the layout, then initViews fills the views and wires the buttons from those fields. The
 * project button passes the fair's id, title and status on to the project list, together with the
 * college's user id. The talk button sends a logged-out user to login first, and otherwise starts
 * a one-to-one session that carries the fair as its subject. The share button shares the title, a
 * shortened introduction, the link and the picture.
 */
package com.fentavik.activity.action;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.activity.login.LoginActivity;
import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.utils.UserSession;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.keyi.ActionEntity;
import com.velmetia.middleplugin.utils.ShareUtil;
import com.velmetia.middleplugin.utils.ToastUtil;

/**
 * A college taking part in a fair, as the fair page describes it: picture, name and introduction
 * come in the intent ("shareImage", "title", "com.fentavik.string"), with the share link, the
 * college's user id, and the fair's id, title and status. It leads to the college's fair projects
 * and, while the fair is on (status 4), to a talk with the college.
 */
public class FairCollegeDetailActivity extends SideTransitionBaseActivity {
    /**
     * Used as the screen title, the shared title and the chat entity's title.
     */
    private String title;
    private String content;
    private String shareImage;
    private String shareUrl;
    private String fairId;
    private String fairTitle;
    /**
     * Read with Bundle.getInt, so a missing extra gives 0 and the talk button stays hidden.
     */
    private int status;
    /**
     * The college's user id: the chat partner, and the "username" extra of the project list.
     */
    private String userId;

    private void initViews() {
        ImageView collegeImage = (ImageView) findViewById(R.id.iv_fair_college_img);
        TextView titleText = (TextView) findViewById(R.id.tv_fair_college_title);
        TextView contentText = (TextView) findViewById(R.id.tv_fair_college_content);
        TextView projectButton = (TextView) findViewById(R.id.tv_fair_college_project);
        TextView talkButton = (TextView) findViewById(R.id.tv_fair_college_talk);

        if (TextUtils.isEmpty(shareImage)) {
            collegeImage.setVisibility(View.GONE);
        } else {
            // Collapses a doubled slash before "upload/" in the picture address, so
            // ".../a//upload/x.jpg" loads as ".../a/upload/x.jpg".
            ImageLoader.getInstance().loadImage(shareImage.replace("//upload/", "/upload/"), collegeImage);
        }
        titleText.setText(title);
        contentText.setText(content);

        projectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProjectList();
            }
        });
        // Talking is offered only while the fair is in progress, as on the fair item details.
        talkButton.setVisibility(status == 4 ? View.VISIBLE : View.GONE);
        talkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserSession.isLoggedIn()) {
                    startActivity(new Intent(FairCollegeDetailActivity.this, LoginActivity.class));
                } else {
                    // Runs only for a logged-in user, so startChat can read the session's own user
                    // id.
                    startChat();
                }
            }
        });
    }

    /**
     * The college's projects in this fair, as the fair page's college project list opens them.
     */
    private void openProjectList() {
        Intent intent = new Intent(this, ActionProjectListActivity.class);
        intent.putExtra("com.fentavik.fairId", fairId);
        intent.putExtra("com.fentavik.status", status);
        intent.putExtra("username", userId);
        intent.putExtra("com.fentavik.title", fairTitle);
        intent.putExtra("title", getString(R.string.college_project));
        startActivity(intent);
    }

    /**
     * Does nothing without a college user id, and shows a toast instead when the college is the
     * user themself. Otherwise it opens a one-to-one session with the college's user id, with the
     * fair's id and title attached as the session's action.
     */
    private void startChat() {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (UserSession.getUserId().equals(userId)) {
            ToastUtil.show(this, R.string.can_not_chat_whit_yourselft);
        } else {
            ActionEntity info = new ActionEntity();
            info.channelcode = "act";
            info.fromuser = UserSession.getUserId();
            info.touser = userId;
            info.infoid = userId;
            info.typecode = 49;
            info.otherid = fairId;
            info.actionType = 0;
            info.actionTitle = fairTitle;
            info.title = title;
            NimUIKit.startP2PSessionWithAction(this, userId, info);
        }
    }

    @Override
    protected void onRightButton1Click() {
        // Trims the introduction to 100 characters plus "...", so a 250-character text is shared
        // as 103 characters. Text of 100 characters or fewer, or null, is passed as it is.
        String shareContent = (content != null && content.length() > 100) ? content.substring(0, 100) + "..." : content;
        String image = !TextUtils.isEmpty(shareImage) ? shareImage.replace("//upload/", "/upload/") : "";
        // An empty link or image is passed as "" and not as null.
        ShareUtil.share(this, title, shareContent, !TextUtils.isEmpty(shareUrl) ? shareUrl : "", image);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // With no extras there is nothing to show, so the screen closes before a layout is set.
        if (extras == null) {
            finish();
            return;
        }
        title = extras.getString("title");
        content = extras.getString("com.fentavik.string");
        shareImage = extras.getString("shareImage");
        shareUrl = extras.getString("shareUrl");
        fairId = extras.getString("com.fentavik.fairId");
        fairTitle = extras.getString("com.fentavik.title");
        status = extras.getInt("com.fentavik.status");
        userId = extras.getString("userId");
        // The layout has to be in place before initViews looks up its views, and the fields have
        // to be read before initViews uses them.
        setTitleWithIcon(title, R.layout.fair_college_detail_activity,
                getResources().getDrawable(R.drawable.share), false, 0);
        initViews();
    }
}
