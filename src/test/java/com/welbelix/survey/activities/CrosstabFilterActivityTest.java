/*
 * Drives CrosstabFilterActivity under Robolectric against the test survey server. setUp seeds a
 * survey with three questions, stores that survey's forms JSON under "survey_forms" and launches
 * the screen with the survey id. Tests pick spinner entries through the pick and idle helpers
 * shared with AddDependencyActivityTest, and answer date dialogs through pickDate. They then check
 * either the range and question ids written to preferences along with the start of
 * CrosstabActivity, or that nothing starts when the two questions clash or one is the placeholder.
 */
package com.welbelix.survey.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welbelix.survey.R;
import com.welbelix.survey.utilities.StoredSharedpreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import surveyserver.SurveyForms;
import surveyserver.SurveyServer;
import surveyserver.TestServer;

import static com.welbelix.survey.activities.AddDependencyActivityTest.idle;
import static com.welbelix.survey.activities.AddDependencyActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrosstabFilterActivityTest {

    /**
     * Ids returned by addQuestion for the two choice questions, compared later with
     * first_question_id and second_question_id.
     */
    String radio, checkbox;
    CrosstabFilterActivity activity;
    View root;

    @Before
    public void setUp() throws Exception {
        SurveyServer server = TestServer.get();
        String survey = SurveyForms.addSurvey(server, "18", "Crosstab");
        SurveyForms.addQuestion(server, survey, 1, 1, "Your name?");
        radio = SurveyForms.addQuestion(server, survey, 2, 3, "Agree?", "Yes", "No");
        checkbox = SurveyForms.addQuestion(server, survey, 3, 2, "Colours?", "Red", "Blue");
        // The forms JSON is stored before buildActivity(...).setup() runs the activity's creation,
        // so the screen finds the survey's questions when it first draws.
        StoredSharedpreferences.getInstance(RuntimeEnvironment.getApplication()).putString("survey_forms", SurveyForms.surveyForms(server, survey));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrosstabFilterActivity.class).putExtra("survey_form_id", survey);
        activity = Robolectric.buildActivity(CrosstabFilterActivity.class, intent).setup().get();
        root = activity.getWindow().getDecorView();
        // Settles pending work left by setup, so each test starts from a quiet screen.
        idle();
    }

    /**
     * Formats today minus the given days as yyyy-MM-dd in an English locale, the form the screen
     * shows and stores. daysAgo(0) is today, and Calendar.add carries over month and year ends, so
     * daysAgo(7) early in a month falls in the previous month.
     */
    static String daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime());
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Assumes the latest dialog is the DatePickerDialog that open_start_date or open_end_date just
     * showed. Calendar.MONTH is zero-based, as updateDate expects, and pressing the positive
     * button runs the screen's date listener before idle() settles it.
     */
    void pickDate(int daysAgo) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void appliesDateRangeAndTwoQuestions() {
        // A preset fills both date fields at once: "Last 7 Days" gives a start 7 days back and an
        // end of today.
        pick(root, R.id.spinner, "Last 7 Days");
        assertEquals(daysAgo(7), text(R.id.start_date));
        assertEquals(daysAgo(0), text(R.id.end_date));
        // Only "Custom" makes datelayout visible for picking dates by hand.
        pick(root, R.id.spinner, "Custom");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.datelayout).getVisibility());
        // The click handlers are called directly with a null view, and each pickDate answers the
        // dialog that the handler has just shown.
        activity.open_start_date(null);
        pickDate(10);
        activity.open_end_date(null);
        pickDate(2);
        pick(root, R.id.spinner_question_1, "Agree?");
        pick(root, R.id.spinner_question_2, "Colours?");
        // Applying should write the range and both question ids to preferences and then start
        // CrosstabActivity, as the asserts below check.
        activity.apply_filer(null);

        StoredSharedpreferences prefs = StoredSharedpreferences.getInstance(activity);
        assertEquals(daysAgo(10), prefs.getString("start_date"));
        assertEquals(daysAgo(2), prefs.getString("end_date"));
        assertEquals(radio, prefs.getString("first_question_id"));
        assertEquals(checkbox, prefs.getString("second_question_id"));
        assertEquals(CrosstabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesTheSameQuestionTwiceOrAPlaceholder() {
        // Choosing the same question in both spinners raises the toast on selection itself, before
        // any apply.
        pick(root, R.id.spinner_question_1, "Agree?");
        pick(root, R.id.spinner_question_2, "Agree?");
        assertEquals("Please select a different question", ShadowToast.getTextOfLatestToast());
        // Applying after the clash starts no activity, so getNextStartedActivity returns null.
        activity.apply_filer(null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With a valid second question, putting the first spinner back on its placeholder must
        // also block the apply.
        pick(root, R.id.spinner_question_2, "Colours?");
        pick(root, R.id.spinner_question_1, "--Select Vertical Question--");
        activity.apply_filer(null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
