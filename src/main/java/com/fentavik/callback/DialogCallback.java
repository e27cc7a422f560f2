package com.fentavik.callback;

import android.os.Bundle;

/**
 * Answer of a dialog's two buttons; onConfirm carries what the dialog collected, if anything.
 */
public interface DialogCallback {

    void onConfirm(Bundle bundle);

    void onCancel();
}
