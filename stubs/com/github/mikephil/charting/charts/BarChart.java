/* Stand-in for MPAndroidChart's bar chart (no registry serves the library): one rectangle a bar at
   its x, heights scaled to the tallest, each in its data set's colour. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends Chart<BarData> {

    public BarChart(Context context) {
        super(context, null);
    }

    public void setFitBars(boolean fit) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) return;
        List<BarEntry> bars = data.getDataSet().getEntries();
        float max = 0;
        for (BarEntry bar : bars) max = Math.max(max, bar.getY());
        float width = (float) getWidth() / Math.max(1, bars.size());
        for (int i = 0; i < bars.size(); i++) {
            float height = max > 0 ? getHeight() * bars.get(i).getY() / max : 0, x = bars.get(i).getX() * width;
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawRect(x + width / 8, getHeight() - height, x + width - width / 8, getHeight(), paint);
        }
    }
}
