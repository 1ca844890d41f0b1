/*
 * Robolectric tests for the skip-logic editor of a single question. setUp seeds a five-question
 * survey on a TestServer and stores its forms in prefs. Each test opens the editor for q3, drives
 * its spinners and buttons by label, and checks the skip_logic the server keeps, the restored
 * screen, toasts, dialogs and the CLEAR_TOP intent back to the survey editor. The condition and
 * block helpers build JSON in the shape the server stores, so expected results and pre-saved logic
 * share one format.
 */
package com.welbelix.survey.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welbelix.survey.R;
import com.welbelix.survey.utilities.StoredSharedpreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import surveyserver.SurveyForms;
import surveyserver.SurveyServer;
import surveyserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddDependencyActivityTest {

    SurveyServer server;
    /**
     * Ids the server assigns when setUp runs. yes and no are q2's choice ids, because choice
     * answers are stored by id, not by label.
     */
    String survey, q1, q2, q3, q4, q5, yes, no;
    StoredSharedpreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Robolectric's spinner otherwise tells its listener at once on setSelection and again at
        // layout; a device tells it at layout only, which the restore of saved rows relies on.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        server = TestServer.get();
        survey = SurveyForms.addSurvey(server, "18", "Jumps");
        q1 = SurveyForms.addQuestion(server, survey, 1, 1, "Your name?");
        q2 = SurveyForms.addQuestion(server, survey, 2, 3, "Agree?", "Yes", "No");
        // The later input-type test relies on q3, added with type 5, taking a number answer.
        q3 = SurveyForms.addQuestion(server, survey, 3, 5, "Rate us");
        q4 = SurveyForms.addQuestion(server, survey, 4, 1, "Why?");
        q5 = SurveyForms.addQuestion(server, survey, 5, 2, "Colours?", "Red", "Blue");
        // Questionnaire index 1 is q2, and its choices come back in the order added, so index 0 is
        // Yes and index 1 is No.
        JSONArray choices = server.survey(survey).getJSONArray("questionnaire").getJSONObject(1).getJSONArray("choices");
        yes = choices.getJSONObject(0).getString("id");
        no = choices.getJSONObject(1).getString("id");
        prefs = StoredSharedpreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("survey_form_id_new", survey);
        prefs.putString("survey_forms", SurveyForms.surveyForms(server, survey));
        // Cleared so the editor sees no jump logic until open copies the server's current logic
        // in.
        prefs.putString("dependency_json", "");
    }

    @After
    public void tearDown() {
        // Cleared so other test classes keep Robolectric's default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The editor for q3 (question_no 3), dependency_json taken from the stand-in. */
    AddDependencyActivity open(String id, String questionNo) throws Exception {
        // Refreshed on every open so logic written through saveOnServer, or left by a previous
        // open, is what the editor loads.
        prefs.putString("dependency_json", SurveyForms.dependencyJson(server, survey));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDependencyActivity.class)
                .putExtra("question_id", id).putExtra("question_no", questionNo);
        // setup() drives the activity through create, start, resume and visible. The idle that
        // follows runs the layout-time spinner callbacks that restore saved rows.
        AddDependencyActivity activity = Robolectric.buildActivity(AddDependencyActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Four 20 ms steps advance the main looper clock by 80 ms in total, running anything
        // posted or delayed within that span.
        for (int i = 0; i < 4; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Matches on the item's toString, selects it and idles so the activity's selection listener
     * has run before the next step. The test fails if no item has that label.
     */
    static void pick(View root, int id, String label) {
        Spinner spinner = root.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(label)) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        fail("no " + label);
    }

    static String shown(View root, int id) {
        // String.valueOf turns an empty selection into "null" instead of throwing.
        return String.valueOf(((Spinner) root.findViewById(id)).getSelectedItem());
    }

    static ViewGroup rows(View block) {
        return block.findViewById(R.id.add_subcondition_view);
    }

    static JSONObject condition(String qqid, String operation, String value, String logical) throws Exception {
        return new JSONObject().put("qqid", qqid).put("relational_operation_id", operation).put("set_value", value).put("logical_operator", logical);
    }

    static JSONObject block(int no, String then, JSONObject... conditions) throws Exception {
        return new JSONObject().put("case_no", no).put("then_qqid", then).put("conditions", new JSONArray(conditions));
    }

    void saveOnServer(String elseQqid, JSONObject... cases) throws Exception {
        JSONObject body = new JSONObject().put("responded_qqid", q3).put("else_qqid", elseQqid).put("case", new JSONArray(cases));
        // The logic is saved for q3, the question every test opens, and the server must report
        // status true.
        assertTrue(server.answer("saveSkipLogic", body).getBoolean("status"));
    }

    void assertBackToEditor(AddDependencyActivity activity) {
        // Saving and deleting reach the server asynchronously, so this polls until an activity is
        // started. The flags must equal CLEAR_TOP exactly.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewSurveyActivityWithoutScreen.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buildsAndSavesJumpLogic() throws Exception {
        AddDependencyActivity activity = open(q3, "3");
        activity.findViewById(R.id.add_first_condition).performClick();
        idle();
        ViewGroup blocks = activity.findViewById(R.id.add_condition_view);
        View first = blocks.getChildAt(0);
        View row = rows(first).getChildAt(0);
        pick(row, R.id.spinner_question, "Q2 - Agree?");
        pick(row, R.id.spinner_inner_operator, "Not Equals to");
        pick(row, R.id.spinner_answer, "No");
        row.findViewById(R.id.add_subcondition_layout).performClick();
        idle();
        // The AND linking two rows is chosen on the earlier row, once a row follows it.
        pick(row, R.id.spinner_outer_operator, "AND");
        View row2 = rows(first).getChildAt(1);
        pick(row2, R.id.spinner_question, "Q1 - Your name?");
        pick(row2, R.id.spinner_inner_operator, "Contains");
        ((EditText) row2.findViewById(R.id.edittext_answer)).setText("yes");
        pick(first, R.id.else_move_to_question_condition, "Q5 - Colours?");

        first.findViewById(R.id.add_another_condition_layout).performClick();
        idle();
        View second = blocks.getChildAt(1);
        View row3 = rows(second).getChildAt(0);
        row3.findViewById(R.id.add_subcondition_layout).performClick();
        idle();
        // A row and a block are added and then removed again, and the expected JSON holds neither,
        // so removed views must not be saved.
        rows(second).getChildAt(1).findViewById(R.id.remove_subcondition_layout).performClick();
        second.findViewById(R.id.add_another_condition_layout).performClick();
        idle();
        blocks.getChildAt(2).findViewById(R.id.remove_condition_layout).performClick();
        pick(row3, R.id.spinner_question, "Q3 - Rate us");
        pick(row3, R.id.spinner_inner_operator, "Greater than");
        ((EditText) row3.findViewById(R.id.edittext_answer)).setText("3");
        pick(second, R.id.else_move_to_question_condition, "Q4 - Why?");
        pick(activity.getWindow().getDecorView(), R.id.spinner, "Default End");
        activity.findViewById(R.id.save_rearrangement_button).performClick();

        assertBackToEditor(activity);
        // Compared as toString, so key order and types count: case_no is a number and every other
        // value is a string.
        JSONObject expected = new JSONObject().put("else_qqid", "-1").put("case", new JSONArray()
                .put(block(1, q5, condition(q2, "6", no, "1"), condition(q1, "9", "yes", "0")))
                .put(block(2, q4, condition(q3, "3", "3", "0"))));
        assertEquals(expected.toString(), server.survey(survey).getJSONObject("skip_logic").getJSONObject(q3).toString());
    }

    @Test
    public void refusesEmptyTextValueBeforeSending() throws Exception {
        AddDependencyActivity activity = open(q3, "3");
        activity.findViewById(R.id.add_first_condition).performClick();
        idle();
        // Saving with the first row's text answer left empty must stop at a toast, show no dialog
        // and leave no skip_logic on the server.
        activity.findViewById(R.id.save_jump_condition_image).performClick();

        assertEquals("Please enter some text to compare", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(server.survey(survey).has("skip_logic"));
    }

    @Test
    public void answerBoxTakesTextAgainAfterRatingQuestionIsSwapped() throws Exception {
        AddDependencyActivity activity = open(q3, "3");
        activity.findViewById(R.id.add_first_condition).performClick();
        idle();
        View row = rows(((ViewGroup) activity.findViewById(R.id.add_condition_view)).getChildAt(0)).getChildAt(0);
        EditText answer = row.findViewById(R.id.edittext_answer);
        pick(row, R.id.spinner_question, "Q3 - Rate us");
        assertEquals(InputType.TYPE_CLASS_NUMBER, answer.getInputType());
        pick(row, R.id.spinner_question, "Q1 - Your name?");
        // The mask is applied because a text input type may carry extra flag bits; the number case
        // is compared whole.
        assertEquals(InputType.TYPE_CLASS_TEXT, answer.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void showsSavedLogic() throws Exception {
        // Reversing the mapping, "5" must show as "Equals to", "4" as "Greater than or Equals to"
        // and "7" as "Starts with". A choice value shows as its label, and "-1" shows as "Default
        // End".
        saveOnServer(q5, block(1, q4, condition(q2, "5", yes, "1"), condition(q3, "4", "4", "0")),
                block(2, "-1", condition(q1, "7", "A", "0")));
        AddDependencyActivity activity = open(q3, "3");

        assertEquals(View.GONE, activity.findViewById(R.id.no_data_text).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardview3).getVisibility());
        assertEquals("Q3 - Rate us", ((TextView) activity.findViewById(R.id.question_text)).getText().toString());
        assertEquals("Q5 - Colours?", shown(activity.getWindow().getDecorView(), R.id.spinner));
        ViewGroup blocks = activity.findViewById(R.id.add_condition_view);
        assertEquals(2, blocks.getChildCount());
        View first = blocks.getChildAt(0);
        assertEquals("Q4 - Why?", shown(first, R.id.else_move_to_question_condition));
        assertEquals(2, rows(first).getChildCount());
        View row = rows(first).getChildAt(0);
        assertEquals("Q2 - Agree?", shown(row, R.id.spinner_question));
        assertEquals("Equals to", shown(row, R.id.spinner_inner_operator));
        assertEquals("Yes", shown(row, R.id.spinner_answer));
        assertEquals("AND", shown(row, R.id.spinner_outer_operator));
        assertEquals(View.VISIBLE, ((View) row.findViewById(R.id.spinner_outer_operator).getParent()).getVisibility());
        View row2 = rows(first).getChildAt(1);
        // Only a row followed by another row shows its outer-operator container.
        assertEquals(View.GONE, ((View) row2.findViewById(R.id.spinner_outer_operator).getParent()).getVisibility());
        assertEquals("Greater than or Equals to", shown(row2, R.id.spinner_inner_operator));
        assertEquals("4", ((EditText) row2.findViewById(R.id.edittext_answer)).getText().toString());
        View second = blocks.getChildAt(1);
        assertEquals("Default End", shown(second, R.id.else_move_to_question_condition));
        View row3 = rows(second).getChildAt(0);
        assertEquals("Starts with", shown(row3, R.id.spinner_inner_operator));
        assertEquals("A", ((EditText) row3.findViewById(R.id.edittext_answer)).getText().toString());
    }

    @Test
    public void deletesLogicOrSaysThereIsNone() throws Exception {
        saveOnServer("-1", block(1, q4, condition(q1, "5", "Ann", "0")));
        AddDependencyActivity activity = open(q3, "3");
        activity.findViewById(R.id.delete_jump_condition_image).performClick();
        assertBackToEditor(activity);
        // Deleting removes q3's key from skip_logic. A second open then has no logic, so delete
        // only shows a toast and starts nothing.
        assertFalse(server.survey(survey).getJSONObject("skip_logic").has(q3));

        AddDependencyActivity empty = open(q3, "3");
        empty.findViewById(R.id.delete_jump_condition_image).performClick();
        assertEquals(empty.getString(R.string.no_jump_logic_to_delete), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeDiscardingAnEditor() throws Exception {
        AddDependencyActivity plain = open(q3, "3");
        plain.onBackPressed();
        // With no editor block added, back finishes at once.
        assertTrue(plain.isFinishing());

        AddDependencyActivity activity = open(q3, "3");
        activity.findViewById(R.id.add_first_condition).performClick();
        idle();
        activity.findViewById(R.id.cancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertFalse(activity.isFinishing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
