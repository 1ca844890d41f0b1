/*
 * Shows each item's text through ArrayAdapter's normal binding and adds its icon in the same row
 * view.
 */
package com.welbelix.survey.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.welbelix.survey.R;
import com.welbelix.survey.models.StringWithTagAndImage;

import java.util.List;

/** Spinner adapter whose rows show each item's text and icon. */
public class SimpleImageArrayAdapter extends ArrayAdapter<StringWithTagAndImage> {

    public SimpleImageArrayAdapter(Context context, List<StringWithTagAndImage> items) {
        // ArrayAdapter writes each item's toString, here its label, into text1 of
        // spinner_image_row.
        super(context, R.layout.spinner_image_row, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super recycles or inflates the row and sets its text, so only the icon is set here; the
        // drop-down rows come from ArrayAdapter's own getDropDownView.
        View row = super.getView(position, convertView, parent);
        ((ImageView) row.findViewById(R.id.spinnerImages)).setImageResource(getItem(position).image);
        return row;
    }
}
