/*
 * Builds a dialog with no title that fills five text views from the constructor's arguments.
 * Sponsor, time and place are passed through format strings; title and summary are shown as given.
 */
package com.fentavik.livemodule.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.fentavik.livemodule.R;

/**
 * The facts of a live event: title, sponsor, time, place and summary.
 */
public class LiveInfoDialog extends Dialog {

    public LiveInfoDialog(Context context, String title, String sponsor, String time, String place,
                          String summary) {
        super(context);
        // The window feature must be requested before setContentView, or Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The views below can be looked up only after the layout is set; before that, findViewById
        // returns null.
        setContentView(R.layout.live_info_dialog);
        ((TextView) findViewById(R.id.tv_live_info_title)).setText(title);
        ((TextView) findViewById(R.id.tv_live_info_sponsor))
                .setText(context.getString(R.string.live_info_sponsor, sponsor));
        ((TextView) findViewById(R.id.tv_live_info_time))
                .setText(context.getString(R.string.live_info_time, time));
        ((TextView) findViewById(R.id.tv_live_info_place))
                .setText(context.getString(R.string.live_info_place, place));
        ((TextView) findViewById(R.id.tv_live_info_summary)).setText(summary);
    }
}
