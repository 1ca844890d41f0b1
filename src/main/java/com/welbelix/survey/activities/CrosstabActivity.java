package com.welbelix.survey.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The crosstab report, which is not part of these files: the plainest screen that opens, so that
 * the crosstab filter can start it.
 */
public class CrosstabActivity extends AppCompatActivity {
}
