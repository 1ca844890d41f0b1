/*
 * Stand-in for the evrencoskun TableView library (see TableView): the table's adapter. It keeps
 * the column headers, row headers and rows of cells, and builds the table's rows from the views
 * that the subclass creates and binds. A null list leaves the items as they were.
 */
package com.evrencoskun.tableview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTableAdapter<CH, RH, C> {

    private List<CH> columnHeaders = new ArrayList<>();
    private List<RH> rowHeaders = new ArrayList<>();
    private List<List<C>> cells = new ArrayList<>();
    private TableLayout grid;

    public abstract AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindCellViewHolder(AbstractViewHolder holder, C cell, int column, int row);

    public abstract AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindColumnHeaderViewHolder(AbstractViewHolder holder, CH header, int column);

    public abstract AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindRowHeaderViewHolder(AbstractViewHolder holder, RH header, int row);

    public abstract View onCreateCornerView(ViewGroup parent);

    public void setAllItems(List<CH> columnHeaders, List<RH> rowHeaders, List<List<C>> cells) {
        if (columnHeaders != null) this.columnHeaders = columnHeaders;
        if (rowHeaders != null) this.rowHeaders = rowHeaders;
        if (cells != null) this.cells = cells;
        if (grid != null) showIn(grid);
    }

    /** Called by TableView: fills its grid, the header row first, then one row a row header. */
    public void showIn(TableLayout grid) {
        this.grid = grid;
        grid.removeAllViews();
        TableRow top = new TableRow(grid.getContext());
        top.addView(onCreateCornerView(top));
        for (int column = 0; column < columnHeaders.size(); column++) {
            AbstractViewHolder holder = onCreateColumnHeaderViewHolder(top, 0);
            onBindColumnHeaderViewHolder(holder, columnHeaders.get(column), column);
            top.addView(holder.itemView);
        }
        grid.addView(top);
        for (int row = 0; row < rowHeaders.size(); row++) {
            TableRow line = new TableRow(grid.getContext());
            AbstractViewHolder header = onCreateRowHeaderViewHolder(line, 0);
            onBindRowHeaderViewHolder(header, rowHeaders.get(row), row);
            line.addView(header.itemView);
            List<C> rowCells = cells.get(row);
            for (int column = 0; column < rowCells.size(); column++) {
                AbstractViewHolder holder = onCreateCellViewHolder(line, 0);
                onBindCellViewHolder(holder, rowCells.get(column), column, row);
                line.addView(holder.itemView);
            }
            grid.addView(line);
        }
    }
}
