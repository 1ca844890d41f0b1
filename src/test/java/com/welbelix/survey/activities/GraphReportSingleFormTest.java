/*
 * Tests GraphReportSingleForm, the graph report for one survey, against a survey whose questions
 * and responses seed writes straight into the server's survey JSON. open launches the report with
 * the survey's id, name and key. settle waits until every loading dialog has closed before cards
 * are read through the rows and bars helpers. The tests move through preset ranges, a custom
 * range, the question filter round trip through ResponseFilterActivity, image and link sharing,
 * and PDF download through a PdfDocument shadow. Two further tests show the no-data state after a
 * refusal.
 */
package com.welbelix.survey.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.anastr.speedviewlib.SpeedView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.welbelix.survey.R;
import com.welbelix.survey.utilities.Constant;
import com.welbelix.survey.utilities.StoredSharedpreferences;
import com.welbelix.survey.utilities.Utility;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import surveyserver.SurveyForms;
import surveyserver.SurveyServer;
import surveyserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GraphReportSingleFormTest {

    SurveyServer server;
    String surveyId;

    /** A survey of user 606: checkbox 21, radio 32, 5-star rating 43 and 0-10 NPS 54, answered
     * 2 days ago, yesterday and 20 days ago. */
    @Before
    public void seed() throws Exception {
        server = TestServer.get();
        surveyId = SurveyForms.addSurvey(server, "606", "Graph survey");
        JSONObject survey = server.survey(surveyId);
        survey.getJSONArray("questionnaire")
                .put(question("21", 2, 1, "Colours?").put("choices", choices("301", "Red", "302", "Blue")))
                .put(question("32", 3, 2, "Agree?").put("choices", choices("311", "Yes", "312", "No")))
                .put(question("43", 5, 3, "Stars").put("is_nps", 0).put("scale", 5).put("shape", 0).put("labels", new JSONArray()))
                .put(question("54", 5, 4, "Recommend us?").put("is_nps", 1).put("scale", 0).put("scale2", 11).put("shape", 0));
        // Each raw_response maps a question id either to a list of choice_id objects for choice
        // questions or to a string value for ratings and NPS.
        survey.getJSONArray("responses")
                .put(response(2, "{\"21\":[{\"choice_id\":\"301\"},{\"choice_id\":\"302\"}],\"32\":[{\"choice_id\":\"311\"}],\"43\":\"4\",\"54\":\"11\"}"))
                .put(response(1, "{\"21\":[{\"choice_id\":\"301\"}],\"32\":[{\"choice_id\":\"312\"}],\"43\":\"5\",\"54\":\"10\"}"))
                .put(response(20, "{\"21\":[{\"choice_id\":\"302\"}],\"32\":[{\"choice_id\":\"311\"}],\"43\":\"4\",\"54\":\"9\"}"));
        StoredSharedpreferences.getInstance(RuntimeEnvironment.getApplication()).putString("user_id", "606");
    }

    static JSONObject question(String id, int qtype, int no, String text) throws Exception {
        return new JSONObject().put("id", id).put("qtype", qtype).put("text", text).put("isrequired", 0)
                .put("screen_no", "1").put("question_no", no).put("gparent_qqid", 0).put("cparent_qqid", 0);
    }

    static JSONArray choices(String id1, String text1, String id2, String text2) throws Exception {
        return new JSONArray().put(new JSONObject().put("id", id1).put("text", text1).put("choice_other", 0))
                .put(new JSONObject().put("id", id2).put("text", text2).put("choice_other", 0));
    }

    static JSONObject response(int daysAgo, String raw) throws Exception {
        // started_on is the date daysAgo days back at 10:00:00, so each response falls inside a
        // range by its day alone.
        return new JSONObject().put("id", "r" + daysAgo).put("raw_response", raw).put("started_on", Utility.getDateString(daysAgo) + " 10:00:00");
    }

    GraphReportSingleForm open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GraphReportSingleForm.class)
                .putExtra("survey_form_id", surveyId).putExtra("survey_form_name", "Graph survey")
                .putExtra("survey_form_unique_key", "k606");
        return Robolectric.buildActivity(GraphReportSingleForm.class, intent).setup().get();
    }

    /** Waits until every loading dialog is gone, so every fetch has been answered and drawn. */
    static void settle() {
        TestServer.waitFor(() -> {
            // Any dialog still showing, including one opened by a later fetch, keeps the wait
            // going.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) return false;
            return true;
        });
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The legend rows of a card as "choice number percentage". */
    static List<String> rows(View card) {
        List<String> rows = new ArrayList<>();
        ViewGroup root = card.findViewById(R.id.choicesroot);
        for (int i = 0; i < root.getChildCount(); i++) {
            View row = root.getChildAt(i);
            // Fields are joined with single spaces, so an empty percentage leaves a trailing
            // space, as in "Red 2 ".
            rows.add(text(row, R.id.choice_text) + " " + text(row, R.id.number_text) + " " + text(row, R.id.percentage_text));
        }
        return rows;
    }

    /**
     * Collects the y value of every entry in every BarChart under chart_add_layout, in order. A
     * card with no bar chart gives an empty list.
     */
    static List<Float> bars(View card) {
        ViewGroup layout = card.findViewById(R.id.chart_add_layout);
        List<Float> heights = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof BarChart) {
                ((BarChart) layout.getChildAt(i)).getData().getDataSet().getEntries().forEach(bar -> heights.add(bar.getY()));
            }
        }
        return heights;
    }

    @Test
    public void drawsOneCardAQuestionForEachPresetRange() {
        GraphReportSingleForm activity = open();
        settle();
        LinearLayout graphRoot = activity.findViewById(R.id.graphRoot);
        assertEquals(4, graphRoot.getChildCount());
        View checkbox = graphRoot.getChildAt(0), radio = graphRoot.getChildAt(1), stars = graphRoot.getChildAt(2), nps = graphRoot.getChildAt(3);
        assertEquals("1. Colours?", text(checkbox, R.id.questionText));
        // Red was chosen in both of those responses and Blue only 2 days ago, so the bars are 2
        // and 1. The checkbox legend shows no percentages, and its pie is hidden.
        assertEquals(List.of(2f, 1f), bars(checkbox));
        assertEquals(List.of("Red 2 ", "Blue 1 "), rows(checkbox));
        assertEquals(View.GONE, checkbox.findViewById(R.id.chart1).getVisibility());
        // The radio answers are Yes 2 days ago and No yesterday, giving 1 each, or 50.00%.
        assertEquals(List.of("Yes 1 50.00%", "No 1 50.00%"), rows(radio));
        PieChart pie = radio.findViewById(R.id.chart1);
        assertEquals(2, pie.getData().getDataSet().getEntries().size());
        assertEquals(List.of("1 0 0.00%", "2 0 0.00%", "3 0 0.00%", "4 1 50.00%", "5 1 50.00%"), rows(stars));
        // The NPS answers 11 and 10 are both counted as promoters, so the score and gauge show
        // 100.
        assertEquals(List.of("Detractors 0 0.00%", "Passive 0 0.00%", "Promoters 2 100.00%"), rows(nps));
        assertEquals(100f, ((SpeedView) nps.findViewById(R.id.gauge_chart)).getSpeed(), 0);
        assertEquals("100.0 %", text(nps, R.id.nps_value));

        Spinner spinner = activity.findViewById(R.id.spinner);
        // Lifetime adds the 20-day response. Blue rises to 2 and Yes to 2 of 3 (66.67%). The NPS
        // answer 9 is not a promoter, so 2 of 3 gives 66.67, shown as "66.0 %".
        spinner.setSelection(4); // Lifetime
        settle();
        assertEquals(List.of(2f, 2f), bars(graphRoot.getChildAt(0)));
        assertEquals(List.of("Yes 2 66.67%", "No 1 33.33%"), rows(graphRoot.getChildAt(1)));
        assertEquals("66.0 %", text(graphRoot.getChildAt(3), R.id.nps_value));

        // Only yesterday's response remains, with Red chosen and Blue not, and the start date view
        // shows yesterday's date.
        spinner.setSelection(2); // Yesterday
        settle();
        assertEquals(List.of(1f, 0f), bars(graphRoot.getChildAt(0)));
        assertEquals(Utility.getDateString(1), text(activity, R.id.start_date_view));

        // No response falls on today, so every card is removed and the no-data view and toast
        // appear.
        spinner.setSelection(1); // Today: nothing answered
        settle();
        assertEquals(0, graphRoot.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noDataAvailable).getVisibility());
        assertEquals("No responses available in selected date range", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicking the date view opens its DatePickerDialog, which is set to the day and confirmed.
     * The looper is then idled so the date text updates.
     */
    static void pick(View dateView, int daysAgo) {
        dateView.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void customRangeIsFetchedByGetCustomData() {
        GraphReportSingleForm activity = open();
        settle();
        LinearLayout graphRoot = activity.findViewById(R.id.graphRoot);
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(5);
        settle();
        ViewGroup dateview = activity.findViewById(R.id.dateview);
        assertEquals(View.VISIBLE, dateview.getVisibility());
        assertEquals(List.of(2f, 1f), bars(graphRoot.getChildAt(0)));

        pick(activity.findViewById(R.id.start_date_view), 25);
        pick(activity.findViewById(R.id.end_date_view), 15);
        assertEquals(Utility.getDateString(25), text(activity, R.id.start_date_view));
        // Dates 25 to 15 days back take in only the 20-day response: Blue only, so the bars are 0
        // and 1, and a lone 9 gives "0.0 %". The fetch button is reached as dateview's child at
        // index 2.
        dateview.getChildAt(2).performClick(); // getCustomData
        settle();
        assertEquals(List.of(0f, 1f), bars(graphRoot.getChildAt(0)));
        assertEquals("0.0 %", text(graphRoot.getChildAt(3), R.id.nps_value));
    }

    @Test
    public void filterRefetchesItsRangeWithOnlyTheChosenQuestions() throws Exception {
        // Question 5, left out, is matched as a whole id, not as a part of 54
        server.survey(surveyId).getJSONArray("questionnaire").put(question("5", 3, 5, "Five?").put("choices", choices("321", "A", "322", "B")));
        // A response 3 days ago answers only question 5, so leaving question 5 out must not change
        // the other cards.
        server.survey(surveyId).getJSONArray("responses").put(response(3, "{\"5\":[{\"choice_id\":\"321\"}]}"));
        // The filter screen reads its question list from the survey_forms preference keyed by
        // survey id, with each entry giving an id and question_text in card order.
        JSONArray questionnaire = new JSONArray();
        for (String[] q : new String[][]{{"21", "Colours?"}, {"32", "Agree?"}, {"43", "Stars"}, {"54", "Recommend us?"}, {"5", "Five?"}}) {
            questionnaire.put(new JSONObject().put("id", q[0]).put("question_text", q[1]));
        }
        StoredSharedpreferences.getInstance(RuntimeEnvironment.getApplication()).putString("survey_forms",
                new JSONObject().put(surveyId, new JSONObject().put("questionnaire", questionnaire)).toString());
        GraphReportSingleForm activity = open();
        settle();

        // Per the assert below, this button opens ResponseFilterActivity, which is then built from
        // the very intent the report sent.
        activity.findViewById(R.id.download_single_response_pdf).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResponseFilterActivity.class.getName(), started.getComponent().getClassName());
        ResponseFilterActivity filter = Robolectric.buildActivity(ResponseFilterActivity.class, started).setup().get();
        ((Spinner) filter.findViewById(R.id.spinner)).setSelection(4); // Lifetime
        settle();
        ViewGroup questions = filter.findViewById(R.id.question_list);
        ((CheckBox) questions.getChildAt(1)).setChecked(false);
        ((CheckBox) questions.getChildAt(2)).setChecked(false);
        ((CheckBox) questions.getChildAt(4)).setChecked(false);
        filter.apply_filter(null);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());

        // The result comes back with no data intent, so the report must get the chosen questions
        // from somewhere other than the result.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        settle();
        LinearLayout graphRoot = activity.findViewById(R.id.graphRoot);
        assertEquals(2, graphRoot.getChildCount());
        // Over Lifetime Colours? still counts 2 and 2, and the remaining NPS card is renumbered 2.
        assertEquals(List.of(2f, 2f), bars(graphRoot.getChildAt(0)));
        assertEquals("2. Recommend us?", text(graphRoot.getChildAt(1), R.id.questionText));
        assertEquals("Lifetime", ((Spinner) activity.findViewById(R.id.spinner)).getSelectedItem());
    }

    @Test
    public void sharesAChartAsPngAndTheReportLinkAsText() throws Exception {
        GraphReportSingleForm activity = open();
        settle();
        LinearLayout graphRoot = activity.findViewById(R.id.graphRoot);
        graphRoot.getChildAt(1).findViewById(R.id.share_this_graph).performClick();
        // The started intent is a chooser whose EXTRA_INTENT is the actual ACTION_SEND, carrying a
        // content Uri from the app's provider.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.welbelix.survey.provider", uri.getAuthority());
        byte[] png = Files.readAllBytes(new File(activity.getCacheDir(), "images/image.png").toPath());
        // A PNG file's signature has the ASCII letters "PNG" right after its first byte.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        // The image holds the whole card: each legend row as wide as it shows
        int width = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(png)).getWidth();
        ViewGroup legend = graphRoot.getChildAt(1).findViewById(R.id.choicesroot);
        assertEquals(2, legend.getChildCount());
        for (int i = 0; i < legend.getChildCount(); i++) assertTrue(legend.getLeft() + legend.getChildAt(i).getRight() <= width);

        // The subject is the upper-cased form name plus a suffix, so "Graph survey" becomes "GRAPH
        // SURVEY- Check Graph Report.". The text ends with the base URL property, "r/" and the key
        // k606.
        activity.share_graph_report(null);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("GRAPH SURVEY- Check Graph Report.", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(System.getProperty("survey.baseUrlWithoutWebservice") + "r/k606"));
    }

    /** PdfDocument's native side, which Robolectric lacks: keeps the pages' sizes and writes them
     * as a PDF through PDFBox, so the screen's own code can run up to its file. */
    @Implements(PdfDocument.class)
    public static class ShadowPdfDocument {
        /**
         * Static and shared by every instance. It is cleared on each document creation, so it
         * holds only the pages of the latest document.
         */
        static final List<PDRectangle> pages = new ArrayList<>();

        @Implementation
        protected long nativeCreateDocument() {
            pages.clear();
            // Any non-zero value serves as the handle, since none of these methods reads it.
            return 1;
        }

        @Implementation
        protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
            // Records the page size and hands back a throwaway Canvas's native wrapper, so the
            // screen's drawing onto the page goes nowhere.
            pages.add(new PDRectangle(width, height));
            return new Canvas().getNativeCanvasWrapper();
        }

        @Implementation
        protected void nativeFinishPage(long document) {
        }

        @Implementation
        protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
            try (PDDocument pdf = new PDDocument()) {
                for (PDRectangle page : pages) pdf.addPage(new PDPage(page));
                pdf.save(out);
            }
        }

        @Implementation
        protected void nativeClose(long document) {
        }
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void downloadWritesTheSamplePdf() throws Exception {
        GraphReportSingleForm activity = open();
        settle();
        activity.findViewById(R.id.download_graph_report).performClick();
        try (PDDocument pdf = Loader.loadPDF(new File(Environment.getExternalStorageDirectory(), "mypdf/test-2.pdf"))) {
            assertEquals(2, pdf.getNumberOfPages());
            assertEquals(300, pdf.getPage(1).getMediaBox().getWidth(), 0);
        }
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedReportShowsTheServersMessage() {
        // User 607 did not add the survey, so the report comes back refused and the screen shows
        // "No data found" with its no-data view.
        StoredSharedpreferences.getInstance(RuntimeEnvironment.getApplication()).putString("user_id", "607");
        GraphReportSingleForm activity = open();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noDataAvailable).getVisibility());
        assertEquals("No data found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fetchRefusedByTheServerEndsItsDialog() throws Exception {
        // The graph URL is swapped for a refusing one and restored in finally, so later tests
        // fetch normally again.
        String url = Constant.graphReport;
        Constant.graphReport = TestServer.refusing() + "graphReport";
        try {
            GraphReportSingleForm activity = open();
            settle();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.noDataAvailable).getVisibility());
        } finally {
            Constant.graphReport = url;
        }
    }
}
