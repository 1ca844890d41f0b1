package com.welbelix.survey.adapters;

import com.evrencoskun.tableview.listener.ITableViewListener;

/** The response table's listener; the table reacts to no click. */
public class MyTableViewListener implements ITableViewListener {
}
