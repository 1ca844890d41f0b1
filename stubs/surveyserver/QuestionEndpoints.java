/*
 * Part of the survey-service stand-in (see SurveyServer): adding questions and the survey's
 * welcome and thank-you pages. A question is kept as addQuestion's body sent it, plus the
 * server's "id" and an id on every choice sent without one. A page image is stored as
 * uploads/surveyform/<name>.png under the files folder, which the server's GET serves.
 */
package surveyserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

class QuestionEndpoints {

    static void register(SurveyServer server) {
        server.endpoints.put("addQuestion", body -> addQuestion(server, body));
        server.endpoints.put("getWelcomePage", body -> getPage(server, body, "welcome_page"));
        server.endpoints.put("getThankyouPage", body -> getPage(server, body, "thankyou_page"));
        server.endpoints.put("setWelcomePage", body -> setPage(server, body, "welcome_page", "welcome_image",
                new JSONObject().put("heading_text", body.optString("welcome_text")).put("button_text", body.optString("button_text"))));
        server.endpoints.put("setThankyouPage", body -> setPage(server, body, "thankyou_page", "thankyou_image",
                new JSONObject().put("heading_text", body.optString("heading_text")).put("is_social", body.optString("is_social", "0"))
                        .put("is_branding", body.optString("is_branding", "0")).put("redirect_url", body.optString("redirect_url"))));
    }

    static JSONObject addQuestion(SurveyServer server, JSONObject body) throws JSONException {
        JSONObject survey = server.survey(body.opt("survey_form_id"));
        if (survey == null) return SurveyServer.refusal("no such survey");
        if (body.optString("text").trim().isEmpty()) return SurveyServer.refusal("question text is required");
        JSONObject question = withIds(server, new JSONObject(body.toString()));
        question.put("id", server.newId());
        survey.getJSONArray("questionnaire").put(question);
        return SurveyServer.ok().put("data", new JSONObject().put("id", question.getString("id")));
    }

    /** Gives each choice sent with an empty id a new one. */
    static JSONObject withIds(SurveyServer server, JSONObject question) throws JSONException {
        JSONArray choices = question.optJSONArray("choices");
        for (int i = 0; choices != null && i < choices.length(); i++) {
            if (choices.getJSONObject(i).optString("id").isEmpty()) choices.getJSONObject(i).put("id", server.newId());
        }
        return question;
    }

    static JSONObject getPage(SurveyServer server, JSONObject body, String key) throws JSONException {
        JSONObject survey = server.survey(body.opt("survey_form_id"));
        if (survey == null || !survey.has(key)) return new JSONObject().put("status", false);
        return SurveyServer.ok().put("data", survey.getJSONObject(key));
    }

    /** Stores the page with its decoded PNG (an empty image clears it) under a new file name. */
    static JSONObject setPage(SurveyServer server, JSONObject body, String key, String imageKey, JSONObject page)
            throws JSONException, IOException {
        JSONObject survey = server.survey(body.opt("survey_form_id"));
        if (survey == null) return SurveyServer.refusal("no such survey");
        String image = body.optString(imageKey).replaceAll("\\s", "");
        String name = "";
        if (!image.isEmpty()) {
            name = body.optString("filename", key) + "_" + server.newId() + ".png";
            File file = new File(server.files, "uploads/surveyform/" + name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), Base64.getDecoder().decode(image));
        }
        survey.put(key, page.put("image", name));
        return SurveyServer.ok();
    }
}
