package com.welbelix.survey.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The demo survey runner, which is not part of these files: the plainest screen that opens, so
 * that DemoSurveyList can start it.
 */
public class Question_Answer_Loop_Demo extends AppCompatActivity {
}
