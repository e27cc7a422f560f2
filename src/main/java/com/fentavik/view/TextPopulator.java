/*
 * Rebuilds the given RelativeLayout as a vertical stack of rows, three labels to a row. The labels
 * are kept in a list in the order of the names, so a label's index is its name's index. Selection
 * is only visual: setSelectPos repaints every label, and a tap repaints and then passes the index
 * to the SelectInterface. Each populate ends with nothing selected.
 */
package com.fentavik.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentavik.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a layout with a grid of tappable labels, of which one at a time is selected; a tap
 * selects the label and reports its index.
 */
public class TextPopulator {
    /**
     * Labels per row; a new row starts at each index divisible by it.
     */
    private static final int PER_ROW = 3;
    private static final int COLOR_SELECTED = Color.parseColor("#2B7DE9");
    private static final int COLOR_NORMAL = Color.parseColor("#666666");

    public interface SelectInterface {
        void select(int key);
    }

    private final Context context;
    private final SelectInterface selectInterface;
    /**
     * Labels in name order; setSelectPos treats a position in this list as the selected index.
     */
    private final List<TextView> labels = new ArrayList<>();

    public TextPopulator(Context context, SelectInterface selectInterface) {
        this.context = context;
        this.selectInterface = selectInterface;
    }

    public void populate(RelativeLayout parent, ArrayList<String> names) {
        // Old views and labels are dropped first, so a second populate leaves no stale labels for
        // setSelectPos to paint.
        parent.removeAllViews();
        labels.clear();
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        parent.addView(rows, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        int margin = DensityUtil.dp2px(4);
        LinearLayout row = null;
        for (int i = 0; i < names.size(); i++) {
            // Rows start at 0, 3, 6 and so on; since i = 0 always makes a row, row is never null
            // when a label is added.
            if (i % PER_ROW == 0) {
                row = new LinearLayout(context);
                rows.addView(row);
            }
            // A final copy lets the click listener capture this label's own index.
            final int index = i;
            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setSingleLine(true);
            // Vertical padding is twice the horizontal padding.
            label.setPadding(margin, margin * 2, margin, margin * 2);
            label.setText(names.get(i));
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectPos(index);
                    selectInterface.select(index);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(margin, margin, margin, margin);
            row.addView(label, lp);
            labels.add(label);
        }
        // the last row keeps equal widths by padding it with empty cells
        int rest = names.size() % PER_ROW;
        // Five names leave rest 2, so one empty weighted cell fills the third slot. With rest 0
        // the loop does not run: a full last row needs no filler, and an empty list has no row to
        // pad.
        for (int i = rest; rest > 0 && i < PER_ROW; i++) {
            row.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));
        }
        // Each fresh grid starts with no label highlighted.
        clearSelect();
    }

    public void setSelectPos(int pos) {
        for (int i = 0; i < labels.size(); i++) {
            TextView label = labels.get(i);
            // A pos of -1, or any index outside the list, matches no label, so every label is
            // painted as normal.
            label.setTextColor(i == pos ? Color.WHITE : COLOR_NORMAL);
            label.setBackgroundColor(i == pos ? COLOR_SELECTED : Color.parseColor("#F2F2F2"));
        }
    }

    public void clearSelect() {
        setSelectPos(-1);
    }
}
