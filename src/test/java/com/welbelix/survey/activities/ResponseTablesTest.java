/*
 * Drives ResponseTableActivity and ResponseWordsActivity under Robolectric against the TestServer
 * survey server. The data is one survey owned by user 601 with two questions and two responses,
 * dated 2 and 40 days back. open() launches either screen, and the tests wait for rows() to find
 * the expected rows, which they build with row(), withFixed() and the annFixed()/bobFixed()
 * shortcuts. filter() plays the filter screen that a report screen starts and feeds its result
 * back. The export tests save through the folder dialog and read the .xls file back with POI.
 * Which responses appear depends on the range picked on the spinner or in the filter.
 */
package com.welbelix.survey.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welbelix.survey.R;
import com.welbelix.survey.utilities.StoredSharedpreferences;
import com.welbelix.survey.utilities.Utility;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import surveyserver.SurveyForms;
import surveyserver.SurveyServer;
import surveyserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResponseTablesTest {

    /**
     * Header columns that follow the question columns, in this order.
     */
    static final List<String> FIXED = Arrays.asList("Response No", "Response ID", "Start Date", "Start Time", "Answered", "Skipped", "Questions");
    /**
     * Compared as text with the dates the screens show; the custom-range test also splits OLD on
     * "-" into year, month and day.
     */
    static final String RECENT = Utility.getDateString(2), OLD = Utility.getDateString(40);

    SurveyServer server;
    /**
     * Id of the survey setUp creates; open() passes it to both screens, and filter() checks that
     * the screen stored it.
     */
    String id;
    StoredSharedpreferences prefs;

    /** A survey with a text question and a one-choice question, answered 2 days ago (Ann) and 40 days ago (Bob, who skipped the choice). */
    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        prefs = StoredSharedpreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("user_id", "601");
        id = SurveyForms.addSurvey(server, "601", "Table survey");
        // Reuses the detail test's helper so the export's content URI is built from this test's
        // storage folder.
        ResponseDetailsActivityTest.forgetFileProviderRoots();
        JSONObject survey = server.survey(id);
        // Only Ann answers 7002, with 7011, so her cell shows Yes and Bob's cell stays empty.
        survey.getJSONArray("questionnaire")
                .put(new JSONObject().put("id", "7001").put("qtype", 1).put("text", "Your name?"))
                .put(new JSONObject().put("id", "7002").put("qtype", 3).put("text", "Pick one").put("choices", new JSONArray()
                        .put(new JSONObject().put("id", "7011").put("text", "Yes")).put(new JSONObject().put("id", "7012").put("text", "No"))));
        // started_on holds date and time together; the tables split them into the Start Date and
        // Start Time columns that annFixed and bobFixed expect.
        survey.getJSONArray("responses")
                .put(new JSONObject().put("id", "801").put("started_on", RECENT + " 10:00:00")
                        .put("raw_response", "{\"7001\":\"Ann\",\"7002\":[{\"choice_id\":\"7011\"}]}"))
                .put(new JSONObject().put("id", "802").put("started_on", OLD + " 09:30:00").put("raw_response", "{\"7001\":\"Bob\"}"));
        // The report screens' question list, as the survey list screen (not in these files) stores it.
        prefs.putString("survey_forms", new JSONObject().put(id, new JSONObject().put("questionnaire", new JSONArray()
                .put(new JSONObject().put("id", "7001").put("question_text", "Your name?"))
                .put(new JSONObject().put("id", "7002").put("question_text", "Pick one")))).toString());
    }

    <T extends Activity> T open(Class<T> screen) {
        // Both screens get the same three extras, so one generic helper serves either class.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("survey_form_id", id)
                .putExtra("survey_form_name", "Table survey").putExtra("survey_form_unique_key", "k" + id);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The texts of each table row under root, top to bottom. */
    static List<List<String>> rows(View root) {
        List<List<String>> rows = new ArrayList<>();
        // A leaf view holds no row, so it yields an empty list.
        if (!(root instanceof ViewGroup)) return rows;
        ViewGroup group = (ViewGroup) root;
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) texts.add(((TextView) group.getChildAt(i)).getText().toString());
            else rows.addAll(rows(group.getChildAt(i)));
        }
        // Only a non-empty group whose children are all TextViews becomes a row; a group that
        // mixes kinds keeps just the rows found in its non-TextView children. For example, a group
        // holding two groups of three TextViews yields two lists of three texts, in child order.
        if (texts.size() > 0 && texts.size() == group.getChildCount()) rows.add(texts);
        return rows;
    }

    /**
     * Copied into an ArrayList because Arrays.asList is fixed-size, and withFixed's addAll on it
     * would throw UnsupportedOperationException.
     */
    static List<String> row(String... first) {
        return new ArrayList<>(Arrays.asList(first));
    }

    /**
     * Appends in place and returns the same list, so the argument itself changes.
     */
    static List<String> withFixed(List<String> row, String... fixed) {
        row.addAll(Arrays.asList(fixed));
        return row;
    }

    static List<String> annFixed(List<String> row) {
        // Ann is response 1 with id 801, has her date and time from started_on, answered 2,
        // skipped 0, out of 2 questions.
        return withFixed(row, "1", "801", RECENT, "10:00:00", "2", "0", "2");
    }

    static List<String> bobFixed(List<String> row) {
        // Bob answered only the name: 1 answered and 1 skipped out of 2.
        return withFixed(row, "2", "802", OLD, "09:30:00", "1", "1", "2");
    }

    /** Runs the filter screen that the screen started: untick a question, pick a range (4 Lifetime, 1 Today), apply, hand the result back. */
    void filter(Activity screen, int range, String untick) {
        // Takes the oldest queued intent, so the filter screen must be the next activity the
        // report screen started.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ResponseFilterActivity.class.getName(), started.getComponent().getClassName());
        // The report screen must have stored the survey id under surveyform_id before starting the
        // filter.
        assertEquals(id, prefs.getString("surveyform_id"));
        ResponseFilterActivity filter = Robolectric.buildActivity(ResponseFilterActivity.class, started).setup().get();
        ((Spinner) filter.findViewById(R.id.spinner)).setSelection(range);
        // Idling lets the spinner's selection listener run before the boxes are read and the
        // filter is applied.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout list = filter.findViewById(R.id.question_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Tags are matched with String.equals, so only a box tagged with exactly that id is
            // unticked; an empty string matches none of the ids used here.
            if (untick.equals(list.getChildAt(i).getTag())) ((CheckBox) list.getChildAt(i)).setChecked(false);
        }
        filter.apply_filter(null);
        // Fed back with the filter's result code and no data Intent.
        shadowOf(screen).receiveResult(started, shadowOf(filter).getResultCode(), null);
    }

    @Test
    public void tableShowsQuestionColumnsThenFixedOnesForEachPresetRange() {
        ResponseTableActivity screen = open(ResponseTableActivity.class);
        View table = screen.findViewById(R.id.tableView);
        // The default range holds Ann's response from 2 days back but not Bob's from 40, so the
        // table has a header and one data row.
        TestServer.waitFor(() -> rows(table).size() == 2);
        assertEquals(withFixed(row("", "Your name?", "Pick one"), FIXED.toArray(new String[0])), rows(table).get(0));
        assertEquals(annFixed(row("1", "Ann", "Yes")), rows(table).get(1));
        assertEquals("Responses found: 1", ShadowToast.getTextOfLatestToast());

        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(4);
        // Position 4 is Lifetime, which adds Bob with an empty cell for the choice he skipped.
        TestServer.waitFor(() -> rows(table).size() == 3);
        assertEquals(bobFixed(row("2", "Bob", "")), rows(table).get(2));
        // After the preset change, the end date label reads today.
        assertEquals(Utility.getDateString(0), ((TextView) screen.findViewById(R.id.end_date_view)).getText().toString());
    }

    @Test
    public void customRangeFetchesThePickedDaysOnlyOnGetCustomData() {
        ResponseTableActivity screen = open(ResponseTableActivity.class);
        View table = screen.findViewById(R.id.tableView);
        TestServer.waitFor(() -> rows(table).size() == 2);
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(5);
        // Position 5 brings up the date fields without refetching.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dateview).getVisibility());
        String[] day = OLD.split("-");
        // Each label opens a DatePickerDialog; updateDate takes a zero-based month, hence the
        // minus one, and the positive click stores the picked day.
        for (int view : new int[]{R.id.start_date_view, R.id.end_date_view}) {
            screen.findViewById(view).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(Integer.parseInt(day[0]), Integer.parseInt(day[1]) - 1, Integer.parseInt(day[2]));
            picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(OLD, ((TextView) screen.findViewById(R.id.end_date_view)).getText().toString());
        // Picking dates alone leaves the default range's Ann row in place.
        assertEquals(2, rows(table).size());

        // getCustomData fetches the picked one-day range 40 days back, which holds only Bob.
        screen.getCustomData(null);
        TestServer.waitFor(() -> rows(table).get(1).get(1).equals("Bob"));
        assertEquals(2, rows(table).size());
    }

    @Test
    public void noResponsesInRangeEmptiesTableAndSaysSo() {
        ResponseTableActivity screen = open(ResponseTableActivity.class);
        View table = screen.findViewById(R.id.tableView);
        TestServer.waitFor(() -> rows(table).size() == 2);
        // Hidden while responses are shown; it becomes visible once the range is empty.
        assertEquals(View.GONE, screen.findViewById(R.id.table_contatiner).getVisibility());

        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(1);
        // Position 1 is Today; nothing was answered today, so only a header row with its empty
        // corner cell remains.
        TestServer.waitFor(() -> rows(table).size() == 1);
        assertEquals(row(""), rows(table).get(0));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.table_contatiner).getVisibility());
        assertEquals("No responses in the selected date range", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterKeepsOnlyTheChosenQuestionColumns() {
        ResponseTableActivity screen = open(ResponseTableActivity.class);
        View table = screen.findViewById(R.id.tableView);
        TestServer.waitFor(() -> rows(table).size() == 2);
        // On this screen, this view starts the filter screen, as filter() checks.
        screen.findViewById(R.id.download_single_response_pdf).performClick();
        // Lifetime with 7001 unticked: the name column goes, and both responses remain.
        filter(screen, 4, "7001");
        TestServer.waitFor(() -> rows(table).size() == 3);
        assertEquals(withFixed(row("", "Pick one"), FIXED.toArray(new String[0])), rows(table).get(0));
        assertEquals(annFixed(row("1", "Yes")), rows(table).get(1));
        assertEquals(bobFixed(row("2", "")), rows(table).get(2));
    }

    @Test
    public void filterDropsAQuestionWhoseIdIsPartOfAChosenId() throws Exception {
        // Adds question 70, whose id begins both 7001 and 7002, on the server and in the stored
        // question list.
        server.survey(id).getJSONArray("questionnaire").put(new JSONObject().put("id", "70").put("qtype", 1).put("text", "Age?"));
        JSONObject forms = new JSONObject(prefs.getString("survey_forms"));
        forms.getJSONObject(id).getJSONArray("questionnaire").put(new JSONObject().put("id", "70").put("question_text", "Age?"));
        prefs.putString("survey_forms", forms.toString());
        ResponseTableActivity screen = open(ResponseTableActivity.class);
        View table = screen.findViewById(R.id.tableView);
        TestServer.waitFor(() -> rows(table).size() == 2);
        screen.findViewById(R.id.download_single_response_pdf).performClick();
        // Unticking 70 must drop Age? while the name and choice columns, whose ids contain 70,
        // stay.
        filter(screen, 4, "70");
        TestServer.waitFor(() -> rows(table).size() == 3);
        assertEquals(withFixed(row("", "Your name?", "Pick one"), FIXED.toArray(new String[0])), rows(table).get(0));
        // The words screen is checked the same way, with its S No corner header.
        ResponseWordsActivity words = open(ResponseWordsActivity.class);
        View container = words.findViewById(R.id.table_contatiner);
        TestServer.waitFor(() -> rows(container).size() == 2);
        words.open_filter(null);
        filter(words, 4, "70");
        TestServer.waitFor(() -> rows(container).size() == 3);
        assertEquals(withFixed(row("S No", "Your name?", "Pick one"), FIXED.toArray(new String[0])), rows(container).get(0));
    }

    @Test
    public void exportWritesTheTableIntoTheChosenFolderAndOffersIt() throws Exception {
        ResponseTableActivity screen = open(ResponseTableActivity.class);
        TestServer.waitFor(() -> rows(screen.findViewById(R.id.tableView)).size() == 2);
        // download_data opens the folder dialog; idling attaches it before the tag lookup.
        screen.download_data(null);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag("create_survey_bottom_bheet_fragment");
        String name = ((EditText) dialog.getView().findViewById(R.id.file_name)).getText().toString();
        // The suggested name joins the survey id, the default range's start 7 days back, today,
        // and a 5- or 6-digit number, then .xls.
        assertEquals(true, name.matches(id + "_" + Utility.getDateString(7) + "_" + Utility.getDateString(0) + "_\\d{5,6}\\.xls"));
        dialog.getView().findViewById(R.id.save_file).performClick();
        // No wait follows, so the write must be done once this idle returns.
        shadowOf(Looper.getMainLooper()).idle();

        File file = new File(Environment.getExternalStorageDirectory() + "/welbelix_survey", name);
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(file))) {
            HSSFSheet sheet = book.getSheet("Sheet 1");
            // The corner cell reads 0-0; questions fill columns 1 and 2, so Response No sits at 3
            // and the response id at 4.
            assertEquals("0-0", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("Your name?", sheet.getRow(0).getCell(1).getStringCellValue());
            assertEquals("Response No", sheet.getRow(0).getCell(3).getStringCellValue());
            assertEquals("1", sheet.getRow(1).getCell(0).getStringCellValue());
            assertEquals("Yes", sheet.getRow(1).getCell(2).getStringCellValue());
            assertEquals("801", sheet.getRow(1).getCell(4).getStringCellValue());
            // getLastRowNum is zero-based, so 1 means the header plus Ann's row, matching the
            // default range.
            assertEquals(1, sheet.getLastRowNum());
        }
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(name, ((TextView) done.findViewById(R.id.downloaded_filename)).getText().toString());
        assertEquals("Location : /external_storage/welbelix_survey/" + name, ((TextView) done.findViewById(R.id.downloaded_path)).getText().toString());
        done.findViewById(R.id.open).performClick();
        // Each call takes the next queued intent, so the open intent is consumed before the share
        // click.
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/vnd.ms-excel", open.getType());
        Uri uri = open.getData();
        assertEquals("com.welbelix.survey.provider", uri.getAuthority());
        done.findViewById(R.id.share).performClick();
        // Share starts a chooser that wraps the send intent under EXTRA_INTENT; its stream must be
        // the same content URI that Open used.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Saves the export through the folder dialog under the given name; returns the toast that follows. */
    String export(ResponseTableActivity screen, String name) {
        screen.download_data(null);
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = screen.getSupportFragmentManager().findFragmentByTag("create_survey_bottom_bheet_fragment").getView();
        ((EditText) dialog.findViewById(R.id.file_name)).setText(name);
        dialog.findViewById(R.id.save_file).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void exportThatWritesNoTableIsNotReportedAsSaved() {
        ResponseTableActivity screen = open(ResponseTableActivity.class);
        View table = screen.findViewById(R.id.tableView);
        TestServer.waitFor(() -> rows(table).size() == 2);
        // A name inside a folder that does not exist fails the write.
        assertEquals("Excel sheet could not be saved.", export(screen, "no_such_folder/responses.xls"));
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(1);
        // Today leaves only the header row.
        TestServer.waitFor(() -> rows(table).size() == 1);
        // A table with no responses is refused with the same toast, and no file is created.
        assertEquals("Excel sheet could not be saved.", export(screen, "today.xls"));
        assertEquals(false, new File(Environment.getExternalStorageDirectory() + "/welbelix_survey", "today.xls").exists());
    }

    @Test
    public void wordsTableShowsTheShownRangeWithAllQuestionColumns() {
        // The stored dates lie far back, yet the screen opens on the last 7 days and shows only
        // Ann.
        prefs.putString("start_date", "2000-01-01");
        prefs.putString("end_date", "2000-01-02");
        ResponseWordsActivity screen = open(ResponseWordsActivity.class);
        View container = screen.findViewById(R.id.table_contatiner);
        TestServer.waitFor(() -> rows(container).size() == 2);
        assertEquals(withFixed(row("S No", "Your name?", "Pick one"), FIXED.toArray(new String[0])), rows(container).get(0));
        assertEquals(annFixed(row("1", "Ann", "Yes")), rows(container).get(1));
        assertEquals(Utility.getDateString(7), ((TextView) screen.findViewById(R.id.start_date_view)).getText().toString());
    }

    @Test
    public void wordsTableIsFetchedAgainAfterTheFilter() {
        ResponseWordsActivity screen = open(ResponseWordsActivity.class);
        ViewGroup container = screen.findViewById(R.id.table_contatiner);
        TestServer.waitFor(() -> rows(container).size() == 2);
        screen.open_filter(null);
        // Lifetime without the choice column brings both rows back with only the name question.
        filter(screen, 4, "7002");
        TestServer.waitFor(() -> rows(container).size() == 3);
        // One child means the refetched table replaced the old one rather than being added beside
        // it.
        assertEquals(1, container.getChildCount());
        assertEquals(withFixed(row("S No", "Your name?"), FIXED.toArray(new String[0])), rows(container).get(0));
        assertEquals(bobFixed(row("2", "Bob")), rows(container).get(2));
        // Under Lifetime, the start label reads 2000-01-01.
        assertEquals("2000-01-01", ((TextView) screen.findViewById(R.id.start_date_view)).getText().toString());

        screen.open_filter(null);
        // Today with nothing unticked: no response falls today, so the no-data view shows, the
        // container is emptied and the start label reads today.
        filter(screen, 1, "");
        TestServer.waitFor(() -> screen.findViewById(R.id.noDataAvailable).getVisibility() == View.VISIBLE);
        assertEquals(0, container.getChildCount());
        assertEquals(Utility.getDateString(0), ((TextView) screen.findViewById(R.id.start_date_view)).getText().toString());
    }
}
