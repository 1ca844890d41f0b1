/*
 * Part of the survey service stand-in (see SurveyServer): getTableView, a survey's responses as
 * a table. Columns: seven fixed facts about each response (FIXED), then the survey's question
 * texts; "qid" and "qtype" give each question column's id and type. One row a response started
 * in from_date..to_date (yyyy-MM-dd, both days included).
 */
package surveyserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class TableEndpoints {

    static final String[] FIXED = {"Response No", "Response ID", "Start Date", "Start Time", "Answered", "Skipped", "Questions"};

    static void register(SurveyServer server) {
        server.endpoints.put("getTableView", body -> getTableView(server, body));
    }

    static JSONObject getTableView(SurveyServer server, JSONObject body) throws JSONException {
        JSONObject survey = server.survey(body.opt("id"));
        if (survey == null) return SurveyServer.refusal("No such survey");
        String from = body.optString("from_date"), to = body.optString("to_date");
        JSONArray questionnaire = survey.getJSONArray("questionnaire");
        JSONArray questions = new JSONArray(FIXED), qid = new JSONArray(), qtype = new JSONArray();
        for (int q = 0; q < questionnaire.length(); q++) {
            JSONObject question = questionnaire.getJSONObject(q);
            questions.put(question.optString("text"));
            qid.put(question.getString("id"));
            qtype.put(question.optString("qtype"));
        }
        JSONArray all = survey.getJSONArray("responses"), rows = new JSONArray();
        for (int r = 0; r < all.length(); r++) {
            JSONObject response = all.getJSONObject(r);
            String started = response.getString("started_on"), day = started.substring(0, 10);
            if (day.compareTo(from) < 0 || day.compareTo(to) > 0) continue;
            String raw = response.optString("raw_response");
            JSONObject answers = raw.startsWith("{") ? new JSONObject(raw) : new JSONObject();
            List<String> cells = new ArrayList<>();
            int answered = 0;
            for (int q = 0; q < questionnaire.length(); q++) {
                String text = answerText(questionnaire.getJSONObject(q), answers.opt(qid.getString(q)));
                if (!text.isEmpty()) answered++;
                cells.add(text);
            }
            JSONArray row = new JSONArray().put(String.valueOf(r + 1)).put(response.getString("id"))
                    .put(day).put(started.substring(11)).put(String.valueOf(answered))
                    .put(String.valueOf(questionnaire.length() - answered)).put(String.valueOf(questionnaire.length()));
            for (String cell : cells) row.put(cell);
            rows.put(row);
        }
        if (rows.length() == 0) return SurveyServer.refusal("No responses in the selected date range");
        return SurveyServer.ok().put("msg", "Responses found: " + rows.length()).put("data", new JSONObject()
                .put("questions", questions).put("qid", qid).put("qtype", qtype).put("responses", rows));
    }

    /** An answer as text: choice ids (alone, in a list, or as {"choice_id"}) become their choice texts; "" when skipped. */
    static String answerText(JSONObject question, Object answer) throws JSONException {
        if (answer == null || answer == JSONObject.NULL) return "";
        JSONArray parts = answer instanceof JSONArray ? (JSONArray) answer : new JSONArray().put(answer);
        JSONArray choices = question.optJSONArray("choices");
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < parts.length(); i++) {
            Object part = parts.get(i);
            String text = part instanceof JSONObject && ((JSONObject) part).has("choice_id")
                    ? ((JSONObject) part).getString("choice_id") : String.valueOf(part);
            for (int c = 0; choices != null && c < choices.length(); c++) {
                if (choices.getJSONObject(c).optString("id").equals(text)) {
                    text = choices.getJSONObject(c).optString("text");
                    break;
                }
            }
            texts.add(text);
        }
        return String.join(", ", texts);
    }
}
