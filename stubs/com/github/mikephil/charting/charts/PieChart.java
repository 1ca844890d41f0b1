/* Stand-in for MPAndroidChart's pie chart (no registry serves the library): one arc a slice in its
   data set's colour. Touch, highlight, centre text and slice-label settings are accepted and not
   drawn. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends Chart<PieData> {

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This setter and the six below it do nothing here, unlike MPAndroidChart, where they change
     * value display, touch, centre text and highlighting.
     */
    public void setUsePercentValues(boolean percent) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setCenterTextSize(float size) {
    }

    public void setCenterTextColor(int color) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setDrawSliceText(boolean draw) {
    }

    public void highlightValues(Object[] highlights) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) return;
        List<PieEntry> slices = data.getDataSet().getEntries();
        float total = 0;
        for (PieEntry slice : slices) total += slice.getValue();
        float size = Math.min(getWidth(), getHeight());
        float start = -90;
        for (int i = 0; i < slices.size() && total > 0; i++) {
            float sweep = 360 * slices.get(i).getValue() / total;
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawArc((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2, start, sweep, true, paint);
            start += sweep;
        }
    }
}
