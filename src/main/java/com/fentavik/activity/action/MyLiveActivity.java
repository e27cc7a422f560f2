/*
 * Manages one of the user's own lives, which arrives as a serialized LiveInfo. It pages in a
 * single chat fragment bound to the live's room and to the logged-in user's name and photo. Its
 * two buttons either publish the live by recording to its play address or send an image and text
 * to it, both keyed by the live's action id.
 */
package com.fentavik.activity.action;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.fragment.LiveListFragment;
import com.fentavik.livemodule.RecordActivity;
import com.fentavik.livemodule.adapter.FragmentListAdapter;
import com.fentavik.livemodule.fragment.ChatFragment;
import com.fentavik.livemodule.keyi.SendImageTextActivity;
import com.ky.syntask.utils.UserSession;

import java.util.ArrayList;

/**
 * One of the user's own lives, from MyLiveListActivity: publishes it, sends an image and text to
 * it, and follows its chat, a ChatFragment paged in by FragmentListAdapter.
 */
public class MyLiveActivity extends SideTransitionBaseActivity implements View.OnClickListener {
    /**
     * Read from the "com.fentavik.content" extra; onCreate uses its title at once, so the extra
     * has to be present.
     */
    private LiveListFragment.LiveInfo live;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        live = (LiveListFragment.LiveInfo) getIntent().getSerializableExtra("com.fentavik.content");
        setTitleWithBack(live.title, R.layout.my_live_activity, false, 0);
        findViewById(R.id.tv_my_live_publish).setOnClickListener(this);
        findViewById(R.id.tv_my_live_image_text).setOnClickListener(this);

        // The chat fragment takes the sender's identity from the session and joins the live's room
        // id.
        Bundle args = new Bundle();
        args.putString("userId", UserSession.getUserId());
        args.putString("userName", UserSession.getShowName());
        args.putString("facePhoto", UserSession.getFacePhoto());
        args.putString("roomId", live.roomId);
        ChatFragment chatFragment = new ChatFragment();
        chatFragment.setArguments(args);
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(chatFragment);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_my_live);
        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
    }

    @Override
    public void onClick(View v) {
        // The publish button goes to recording; any other clicked view goes to sending an image
        // and text.
        Intent intent;
        if (v.getId() == R.id.tv_my_live_publish) {
            intent = new Intent(this, RecordActivity.class);
            intent.putExtra("url", live.playUrl);
            intent.putExtra("actionId", live.actionId);
        } else {
            intent = new Intent(this, SendImageTextActivity.class);
            // The action id is sent as a string here, though the recording screen gets it
            // unconverted.
            intent.putExtra("intent.key.user.actId", live.actionId + "");
        }
        startActivity(intent);
    }
}
