/*
 * Drives ResponseDetailsActivity under Robolectric against the TestServer survey server. setUp
 * seeds one survey owned by user 801 with eleven questions and two responses. open() then stores
 * what the response list would leave in shared preferences and launches the screen on one
 * response. The tests read the drawn rows back through rows(), step between responses, delete
 * through the menu, and export a PDF through download() and pdfText(). open() relies on the server
 * and survey fields that setUp fills. setUp also clears FileProvider's root cache, so content URIs
 * point at this test's own storage folder.
 */
package com.welbelix.survey.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.welbelix.survey.R;
import com.welbelix.survey.utilities.Constant;
import com.welbelix.survey.utilities.StoredSharedpreferences;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import surveyserver.SurveyForms;
import surveyserver.SurveyServer;
import surveyserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResponseDetailsActivityTest {

    /**
     * Owner of the seeded survey, stored by setUp as the current user_id; the refusal test swaps
     * in another id so that the delete is turned away.
     */
    static final String USER = "801";
    SurveyServer server;
    /**
     * The seeded survey as the server holds it; tests take ids from it and read it again
     * afterwards to see what a delete left behind.
     */
    JSONObject survey;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        survey = seed(server);
        // The current user must match the survey's owner; the refusal test shows that a different
        // id gets "Response not found".
        StoredSharedpreferences.getInstance(RuntimeEnvironment.getApplication()).putString("user_id", USER);
        forgetFileProviderRoots();
    }

    /** FileProvider keeps its roots in a static cache across tests, while each test has its own external storage folder. */
    static void forgetFileProviderRoots() throws Exception {
        // The cache is looked up by its private name, so if the library renames it,
        // getDeclaredField throws NoSuchFieldException and every setUp that calls this helper
        // fails; get(null) works because the field is static.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Builds a non-required question on screen 1 with question_no n and id id(survey, n), appends
     * it to the questionnaire, and returns it so callers can chain keys such as choices or scale.
     */
    static JSONObject question(JSONObject survey, int n, int qtype, String text) throws Exception {
        JSONObject q = new JSONObject().put("id", id(survey, n)).put("qtype", qtype).put("text", text)
                .put("isrequired", 0).put("screen_no", "1").put("question_no", n);
        survey.getJSONArray("questionnaire").put(q);
        return q;
    }

    /**
     * Appends "0" and n to the survey id, so survey id "12" with n 21 gives "12021". seed keeps n
     * distinct across questions (1 to 11), choices (21, 22, 31, 32) and responses (91, 92), so no
     * two ids clash.
     */
    static String id(JSONObject survey, int n) throws Exception {
        return survey.getString("id") + "0" + n;
    }

    /** A survey of USER with questions of each kind the screens draw (stored out of order) and two responses. */
    static JSONObject seed(SurveyServer server) throws Exception {
        JSONObject survey = server.survey(SurveyForms.addSurvey(server, USER, "Visit"));
        // Added first so the questionnaire is stored out of order; the expected rows still list it
        // last as 11, and since no response answers it, it shows -skipped-.
        question(survey, 11, 1, "Remarks");
        question(survey, 1, 1, "Your name?");
        question(survey, 2, 2, "Colours?").put("choices", new JSONArray()
                .put(new JSONObject().put("id", id(survey, 21)).put("text", "Red").put("choice_other", 0))
                .put(new JSONObject().put("id", id(survey, 22)).put("text", "Blue").put("choice_other", 0)));
        question(survey, 3, 3, "Agree?").put("choices", new JSONArray()
                .put(new JSONObject().put("id", id(survey, 31)).put("text", "Yes").put("choice_other", 0))
                .put(new JSONObject().put("id", id(survey, 32)).put("text", "No").put("choice_other", 0)));
        // Questions 4 to 6 share a qtype but differ in is_nps, scale and shape; the test expects a
        // star rating for 4, a plain number for 5 and a yes/no view for 6.
        question(survey, 4, 5, "Stars").put("is_nps", 0).put("scale", 5).put("shape", 1);
        question(survey, 5, 5, "Recommend?").put("is_nps", 1).put("scale", 0).put("scale2", 11).put("shape", 0);
        // Same keys as the two questions above but stored as strings, so the expected Yes row only
        // appears if the screen reads these values in either form.
        question(survey, 6, 5, "Came back?").put("is_nps", "0").put("scale", "2").put("shape", "3");
        question(survey, 7, 7, "When?").put("useDate", 1).put("useTime", 1);
        question(survey, 8, 8, "Photo").put("subtype", 2);
        question(survey, 9, 8, "Notes file").put("subtype", 2);
        question(survey, 10, 11, "Contact").put("name_show", 1).put("phone_show", 1);
        // The first response answers questions 1 to 10: choice answers are arrays of choice_id
        // objects, date and time sit in one object, and file answers are arrays of named files.
        JSONObject first = new JSONObject().put(id(survey, 1), "Asha")
                .put(id(survey, 2), new JSONArray().put(new JSONObject().put("choice_id", id(survey, 21))).put(new JSONObject().put("choice_id", id(survey, 22))))
                .put(id(survey, 3), new JSONArray().put(new JSONObject().put("choice_id", id(survey, 32))))
                .put(id(survey, 4), "4").put(id(survey, 5), "10").put(id(survey, 6), "1")
                .put(id(survey, 7), new JSONObject().put("dateInput", "2020-01-02").put("timeInput", "10:30"))
                .put(id(survey, 8), new JSONArray().put(new JSONObject().put("name", "photo.jpg")))
                .put(id(survey, 9), new JSONArray().put(new JSONObject().put("name", "notes.txt")))
                .put(id(survey, 10), new JSONObject().put("name", "Asha").put("calling_code", "+91").put("phone", "99999"));
        // Answers are kept as a JSON string in raw_response, not as a nested object; the second
        // response answers only question 1.
        survey.getJSONArray("responses")
                .put(new JSONObject().put("id", id(survey, 91)).put("raw_response", first.toString()).put("started_on", "2020-01-02 10:31:00"))
                .put(new JSONObject().put("id", id(survey, 92)).put("raw_response", new JSONObject().put(id(survey, 1), "Ravi").toString()).put("started_on", "2020-01-03 09:00:00"));
        return survey;
    }

    /** "question | answer" of each row, "GONE" where the answer line is hidden. */
    static String rows(LinearLayout graphRoot) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < graphRoot.getChildCount(); i++) {
            // Each child must hold both a questionText and a response_text view, otherwise a
            // lookup returns null and the loop throws NullPointerException.
            TextView answer = graphRoot.getChildAt(i).findViewById(R.id.response_text);
            all.append(((TextView) graphRoot.getChildAt(i).findViewById(R.id.questionText)).getText()).append(" | ")
                    .append(answer.getVisibility() == View.GONE ? "GONE" : answer.getText()).append("\n");
        }
        return all.toString();
    }

    /** The screen as the response list leaves it: the survey's responses and questions in prefs, one response picked. */
    ResponseDetailsActivity open(int index) throws Exception {
        JSONArray responses = survey.getJSONArray("responses");
        StoredSharedpreferences prefs = StoredSharedpreferences.getInstance(RuntimeEnvironment.getApplication());
        // Stored before buildActivity so both values are in place when setup() runs the activity's
        // lifecycle.
        prefs.putString("all_responses", responses.toString());
        // The question list always comes from the individual_response answer for response 91,
        // whatever index is opened, so both responses are drawn against the same stored questions.
        prefs.putString("qquestion", server.answer("individual_response", new JSONObject().put("userid", USER)
                .put("response_id", id(survey, 91))).getJSONObject("data").getJSONObject("qquestions").toString());
        // response_id carries the list position as text, not the response's own id; response_json
        // is the whole response object at that position.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResponseDetailsActivity.class)
                .putExtra("survey_form_id", survey.getString("id"))
                .putExtra("response_json", responses.getJSONObject(index).toString())
                .putExtra("response_id", String.valueOf(index));
        return Robolectric.buildActivity(ResponseDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void showsEachQuestionWithItsAnswerDrawnByType() throws Exception {
        // Index 0 is Asha's response, id 91.
        ResponseDetailsActivity activity = open(0);
        LinearLayout graphRoot = activity.findViewById(R.id.graphRoot);

        // Rows follow question_no, not storage order. The Stars and Contact answer lines are
        // hidden, and their values are checked in their own views below. The Photo text is empty
        // while its image shows, and the notes file appears as a URL under uploads/responses.
        assertEquals("1. Your name? | Asha\n2. Colours? | Red , Blue\n3. Agree? | No\n4. Stars | GONE\n5. Recommend? | 9\n"
                + "6. Came back? | Yes\n7. When? | 2020-01-02 10:30 \n8. Photo | \n9. Notes file | " + Constant.baseUrlWithoutWebservice
                + "uploads/responses/notes.txt\n10. Contact | GONE\n11. Remarks | -skipped-\n", rows(graphRoot));
        // Child positions count from 0, so 3 is Stars, 5 is Came back?, 7 is Photo and 9 is
        // Contact.
        assertEquals(4f, ((RatingBar) graphRoot.getChildAt(3).findViewById(R.id.star_rating)).getRating(), 0f);
        assertEquals(View.VISIBLE, graphRoot.getChildAt(5).findViewById(R.id.yesno_root).getVisibility());
        assertEquals(View.VISIBLE, graphRoot.getChildAt(7).findViewById(R.id.response_image).getVisibility());
        // Calling code and phone are joined with a dash.
        assertEquals("+91-99999", ((TextView) graphRoot.getChildAt(9).findViewById(R.id.phone)).getText().toString());
        // Index 0 of 2 is shown as response 2: the shown number is the count minus the index, so
        // index 1 becomes response 1.
        assertEquals(" / 2", ((TextView) activity.findViewById(R.id.total_responses)).getText().toString());
        assertEquals("Response 2", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void stepsBetweenResponsesAndStopsAtBothEnds() throws Exception {
        ResponseDetailsActivity activity = open(0);
        LinearLayout graphRoot = activity.findViewById(R.id.graphRoot);
        TextView number = activity.findViewById(R.id.response_number);
        assertEquals("2", number.getText().toString());

        // At index 0, previous has nowhere to go and only toasts; next moves to index 1, which is
        // shown as response 1.
        activity.fab_previous(null);
        assertEquals("This is the first response.", ShadowToast.getTextOfLatestToast());
        activity.fab_next(null);
        assertEquals("1", number.getText().toString());
        assertEquals("Response 1", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(rows(graphRoot).startsWith("1. Your name? | Ravi\n2. Colours? | -skipped-\n"));
        // One row per question, even though Ravi answered only the first.
        assertEquals(11, graphRoot.getChildCount());
        activity.fab_next(null);
        // Index 1 is the last list entry, so next only toasts; previous then returns to Asha's
        // response.
        assertEquals("This is the last response.", ShadowToast.getTextOfLatestToast());
        activity.fab_previous(null);
        assertTrue(rows(graphRoot).startsWith("1. Your name? | Asha\n"));
    }

    @Test
    public void deletesTheShownResponseAndGoesBackToTheList() throws Exception {
        // Opens Ravi's response 92, so the checks at the end can see that only 91 survives.
        ResponseDetailsActivity activity = open(1);
        shadowOf(activity).clickMenuItem(R.id.delete_this_responses);

        // The delete finishes asynchronously, so the test waits until the screen has started its
        // next activity.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResponseListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(survey.getString("id"), started.getStringExtra("survey_form_id"));
        // The flags must equal CLEAR_TOP alone; any extra flag on the Intent fails this check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        // Read from the server's own survey object, which shows that the delete reached the
        // server.
        assertEquals(1, survey.getJSONArray("responses").length());
        assertEquals(id(survey, 91), survey.getJSONArray("responses").getJSONObject(0).getString("id"));
    }

    @Test
    public void refusedDeleteOfAnotherUsersResponseKeepsItAndSaysWhy() throws Exception {
        ResponseDetailsActivity activity = open(0);
        // Switching the user after the screen is open sends the delete as 802, who does not own
        // the response.
        StoredSharedpreferences.getInstance(activity).putString("user_id", "802");
        shadowOf(activity).clickMenuItem(R.id.delete_this_responses);

        TestServer.waitFor(() -> "Response not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, survey.getJSONArray("responses").length());
        // No started activity means the screen stayed put instead of returning to the list.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deleteRefusedByTheServerEndsItsDialog() throws Exception {
        // The URL is a static field, so it is swapped for a refusing server and restored in
        // finally; this keeps the refusing URL out of later tests even when this one fails.
        String url = Constant.delete_individual_response;
        Constant.delete_individual_response = TestServer.refusing() + "delete_individual_response";
        try {
            shadowOf(open(0)).clickMenuItem(R.id.delete_this_responses);
            // The only check is this wait, which passes once the latest dialog has been dismissed
            // after the refusal.
            TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Constant.delete_individual_response = url;
        }
    }

    /** Confirms the folder dialog as it stands and waits for the downloaded-file dialog; returns the written file. */
    static File download(androidx.appcompat.app.AppCompatActivity activity, String name) {
        activity.findViewById(R.id.download_single_response_pdf).performClick();
        // Idling lets the folder dialog fragment attach before it is looked up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment folders = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("create_survey_bottom_bheet_fragment");
        folders.getView().findViewById(R.id.save_file).performClick();
        // The file is written after the click, so the test waits for the specific dialog that
        // carries downloaded_filename, not just any dialog.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.downloaded_filename) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(name, ((TextView) done.findViewById(R.id.downloaded_filename)).getText().toString());
        assertEquals("Location : /external_storage/welbelix_survey/" + name, ((TextView) done.findViewById(R.id.downloaded_path)).getText().toString());
        // The file is located through Environment's external directory, while the label above is
        // compared as fixed text.
        return new File(Environment.getExternalStorageDirectory(), "welbelix_survey/" + name);
    }

    static String pdfText(File file) throws Exception {
        // try-with-resources closes the document even when text extraction throws.
        try (PDDocument document = Loader.loadPDF(file)) {
            return new PDFTextStripper().getText(document);
        }
    }

    @Test
    public void downloadsTheResponseAsPdfIntoTheChosenFolderAndOpensIt() throws Exception {
        ResponseDetailsActivity activity = open(0);
        // The name joins the survey id and the response id 91, not the list index.
        String name = "Response_" + survey.getString("id") + "_" + id(survey, 91) + ".pdf";
        File file = download(activity, name);

        String text = pdfText(file);
        // The substrings rely on each question and its answer landing on separate lines; the
        // extracted text is passed as the message so that a failure shows it.
        assertTrue(text, text.contains("1. Your name?\nAsha\n2. Colours?\nRed , Blue\n3. Agree?\nNo\n"));
        assertTrue(text, text.contains("11. Remarks\n-skipped-"));
        // Open must start a view intent for a content URI from the app's FileProvider; the roots
        // cleared in setUp tie that URI to this test's storage.
        ShadowDialog.getLatestDialog().findViewById(R.id.open).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.welbelix.survey.provider", view.getData().getAuthority());
    }
}
