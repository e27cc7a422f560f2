/*
 * A progress dialog for a file download. The caller updates the bar and the file label as the work
 * goes on. The title is shown only when it is non-empty, while the message is always set. The
 * single button closes the dialog and then calls the optional listener.
 */
package com.fentavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentavik.R;

/**
 * Shows how far a download is. Its button closes the dialog while the download goes on, then
 * tells the click listener.
 */
public class DownloadProgressDialog extends Dialog {

    public interface ClickListener {
        void click();
    }

    private final ProgressBar progressBar;
    private final TextView urlView;
    private ClickListener clickListener;

    public DownloadProgressDialog(Context context, String title, String message, String buttonText) {
        super(context);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download_progress);
        TextView titleView = (TextView) findViewById(R.id.tv_dialog_title);
        titleView.setText(title);
        // Hidden for null or empty text, so a dialog with no title has no blank header.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.tv_dialog_content)).setText(message);
        progressBar = (ProgressBar) findViewById(R.id.pb_download);
        urlView = (TextView) findViewById(R.id.tv_download_url);
        TextView button = (TextView) findViewById(R.id.tv_dialog_confirm);
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the listener runs with the dialog already closed.
                dismiss();
                if (clickListener != null) {
                    clickListener.click();
                }
            }
        });
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Shows the file being fetched and starts the bar again from 0.
     */
    public void setDownloadUrl(String url) {
        urlView.setText(url);
        // Reset so that a new file does not start from the previous file's progress.
        progressBar.setProgress(0);
    }

    /**
     * @param progress percent done, 0 to 100
     */
    public void setProgress(int progress) {
        // Passed straight to the bar without clamping; values outside the bar's range are left to
        // ProgressBar.
        progressBar.setProgress(progress);
    }
}
