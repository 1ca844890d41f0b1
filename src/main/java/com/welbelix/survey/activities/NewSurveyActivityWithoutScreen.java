package com.welbelix.survey.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The survey editor, which is not part of these files: the plainest screen that opens, so that
 * the screens which hand on to the editor can start it.
 */
public class NewSurveyActivityWithoutScreen extends AppCompatActivity {
}
