package com.welbelix.survey.activities;

import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.welbelix.survey.R;
import com.welbelix.survey.utilities.StoredSharedpreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import surveyserver.SurveyServer;
import surveyserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectSurveyTypeTest {

    SurveyServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
        // The first test expects the server to record this id as the new survey's userid.
        StoredSharedpreferences.getInstance(RuntimeEnvironment.getApplication()).putString("user_id", "501");
    }

    @Test
    public void createsSurveyUnderChosenViewTypeForTheUser() throws Exception {
        SelectSurveyType activity = Robolectric.buildActivity(SelectSurveyType.class).setup().get();
        ((TextView) activity.findViewById(R.id.survey_name)).setText("  Staff pulse ");
        // Choosing the classic option is expected to reach the server as questionnaire_view_type
        // "1".
        activity.findViewById(R.id.classic).performClick();
        activity.submit_click(null);

        // The server answers on another thread, so the main looper is run until the next screen is
        // started, failing after 20 seconds.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewSurveyActivityWithoutScreen.class.getName(), started.getComponent().getClassName());
        // The activity is expected to leave the server's id for the new survey in the prefs.
        String id = StoredSharedpreferences.getInstance(activity).getString("survey_form_id_new");
        JSONObject survey = server.survey(id);
        // The padded "  Staff pulse " is expected to arrive trimmed.
        assertEquals("Staff pulse", survey.getString("name"));
        assertEquals("1", survey.getString("questionnaire_view_type"));
        assertEquals("501", survey.getString("userid"));
    }

    /**
     * Asks the server directly how many surveys user 501 has, so a test can tell whether a submit
     * reached it.
     */
    int surveysOf501() throws Exception {
        return server.answer("surveyforms", new JSONObject().put("userid", "501")).getJSONArray("data").length();
    }

    @Test
    public void refusesEmptyNameWithoutCallingServer() throws Exception {
        int before = surveysOf501();
        SelectSurveyType activity = Robolectric.buildActivity(SelectSurveyType.class).setup().get();
        ((TextView) activity.findViewById(R.id.survey_name)).setText("   ");
        activity.submit_click(null);

        assertEquals("Please enter survey name", ShadowToast.getTextOfLatestToast());
        assertEquals(before, surveysOf501());
        // A refused name starts no next screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
