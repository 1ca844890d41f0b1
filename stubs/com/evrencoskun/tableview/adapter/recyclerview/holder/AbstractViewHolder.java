/*
 * Stand-in for the evrencoskun TableView library (see TableView): holds the view of one table
 * cell, header or row header.
 */
package com.evrencoskun.tableview.adapter.recyclerview.holder;

import android.view.View;

public class AbstractViewHolder {

    public final View itemView;

    public AbstractViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
