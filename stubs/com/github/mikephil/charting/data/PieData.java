/* Stand-in for MPAndroidChart's pie chart data (no registry serves the library): one data set. The
   value-label settings are accepted and not drawn by the plain stand-in pie. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

public class PieData {
    private final PieDataSet set;

    public PieData(PieDataSet set) {
        this.set = set;
    }

    public PieDataSet getDataSet() {
        return set;
    }

    public void setValueFormatter(PercentFormatter formatter) {
    }

    public void setValueTextSize(float size) {
    }

    public void setValueTextColor(int color) {
    }
}
