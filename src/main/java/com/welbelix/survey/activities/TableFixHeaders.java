package com.welbelix.survey.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welbelix.survey.adapters.SampleTableAdapter;

/**
 * A table whose header row stays in place while the rows below it scroll up and down; both
 * scroll sideways together. Each cell has the adapter's width for its column and height for its row.
 */
public class TableFixHeaders extends HorizontalScrollView {

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(SampleTableAdapter adapter) {
        removeAllViews();
        LinearLayout table = new LinearLayout(getContext());
        table.setOrientation(LinearLayout.VERTICAL);
        table.addView(row(adapter, -1));
        ScrollView down = new ScrollView(getContext());
        LinearLayout rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        for (int r = 0; r < adapter.getRowCount(); r++) {
            rows.addView(row(adapter, r));
        }
        down.addView(rows);
        table.addView(down);
        addView(table);
    }

    private LinearLayout row(SampleTableAdapter adapter, int r) {
        LinearLayout row = new LinearLayout(getContext());
        for (int c = -1; c < adapter.getColumnCount(); c++) {
            row.addView(adapter.getView(r, c, null, row), new LinearLayout.LayoutParams(adapter.getWidth(c), adapter.getHeight(r)));
        }
        return row;
    }
}
