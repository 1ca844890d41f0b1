/*
 * Part of the survey service stand-in (not the real server): one stored response with its
 * survey's questions in the shape the response screens read, its deletion, and its PDF report
 * (made with Apache PDFBox).
 */
package surveyserver;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

final class ResponseEndpoints {

    static void register(SurveyServer server) {
        server.endpoints.put("individual_response", body -> {
            JSONObject[] found = find(server, body);
            if (found == null) return SurveyServer.refusal("Response not found");
            return SurveyServer.ok().put("data", new JSONObject().put("response", found[1]).put("qquestions", ReportEndpoints.qquestions(found[0])));
        });
        server.endpoints.put("delete_individual_response", body -> {
            JSONObject[] found = find(server, body);
            if (found == null) return SurveyServer.refusal("Response not found");
            JSONArray responses = found[0].getJSONArray("responses");
            for (int i = 0; i < responses.length(); i++) {
                if (responses.get(i) == found[1]) responses.remove(i);
            }
            return SurveyServer.ok();
        });
        server.endpoints.put("downloadIndividualReportPdf", body -> {
            JSONObject[] found = find(server, body);
            if (found == null) return SurveyServer.refusal("Response not found");
            return new SurveyServer.FileReply(pdf(found[0], found[1]), "application/pdf");
        });
    }

    /** {survey, response} of the posted response_id among the posting user's surveys, or null. */
    static JSONObject[] find(SurveyServer server, JSONObject body) throws JSONException {
        for (JSONObject survey : server.surveys.values()) {
            JSONArray responses = survey.getJSONArray("responses");
            for (int i = 0; i < responses.length() && survey.optString("userid").equals(body.optString("userid")); i++) {
                if (responses.getJSONObject(i).optString("id").equals(body.optString("response_id"))) {
                    return new JSONObject[]{survey, responses.getJSONObject(i)};
                }
            }
        }
        return null;
    }

    /** A PDF listing the survey's questions in order, each with this response's answer. */
    static byte[] pdf(JSONObject survey, JSONObject response) throws Exception {
        String raw = response.optString("raw_response");
        JSONObject answers = raw.isEmpty() || raw.equals("[]") ? new JSONObject() : new JSONObject(raw);
        List<JSONObject> questions = new ArrayList<>();
        JSONArray questionnaire = survey.getJSONArray("questionnaire");
        for (int i = 0; i < questionnaire.length(); i++) questions.add(questionnaire.getJSONObject(i));
        questions.sort(Comparator.comparingLong(q -> q.optLong("screen_no", 1) * 1000000 + q.optLong("question_no")));
        PDType1Font bold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
        PDType1Font plain = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
        List<Object[]> lines = new ArrayList<>();
        lines.add(new Object[]{bold, survey.optString("name")});
        lines.add(new Object[]{plain, "Response " + response.optString("id") + ", started " + response.optString("started_on")});
        for (int i = 0; i < questions.size(); i++) {
            JSONObject q = questions.get(i);
            lines.add(new Object[]{bold, (i + 1) + ". " + q.optString("text")});
            lines.add(new Object[]{plain, answerText(q, answers.optString(q.optString("id"), null))});
        }
        try (PDDocument document = new PDDocument()) {
            PDPageContentStream page = null;
            float y = 0;
            for (Object[] line : lines) {
                String text = ((String) line[1]).replaceAll("\\s", " ");
                for (int start = 0; start == 0 || start < text.length(); start += 90) {
                    if (page == null || y < 50) {
                        if (page != null) page.close();
                        PDPage next = new PDPage();
                        document.addPage(next);
                        page = new PDPageContentStream(document, next);
                        y = 740;
                    }
                    page.beginText();
                    page.setFont((PDType1Font) line[0], 12);
                    page.newLineAtOffset(50, y);
                    page.showText(text.substring(start, Math.min(text.length(), start + 90)));
                    page.endText();
                    y -= 18;
                }
            }
            page.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    /** The answer as text: chosen choices by their text, an object's values, or the stored text. */
    static String answerText(JSONObject question, String value) throws JSONException {
        if (value == null || value.isEmpty() || value.equals("[]") || value.equals("null")) return "-skipped-";
        if (value.startsWith("{")) {
            JSONObject fields = new JSONObject(value);
            List<String> shown = new ArrayList<>();
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) shown.add(fields.optString(keys.next()));
            return String.join(" ", shown);
        }
        JSONArray choices = question.optJSONArray("choices");
        if (choices == null || !value.startsWith("[")) return value;
        JSONArray given = new JSONArray(value);
        List<String> picked = new ArrayList<>();
        for (int i = 0; i < given.length(); i++) {
            JSONObject g = given.optJSONObject(i);
            String id = g == null ? given.optString(i) : g.optString("choice_id");
            for (int c = 0; c < choices.length(); c++) {
                if (choices.getJSONObject(c).optString("id").equals(id)) picked.add(choices.getJSONObject(c).optString("text"));
            }
        }
        return String.join(" , ", picked);
    }
}
