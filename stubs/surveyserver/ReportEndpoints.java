/*
 * Stand-in server endpoints for the report screens (part of the survey service stand-in):
 * graphReport gives a survey's questions as "qquestions" (the shape the report and response screens
 * read, built from the stored questions) and its responses started within from_date..to_date under
 * the service's own misspelt key "surveyrespones", left out when there are none.
 */
package surveyserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReportEndpoints {

    static void register(SurveyServer server) {
        server.endpoints.put("graphReport", body -> graphReport(server, body));
    }

    static JSONObject graphReport(SurveyServer server, JSONObject body) throws JSONException {
        JSONObject survey = server.survey(body.opt("survey_form_id"));
        if (survey == null || !survey.getString("userid").equals(body.optString("userid"))) {
            return SurveyServer.refusal("No data found");
        }
        String from = body.optString("from_date"), to = body.optString("to_date");
        JSONArray inRange = new JSONArray();
        JSONArray responses = survey.getJSONArray("responses");
        for (int i = 0; i < responses.length(); i++) {
            String day = responses.getJSONObject(i).getString("started_on").substring(0, 10);
            if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) inRange.put(responses.getJSONObject(i));
        }
        JSONObject data = new JSONObject().put("qquestions", qquestions(survey));
        if (inRange.length() > 0) data.put("surveyrespones", new JSONObject().put("all_responses", inRange));
        return SurveyServer.ok().put("data", data);
    }

    /**
     * The survey's questions keyed by id, each {question_type_id, question_text, screen_no,
     * question_no, clubbing_parent_qqid, question}: "question" is [{id, choice}] for choice types
     * (2 checkbox, 3 radio, 4 dropdown, 6 ranking), {scale, isNps, shape} for ratings (5; an NPS
     * question's scale is its scale2), {use_date, use_time} for date-time (7), absent otherwise.
     */
    static JSONObject qquestions(JSONObject survey) throws JSONException {
        JSONObject all = new JSONObject();
        JSONArray questionnaire = survey.getJSONArray("questionnaire");
        for (int i = 0; i < questionnaire.length(); i++) {
            JSONObject stored = questionnaire.getJSONObject(i);
            String type = stored.getString("qtype");
            JSONObject q = new JSONObject().put("question_type_id", type).put("question_text", stored.optString("text"))
                    .put("screen_no", stored.optString("screen_no", "1")).put("question_no", stored.optString("question_no", "0"))
                    .put("clubbing_parent_qqid", stored.optString("cparent_qqid", "0"));
            if (type.equals("2") || type.equals("3") || type.equals("4") || type.equals("6")) {
                JSONArray choices = new JSONArray(), sent = stored.optJSONArray("choices");
                for (int j = 0; sent != null && j < sent.length(); j++) {
                    choices.put(new JSONObject().put("id", sent.getJSONObject(j).getString("id")).put("choice", sent.getJSONObject(j).optString("text")));
                }
                q.put("question", choices);
            } else if (type.equals("5")) {
                boolean nps = stored.optString("is_nps").equals("1");
                q.put("question", new JSONObject().put("scale", stored.optString(nps ? "scale2" : "scale"))
                        .put("isNps", nps ? "1" : "0").put("shape", stored.optString("shape", "0")));
            } else if (type.equals("7")) {
                q.put("question", new JSONObject().put("use_date", stored.optString("useDate", "0")).put("use_time", stored.optString("useTime", "0")));
            }
            all.put(stored.getString("id"), q);
        }
        return all;
    }
}
