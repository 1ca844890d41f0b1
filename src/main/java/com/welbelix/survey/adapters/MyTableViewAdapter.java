/*
 * Binds the response table's column headers, row headers and cells to inflated views, each showing
 * its Cell text. Cells use the item_table1 layout, while both header kinds and the corner use
 * item_table1_header. ColumnHeader and RowHeader extend Cell, so one bind helper serves all three
 * kinds of view.
 */
package com.welbelix.survey.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.welbelix.survey.R;
import com.welbelix.survey.models.Cell;
import com.welbelix.survey.models.ColumnHeader;
import com.welbelix.survey.models.RowHeader;

/** The response table's adapter: headers in the header item, cells in the row item, each showing its text. */
public class MyTableViewAdapter extends AbstractTableAdapter<ColumnHeader, RowHeader, Cell> {

    /**
     * Inflates without attaching, because the table view attaches holders itself.
     */
    private static AbstractViewHolder holder(ViewGroup parent, int layout) {
        return new AbstractViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    /**
     * The cast requires each of these layouts' root view to be a TextView.
     */
    private static void bind(AbstractViewHolder holder, Cell cell) {
        ((TextView) holder.itemView).setText(cell.getData());
    }

    @Override
    public AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        return holder(parent, R.layout.item_table1);
    }

    @Override
    public void onBindCellViewHolder(AbstractViewHolder holder, Cell cell, int column, int row) {
        bind(holder, cell);
    }

    @Override
    public AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType) {
        return holder(parent, R.layout.item_table1_header);
    }

    @Override
    public void onBindColumnHeaderViewHolder(AbstractViewHolder holder, ColumnHeader header, int column) {
        bind(holder, header);
    }

    @Override
    public AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType) {
        return holder(parent, R.layout.item_table1_header);
    }

    @Override
    public void onBindRowHeaderViewHolder(AbstractViewHolder holder, RowHeader header, int row) {
        bind(holder, header);
    }

    @Override
    public View onCreateCornerView(ViewGroup parent) {
        // The corner reuses the header layout but is never bound, so it shows whatever text that
        // layout holds.
        return holder(parent, R.layout.item_table1_header).itemView;
    }
}
