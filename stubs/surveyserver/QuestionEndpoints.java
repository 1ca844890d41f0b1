/*
 * Part of the survey-service stand-in (see SurveyServer): adding and editing questions and the
 * survey's welcome and thank-you pages. A question is kept as addQuestion's body sent it, plus the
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
        server.endpoints.put("editQuestionGetDetails", body -> editGet(server, body));
        server.endpoints.put("editQuestionPostDetails", body -> editPost(server, body));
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

    /** The survey of the user that holds the question of that id, as {survey, index}, or null. */
    static Object[] find(SurveyServer server, String userid, String qqid) throws JSONException {
        for (JSONObject survey : server.surveys.values()) {
            JSONArray questions = survey.getJSONArray("questionnaire");
            for (int i = 0; survey.getString("userid").equals(userid) && i < questions.length(); i++) {
                if (questions.getJSONObject(i).getString("id").equals(qqid)) return new Object[]{survey, i};
            }
        }
        return null;
    }

    /** The stored question in the shape the edit screen reads. */
    static JSONObject editGet(SurveyServer server, JSONObject body) throws JSONException {
        Object[] found = find(server, body.optString("userid"), body.optString("id"));
        if (found == null) return SurveyServer.refusal("no such question");
        JSONObject q = ((JSONObject) found[0]).getJSONArray("questionnaire").getJSONObject((int) found[1]);
        int qtype = q.getInt("qtype");
        Object question = new JSONObject();
        if (qtype == 1) {
            question = new JSONObject().put("isTextbox", q.optString("is_textbox", "0"))
                    .put("response_numbers_allowed", q.optString("numbers_allowed"))
                    .put("response_small_letters_allowed", q.optString("small_letters_allowed"))
                    .put("response_characters_limit", q.optString("characters_limit"));
        } else if (qtype == 2 || qtype == 3 || qtype == 4 || qtype == 6) {
            JSONArray choices = q.optJSONArray("choices"), ordinary = new JSONArray(), others = new JSONArray();
            for (int i = 0; choices != null && i < choices.length(); i++) {
                JSONObject c = choices.getJSONObject(i);
                JSONObject choice = new JSONObject().put("id", c.getString("id")).put("choice", c.optString("text"))
                        .put("is_choice_other", c.optString("choice_other", "0"));
                (c.optInt("choice_other") == 1 ? others : ordinary).put(choice);
            }
            for (int i = 0; i < others.length(); i++) ordinary.put(others.get(i));
            question = ordinary;
        } else if (qtype == 5) {
            boolean nps = q.optInt("is_nps") == 1;
            JSONArray labels = q.optJSONArray(nps ? "labels2" : "labels");
            StringBuilder joined = new StringBuilder();
            for (int i = 0; labels != null && i < labels.length(); i++) joined.append(i > 0 ? "," : "").append(labels.getString(i));
            question = new JSONObject().put("isNps", q.optString("is_nps", "0")).put("shape", q.optString("shape", "0"))
                    .put("scale", q.optString(nps ? "scale2" : "scale", "0")).put("labels", joined.toString());
        } else if (qtype == 7) {
            question = new JSONObject().put("use_date", q.optString("useDate", "0")).put("use_time", q.optString("useTime", "0"));
        } else if (qtype == 8) {
            question = new JSONObject().put("sub_type", q.optString("subtype", "2")).put("is_image", q.optString("is_img", "0"))
                    .put("is_document", q.optString("is_doc", "0")).put("is_audio", q.optString("is_audio", "0"))
                    .put("is_video", q.optString("is_video", "0"));
        } else if (qtype == 11) {
            JSONObject contact = new JSONObject();
            String[][] keys = {{"name", "name"}, {"email", "email"}, {"phone", "phone"}, {"dob", "date_of_birth"}, {"doa", "date_of_anniversary"}};
            for (String[] k : keys) {
                contact.put(k[1], q.optInt(k[0] + "_show") == 1 ? q.optString(k[0]) : JSONObject.NULL)
                        .put(k[1] + "_compulsory", q.optString(k[0] + "_compulsory", "0"));
            }
            question = contact;
        }
        JSONObject surveyQq = new JSONObject().put("question_text", q.optString("text")).put("question_type_id", String.valueOf(qtype))
                .put("isCompulsory", q.optString("isrequired", "0")).put("grouping_parent_qqid", q.optString("gparent_qqid", "0"))
                .put("clubbing_parent_qqid", q.optString("cparent_qqid", "0")).put("question", question);
        return SurveyServer.ok().put("data", new JSONObject().put("survey_qq", surveyQq));
    }

    /** Replaces the stored question with the one sent, keeping its id and survey. */
    static JSONObject editPost(SurveyServer server, JSONObject body) throws JSONException {
        Object[] found = find(server, body.optString("userid"), body.optString("qqid"));
        JSONObject question = body.optJSONObject("question");
        if (found == null || question == null) return SurveyServer.refusal("no such question");
        if (question.optString("text").trim().isEmpty()) return SurveyServer.refusal("question text is required");
        JSONArray questions = ((JSONObject) found[0]).getJSONArray("questionnaire");
        question = withIds(server, new JSONObject(question.toString()));
        question.put("id", body.getString("qqid")).put("survey_form_id", questions.getJSONObject((int) found[1]).opt("survey_form_id"));
        questions.put((int) found[1], question);
        return SurveyServer.ok();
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
