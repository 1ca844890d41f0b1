package com.welbelix.survey.adapters;

import android.content.Context;

/** A table adapter for a number of columns; ResponseWordsActivity makes one and does not use it. */
public class BasicTableFixHeaderAdapter {

    public BasicTableFixHeaderAdapter(Context context, int columns) {
    }
}
