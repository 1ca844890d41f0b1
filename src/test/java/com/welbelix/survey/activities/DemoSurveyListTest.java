/*
 * Checks that DemoSurveyList shows the surveys the server lists for user 18, and that a row's
 * start layout opens Question_Answer_Loop_Demo with that row's survey id. The expected rows come
 * from the server's own surveyforms answer rather than a fixed count, so surveys already held by
 * the server do not break the test. The survey added for user 19 only shows up if the server's
 * userid 18 answer contains it.
 */
package com.welbelix.survey.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welbelix.survey.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import surveyserver.SurveyForms;
import surveyserver.SurveyServer;
import surveyserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DemoSurveyListTest {

    @Test
    public void listsUser18SurveysAndStartsTheChosenOne() throws Exception {
        SurveyServer server = TestServer.get();
        SurveyForms.addSurvey(server, "18", "Demo one");
        String id = SurveyForms.addSurvey(server, "18", "Demo two");
        SurveyForms.addSurvey(server, "19", "Not a demo");
        // Asks the server directly with the same userid the screen uses, giving the count and
        // order the adapter must match.
        JSONArray expected = server.answer("surveyforms", new JSONObject().put("userid", 18)).getJSONArray("data");

        DemoSurveyList activity = Robolectric.buildActivity(DemoSurveyList.class).setup().get();
        ListView list = activity.findViewById(R.id.listView1);
        // The list is filled after an asynchronous fetch, so the test holds until an adapter
        // exists.
        TestServer.waitFor(() -> list.getAdapter() != null);
        assertEquals(expected.length(), list.getAdapter().getCount());

        // Demo two, added last, is expected in the final row. With three surveys in the reply,
        // that would be row 2.
        int last = expected.length() - 1;
        View row = list.getAdapter().getView(last, null, list);
        assertEquals("Demo two", ((TextView) row.findViewById(R.id.survey_name)).getText().toString());
        // The click goes to start_survey_layout inside the row, not to the list item itself.
        row.findViewById(R.id.start_survey_layout).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Question_Answer_Loop_Demo.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getStringExtra("surveyform_id"));
    }
}
