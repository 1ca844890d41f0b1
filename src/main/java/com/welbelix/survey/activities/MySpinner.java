package com.welbelix.survey.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/** A Spinner that also reports a selection when the position already selected is chosen again. */
public class MySpinner extends Spinner {

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position);
        if (same && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
