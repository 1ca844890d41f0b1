/*
 * Screen where the user picks a date range, the skipped-answer switch and a subset of one survey's
 * questions. Picking a range label fills the two date fields. For Custom, the date fields are
 * shown and set through date pickers instead. apply_filter reads the fields, switch and checkboxes
 * back and stores them under fixed pref keys. It then finishes with RESULT_OK, so the calling
 * screen must reread those prefs itself.
 */
package com.welbelix.survey.activities;

import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welbelix.survey.R;
import com.welbelix.survey.utilities.StoredSharedpreferences;
import com.welbelix.survey.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The response filter of the report screens: a date range, whether skipped answers are left
 * out, and which of the survey's questions to show. Apply writes the choice into the prefs that
 * the calling screen reads back, then returns RESULT_OK.
 */
public class ResponseFilterActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    Spinner spinner;
    LinearLayout dateview;
    LinearLayout question_list;
    TextView start_date;
    TextView end_date;
    Switch exclude_skipped;
    List<CheckBox> question_boxes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_response_filter);

        spinner = findViewById(R.id.spinner);
        dateview = findViewById(R.id.dateview);
        question_list = findViewById(R.id.question_list);
        start_date = findViewById(R.id.start_date);
        end_date = findViewById(R.id.end_date);
        exclude_skipped = findViewById(R.id.exclude_skipped);
        // The switch is restored from prefs; a key never written reads as false, so it starts off.
        exclude_skipped.setChecked(StoredSharedpreferences.getInstance(this).getBoolean("exclude_skipped"));

        // The navigation listener is only attached from API 21 up; below that this toolbar gets no
        // back click.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setNavigationOnClickListener(view -> finish());
        }

        // The labels that the calling screens compare date_range_selected with.
        List<String> categories = Arrays.asList("Last 7 Days", "Today", "Yesterday", "Last 30 Days", "Lifetime", "Custom");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        // The spinner is never set from date_range_selected, so it opens on its first item; the
        // layout-time selection callback then fills the dates for "Last 7 Days".
        spinner.setOnItemSelectedListener(this);

        String survey_form_id = getIntent().getStringExtra("survey_form_id");
        try {
            // survey_forms holds a JSON object keyed by form id whose values are themselves JSON
            // text. An empty pref, a missing or unknown id, or a malformed form all end in the
            // catch, leaving the list empty or with only the boxes made before the failure.
            JSONArray questionnaire = new JSONObject(new JSONObject(StoredSharedpreferences.getInstance(this).getString("survey_forms"))
                    .getString(survey_form_id)).getJSONArray("questionnaire");
            for (int i = 0; i < questionnaire.length(); i++) {
                JSONObject question = questionnaire.getJSONObject(i);
                CheckBox box = new CheckBox(this);
                box.setText(question.getString("question_text"));
                // The tag carries the question id that apply_filter collects.
                box.setTag(question.getString("id"));
                // Every box starts checked, which apply_filter stores as "0" unless the user
                // unticks one.
                box.setChecked(true);
                question_list.addView(box);
                question_boxes.add(box);
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String item = parent.getItemAtPosition(position).toString();
        // Custom only shows the date fields and keeps whatever dates they already hold; every
        // other label fills both fields and hides them.
        dateview.setVisibility(item.equals("Custom") ? View.VISIBLE : View.GONE);
        if (item.equals("Today")) {
            start_date.setText(Utility.getDateString(0));
            end_date.setText(Utility.getDateString(0));
        } else if (item.equals("Yesterday")) {
            start_date.setText(Utility.getDateString(1));
            end_date.setText(Utility.getDateString(1));
        } else if (item.equals("Last 7 Days")) {
            // Start is today minus seven days and end is today, both in yyyy-MM-dd.
            start_date.setText(Utility.getDateString(7));
            end_date.setText(Utility.getDateString(0));
        } else if (item.equals("Last 30 Days")) {
            start_date.setText(Utility.getDateString(30));
            end_date.setText(Utility.getDateString(0));
        } else if (item.equals("Lifetime")) {
            // Lifetime uses a fixed early start instead of a day offset.
            start_date.setText("2000-01-01");
            end_date.setText(Utility.getDateString(0));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public void open_start_date(View view) {
        pickDate(start_date, 0);
    }

    public void open_end_date(View view) {
        // The end picker cannot go before the start date. If the start text does not parse,
        // getDateFromString returns the current time, so only today can be picked.
        pickDate(end_date, Utility.getDateFromString(start_date.getText().toString()).getTime());
    }

    private void pickDate(TextView target, long minDate) {
        // The picker opens on today.
        Calendar calendar = Calendar.getInstance();
        // DatePicker months are zero-based, hence month + 1: month index 2 with day 5 formats as
        // "-03-05".
        DatePickerDialog dialog = new DatePickerDialog(this, (picker, year, month, day) ->
                target.setText(String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, day)),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // A minimum of 0 leaves the start date effectively unbounded below, while the maximum
        // keeps both dates out of the future.
        dialog.getDatePicker().setMinDate(minDate);
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    public void apply_filter(View view) {
        List<String> chosen = new ArrayList<>();
        for (CheckBox box : question_boxes) {
            if (box.isChecked()) chosen.add((String) box.getTag());
        }
        StoredSharedpreferences prefs = StoredSharedpreferences.getInstance(this);
        prefs.putString("start_date", start_date.getText().toString());
        prefs.putString("end_date", end_date.getText().toString());
        prefs.putBoolean("exclude_skipped", exclude_skipped.isChecked());
        // All checked, including a survey with no questions (0 == 0), is stored as "0". Otherwise
        // the checked ids are comma-joined, e.g. ids 4 and 7 of three give "4,7", and none checked
        // gives "".
        prefs.putString("selected_question_ids", chosen.size() == question_boxes.size() ? "0" : String.join(",", chosen));
        // The stored label is one of the spinner texts listed above.
        prefs.putString("date_range_selected", spinner.getSelectedItem().toString());
        setResult(RESULT_OK);
        finish();
    }
}
