/*
 * Stand-in for the evrencoskun TableView library (see TableView): the table's listener type. The
 * app's listener reacts to no event, so the type has no members.
 */
package com.evrencoskun.tableview.listener;

public interface ITableViewListener {
}
