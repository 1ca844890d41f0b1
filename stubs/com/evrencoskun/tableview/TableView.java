/*
 * Stand-in for the evrencoskun TableView library, which no registry serves: a scrolling view
 * that lays out the corner, the column headers, the row headers and the cells that its adapter
 * makes, in aligned columns. Only the members this app calls.
 */
package com.evrencoskun.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.listener.ITableViewListener;

public class TableView extends ScrollView {

    private final TableLayout grid;
    private ITableViewListener listener;

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        grid = new TableLayout(context);
        HorizontalScrollView across = new HorizontalScrollView(context);
        across.addView(grid);
        addView(across);
    }

    /** Shows what the adapter holds, now and whenever its items are set. */
    public void setAdapter(AbstractTableAdapter<?, ?, ?> adapter) {
        adapter.showIn(grid);
    }

    public void setTableViewListener(ITableViewListener listener) {
        this.listener = listener;
    }
}
