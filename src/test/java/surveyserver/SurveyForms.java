package surveyserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Questions on the stand-in, and the prefs that the survey editor (not in these files) leaves
 * behind from them: survey_forms and dependency_json.
 */
public class SurveyForms {

    /** A new survey of the user on the stand-in, as addSurvey makes it; its id. */
    public static String addSurvey(SurveyServer server, String userId, String name) throws Exception {
        return server.answer("addSurvey", new JSONObject().put("userid", userId).put("name", name))
                .getJSONObject("data").getString("insert_id");
    }

    /** Keeps a question on the survey as addQuestion would: an id on it and on each choice. */
    public static String addQuestion(SurveyServer server, String surveyId, int no, int qtype, String text, String... choices) throws JSONException {
        JSONArray sent = new JSONArray();
        for (String choice : choices) {
            sent.put(new JSONObject().put("id", server.newId()).put("text", choice).put("choice_other", 0));
        }
        String id = server.newId();
        server.survey(surveyId).getJSONArray("questionnaire").put(new JSONObject().put("survey_form_id", Integer.valueOf(surveyId))
                .put("question_no", no).put("qtype", qtype).put("text", text).put("isrequired", 0).put("choices", sent).put("id", id));
        return id;
    }

    /** {survey id: form text}, the form holding the survey's questions in the editor's shape. */
    public static String surveyForms(SurveyServer server, String surveyId) throws JSONException {
        JSONArray questionnaire = new JSONArray();
        JSONArray questions = server.survey(surveyId).getJSONArray("questionnaire");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            JSONArray choices = new JSONArray();
            for (int c = 0; c < q.getJSONArray("choices").length(); c++) {
                JSONObject choice = q.getJSONArray("choices").getJSONObject(c);
                choices.put(new JSONObject().put("id", choice.getString("id")).put("choice", choice.getString("text")));
            }
            questionnaire.put(new JSONObject().put("id", q.getString("id")).put("question_no", q.getString("question_no"))
                    .put("question_type_id", q.getString("qtype")).put("question_text", q.getString("text")).put("question", choices));
        }
        return new JSONObject().put(surveyId, new JSONObject().put("questionnaire", questionnaire).toString()).toString();
    }

    /** The survey's saved jump logic keyed by question id, or "" when it has none. */
    public static String dependencyJson(SurveyServer server, String surveyId) throws JSONException {
        JSONObject survey = server.survey(surveyId);
        return survey.has("skip_logic") ? survey.getJSONObject("skip_logic").toString() : "";
    }
}
