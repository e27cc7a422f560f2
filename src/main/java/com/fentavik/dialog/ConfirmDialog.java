/*
 * A two-button question dialog. The title and content views start hidden and appear only when
 * given non-empty text. The full constructor chains to the plain one and then fills all four texts
 * through the setters. Both buttons close the dialog before calling the optional callback.
 */
package com.fentavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.callback.DialogCallback;

/**
 * A question with a cancel and a confirm button; either button closes the dialog and then tells
 * the callback.
 */
public class ConfirmDialog extends Dialog {
    private final TextView titleView;
    private final TextView contentView;
    private final TextView cancelView;
    private final TextView confirmView;
    private DialogCallback callback;

    public ConfirmDialog(Context context) {
        super(context);
        // Android requires window features to be requested before setContentView, so this line
        // must stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        contentView = (TextView) findViewById(R.id.tv_dialog_content);
        cancelView = (TextView) findViewById(R.id.tv_dialog_cancel);
        confirmView = (TextView) findViewById(R.id.tv_dialog_confirm);
        // Hidden by default so that a dialog with no title or content has no empty gaps.
        titleView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    // An empty Bundle is passed rather than null, so DialogCallback
                    // implementations can read it without a null check.
                    callback.onConfirm(new Bundle());
                }
            }
        });
    }

    public ConfirmDialog(Context context, String title, String content, String cancelText,
                         String confirmText) {
        // Chains to the plain constructor so that the views and button listeners exist before the
        // setters use them.
        this(context);
        setTitle(title);
        setContent(content);
        setCancelText(cancelText);
        setConfirmText(confirmText);
    }

    /**
     * Overridden because the window has no title feature; a title set through Dialog's own method
     * would otherwise not be shown.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Null or empty text hides the view.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setContent(String content) {
        contentView.setText(content);
        contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
    }

    public void setConfirmText(String text) {
        confirmView.setText(text);
    }

    public void setCancelText(String text) {
        cancelView.setText(text);
    }

    /**
     * Only the text of the two buttons is recoloured; the title and content keep their colours.
     */
    public void setButtonColor(int color) {
        cancelView.setTextColor(color);
        confirmView.setTextColor(color);
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }
}
