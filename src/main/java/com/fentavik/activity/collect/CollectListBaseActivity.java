/*
 * Lists the current user's locally stored collect records of one type, which subclasses choose
 * along with the item class, the row filling and the open action. loadRecords queries the database
 * on a new thread and hands the result through a main-thread Handler to showRecords, which
 * rebuilds every row. A receiver registered in onCreate reloads the list on each
 * "action.refresh.collect.list" broadcast, and onDestroy unregisters it. Records are stored as
 * JSON and turned back into the subclass's item type with Gson before they are shown.
 */
package com.fentavik.activity.collect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.collect.db.CollectRecord;
import com.collect.db.dao.CollectDao;
import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.google.gson.Gson;
import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.utils.UserSession;

import java.util.List;

/**
 * Lists this user's local collect records of one type. Each record holds the collected list item
 * as JSON; a row shows it and a tap opens its detail screen. The list reloads when a detail
 * screen broadcasts "action.refresh.collect.list" after a collect or uncollect.
 */
public abstract class CollectListBaseActivity<T> extends SideTransitionBaseActivity {
    private LinearLayout listLayout;
    private TextView emptyText;
    private final Gson gson = new Gson();

    /**
     * The collect record type listed here.
     */
    protected abstract int getCollectType();

    protected abstract int getTitleRes();

    /**
     * The class the record's content was stored from.
     */
    protected abstract Class<T> getItemClass();

    /**
     * Fills one row; an image left empty is hidden.
     */
    protected abstract void bindItem(T item, ImageView image, TextView title, TextView desc);

    protected abstract void openItem(T item, CollectRecord record);

    /**
     * Created while the activity is being built on the main thread, so its messages are handled
     * there and showRecords can touch views.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            showRecords((List<CollectRecord>) msg.obj);
            return false;
        }
    });

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadRecords();
        }
    };

    private void loadRecords() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filters by the subclass's type and the current session's user id, so one user
                // never sees another's collections.
                List<CollectRecord> records = new CollectDao(CollectListBaseActivity.this).query(null,
                        "type=? and userId=?", new String[]{getCollectType() + "", UserSession.getUserId()},
                        null, null, null, null);
                Message msg = handler.obtainMessage();
                msg.obj = records;
                msg.sendToTarget();
            }
        }).start();
    }

    private void showRecords(List<CollectRecord> records) {
        // Rows are rebuilt from scratch on every load, so a reload after an uncollect drops that
        // row.
        listLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        int shown = 0;
        if (records != null) {
            for (final CollectRecord record : records) {
                // Records with empty content, or with JSON that parses to null, are skipped and
                // not counted.
                final T item = TextUtils.isEmpty(record.content) ? null : gson.fromJson(record.content, getItemClass());
                if (item == null) {
                    continue;
                }
                View itemView = inflater.inflate(R.layout.collect_list_item, listLayout, false);
                ImageView image = (ImageView) itemView.findViewById(R.id.iv_collect_item_img);
                TextView title = (TextView) itemView.findViewById(R.id.tv_collect_item_title);
                TextView desc = (TextView) itemView.findViewById(R.id.tv_collect_item_desc);
                bindItem(item, image, title, desc);
                itemView.findViewById(R.id.ll_collect_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The captured item and record are this row's own, so each row opens its
                        // own entry.
                        openItem(item, record);
                    }
                });
                listLayout.addView(itemView);
                shown++;
            }
        }
        // The empty text counts the rows actually shown: three records that all have empty content
        // still show it.
        emptyText.setVisibility(shown == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows url in image, or hides image when there is none.
     */
    protected void showImage(ImageView image, String url) {
        if (TextUtils.isEmpty(url)) {
            image.setVisibility(View.GONE);
        } else {
            // The image is made visible again here because showImage hides it when there is no
            // address.
            image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(url, image);
        }
    }

    /**
     * Joins the non-empty parts with a space, e.g. a province and a city.
     */
    protected static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithBack(getTitleRes(), R.layout.collect_list_activity, false, 0);
        listLayout = (LinearLayout) findViewById(R.id.ll_collect_list);
        emptyText = (TextView) findViewById(R.id.tv_collect_list_empty);
        // Registered before the first load so that a broadcast sent while loading still causes a
        // reload.
        registerReceiver(refreshReceiver, new IntentFilter("action.refresh.collect.list"));
        loadRecords();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }
}
