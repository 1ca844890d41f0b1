/* Stand-in for MPAndroidChart's data set (no registry serves the library): the entries and the
   colours they are drawn in, entry i in colour i (repeating). Its label is not drawn. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DataSet<T> {
    private final List<T> entries;
    private List<Integer> colors = new ArrayList<>();

    DataSet(List<T> entries, String label) {
        this.entries = entries;
    }

    public List<T> getEntries() {
        return entries;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }
}
