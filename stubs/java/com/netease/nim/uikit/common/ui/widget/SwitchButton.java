// Stand-in for NIM UIKit's com.netease.nim.uikit.common.ui.widget.SwitchButton: an on/off switch that flips when tapped.
package com.netease.nim.uikit.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SwitchButton extends View implements View.OnClickListener {
    public interface OnChangedListener {
        void OnChanged(View v, boolean checkState);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean choose;
    private OnChangedListener listener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    public boolean isChoose() {
        return choose;
    }

    /** Sets the state without telling the listener. */
    public void setCheck(boolean check) {
        choose = check;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        setCheck(!choose);
        if (listener != null) {
            listener.OnChanged(this, choose);
        }
    }

    /**
     * Plain shapes in fixed colours replace the UIKit widget's bitmaps, and no theme or resources
     * are read.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        paint.setColor(choose ? Color.rgb(76, 175, 80) : Color.rgb(189, 189, 189));
        canvas.drawRoundRect(0, 0, w, h, h / 2f, h / 2f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(choose ? w - h / 2f : h / 2f, h / 2f, h / 2f - 2, paint);
    }
}
