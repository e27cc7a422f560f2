/*
 * A single-line text input dialog. The caller fills the title and the starting text, then gets the
 * trimmed text on confirm or a bare cancel. Neither button dismisses the dialog, so the callback
 * must dismiss it, including on cancel.
 */
package com.fentavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.callback.DialogCallback;

/**
 * Edits one line of text. Confirm hands the text to the callback under "com.fentavik.string";
 * the caller closes the dialog.
 */
public class EditDialog extends Dialog {
    private final TextView titleView;
    private final EditText editText;
    private DialogCallback callback;

    public EditDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit);
        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        editText = (EditText) findViewById(R.id.et_dialog_input);
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open here; the callback must dismiss it.
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        findViewById(R.id.tv_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    Bundle bundle = new Bundle();
                    // Trimmed, so "  abc " is handed over as "abc", and input of only spaces
                    // arrives as an empty string.
                    bundle.putString("com.fentavik.string", editText.getText().toString().trim());
                    callback.onConfirm(bundle);
                }
            }
        });
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setEditText(String text) {
        editText.setText(text);
        // Puts the cursor after the last character so that typing continues at the end of the
        // text.
        editText.setSelection(editText.getText().length());
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }
}
