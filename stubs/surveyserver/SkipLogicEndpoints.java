/*
 * Part of the survey service stand-in (see SurveyServer): its jump-logic endpoint.
 */
package surveyserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Jump logic: kept on the survey under "skip_logic", keyed by question id, each
 * {"else_qqid", "case": [{"case_no", "then_qqid", "conditions": [...]}]} as saveSkipLogic sent it.
 */
class SkipLogicEndpoints {

    static void register(SurveyServer server) {
        // Replaces the logic of the question; an empty case list leaves none.
        server.endpoints.put("saveSkipLogic", body -> {
            String qqid = body.optString("responded_qqid");
            for (JSONObject survey : server.surveys.values()) {
                JSONArray questions = survey.getJSONArray("questionnaire");
                for (int i = 0; i < questions.length(); i++) {
                    if (questions.getJSONObject(i).getString("id").equals(qqid)) {
                        if (!survey.has("skip_logic")) survey.put("skip_logic", new JSONObject());
                        JSONObject logic = survey.getJSONObject("skip_logic");
                        JSONArray cases = body.optJSONArray("case");
                        if (cases == null || cases.length() == 0) {
                            logic.remove(qqid);
                        } else {
                            logic.put(qqid, new JSONObject().put("else_qqid", body.getString("else_qqid")).put("case", cases));
                        }
                        return SurveyServer.ok();
                    }
                }
            }
            return SurveyServer.refusal("no question " + qqid);
        });
    }
}
