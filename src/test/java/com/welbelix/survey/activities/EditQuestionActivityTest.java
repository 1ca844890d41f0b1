/*
 * Runs EditQuestionActivity end to end against the test survey server. Each test adds a question
 * through the server's addQuestion call, opens the editor on its id and waits for the view of the
 * expected editor family. It then edits fields or picks a position in the main type spinner,
 * saves, and reads the question back from the server's questionnaire to see what was sent. Other
 * tests cover a refused load, validation toasts that block saving and leave the stored question
 * unchanged, the back confirmation and the upgrade link. setUp sets a Robolectric system property
 * and tearDown clears it, so the property does not carry into other test classes.
 */
package com.welbelix.survey.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welbelix.survey.R;
import com.welbelix.survey.utilities.Constant;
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

import surveyserver.SurveyForms;
import surveyserver.SurveyServer;
import surveyserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditQuestionActivityTest {

    /**
     * A fresh survey for user 31 is added before each test, and every question here goes into it.
     */
    SurveyServer server;
    String surveyId;

    @Before
    public void setUp() throws Exception {
        // Spinners report a selection from their layout pass, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        server = TestServer.get();
        surveyId = SurveyForms.addSurvey(server, "31", "Edits");
        // The stored user id matches the owner given to addSurvey.
        StoredSharedpreferences.getInstance(RuntimeEnvironment.getApplication()).putString("user_id", "31");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Adds a question the way NewQuestionActivity sends it and returns its id. */
    String add(JSONObject question) throws Exception {
        // Places the question as number 1 on screen 1 with both parent ids at 0. survey_form_id is
        // sent as an Integer parsed from surveyId, so that id must be numeric.
        question.put("survey_form_id", Integer.valueOf(surveyId)).put("screen_no", "1").put("question_no", 1)
                .put("gparent_qqid", 0).put("cparent_qqid", 0);
        return server.answer("addQuestion", question).getJSONObject("data").getString("id");
    }

    /**
     * Builds a choice with an empty id. Passing 1 for other marks the free-text "other" choice,
     * which the editor shows in its own box.
     */
    JSONObject choice(String text, int other) throws Exception {
        return new JSONObject().put("id", "").put("text", text).put("choice_other", other);
    }

    /**
     * Scans the server's stored questionnaire for a matching id string. It returns null when none
     * matches, so callers that chain getJSONArray on the result would then throw.
     */
    JSONObject stored(String id) throws Exception {
        JSONArray questions = server.survey(surveyId).getJSONArray("questionnaire");
        for (int i = 0; i < questions.length(); i++) {
            if (questions.getJSONObject(i).getString("id").equals(id)) return questions.getJSONObject(i);
        }
        return null;
    }

    /**
     * The editor builds its type-specific views only after loading the details, so waiting for
     * editorId also shows which editor family the loaded type picked. question_no is passed as the
     * string "1".
     */
    EditQuestionActivity open(String id, int editorId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditQuestionActivity.class)
                .putExtra("question_id", id).putExtra("question_no", "1");
        EditQuestionActivity activity = Robolectric.buildActivity(EditQuestionActivity.class, intent).setup().get();
        TestServer.waitFor(() -> activity.findViewById(editorId) != null);
        return activity;
    }

    String text(EditQuestionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper after setSelection lets the selection listener, which reports from
     * the layout pass under the property set in setUp, run before the test goes on. Positions are
     * raw indexes into the type spinner.
     */
    void pick(EditQuestionActivity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Peeking waits for the start without consuming it, and the next line then consumes and checks
     * it. Callers read the server right after this, so they rely on the start coming only after
     * the save has been answered.
     */
    void save(EditQuestionActivity activity) {
        activity.findViewById(R.id.save_edited_question).performClick();
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(NewSurveyActivityWithoutScreen.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A required qtype 3 question with three plain choices and a fourth "other" choice, Else, in
     * that order.
     */
    String multipleChoice() throws Exception {
        return add(new JSONObject().put("qtype", 3).put("text", "Colour?").put("isrequired", 1)
                .put("choices", new JSONArray().put(choice("Red", 0)).put(choice("Blue", 0)).put(choice("Green", 0)).put(choice("Else", 1))));
    }

    @Test
    public void loadRefusedByTheServerEndsItsDialog() throws Exception {
        // The static URL is swapped for a refusing one and put back in finally, so later tests
        // reach the normal endpoint again. multipleChoice() adds through server.answer directly,
        // so the swap does not touch it.
        String url = Constant.editQuestionGetDetails;
        Constant.editQuestionGetDetails = TestServer.refusing() + "editQuestionGetDetails";
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditQuestionActivity.class)
                    .putExtra("question_id", multipleChoice()).putExtra("question_no", "1");
            Robolectric.buildActivity(EditQuestionActivity.class, intent).setup();
            // The test passes only once the loading dialog has stopped showing after the refusal.
            TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Constant.editQuestionGetDetails = url;
        }
    }

    @Test
    public void loadsChoiceQuestionIntoItsEditor() throws Exception {
        EditQuestionActivity activity = open(multipleChoice(), R.id.first_choice);
        assertEquals("Colour?", text(activity, R.id.questionText));
        assertEquals("Red", text(activity, R.id.first_choice));
        assertEquals("Blue", text(activity, R.id.second_choice));
        // The first two choices fill fixed fields, and the third lands in a choice_text row.
        assertEquals("Green", text(activity, R.id.choice_text));
        // The choice with choice_other 1 ticks the other box and fills its own text field rather
        // than a row.
        assertTrue(((CheckBox) activity.findViewById(R.id.checkbox_other_question)).isChecked());
        assertEquals("Else", text(activity, R.id.other_question_choice_text));
        assertTrue(((Switch) activity.findViewById(R.id.checkbox_required)).isChecked());
    }

    @Test
    public void loadsOtherTypeFamiliesIntoTheirEditors() throws Exception {
        // A text question with a 3-character limit and numbers but no small letters loads into
        // spinner position 3, with its limit shown.
        EditQuestionActivity number = open(add(new JSONObject().put("qtype", 1).put("text", "Age?").put("characters_limit", "3")
                .put("is_textbox", 0).put("small_letters_allowed", "0").put("numbers_allowed", "1")), R.id.maximum_length);
        assertEquals("3", text(number, R.id.maximum_length));
        assertEquals(3, ((Spinner) number.findViewById(R.id.spinner)).getSelectedItemPosition());

        // For an NPS question, the two labels2 entries fill the minimum and start labels, and
        // scale2 5 with shape 0 selects position 1 of the star spinner.
        EditQuestionActivity nps = open(add(new JSONObject().put("qtype", 5).put("text", "Recommend?").put("is_nps", 1)
                .put("scale2", 5).put("shape", 0).put("labels2", new JSONArray().put("No way").put("Surely"))), R.id.min_val_text);
        assertEquals("No way", text(nps, R.id.min_val_text));
        assertEquals("Surely", text(nps, R.id.start_button_label));
        assertEquals(1, ((Spinner) nps.findViewById(R.id.spinner_star_rating)).getSelectedItemPosition());

        // useDate 0 with useTime 1 selects position 1 of the date/time spinner.
        EditQuestionActivity time = open(add(new JSONObject().put("qtype", 7).put("text", "When?").put("useDate", 0)
                .put("useTime", 1)), R.id.spinner_datetime);
        assertEquals(1, ((Spinner) time.findViewById(R.id.spinner_datetime)).getSelectedItemPosition());

        // A file question with only is_doc set ticks the document box and leaves the image box
        // unticked.
        EditQuestionActivity file = open(add(new JSONObject().put("qtype", 8).put("text", "CV").put("subtype", 2)
                .put("is_img", 0).put("is_doc", 1).put("is_audio", 0).put("is_video", 0)), R.id.select_doc_checkbox);
        assertTrue(((CheckBox) file.findViewById(R.id.select_doc_checkbox)).isChecked());
        assertFalse(((CheckBox) file.findViewById(R.id.select_image_checkbox)).isChecked());
    }

    @Test
    public void savesChangedChoicesKeepingTheirIds() throws Exception {
        // The choice ids are read before editing so the saved ids can be compared with them one by
        // one.
        String id = multipleChoice();
        JSONArray before = stored(id).getJSONArray("choices");
        EditQuestionActivity activity = open(id, R.id.first_choice);
        ((TextView) activity.findViewById(R.id.questionText)).setText("Favourite colour?");
        // other_choices already holds the Green row as child 0, so the row this click adds is
        // child 1.
        activity.findViewById(R.id.create_new_choice).performClick();
        LinearLayout rows = activity.findViewById(R.id.other_choices);
        ((TextView) rows.getChildAt(1).findViewById(R.id.choice_text)).setText("Yellow");
        save(activity);

        JSONObject question = stored(id);
        assertEquals("Favourite colour?", question.getString("text"));
        JSONArray choices = question.getJSONArray("choices");
        // Worked result: the three original choices keep their ids in order, Yellow becomes choice
        // 3 with a new id, and the old other choice moves to index 4 with its id and its
        // choice_other flag, giving 5 in all.
        assertEquals(5, choices.length());
        for (int i = 0; i < 3; i++) {
            assertEquals(before.getJSONObject(i).getString("id"), choices.getJSONObject(i).getString("id"));
        }
        assertEquals("Yellow", choices.getJSONObject(3).getString("text"));
        assertNotEquals(before.getJSONObject(3).getString("id"), choices.getJSONObject(3).getString("id"));
        assertEquals(before.getJSONObject(3).getString("id"), choices.getJSONObject(4).getString("id"));
        assertEquals(1, choices.getJSONObject(4).getInt("choice_other"));
    }

    @Test
    public void secondChoiceAddedToAQuestionWithOneChoiceIsSavedAsNew() throws Exception {
        // A qtype 2 question with one plain choice and one other choice leaves second_choice
        // empty. Filling it must save Dog as a new choice at index 1 and keep the other choice
        // last, 3 in all.
        String id = add(new JSONObject().put("qtype", 2).put("text", "Pets?")
                .put("choices", new JSONArray().put(choice("Cat", 0)).put(choice("None", 1))));
        EditQuestionActivity activity = open(id, R.id.second_choice);
        ((TextView) activity.findViewById(R.id.second_choice)).setText("Dog");
        save(activity);

        JSONArray choices = stored(id).getJSONArray("choices");
        assertEquals("Dog", choices.getJSONObject(1).getString("text"));
        assertEquals(3, choices.length());
        assertEquals(1, choices.getJSONObject(2).getInt("choice_other"));
    }

    @Test
    public void smileyChangedToStarIsSavedAsStar() throws Exception {
        // A smiley question (shape 1) with scale 3 loads one label row per label. Switching to
        // position 7 must save shape 0 and keep the scale and the three labels as they were.
        String id = add(new JSONObject().put("qtype", 5).put("text", "Mood?").put("is_nps", 0).put("scale", 3)
                .put("shape", 1).put("labels", new JSONArray().put("Sad").put("Meh").put("Glad")));
        EditQuestionActivity activity = open(id, R.id.label_text);
        LinearLayout labels = activity.findViewById(R.id.label_parent);
        assertEquals(3, labels.getChildCount());
        assertEquals("Glad", ((TextView) labels.getChildAt(2).findViewById(R.id.label_text)).getText().toString());
        pick(activity, R.id.spinner, 7);
        save(activity);

        JSONObject question = stored(id);
        assertEquals(0, question.getInt("shape"));
        assertEquals(3, question.getInt("scale"));
        assertEquals("[\"Sad\",\"Meh\",\"Glad\"]", question.getJSONArray("labels").toString());
    }

    @Test
    public void starChangedToYesNoOrTextChangedToNpsSavesOnlyItsOwnLabelsAndScale() throws Exception {
        // A 5-point star question switched to position 9 keeps only its first two labels, A and B,
        // and saves shape as the string "3".
        String id = add(new JSONObject().put("qtype", 5).put("text", "Rate us").put("is_nps", 0).put("scale", 5)
                .put("shape", 0).put("labels", new JSONArray().put("A").put("B").put("C").put("D").put("E")));
        EditQuestionActivity activity = open(id, R.id.label_text);
        pick(activity, R.id.spinner, 9);
        save(activity);
        JSONObject question = stored(id);
        assertEquals("[\"A\",\"B\"]", question.getJSONArray("labels").toString());
        assertEquals("3", question.getString("shape"));

        // Turning a text question into position 10 must save the NPS fields, scale2 11 and two
        // labels2, though the question had none before.
        String text = add(new JSONObject().put("qtype", 1).put("text", "Age?").put("characters_limit", "3")
                .put("is_textbox", 0).put("small_letters_allowed", "0").put("numbers_allowed", "1"));
        EditQuestionActivity nps = open(text, R.id.maximum_length);
        pick(nps, R.id.spinner, 10);
        save(nps);
        assertEquals(11, stored(text).getInt("scale2"));
        assertEquals(2, stored(text).getJSONArray("labels2").length());
    }

    @Test
    public void contactQuestionKeepsItsLoadedFields() throws Exception {
        // Contact fields are loaded into checkboxes and text. Saving without changes must send
        // back the same required, compulsory and show flags.
        String id = add(new JSONObject().put("qtype", 11).put("text", "Contact").put("isrequired", 1)
                .put("name_show", 1).put("name", "Full name").put("name_compulsory", 1)
                .put("email_show", 0).put("email", "Email").put("email_compulsory", 0));
        EditQuestionActivity activity = open(id, R.id.contact_name);
        assertEquals("Full name", text(activity, R.id.contact_name));
        assertTrue(((CheckBox) activity.findViewById(R.id.contact_name_required)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.contact_email_show)).isChecked());
        save(activity);

        JSONObject question = stored(id);
        assertEquals(1, question.getInt("isrequired"));
        assertEquals(1, question.getInt("name_compulsory"));
        assertEquals(0, question.getInt("email_show"));
    }

    @Test
    public void choiceTypeChangedWithoutServerChoicesSavesOnlyItsShownChoices() throws Exception {
        // Position 5 gains an extra row from create_new_choice, then position 0 is picked and its
        // two fixed fields are filled. Only those two choices are saved, and the extra row is not
        // among them.
        String id = add(new JSONObject().put("qtype", 1).put("text", "Pet?").put("is_textbox", 0).put("small_letters_allowed", "1"));
        EditQuestionActivity activity = open(id, R.id.maximum_length);
        pick(activity, R.id.spinner, 5);
        activity.findViewById(R.id.create_new_choice).performClick();
        pick(activity, R.id.spinner, 0);
        ((TextView) activity.findViewById(R.id.first_choice)).setText("Cat");
        ((TextView) activity.findViewById(R.id.second_choice)).setText("Dog");
        save(activity);
        assertEquals(2, stored(id).getJSONArray("choices").length());
    }

    @Test
    public void contactPickedAfterAFailedLoadShowsItsEditor() {
        // Question id "0" matches nothing, so the load ends in a toast. The type spinner must
        // still build the contact editor for position 14.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditQuestionActivity.class)
                .putExtra("question_id", "0").putExtra("question_no", "1");
        EditQuestionActivity activity = Robolectric.buildActivity(EditQuestionActivity.class, intent).setup().get();
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        pick(activity, R.id.spinner, 14);
        assertNotNull(activity.findViewById(R.id.contact_name));
    }

    /**
     * Snapshots the stored question as text and clicks save without waiting. The check therefore
     * relies on validation refusing before any request, leaving no started activity and an
     * identical stored question.
     */
    void refused(EditQuestionActivity activity, String id, String toast) throws Exception {
        String before = stored(id).toString();
        activity.findViewById(R.id.save_edited_question).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(before, stored(id).toString());
    }

    @Test
    public void refusesIncompleteQuestionsBeforeSending() throws Exception {
        String id = multipleChoice();
        EditQuestionActivity activity = open(id, R.id.first_choice);
        ((TextView) activity.findViewById(R.id.choice_text)).setText("");
        refused(activity, id, "Choice cannot be empty");
        ((TextView) activity.findViewById(R.id.choice_text)).setText("Green");
        ((TextView) activity.findViewById(R.id.questionText)).setText("");
        refused(activity, id, "Question Text cannot be empty");
        ((TextView) activity.findViewById(R.id.questionText)).setText("Colour?");
        pick(activity, R.id.spinner, 12);
        refused(activity, id, "Select atleast one file type");
    }

    @Test
    public void backAsksBeforeDiscardingTheLoadedQuestion() throws Exception {
        EditQuestionActivity activity = open(multipleChoice(), R.id.first_choice);
        // Back shows a confirmation dialog, and only its positive button finishes the activity.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upgradePlanOpensCheckout() throws Exception {
        EditQuestionActivity activity = open(multipleChoice(), R.id.first_choice);
        // upgrade_plan is called with a null view and must start StripeCheckoutActivity.
        activity.upgrade_plan(null);
        assertEquals(StripeCheckoutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
