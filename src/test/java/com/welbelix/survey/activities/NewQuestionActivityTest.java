/*
 * Robolectric tests for the question editor activity. They cover adding questions of each type,
 * rating variants, smart-answer presets, validation before sending, welcome and thank-you page
 * design, back-press confirmation, refused server calls and denied permissions. Each test gets a
 * fresh survey from SurveyForms.addSurvey, stores its id under survey_form_id_new for the
 * activity, and reads results back from the test server. Small helpers drive the UI: open builds
 * the activity and drains the main looper, pick chooses a spinner position and drains it again,
 * and type sets a field's text. save clicks save, waits for navigation back to the survey editor
 * and returns the last questionnaire entry. The question-type spinner positions used here are tied
 * to saved qtype values only through the assertions.
 */
package com.welbelix.survey.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.theartofdev.edmodo.cropper.CropImageView;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import surveyserver.SurveyForms;
import surveyserver.SurveyServer;
import surveyserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewQuestionActivityTest {

    SurveyServer server;
    String surveyId;

    @Before
    public void setUp() throws Exception {
        // Spinners report a selection from their layout pass, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        server = TestServer.get();
        surveyId = SurveyForms.addSurvey(server, "7", "Editor");
        StoredSharedpreferences.getInstance(RuntimeEnvironment.getApplication()).putString("survey_form_id_new", surveyId);
    }

    @After
    public void tearDown() {
        // The property is cleared so tests outside this class get Robolectric's default spinner
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    NewQuestionActivity open(Intent intent) {
        NewQuestionActivity activity = Robolectric.buildActivity(NewQuestionActivity.class, intent).setup().get();
        // Draining the looper runs work posted during creation, such as the spinner's first
        // selection, before a test touches any view.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    NewQuestionActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), NewQuestionActivity.class));
    }

    void pick(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        // A spinner delivers its selection callback through the looper. Idling here makes sure the
        // views for the chosen type exist before the test types into them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The text is set directly, without key events, so these tests depend on the activity reading
     * its fields at save time.
     */
    void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    JSONArray questions() throws Exception {
        // The survey is fetched fresh on each call, so the result reflects the server's current
        // questionnaire.
        return server.survey(surveyId).getJSONArray("questionnaire");
    }

    /** Saves and waits until the server's answer has led back to the survey editor. */
    JSONObject save(NewQuestionActivity activity) throws Exception {
        activity.findViewById(R.id.save_rearrangement_button).performClick();
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(NewSurveyActivityWithoutScreen.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The editor must close itself once the server has accepted the question.
        assertTrue(activity.isFinishing());
        // The newly saved question is taken to be the last entry of the questionnaire.
        return questions().getJSONObject(questions().length() - 1);
    }

    /**
     * Opens a fresh editor, picks the type at the given spinner position and sets the question
     * text. fill then adds the type-specific input before saving.
     */
    JSONObject added(String text, int position, Consumer<NewQuestionActivity> fill) throws Exception {
        NewQuestionActivity activity = open();
        pick(activity, R.id.spinner, position);
        type(activity, R.id.questionText, text);
        fill.accept(activity);
        return save(activity);
    }

    @Test
    public void addsMultipleChoiceQuestionWithExtraAndOtherChoices() throws Exception {
        // With question_no 2, the saved question is expected to get number 3. The grouping parent
        // 40 is expected back unchanged as gparent_qqid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewQuestionActivity.class)
                .putExtra("question_no", 2).putExtra("grouping_parent_qqid", 40);
        NewQuestionActivity activity = open(intent);
        type(activity, R.id.questionText, "Favourite colour?");
        type(activity, R.id.first_choice, "Red");
        type(activity, R.id.second_choice, "Blue");
        // The extra choice row adds a third choice. The 'other' option below adds a fourth,
        // flagged with choice_other 1.
        activity.findViewById(R.id.create_new_choice).performClick();
        type(activity, R.id.choice_text, "Green");
        activity.findViewById(R.id.checkbox_other_question).performClick();
        type(activity, R.id.other_question_choice_text, "Other");

        JSONObject question = save(activity);
        assertEquals(3, question.getInt("qtype"));
        assertEquals("Favourite colour?", question.getString("text"));
        assertEquals(3, question.getInt("question_no"));
        assertEquals(40, question.getInt("gparent_qqid"));
        JSONArray choices = question.getJSONArray("choices");
        assertEquals(4, choices.length());
        assertEquals("Green", choices.getJSONObject(2).getString("text"));
        assertEquals(1, choices.getJSONObject(3).getInt("choice_other"));
        // Ids come from the server, so non-empty ids show that the question went through it.
        assertFalse(choices.getJSONObject(0).getString("id").isEmpty());
        assertFalse(question.getString("id").isEmpty());
    }

    @Test
    public void typeFamiliesAreSentInTheirOwnShape() throws Exception {
        // Position 4 with nothing extra filled is expected to save qtype 1 with defaults: a
        // 256-character limit, numbers allowed and small letters not allowed.
        JSONObject number = added("Age?", 4, a -> { });
        assertEquals(1, number.getInt("qtype"));
        assertEquals("256", number.getString("characters_limit"));
        assertEquals("0", number.getString("small_letters_allowed"));
        assertEquals("1", number.getString("numbers_allowed"));

        // Position 1 of the date-time spinner is expected to save time only: useDate 0 and useTime
        // 1.
        JSONObject time = added("When?", 14, a -> pick(a, R.id.spinner_datetime, 1));
        assertEquals(7, time.getInt("qtype"));
        assertEquals(0, time.getInt("useDate"));
        assertEquals(1, time.getInt("useTime"));

        // Ticking only the document box is expected to give subtype 2, is_doc 1 and is_img 0.
        JSONObject file = added("Your CV", 13, a -> a.findViewById(R.id.select_doc_checkbox).performClick());
        assertEquals(8, file.getInt("qtype"));
        assertEquals(2, file.getInt("subtype"));
        assertEquals(1, file.getInt("is_doc"));
        assertEquals(0, file.getInt("is_img"));

        // Only the email field is shown and made compulsory, so the expected name_show is 0.
        JSONObject contact = added("Reach you", 15, a -> {
            a.findViewById(R.id.contact_email_show).performClick();
            a.findViewById(R.id.contact_email_required).performClick();
        });
        assertEquals(11, contact.getInt("qtype"));
        assertEquals(1, contact.getInt("email_compulsory"));
        assertEquals("Email", contact.getString("email"));
        assertEquals(0, contact.getInt("name_show"));

        // Position 5, with no extra input, is expected to save qtype 0.
        assertEquals(0, added("Thanks for coming", 5, a -> { }).getInt("qtype"));
    }

    @Test
    public void ratingTypesSendTheirOwnShapeAndLabelsAfterAnotherRatingType() throws Exception {
        // The type is switched through positions 10 and 8 before the star settings are chosen. The
        // saved shape and labels must therefore come from the last rating type picked, not from an
        // earlier one. With the star spinner at position 1, the expected scale is 3 with 3 labels.
        JSONObject star = added("Rate us", 9, a -> {
            pick(a, R.id.spinner, 10);
            pick(a, R.id.spinner, 8);
            pick(a, R.id.spinner_star_rating, 1);
        });
        assertEquals(0, star.getInt("shape"));
        assertEquals(3, star.getInt("scale"));
        assertEquals(3, star.getJSONArray("labels").length());

        // Picking position 10 after 8 must replace the star settings: the expected shape is "3",
        // sent as a string, with the labels Yes and No.
        JSONObject yesNo = added("Would you return?", 8, a -> pick(a, R.id.spinner, 10));
        assertEquals("3", yesNo.getString("shape"));
        assertEquals("[\"Yes\",\"No\"]", yesNo.getJSONArray("labels").toString());

        // Positions 2 then 11 check that NPS settings survive a type switch. The two typed labels
        // are expected in labels2, and scale2 is 11, one point for each score from 0 to 10.
        JSONObject nps = added("Recommend us?", 11, a -> {
            pick(a, R.id.spinner, 2);
            pick(a, R.id.spinner, 11);
            type(a, R.id.min_val_text, "Never");
            type(a, R.id.start_button_label, "Surely");
        });
        assertEquals(1, nps.getInt("is_nps"));
        assertEquals(11, nps.getInt("scale2"));
        assertEquals("[\"Never\",\"Surely\"]", nps.getJSONArray("labels2").toString());
    }

    @Test
    public void smartAnswerPresetFillsTheChoiceBoxes() throws Exception {
        NewQuestionActivity activity = open();
        // Ticking smart answer shows the scale and preset spinners used below.
        activity.findViewById(R.id.checkbox_smart_answer).performClick();
        // With the scale at position 2, the preset list is expected to show Agreement at position
        // 1.
        pick(activity, R.id.smart_answer_scale, 2);
        Spinner presets = activity.findViewById(R.id.smart_answer_spinner);
        assertEquals("Agreement", presets.getAdapter().getItem(1).toString());
        pick(activity, R.id.smart_answer_spinner, 1);
        assertEquals("Agree", ((EditText) activity.findViewById(R.id.first_choice)).getText().toString());
        assertEquals("Neutral", ((EditText) activity.findViewById(R.id.second_choice)).getText().toString());
        // The toast asks for more choices after the preset fills the two fixed boxes.
        assertEquals("Add more choices", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicking save must show the given toast, start nothing and leave the server's question count
     * as it was. getNextStartedActivity also removes a started intent from the queue, so each
     * check starts clean.
     */
    void refused(NewQuestionActivity activity, String toast) throws Exception {
        int before = questions().length();
        activity.findViewById(R.id.save_rearrangement_button).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(before, questions().length());
    }

    @Test
    public void refusesIncompleteQuestionsBeforeSending() throws Exception {
        NewQuestionActivity activity = open();
        type(activity, R.id.first_choice, "Red");
        type(activity, R.id.second_choice, "Blue");
        // Checks run in a fixed order. The question text is reported first even though both
        // choices are already filled.
        refused(activity, "Question Text cannot be empty");
        type(activity, R.id.questionText, "Colour?");
        type(activity, R.id.first_choice, "");
        refused(activity, "First Choice cannot be empty");
        type(activity, R.id.first_choice, "Red");
        type(activity, R.id.second_choice, "");
        refused(activity, "Second Choice cannot be empty");
        type(activity, R.id.second_choice, "Blue");
        activity.findViewById(R.id.create_new_choice).performClick();
        // An added choice row left blank is refused on its own.
        refused(activity, "Choice cannot be empty");

        // Position 13 is expected to be the file question, which needs at least one file type
        // ticked.
        pick(activity, R.id.spinner, 13);
        refused(activity, "Select atleast one file type");
    }

    @Test
    public void designsWelcomePageWithCroppedImage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewQuestionActivity.class).putExtra("edit_welcome", true);
        NewQuestionActivity activity = open(intent);
        // The welcome layout appears only after the page is loaded from the server.
        TestServer.waitFor(() -> activity.findViewById(R.id.welcome_page_image) != null);
        type(activity, R.id.questionText, "Hello there");
        type(activity, R.id.start_button_label, "Begin");

        // Registers an app that answers ACTION_GET_CONTENT for images, so the image-pick request
        // has a handler in Robolectric's package manager.
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "org.example.gallery";
        gallery.activityInfo.name = "org.example.gallery.Pick";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(pickIntent, gallery);
        File picked = File.createTempFile("picked", ".png");
        // A 100x50 red PNG is used. The served image is expected at 500x250, five times each side
        // with the same 2:1 shape.
        Bitmap image = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The click handler gets a null view. receiveResult then returns the temp file's URI as if
        // the gallery had picked it.
        activity.onLoadImageClick(null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        CropImageView cropper = activity.findViewById(R.id.welcome_page_image);
        // The cropper loads the picked image asynchronously.
        TestServer.waitFor(() -> cropper.getDrawable() != null);

        activity.findViewById(R.id.save_question_tick).performClick();
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The saved page is read back through the same getWelcomePage call the app uses, and its
        // image field holds the uploaded file name.
        JSONObject page = server.answer("getWelcomePage", new JSONObject().put("survey_form_id", surveyId)).getJSONObject("data");
        assertEquals("Hello there", page.getString("heading_text"));
        assertEquals("Begin", page.getString("button_text"));
        // Uploaded images are served under uploads/surveyform/ on the base URL taken from the
        // survey.baseUrlWithoutWebservice property.
        try (InputStream in = new URL(System.getProperty("survey.baseUrlWithoutWebservice") + "uploads/surveyform/"
                + page.getString("image")).openStream()) {
            java.awt.image.BufferedImage served = ImageIO.read(in);
            assertEquals(500, served.getWidth());
            assertEquals(250, served.getHeight());
        }

        // Robolectric does not create the manifest's providers; Picasso.get() needs its own
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // A second editor is opened to check that the saved page loads back with its image and
        // button label.
        NewQuestionActivity again = open(intent);
        // Picasso hands on its results after a delay on the paused clock, so the clock moves too
        TestServer.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            CropImageView shown = again.findViewById(R.id.welcome_page_image);
            return shown != null && shown.getDrawable() != null;
        });
        assertEquals("Begin", ((TextView) again.findViewById(R.id.start_button_label)).getText().toString());
        // Cropping to a 500x500 request is expected to give width 500 from the reloaded image.
        assertEquals(500, ((CropImageView) again.findViewById(R.id.welcome_page_image)).getCroppedImage(500, 500).getWidth());
    }

    @Test
    public void designsThankYouPageAndRefusesInvalidRedirectUrl() throws Exception {
        // The thank-you page is seeded on the server with is_social set, so the editor must load
        // it with that box ticked.
        server.answer("setThankyouPage", new JSONObject().put("survey_form_id", surveyId).put("heading_text", "Thanks!")
                .put("is_social", "1").put("is_branding", "0").put("redirect_url", "").put("thankyou_image", ""));
        NewQuestionActivity activity = open();
        // Position 16 is expected to be the thank-you page.
        pick(activity, R.id.spinner, 16);
        TestServer.waitFor(() -> activity.findViewById(R.id.is_social) != null);
        assertEquals("Thanks!", ((EditText) activity.findViewById(R.id.questionText)).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.is_social)).isChecked());

        type(activity, R.id.redirect_url, "not a url");
        activity.findViewById(R.id.save_question_tick).performClick();
        // The error message echoes the rejected input, and nothing may be saved or started.
        assertEquals("not a url is not a valid URL. Enter a valid URL or leave it blank.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        type(activity, R.id.questionText, "Bye");
        type(activity, R.id.redirect_url, "https://example.org/done");
        activity.findViewById(R.id.is_branding).performClick();
        activity.findViewById(R.id.save_question_tick).performClick();
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        JSONObject page = server.survey(surveyId).getJSONObject("thankyou_page");
        assertEquals("Bye", page.getString("heading_text"));
        assertEquals("https://example.org/done", page.getString("redirect_url"));
        // Clicking is_branding turns the seeded "0" into "1". is_social keeps its seeded "1", and
        // image stays empty because none was picked.
        assertEquals("1", page.getString("is_branding"));
        assertEquals("1", page.getString("is_social"));
        assertEquals("", page.getString("image"));
    }

    @Test
    public void welcomePageWithoutImageIsSavedWithoutImage() throws Exception {
        // A welcome page is seeded with an empty image.
        server.answer("setWelcomePage", new JSONObject().put("survey_form_id", surveyId).put("welcome_text", "Hi")
                .put("button_text", "Let's go").put("welcome_image", ""));
        NewQuestionActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), NewQuestionActivity.class).putExtra("edit_welcome", true));
        TestServer.waitFor(() -> activity.findViewById(R.id.welcome_page_image) != null);
        // A drawable is still shown even though the page has no image.
        assertTrue(((CropImageView) activity.findViewById(R.id.welcome_page_image)).getDrawable() != null);
        type(activity, R.id.questionText, "Fresh bread every morning");
        activity.findViewById(R.id.save_question_tick).performClick();
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        JSONObject page = server.survey(surveyId).getJSONObject("welcome_page");
        assertEquals("Fresh bread every morning", page.getString("heading_text"));
        // The image must stay empty, not pick up the displayed drawable.
        assertEquals("", page.getString("image"));
    }

    @Test
    public void backWithTextAsksBeforeDiscarding() {
        NewQuestionActivity activity = open();
        type(activity, R.id.questionText, "Half written");
        // With text typed, back asks first: the negative button keeps the editor open and the
        // positive button finishes it. An empty editor finishes at once.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        NewQuestionActivity empty = open();
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
    }

    NewQuestionActivity page(String extra) {
        return open(new Intent(RuntimeEnvironment.getApplication(), NewQuestionActivity.class).putExtra(extra, true));
    }

    @Test
    public void pageLoadsAndSavesRefusedByTheServerEndTheirDialogs() throws Exception {
        // All four URLs are kept for restoring. The get URLs stay working at first so both pages
        // can load before their refused saves.
        String[] urls = {Constant.getWelcomePage, Constant.getThankyouPage, Constant.setWelcomePage, Constant.setThankyouPage};
        Constant.setWelcomePage = TestServer.refusing() + "setWelcomePage";
        Constant.setThankyouPage = TestServer.refusing() + "setThankyouPage";
        try {
            for (String extra : new String[]{"edit_welcome", "edit_thankyou"}) {
                NewQuestionActivity activity = page(extra);
                // Both the welcome and the thank-you page use the welcome_page_image view, so one
                // wait serves both.
                TestServer.waitFor(() -> activity.findViewById(R.id.welcome_page_image) != null);
                activity.findViewById(R.id.save_question_tick).performClick();
                TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            }
            // Only now are the loads refused, so each page's loading dialog must also close.
            Constant.getWelcomePage = TestServer.refusing() + "getWelcomePage";
            Constant.getThankyouPage = TestServer.refusing() + "getThankyouPage";
            page("edit_welcome");
            TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            page("edit_thankyou");
            TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Constant.getWelcomePage = urls[0];
            Constant.getThankyouPage = urls[1];
            Constant.setWelcomePage = urls[2];
            Constant.setThankyouPage = urls[3];
        }
    }

    @Test
    public void thankYouPageAnswerWithoutItsFieldsEndsItsDialog() throws Exception {
        // A thank-you page with none of its fields must still end the loading dialog, not leave it
        // showing.
        server.survey(surveyId).put("thankyou_page", new JSONObject());
        page("edit_thankyou");
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deniedImagePermissionsAreNotAskedAgainAtOnce() {
        NewQuestionActivity activity = open();
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Request codes 1 and 2 carry the camera and storage denials. Neither may lead to another
        // permission request right away.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, denied);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, denied);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
