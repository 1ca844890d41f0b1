package com.welbelix.survey.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The list of a survey's responses, which is not part of these files: the plainest screen that
 * opens, so that the response screens can go back to it after a delete.
 */
public class ResponseListActivity extends AppCompatActivity {
}
