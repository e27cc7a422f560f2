/*
 * Lists video dock invitations that arrive as broadcasts while the screen exists, newest first,
 * and opens MultiVideoDetailActivity for a tapped one. The receiver fills two parallel lists, the
 * dock ids and the adapter's labels, inserting into both at index 0, so a row's position also
 * indexes its id. The empty view is hidden on the first arrival.
 */
package com.velmetia.multivideo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velmetia.middleplugin.R;
import com.velmetia.middleplugin.activity.SideTransitionBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The video meeting invitations that arrive (broadcast "action.key.video.invite", sent by the
 * push receiver while this screen is on top); a tap opens the meeting.
 */
public class ReservationsActivity extends SideTransitionBaseActivity {
    /**
     * Parallel to the adapter's rows: entry i is the dock id of row i. Both are kept in step by
     * inserting at index 0 together.
     */
    private final List<Integer> dockIds = new ArrayList<Integer>();
    private ArrayAdapter<String> adapter;
    private View emptyView;

    private final BroadcastReceiver inviteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int dockId = intent.getIntExtra("com.fentavik.int", 0);
            dockIds.add(0, dockId);
            adapter.insert(getString(R.string.mp_video_invite, intent.getStringExtra("showName"), dockId), 0);
            emptyView.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleWithBack(getString(R.string.mp_reservations), R.layout.mp_reservations_activity, false, 0);
        emptyView = findViewById(R.id.tv_mp_reservations_empty);
        ListView listView = (ListView) findViewById(R.id.lv_mp_reservations);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(ReservationsActivity.this, MultiVideoDetailActivity.class);
                intent.putExtra("com.fentavik.int", dockIds.get(position));
                startActivity(intent);
            }
        });
        // The receiver is registered here and unregistered in onDestroy, so invites are collected
        // for the activity's whole life, not only while it is visible. It is registered after
        // adapter and emptyView are set, because onReceive uses both.
        registerReceiver(inviteReceiver, new IntentFilter("action.key.video.invite"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(inviteReceiver);
        super.onDestroy();
    }
}
