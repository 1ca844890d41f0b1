/*
 * Robolectric tests that open the notification response-detail activity with a response id in its
 * intent, then check what it shows, deletes and exports against the in-process test survey server.
 * Each test starts from a survey seeded by ResponseDetailsActivityTest.seed. The user id and that
 * survey's id are stored in shared preferences, which the activity reads. Server calls finish
 * asynchronously, so assertions first wait with TestServer.waitFor for the view tree, a toast or a
 * started intent. Tests that point the static endpoint constants at refusing URLs restore them in
 * finally, since later tests share those constants.
 */
package com.welbelix.survey.activities;

import android.content.Intent;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.welbelix.survey.R;
import com.welbelix.survey.utilities.Constant;
import com.welbelix.survey.utilities.StoredSharedpreferences;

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

import surveyserver.SurveyServer;
import surveyserver.TestServer;

import static com.welbelix.survey.activities.ResponseDetailsActivityTest.id;
import static com.welbelix.survey.activities.ResponseDetailsActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndivResDetlFrmNotifActivityTest {

    SurveyServer server;
    JSONObject survey;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        // The returned JSON is the server's live data: edits to it change what the server serves,
        // and the deletion test reads the server's result back from it.
        survey = ResponseDetailsActivityTest.seed(server);
        StoredSharedpreferences prefs = StoredSharedpreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("user_id", ResponseDetailsActivityTest.USER);
        prefs.putString("survey_form_id_new", survey.getString("id"));
        ResponseDetailsActivityTest.forgetFileProviderRoots();
    }

    /**
     * setup() carries the activity through create, start and resume, so the fetch for the
     * response_id extra has begun when this returns.
     */
    IndivResDetlFrmNotifActivity open(String responseId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndivResDetlFrmNotifActivity.class).putExtra("response_id", responseId);
        return Robolectric.buildActivity(IndivResDetlFrmNotifActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheNotifiedResponseFetchedFromTheServer() throws Exception {
        IndivResDetlFrmNotifActivity activity = open(id(survey, 91));
        LinearLayout graphRoot = activity.findViewById(R.id.graphRoot);

        // Rows appear only after the asynchronous fetch answers, so the assertions below would see
        // an empty layout without this wait.
        TestServer.waitFor(() -> graphRoot.getChildCount() > 0);
        assertEquals("New Response", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // Only a prefix and a suffix of the rendered rows are checked, so the rows in between may
        // change without breaking this test.
        assertTrue(rows(graphRoot).startsWith("1. Your name? | Asha\n2. Colours? | Red , Blue\n3. Agree? | No\n4. Stars | GONE\n5. Recommend? | 9\n"));
        assertTrue(rows(graphRoot).endsWith("10. Contact | GONE\n11. Remarks | -skipped-\n"));
    }

    @Test
    public void showsAResponseWithoutAnswersAsSkipped() throws Exception {
        // An empty raw_response array means the response holds no answers, so every question is
        // expected to render as skipped.
        survey.getJSONArray("responses").getJSONObject(1).put("raw_response", "[]");
        LinearLayout graphRoot = open(id(survey, 92)).findViewById(R.id.graphRoot);
        TestServer.waitFor(() -> graphRoot.getChildCount() > 0);
        assertTrue(rows(graphRoot).startsWith("1. Your name? | -skipped-\n2. Colours? | -skipped-\n"));
    }

    @Test
    public void saysWhenTheResponseIsGone() {
        // No response with this id is seeded, so the server finds nothing and the activity must
        // report it by toast.
        IndivResDetlFrmNotifActivity activity = open("999999999");

        TestServer.waitFor(() -> "Response not found".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing may be rendered for a missing response.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.graphRoot)).getChildCount());
    }

    @Test
    public void deletesTheNotifiedResponseAndGoesToTheList() throws Exception {
        IndivResDetlFrmNotifActivity activity = open(id(survey, 92));
        shadowOf(activity).clickMenuItem(R.id.delete_this_responses);

        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResponseListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(survey.getString("id"), started.getStringExtra("survey_form_id"));
        // After the delete, one of the two seeded responses remains in the server's data, and it
        // is response 91.
        assertEquals(1, survey.getJSONArray("responses").length());
        assertEquals(id(survey, 91), survey.getJSONArray("responses").getJSONObject(0).getString("id"));
    }

    @Test
    public void loadAndDeleteRefusedByTheServerEndTheirDialogs() throws Exception {
        // Originals are kept so the finally block can restore the shared static URLs.
        String load = Constant.individual_response, delete = Constant.delete_individual_response;
        Constant.individual_response = TestServer.refusing() + "individual_response";
        Constant.delete_individual_response = TestServer.refusing() + "delete_individual_response";
        try {
            IndivResDetlFrmNotifActivity activity = open(id(survey, 91));
            // The progress dialog must close even when the load is refused. The second wait below
            // covers the refused delete the same way.
            TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            shadowOf(activity).clickMenuItem(R.id.delete_this_responses);
            TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Constant.individual_response = load;
            Constant.delete_individual_response = delete;
        }
    }

    @Test
    public void downloadsTheNotifiedResponseAsPdfAndSharesIt() throws Exception {
        IndivResDetlFrmNotifActivity activity = open(id(survey, 92));
        // The expected file name has the form Response_<survey id>_<response id>.pdf.
        File file = ResponseDetailsActivityTest.download(activity, "Response_" + survey.getString("id") + "_" + id(survey, 92) + ".pdf");

        String text = ResponseDetailsActivityTest.pdfText(file);
        // The extracted text is the failure message, so a mismatch shows what the PDF really
        // holds.
        assertTrue(text, text.contains("1. Your name?\nRavi\n2. Colours?\n-skipped-\n"));
        ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared file is exposed through the app's FileProvider authority, not as a plain file
        // URI.
        assertEquals("com.welbelix.survey.provider", ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }
}
