/*
 * A list-choice dialog with a title. The caller sets the items and a listener, and a tap closes
 * the dialog and reports the row's index and text. Each setItems call replaces the list's adapter,
 * and until it is called the list shows nothing.
 */
package com.fentavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentavik.R;

/**
 * Picks one of the items that the caller gives; a tap closes the dialog and reports the item.
 */
public class UserTypeDialog extends Dialog {

    public interface OnChoiceListener {
        void onChoice(int index, String item);
    }

    private final TextView titleView;
    private final ListView listView;
    private OnChoiceListener listener;

    public UserTypeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_list_choice);
        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        listView = (ListView) findViewById(R.id.lv_dialog_items);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    // getItemAtPosition returns ChoiceAdapter's getItem, which is the row's
                    // String, so the cast holds.
                    listener.onChoice(position, (String) parent.getItemAtPosition(position));
                }
            }
        });
    }

    /**
     * Overridden because the window has no title feature, so the text must go to the layout's own
     * title view.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setItems(String[] items) {
        // A new adapter each time, so no earlier selection or items carry over.
        listView.setAdapter(new ChoiceAdapter(getContext(), items));
    }

    public void setOnChoiceListener(OnChoiceListener listener) {
        this.listener = listener;
    }
}
