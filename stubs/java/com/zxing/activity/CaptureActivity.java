// Stand-in for the app's zxing scanner module (com.zxing.activity.CaptureActivity): no camera; returns the text given to setScanText.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    /** Values of the "from" extra: the screen that asked for the scan. */
    public static final int FROM_MAIN = 1;
    public static final int FROM_WEB = 2;
    /** The result extra holding the scanned text. */
    public static final String RESULT_KEY = "result";

    private static String scanText;

    /** Test hook: the code in front of the camera; the next scan screen to resume returns it. */
    public static void setScanText(String text) {
        scanText = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView hint = new TextView(this);
        hint.setText("将二维码放入框内，即可自动扫描");
        setContentView(hint);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scanText != null) {
            Intent data = new Intent();
            data.putExtra(RESULT_KEY, scanText);
            scanText = null;
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
