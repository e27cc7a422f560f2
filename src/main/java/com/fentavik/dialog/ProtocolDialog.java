/*
 * The consent dialog shown before the app is used. Its content text is made clickable at up to two
 * 《…》 spans, which call the listener when tapped. Agree closes the dialog and reports it. Disagree
 * closes the dialog and, when the context is an Activity, finishes that Activity. The listener is
 * read only when a click happens, so it can be set after construction.
 */
package com.fentavik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fentavik.R;

/**
 * The privacy dialog. In the content, the first 《…》 opens the service agreement and the second
 * the privacy policy. Agree closes it and tells the listener; disagree closes the screen behind
 * it, since the app is not used without consent.
 */
public class ProtocolDialog extends Dialog {

    public interface OnProtocolListener {
        void onAgree();

        void onServiceAgreementClick();

        void onPrivacyPolicyClick();
    }

    private OnProtocolListener listener;

    public ProtocolDialog(final Context context, String title, String content, String agreeText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_protocol);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        TextView contentView = (TextView) findViewById(R.id.tv_dialog_content);
        contentView.setText(linkContent(content));
        // ClickableSpans react to taps only when the TextView uses LinkMovementMethod.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        TextView agreeView = (TextView) findViewById(R.id.tv_dialog_confirm);
        agreeView.setText(agreeText);
        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With a context that is not an Activity, disagree only closes the dialog.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    public void setOnProtocolListener(OnProtocolListener listener) {
        this.listener = listener;
    }

    private SpannableString linkContent(String content) {
        SpannableString text = new SpannableString(content);
        // Example: for "Read 《A》 and 《B》", start is 5 and end is 7, so the first span covers 5 to
        // 8 and includes both brackets.
        int start = content.indexOf('《');
        int end = content.indexOf('》', start);
        // If the first pair is missing or unmatched, no span is added, even when a later pair
        // exists.
        if (start >= 0 && end > start) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onServiceAgreementClick();
                    }
                }
            }, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes at the first closing bracket. In the example it finds 13 and 15,
            // so the privacy span covers 13 to 16.
            start = content.indexOf('《', end);
            end = content.indexOf('》', start);
            if (start >= 0 && end > start) {
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (listener != null) {
                            listener.onPrivacyPolicyClick();
                        }
                    }
                }, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }
}
