/* Stand-in for MPAndroidChart's bar chart data (no registry serves the library): one data set. */
package com.github.mikephil.charting.data;

public class BarData {
    private final BarDataSet set;

    public BarData(BarDataSet set) {
        this.set = set;
    }

    public BarDataSet getDataSet() {
        return set;
    }
}
