/*
 * Lets the user choose a date range and two different questions from one stored survey form, then
 * opens CrosstabActivity with that choice. onCreate takes the form id from the intent and loads
 * that form's questionnaire from the "survey_forms" preference JSON. It indexes the questions by
 * id in question_map and fills two question spinners with only the questions whose
 * question_type_id is "2", "3" or "4". The date spinner writes yyyy-MM-dd strings into start_date
 * and end_date, and its "Custom" option wires date pickers that keep the start no later than the
 * end. The question spinners keep first_question_id and second_question_id current, and
 * apply_filer checks both, saves all four values to shared preferences and starts the next screen.
 */
package com.welbelix.survey.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welbelix.survey.R;
import com.welbelix.survey.models.StringWithTag;
import com.welbelix.survey.utilities.StoredSharedpreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrosstabFilterActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

    LinearLayout datelayout;
    JSONObject jsonData;
    JSONArray questionnaireArray;
    /**
     * start_date and end_date hold the yyyy-MM-dd strings that apply_filer saves. The numbered
     * startdate and enddate views show the day number, weekday name and month of a custom pick.
     */
    TextView start_date,enddate1,enddate2,enddate3,end_date,startdate1,startdate2,startdate3;
    Spinner spinner_question_1;
    Spinner spinner_question_2;
    /**
     * Set to "0" while the placeholder entry is selected, and null until the spinner first reports
     * a selection; apply_filer rejects both values.
     */
    String first_question_id;
    String second_question_id;
    /**
     * Key used to find this form inside the stored "survey_forms" object.
     */
    String survey_form_id;
    String survey_form_unique_key;
    String survey_form_name;
    /**
     * Maps each question's "id" string to its JSON object. questionMap fills it once in onCreate,
     * and both question spinner listeners use it to turn a selected tag back into a question.
     */
    HashMap<String, JSONObject> question_map;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crosstab_filter);

        Intent intent = getIntent();
        survey_form_id=intent.getStringExtra("survey_form_id");
        survey_form_name=intent.getStringExtra("survey_form_name");
        survey_form_unique_key=intent.getStringExtra("survey_form_unique_key");

        jsonData = new JSONObject();
        questionnaireArray = new JSONArray();
        question_map = new HashMap<>();



        datelayout=findViewById(R.id.datelayout);
        start_date=findViewById(R.id.start_date);
        startdate1=findViewById(R.id.datestart1);
        startdate2=findViewById(R.id.datestart2);
        startdate3=findViewById(R.id.datestart3);
        end_date=findViewById(R.id.end_date);
        enddate1=findViewById(R.id.enddate1);
        enddate2=findViewById(R.id.enddate2);
        enddate3=findViewById(R.id.enddate3);




        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

        // The stored value is a JSON object keyed by form id, and each entry is itself a JSON
        // string, so it is parsed a second time. An empty or "{}" value, or a parse failure,
        // leaves questionnaireArray empty, and both question spinners then show only their
        // placeholder.
        String storeresponce= StoredSharedpreferences.getInstance(this).getString("survey_forms");
        if(!storeresponce.equals("{}") && !storeresponce.equals("") ){
            try {
                JSONObject jsonObjectall = new JSONObject(storeresponce);
                jsonData = new JSONObject(jsonObjectall.getString(survey_form_id));
                questionnaireArray = jsonData.getJSONArray("questionnaire");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            Toast.makeText(this, "No Offline Stored Forms", Toast.LENGTH_SHORT).show();
        }

        // Date range spinner, with this activity as its listener. onItemSelected matches these
        // labels by their text, so renaming one here needs the same change there.
        Spinner spinner = findViewById(R.id.spinner);
        // Spinner click listener
        spinner.setOnItemSelectedListener(this);
        // Spinner Drop down elements
        List<String> categories = new ArrayList<String>();
        categories.add("Today");
        categories.add("Yesterday");
        categories.add("Last 7 Days");
        categories.add("Last 30 Days");
        categories.add("Lifetime");
        categories.add("Custom");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);


        spinner_question_1 = findViewById(R.id.spinner_question_1);
        spinner_question_2 = findViewById(R.id.spinner_question_2);

        // questionMap must run after the questionnaire is loaded above. If an element fails
        // partway through, the questions before it stay mapped and the rest are missing.
        try {
            questionMap();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        renderQuestion_1();
        renderQuestion_2();
    }

    /**
     * Walks questionnaireArray and keys each element by its "id" string. When two elements share
     * an id, the later one replaces the earlier one.
     */
    private void questionMap() throws JSONException {
        for (int i = 0; i < questionnaireArray.length(); i++) {
            JSONObject question_obj=(JSONObject) questionnaireArray.get(i);
            question_map.put(question_obj.getString("id"), question_obj);
        }
    }

    /**
     * Installs the vertical spinner's listener, then builds its list: a placeholder tagged 0
     * followed by the eligible questions tagged with their numeric id. This method reads the
     * stored forms again on its own and overwrites jsonData and questionnaireArray with the same
     * form.
     */
    private void renderQuestion_1() {
        spinner_question_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // The tag is a Long, and String.valueOf turns 12L into "12". That matches a
                // question_map key only when the stored id string is exactly "12", because the
                // list takes the tag through getInt while the map uses getString.
                Long itemKey = ((StringWithTag) arg0.getItemAtPosition(position)).tag;
                if (!String.valueOf(itemKey).equals("0")) {
                    JSONObject question_obj=question_map.get(String.valueOf(itemKey));
                    try {
                        first_question_id=question_obj.getString("id");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    first_question_id = "0";
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        List<StringWithTag> question_list = new ArrayList<StringWithTag>();
        question_list.add(new StringWithTag("--Select Vertical Question--", Long.valueOf(0)));
        String storeresponce= StoredSharedpreferences.getInstance(this).getString("survey_forms");
        if(!storeresponce.equals("{}") && !storeresponce.equals("") ){
            try {
                JSONObject jsonObjectall = new JSONObject(storeresponce);
                jsonData = new JSONObject(jsonObjectall.getString(survey_form_id));
                questionnaireArray = jsonData.getJSONArray("questionnaire");
                for (int i = 0; i < questionnaireArray.length(); i++) {
                    JSONObject question_obj=(JSONObject) questionnaireArray.get(i);
                    // Only questions with type id "2", "3" or "4" become choices. getString reads
                    // the type whether the JSON holds it as a number or a string.
                    if(question_obj.getString("question_type_id").equals("2") || question_obj.getString("question_type_id").equals("3") || question_obj.getString("question_type_id").equals("4")){
                        // getInt throws on a non-numeric id, which ends the loop, so questions
                        // listed after that one are not offered.
                        question_list.add(new StringWithTag(question_obj.getString("question_text"), Long.valueOf(question_obj.getInt("id"))));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            Toast.makeText(this, "No Offline Stored Forms", Toast.LENGTH_SHORT).show();
        }
        ArrayAdapter<StringWithTag> question_adapter = new ArrayAdapter<StringWithTag>(this, android.R.layout.simple_spinner_item, question_list);
        question_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_question_1.setAdapter(question_adapter);
    }

    /**
     * Same as renderQuestion_1 for the horizontal question, except that its listener also warns
     * when the pick equals the vertical one.
     */
    private void renderQuestion_2() {
        spinner_question_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                Long itemKey = ((StringWithTag) arg0.getItemAtPosition(position)).tag;
                if (!String.valueOf(itemKey).equals("0")) {
                    JSONObject question_obj=question_map.get(String.valueOf(itemKey));
                    try {
                        second_question_id=question_obj.getString("id");
                        // The toast only warns. second_question_id is still stored, and
                        // apply_filer makes the final rejection.
                        if(first_question_id !=null) {
                            if (first_question_id.equals(second_question_id)) {
                                Toast.makeText(CrosstabFilterActivity.this, "Please select a different question", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    second_question_id = "0";
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        List<StringWithTag> question_list = new ArrayList<StringWithTag>();
        question_list.add(new StringWithTag("--Select Horizontal Question--", Long.valueOf(0)));
        String storeresponce= StoredSharedpreferences.getInstance(this).getString("survey_forms");
        if(!storeresponce.equals("{}") && !storeresponce.equals("") ){
            try {
                JSONObject jsonObjectall = new JSONObject(storeresponce);
                jsonData = new JSONObject(jsonObjectall.getString(survey_form_id));
                questionnaireArray = jsonData.getJSONArray("questionnaire");
                for (int i = 0; i < questionnaireArray.length(); i++) {
                    JSONObject question_obj=(JSONObject) questionnaireArray.get(i);
                    if(question_obj.getString("question_type_id").equals("2") || question_obj.getString("question_type_id").equals("3") || question_obj.getString("question_type_id").equals("4")){
                        question_list.add(new StringWithTag(question_obj.getString("question_text"), Long.valueOf(question_obj.getInt("id"))));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            Toast.makeText(this, "No Offline Stored Forms", Toast.LENGTH_SHORT).show();
        }
        ArrayAdapter<StringWithTag> question_adapter = new ArrayAdapter<StringWithTag>(this, android.R.layout.simple_spinner_item, question_list);
        question_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_question_2.setAdapter(question_adapter);
    }

    /**
     * Runs three nested checks: both ids set, neither is the "0" placeholder, and they differ.
     * Every failed check shows the same toast. For example, "5" and "0" fail the second check, and
     * "5" and "5" fail the third.
     */
    public void apply_filer(View view) {
        if(first_question_id !=null && second_question_id !=null) {
               if(!first_question_id.equals("0") && !second_question_id.equals("0") ) {
                   if (!first_question_id.equals(second_question_id)) {
                        Intent intent = new Intent(getApplicationContext(),
                                CrosstabActivity.class);
                       // The range and question ids reach CrosstabActivity through shared
                       // preferences, not intent extras. The dates are saved exactly as the text
                       // views show them.
                       StoredSharedpreferences.getInstance(this).putString("start_date", start_date.getText().toString());
                       StoredSharedpreferences.getInstance(this).putString("end_date", end_date.getText().toString());
                       StoredSharedpreferences.getInstance(this).putString("first_question_id", first_question_id);
                       StoredSharedpreferences.getInstance(this).putString("second_question_id", second_question_id);
                        startActivity(intent);
                   } else {
                       Toast.makeText(this, "Please select a different question", Toast.LENGTH_SHORT).show();
                   }
               }else{
                   Toast.makeText(this, "Please select a different question", Toast.LENGTH_SHORT).show();
        }


        } else{
            Toast.makeText(this, "Please select a different question", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chooses the branch by the label text. Preset ranges come from getDateString day offsets:
     * "Last 7 Days" sets the start to today minus 7 and the end to today, and "Yesterday" sets
     * both to today minus 1. The spinner reports its first selection once it has an adapter, so
     * "Today" fills both dates when the screen opens.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String item=parent.getItemAtPosition(position).toString();
        if(item.equals("Today")){
            datelayout.setVisibility(View.GONE);
            start_date.setEnabled(false);
            end_date.setEnabled(false);
            start_date.setText(getDateString(0));
            end_date.setText(getDateString(0));
        } else if(item.equals("Yesterday")){
            datelayout.setVisibility(View.GONE);
            start_date.setEnabled(false);
            end_date.setEnabled(false);
            start_date.setText(getDateString(1));
            end_date.setText(getDateString(1));
        } else if(item.equals("Last 7 Days")){
            datelayout.setVisibility(View.GONE);
            start_date.setEnabled(false);
            end_date.setEnabled(false);
            start_date.setText(getDateString(7));
            end_date.setText(getDateString(0));
        } else if(item.equals("Last 30 Days")){
            datelayout.setVisibility(View.GONE);
            start_date.setEnabled(false);
            end_date.setEnabled(false);
            start_date.setText(getDateString(30));
            end_date.setText(getDateString(0));
        } else if(item.equals("Lifetime")){
            // Uses a fixed literal start and leaves the enabled state of both date views
            // unchanged.
            datelayout.setVisibility(View.GONE);
            start_date.setText("2000-01-01");
            end_date.setText(getDateString(0));
        }
        else if(item.equals("Custom")){
            // Each time "Custom" is chosen, a new calendar and new pickers are created, and the
            // click listeners on both date views are replaced.
            datelayout.setVisibility(View.VISIBLE);
            // Shared by the start and end pickers
            final Calendar myCalendar = Calendar.getInstance();
            // Writes the picked date into the shared calendar so the next picker opens on it. It
            // formats that date as yyyy-MM-dd, then parses it back to fill the day, weekday and
            // month pieces.
            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    // DatePicker months are 0-based, like Calendar.MONTH, so the value is passed
                    // through unchanged.
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String myFormat = "yyyy-MM-dd";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
                    String expondate=sdf.format(myCalendar.getTime());
                    Date date = getDateFromString(expondate);
                    // android.text.format.DateFormat uses the device locale for these labels,
                    // while the stored string always uses Locale.ENGLISH digits.
                    String dayname =String.valueOf(DateFormat.format("EEE", date));
                    String dayNumber = String.valueOf(DateFormat.format("dd", date));
                    String month = String.valueOf(DateFormat.format("MMM", date));
                    startdate1.setText(dayNumber);
                    startdate2.setText(dayname);
                    startdate3.setText(month);
                    start_date.setText(expondate);


                }};
            start_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens on whatever date the shared calendar holds: today at first, and later
                    // the last date picked in either picker.
                    DatePickerDialog datePickerDialog=new DatePickerDialog(CrosstabFilterActivity.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    // Neither a date after the end date nor a future one can be picked.
                    datePickerDialog.getDatePicker().setMaxDate(getDateFromString(end_date.getText().toString()).getTime());
                    datePickerDialog.show();
                }
            });
            // Mirrors the start listener but fills the end views and end_date.
            final DatePickerDialog.OnDateSetListener date_end = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String myFormat = "yyyy-MM-dd";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
                    String expondate=sdf.format(myCalendar.getTime());
                    Date date = getDateFromString(expondate);
                    String dayname =String.valueOf(DateFormat.format("EEE", date));
                    String dayNumber = String.valueOf(DateFormat.format("dd", date));
                    String month = String.valueOf(DateFormat.format("MMM", date));
                    enddate1.setText(dayNumber);
                    enddate2.setText(dayname);
                    enddate3.setText(month);
                    end_date.setText(expondate);
                }};
            end_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    DatePickerDialog datePickerDialog=new DatePickerDialog(CrosstabFilterActivity.this, date_end, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    // The end cannot come before the current start or after now. If start_date's
                    // text does not parse, getDateFromString falls back to the current moment, so
                    // the minimum becomes now.
                    datePickerDialog.getDatePicker().setMinDate(getDateFromString(start_date.getText().toString()).getTime());
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    datePickerDialog.show();
                }
            });
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    /**
     * Returns today minus the given number of days, formatted as yyyy-MM-dd. For example, a value
     * of 7 on the 10th of a month gives the 3rd. A value of 0 gives today, and a negative value
     * moves forward.
     */
    public String getDateString(int days){
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -days);
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return format1.format(cal.getTime());
    }
    /**
     * Parses a yyyy-MM-dd string. On a ParseException it returns the Date created beforehand,
     * which is the current moment, so callers always get a non-null value.
     */
    public Date getDateFromString(String datetoBeConverted){
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = new Date();
        try{
            date = fmt.parse(datetoBeConverted);
        }catch (ParseException e){
            e.printStackTrace();
        }
        return date;
    }

    public void cancel(View view) {
        finish();
    }

    /**
     * Runs whatever click listener start_date currently has. The "Custom" branch sets that
     * listener to open the start picker.
     */
    public void open_start_date(View view) {
        start_date.performClick();
    }

    public void open_end_date(View view) {
        end_date.performClick();
    }
}
