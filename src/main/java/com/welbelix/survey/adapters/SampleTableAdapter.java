package com.welbelix.survey.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The adapter of a TableFixHeaders table. Row -1 is the header row and column -1 the first
 * column. A cell's view is its getLayoutResource layout with getCellString in its text1.
 */
public abstract class SampleTableAdapter {

    private final Context context;

    public SampleTableAdapter(Context context) {
        this.context = context;
    }

    public abstract int getRowCount();

    public abstract int getColumnCount();

    public abstract int getWidth(int column);

    public abstract int getHeight(int row);

    public abstract String getCellString(int row, int column);

    public abstract int getLayoutResource(int row, int column);

    public abstract int getItemViewType(int row, int column);

    public abstract int getViewTypeCount();

    public View getView(int row, int column, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getLayoutResource(row, column), parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getCellString(row, column));
        return convertView;
    }
}
