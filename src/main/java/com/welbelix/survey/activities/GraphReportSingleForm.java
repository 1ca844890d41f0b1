/*
 * Shows one survey form's responses as one chart card per question, for a date range and an
 * optional question filter. A spinner choice, or a result back from ResponseFilterActivity, sets
 * start_date, end_date and selected_question_ids and calls GetGraphData, which POSTs them to
 * Constant.graphReport. On success parse_data rebuilds the shared maps (sorted questions, choice
 * labels, answers per question) and then calls drawGraph, which reads only those maps, so they
 * must be filled first. drawGraph inflates a card per answered question with a bar chart, a pie
 * chart or an NPS gauge plus legend rows. It also snapshots each card so that a tap shares it as a
 * PNG.
 */
package com.welbelix.survey.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.welbelix.survey.R;
import com.welbelix.survey.TLSSocketFactory;
import com.welbelix.survey.utilities.Constant;
import com.welbelix.survey.utilities.StoredSharedpreferences;
import com.welbelix.survey.utilities.Utility;
import com.github.anastr.speedviewlib.SpeedView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own spinner listener, so the range presets in onItemSelected drive every fetch
 * except the filter screen's result and the Custom range.
 */
public class GraphReportSingleForm extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Container for the per-question cards; each fetch's response or error clears it before new
     * cards are added.
     */
    LinearLayout graphRoot;
    /**
     * Screen size in dp, pixels divided by density: 1080 pixels at density 3 gives 360. drawGraph
     * sizes bar charts from these values.
     */
    float dpHeight = 0, dpWidth = 0;
    DisplayMetrics displayMetrics;
    /**
     * Question ids in display order, filled by parse_data while iterating sorted_qquestion, so
     * drawGraph can index both by the same position.
     */
    ArrayList<String> questionListids;
    HashMap<String, String> questionText;
    /**
     * Raw "qquestions" object from the last response, keyed by question id. Clubbed questions look
     * up their parent here even when the question filter excludes that parent.
     */
    JSONObject qquestion ;
    /**
     * Question id to parsed question JSON. Entries persist across fetches; drawGraph reaches them
     * only through the ids copied into sorted_qquestion.
     */
    LinkedHashMap<String, JSONObject> questionList ;
    /**
     * Sort key to question id, the reverse lookup that turns sorted keys back into questions.
     * parse_data shifts a new key until it is not already in this map.
     */
    HashMap<Integer, String> tempQuestionIdMultiple;
    /**
     * Question id to question JSON in ascending sort-key order; its iteration order is the order
     * of the cards on screen.
     */
    LinkedHashMap<String, JSONObject> sorted_qquestion ;
    /**
     * Sort keys of the kept questions, sorted in place once all questions have been read.
     */
    ArrayList<Integer> screen_qno_multiple;
    /**
     * Question id to its question_type_id string; "2", "3", "4" and "5" are the only types that
     * drawGraph turns into cards.
     */
    HashMap<String, String> questionTypeId;
    JSONArray surveyforms;
    /**
     * Question id to an ordered map of choice id to label. For type "5" it maps "1" up to the
     * scale to themselves, so rating answers match choices by value.
     */
    LinkedHashMap<String, LinkedHashMap<String, String>> choicesMap;
    HashMap<String, String> scaleMap;
    /**
     * Question id to one answer string per response that answered it; array answers are stored as
     * their choice ids joined by commas.
     */
    HashMap<String,ArrayList<String>> responseMap;
    /**
     * Request and share parameters shared by every fetch path; selected_question_ids is "0" for no
     * filter or a comma-separated list of question ids.
     */
    String survey_form_id,start_date,end_date,selected_question_ids,survey_form_name,survey_form_unique_key;
    TextView start_date_view,end_date_view;
    ImageView download_graph_report,open_filter;
    Spinner spinner;
    Boolean exclude_skipped;
    LinearLayout noDataAvailable,dateview;
    /**
     * Palette of 76 colors used by position: legend row i and chart entry i both take
     * colors.get(i), so a question with more than 76 choices would make colors.get throw.
     */
    List<Integer> colors;
    boolean first = true;
    /**
     * Range name from the last filter result. While it equals the chosen spinner item,
     * onItemSelected leaves that filter's question ids and fetch alone.
     */
    String filter_range = "";
    /**
     * Number given to the next drawn card. It counts only cards actually added, so questions
     * without a card leave no gap in the numbering.
     */
    int questionCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph_report_single_form);
        graphRoot = (LinearLayout)findViewById(R.id.graphRoot);
        questionListids = new ArrayList<String>();
        questionText = new HashMap<String,String>();
        qquestion = new JSONObject();
        questionList = new LinkedHashMap<String, JSONObject>();
        tempQuestionIdMultiple = new HashMap<Integer, String>();
        sorted_qquestion = new LinkedHashMap<String, JSONObject>();
        screen_qno_multiple = new ArrayList<Integer>();
        questionTypeId = new HashMap<String, String>();
        surveyforms = new JSONArray();
        choicesMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
        scaleMap = new HashMap<String, String>();
        responseMap = new HashMap<String, ArrayList<String>>();
        // Overwritten below from the launching intent; getStringExtra returns null when the extra
        // is absent.
        survey_form_id = "0";
        noDataAvailable = (LinearLayout)findViewById(R.id.noDataAvailable);
        dateview = (LinearLayout)findViewById(R.id.dateview);
        download_graph_report = (ImageView) findViewById(R.id.download_graph_report);
        download_graph_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                download_graph_report(view);
            }
        });
        open_filter = (ImageView) findViewById(R.id.download_single_response_pdf);
        open_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open_filter(view);
            }
        });


        // The listener is set before the adapter, so the initial selection the spinner reports for
        // position 0, "Last 7 Days", starts the first fetch.
        spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);

        // Order matters: onActivityResult maps range names back to these positions 0 to 5.
        List<String> categories = new ArrayList<>();
        categories.add("Last 7 Days");
        categories.add("Today");
        categories.add("Yesterday");
        categories.add("Last 30 Days");
        categories.add("Lifetime");
        categories.add("Custom");


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        // Built once here; drawGraph's legend swatches and both chart types read this same list by
        // index.
        colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(this, R.color.color1));
        colors.add(ContextCompat.getColor(this, R.color.color2));
        colors.add(ContextCompat.getColor(this, R.color.color3));
        colors.add(ContextCompat.getColor(this, R.color.color4));
        colors.add(ContextCompat.getColor(this, R.color.color5));
        colors.add(ContextCompat.getColor(this, R.color.color6));
        colors.add(ContextCompat.getColor(this, R.color.color7));
        colors.add(ContextCompat.getColor(this, R.color.color8));
        colors.add(ContextCompat.getColor(this, R.color.color9));
        colors.add(ContextCompat.getColor(this, R.color.color10));
        colors.add(ContextCompat.getColor(this, R.color.color11));
        colors.add(ContextCompat.getColor(this, R.color.color12));
        colors.add(ContextCompat.getColor(this, R.color.color13));
        colors.add(ContextCompat.getColor(this, R.color.color14));
        colors.add(ContextCompat.getColor(this, R.color.color15));
        colors.add(ContextCompat.getColor(this, R.color.color16));
        colors.add(ContextCompat.getColor(this, R.color.color17));
        colors.add(ContextCompat.getColor(this, R.color.color18));
        colors.add(ContextCompat.getColor(this, R.color.color19));
        colors.add(ContextCompat.getColor(this, R.color.color20));
        colors.add(ContextCompat.getColor(this, R.color.color21));
        colors.add(ContextCompat.getColor(this, R.color.color22));
        colors.add(ContextCompat.getColor(this, R.color.color23));
        colors.add(ContextCompat.getColor(this, R.color.color24));
        colors.add(ContextCompat.getColor(this, R.color.color25));
        colors.add(ContextCompat.getColor(this, R.color.color26));
        colors.add(ContextCompat.getColor(this, R.color.color27));
        colors.add(ContextCompat.getColor(this, R.color.color28));
        colors.add(ContextCompat.getColor(this, R.color.color29));
        colors.add(ContextCompat.getColor(this, R.color.color30));
        colors.add(ContextCompat.getColor(this, R.color.color31));
        colors.add(ContextCompat.getColor(this, R.color.color32));
        colors.add(ContextCompat.getColor(this, R.color.color33));
        colors.add(ContextCompat.getColor(this, R.color.color34));
        colors.add(ContextCompat.getColor(this, R.color.color35));
        colors.add(ContextCompat.getColor(this, R.color.color36));
        colors.add(ContextCompat.getColor(this, R.color.color37));
        colors.add(ContextCompat.getColor(this, R.color.color38));
        colors.add(ContextCompat.getColor(this, R.color.color39));
        colors.add(ContextCompat.getColor(this, R.color.color40));
        colors.add(ContextCompat.getColor(this, R.color.color41));
        colors.add(ContextCompat.getColor(this, R.color.color42));
        colors.add(ContextCompat.getColor(this, R.color.color43));
        colors.add(ContextCompat.getColor(this, R.color.color44));
        colors.add(ContextCompat.getColor(this, R.color.color45));
        colors.add(ContextCompat.getColor(this, R.color.color46));
        colors.add(ContextCompat.getColor(this, R.color.color47));
        colors.add(ContextCompat.getColor(this, R.color.color48));
        colors.add(ContextCompat.getColor(this, R.color.color49));
        colors.add(ContextCompat.getColor(this, R.color.color50));
        colors.add(ContextCompat.getColor(this, R.color.color51));
        colors.add(ContextCompat.getColor(this, R.color.color52));
        colors.add(ContextCompat.getColor(this, R.color.color53));
        colors.add(ContextCompat.getColor(this, R.color.color54));
        colors.add(ContextCompat.getColor(this, R.color.color55));
        colors.add(ContextCompat.getColor(this, R.color.color56));
        colors.add(ContextCompat.getColor(this, R.color.color57));
        colors.add(ContextCompat.getColor(this, R.color.color58));
        colors.add(ContextCompat.getColor(this, R.color.color59));
        colors.add(ContextCompat.getColor(this, R.color.color60));
        colors.add(ContextCompat.getColor(this, R.color.color61));
        colors.add(ContextCompat.getColor(this, R.color.color62));
        colors.add(ContextCompat.getColor(this, R.color.color63));
        colors.add(ContextCompat.getColor(this, R.color.color64));
        colors.add(ContextCompat.getColor(this, R.color.color65));
        colors.add(ContextCompat.getColor(this, R.color.color66));
        colors.add(ContextCompat.getColor(this, R.color.color67));
        colors.add(ContextCompat.getColor(this, R.color.color68));
        colors.add(ContextCompat.getColor(this, R.color.color69));
        colors.add(ContextCompat.getColor(this, R.color.color70));
        colors.add(ContextCompat.getColor(this, R.color.color71));
        colors.add(ContextCompat.getColor(this, R.color.color72));
        colors.add(ContextCompat.getColor(this, R.color.color73));
        colors.add(ContextCompat.getColor(this, R.color.color74));
        colors.add(ContextCompat.getColor(this, R.color.color75));
        colors.add(ContextCompat.getColor(this, R.color.color76));

        displayMetrics = getResources().getDisplayMetrics();
        dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        dpWidth = displayMetrics.widthPixels / displayMetrics.density;

        Intent in = getIntent();
        // These extras feed the request body, the share text and the filter screen.
        survey_form_id = in.getStringExtra("survey_form_id");
        survey_form_name = in.getStringExtra("survey_form_name");
        survey_form_unique_key = in.getStringExtra("survey_form_unique_key");

        // The toolbar's back arrow closes the activity only on Lollipop and newer; older versions
        // get no navigation handler here.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
            myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        start_date_view = (TextView) findViewById(R.id.start_date_view);
        end_date_view = (TextView) findViewById(R.id.end_date_view);

    }


    /**
     * Each preset sets both dates and fetches at once. "Custom" only shows the date row and wires
     * the pickers; its fetch comes from getCustomData. Every choice resets the question filter to
     * "0", meaning all questions, except the range a filter has just fetched with its questions.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        // On selecting a spinner item
        String item = adapterView.getItemAtPosition(pos).toString();
        // Hidden by default so that only the Custom branch shows the date row.
        dateview.setVisibility(View.GONE);
        // Compared with filter_range before it is cleared, so the range the filter screen just
        // applied keeps its question ids, while any other choice forgets the remembered range.
        boolean filter_applied = item.equals(filter_range);
        if(!filter_applied) filter_range = "";

        if(item.equals("Today")){
            // Both dates come from Utility.getDateString with a day offset: 0 and 0 here, 1 and 1
            // for Yesterday, and 7 or 30 to 0 for the longer presets.
            start_date = Utility.getDateString(0);
            end_date = Utility.getDateString(0);
        }else if(item.equals("Yesterday")){
            start_date = Utility.getDateString(1);
            end_date = Utility.getDateString(1);
        }else if(item.equals("Last 7 Days")){
            start_date = Utility.getDateString(7);
            end_date = Utility.getDateString(0);
        }else if(item.equals("Last 30 Days")){
            start_date = Utility.getDateString(30);
            end_date = Utility.getDateString(0);
        }else if(item.equals("Lifetime")){
            // Lifetime uses a fixed early start instead of an offset and ends at offset 0.
            start_date = "2000-01-01";
            end_date = Utility.getDateString(0);
        }else if(item.equals("Custom")){
            dateview.setVisibility(View.VISIBLE);
            start_date_view.setEnabled(true);
            end_date_view.setEnabled(true);

            // One Calendar is shared by both pickers, so each dialog opens on the last date picked
            // in either of them.
            final Calendar myCalendar = Calendar.getInstance();
            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {     // called when a date is picked in the dialog
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String format= "yyyy-MM-dd";
                    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
                    // The view text and the field are set together in yyyy-MM-dd form; the end
                    // picker reads this text back as its minimum.
                    start_date_view.setText(sdf.format(myCalendar.getTime()));
                    start_date = start_date_view.getText().toString();
                }
            };
            start_date_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DatePickerDialog d = new DatePickerDialog(GraphReportSingleForm.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));

                    // The start picker allows no date after the current time.
                    d.getDatePicker().setMaxDate(System.currentTimeMillis());
                    d.show();

                }
            });

            final DatePickerDialog.OnDateSetListener date_end = new DatePickerDialog.OnDateSetListener() {     // called when a date is picked in the dialog
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String format= "yyyy-MM-dd";
                    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
                    end_date_view.setText(sdf.format(myCalendar.getTime()));
                    end_date = end_date_view.getText().toString();
                }
            };
            end_date_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DatePickerDialog d = new DatePickerDialog(GraphReportSingleForm.this, date_end, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    // The end date cannot precede the start text or pass now. If no start was
                    // picked, the text still holds the previous range's start, since presets and
                    // filter results write it.
                    d.getDatePicker().setMinDate(Utility.getDateFromString(start_date_view.getText().toString()).getTime());
                    d.getDatePicker().setMaxDate(System.currentTimeMillis());
                    d.show();

                }
            });

            // Custom fetches nothing here; getCustomData runs the fetch with whatever dates the
            // pickers have left in the fields.
            exclude_skipped = StoredSharedpreferences.getInstance(GraphReportSingleForm.this).getBoolean("exclude_skipped");
            if(!filter_applied) selected_question_ids = "0";

        }

        // Presets fetch at once with the question filter cleared, unless this is the range the
        // filter screen just fetched.
        if(!item.equals("Custom") && !filter_applied){
            exclude_skipped = StoredSharedpreferences.getInstance(GraphReportSingleForm.this).getBoolean("exclude_skipped");
            selected_question_ids = "0";
            start_date_view.setText(start_date);
            end_date_view.setText(end_date);
            GetGraphData();
        }


    }

    /**
     * Fetches with the current start_date and end_date, which for Custom are the last dates
     * picked, or the earlier range's dates if none were picked.
     */
    public void getCustomData(View view){
        GetGraphData();
    }



    /**
     * Falls back to position 0 and the 7-day range, clears the question filter, updates both date
     * texts and fetches.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        spinner.setSelection(0);

        start_date = Utility.getDateString(7);
        end_date = Utility.getDateString(0);

        exclude_skipped = StoredSharedpreferences.getInstance(GraphReportSingleForm.this).getBoolean("exclude_skipped");
        selected_question_ids = "0";
        start_date_view.setText(start_date);
        end_date_view.setText(end_date);
        GetGraphData();
    }


    /**
     * Shows a non-cancelable loading dialog and POSTs userid, survey_form_id, from_date and
     * to_date to Constant.graphReport. On status true the listener clears graphRoot and hands
     * "data" to parse_data; on status false it shows the server's msg; on a network or parse error
     * it clears the cards and shows the no-data panel. Each call builds a new request queue, and
     * the dialog is dismissed only while the activity is not finishing.
     */
    public void GetGraphData() {


        final AlertDialog loadingDialog = new SpotsDialog.Builder().setContext(this)
                .setMessage(getResources().getString(R.string.loading))
                .setCancelable(false)
                .build();

        loadingDialog.show();

        try {
            RequestQueue queue = Volley.newRequestQueue(GraphReportSingleForm.this);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", StoredSharedpreferences.getInstance(GraphReportSingleForm.this).getString("user_id"));
            jsonObject.put("survey_form_id", survey_form_id);
            jsonObject.put("from_date", start_date);
            jsonObject.put("to_date", end_date);

            // Serialized once for getBody, which supplies the bytes Volley sends as the body.
            final String requestBody = jsonObject.toString();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constant.graphReport, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (!isFinishing()) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                    try {
                        // getBoolean throws if "status" is absent; the catch below only prints it,
                        // so the dialog closes but the cards stay as they were.
                        if (response.getBoolean("status")) {
                            noDataAvailable.setVisibility(View.GONE);
                            // Old cards are removed before parsing, so cards from an earlier range
                            // never mix with the new ones.
                            graphRoot.removeAllViews();
                            parse_data(response.getJSONObject("data"));

                        } else {
                            noDataAvailable.setVisibility(View.VISIBLE);
                            Toast.makeText(GraphReportSingleForm.this, response.getString("msg"), Toast.LENGTH_LONG).show();

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY", error.toString());
                    if (!isFinishing()) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                    // Errors clear the cards too, so no charts from an earlier range stay visible
                    // after a failed fetch.
                    graphRoot.removeAllViews();
                    noDataAvailable.setVisibility(View.VISIBLE);


                }
            }) {
                @Override
                public byte[] getBody() {
                    try {
                        // Returns the UTF-8 bytes of the JSON built above; getBodyContentType
                        // declares the same charset.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }

                // Decodes with the charset named in the response headers, then parses it. Bad
                // encoding or invalid JSON becomes a ParseError, which reaches the error listener
                // instead of onResponse.
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {
                        String jsonString =
                                new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        return Response.success(new JSONObject(jsonString),
                                HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (JSONException je) {
                        return Response.error(new ParseError(je));
                    }
                }

                // Every request carries HTTP Basic authorization: user and password joined by a
                // colon and Base64-encoded, with NO_WRAP so no line break ends up in the header
                // value.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    String creds = String.format("%s:%s", "API_USERNAME", "API_PASSWORD");
                    String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                    headers.put("Authorization", auth);
                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };

            // Volley hands getCurrentTimeout to HttpURLConnection, so an attempt gives up after 50
            // seconds. retry() throws, so a failed attempt reaches the error listener.
            jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });
            // On API 16 to 19 the queue uses a HurlStack built with TLSSocketFactory; if building
            // it throws a key-management or algorithm exception, a default HurlStack is used.
            // Newer versions use Volley's default stack.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

                HurlStack hurlStack = null;
                try {
                    hurlStack = new HurlStack(null, new TLSSocketFactory());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    hurlStack = new HurlStack();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    hurlStack = new HurlStack();
                }

                RequestQueue requestQueue = Volley.newRequestQueue(GraphReportSingleForm.this, (HttpStack) hurlStack);
                requestQueue.add(jsonObjectRequest);//send request
            } else {
                RequestQueue requestQueue = Volley.newRequestQueue(GraphReportSingleForm.this);
                requestQueue.add(jsonObjectRequest);//send request
            }


        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the display maps from a response "data" object: filters and orders the questions,
     * reads each one's choices, groups every raw answer by question id, then calls drawGraph.
     * Without "surveyrespones" it shows the no-data panel instead. A missing "qquestions" object
     * throws JSONException to onResponse.
     */
    private void parse_data(JSONObject dataObj) throws JSONException {

        // Cleared first so a second fetch does not mix in ids, sort keys, choices or answers from
        // the previous one.
        questionListids.clear();
        screen_qno_multiple.clear();
        tempQuestionIdMultiple.clear();
        sorted_qquestion.clear();
        tempQuestionIdMultiple.clear();
        choicesMap.clear();
        questionTypeId.clear();
        responseMap.clear();

        qquestion = dataObj.getJSONObject("qquestions");



        Iterator<String> iter = qquestion.keys();
        while (iter.hasNext()) {

            String key = iter.next();

            // "0" means no question filter. Otherwise a question is kept when its id is one of the
            // comma-separated selected_question_ids.
            if (!selected_question_ids.equals("0")) {
                // Padding both sides with commas keeps id "1" from matching inside "12": with a
                // selection of "4,12", ",4,12," contains ",12," but not ",1,".
                if (!("," + selected_question_ids + ",").contains("," + key + ",")) {
                    continue;
                }
            }

            try {
                questionList.put( key, new JSONObject(qquestion.getString(key)));

                JSONObject value = new JSONObject(qquestion.getString(key));
                Integer sort_key = 0;
                // Screen number dominates: screen 3, question 7 gives 3000007, so every question
                // on screen 3 sorts after all of screen 2.
                sort_key = (Utility.tryParse(value.getString("screen_no")) * 1000000) + (Utility.tryParse(value.getString("question_no")));

                // A clubbed question sorts inside its parent's screen block: parent on screen 3,
                // own screen 2, question 5 gives 3000000 + 20000 + 5 = 3020005. If the parent id
                // is absent, getJSONObject throws, the catch shows the message and this question
                // gets no sort key.
                if (!value.getString("clubbing_parent_qqid").equals("0")) {
                    JSONObject parent = null;

                    parent = qquestion.getJSONObject(value.getString("clubbing_parent_qqid"));
                    sort_key = (Utility.tryParse(parent.getString("screen_no")) * 1000000) + (Utility.tryParse(value.getString("screen_no")) * 10000) + (Utility.tryParse(value.getString("question_no")));
                }
                // A key already taken is shifted by 100 until it is free, so a second 3000007
                // becomes 3000107 and a third 3000207. All are kept, and the second sorts after
                // questions numbered up to 106 on that screen.
                while (tempQuestionIdMultiple.containsKey(sort_key)) {
                    sort_key = sort_key + 100;
                }

                screen_qno_multiple.add(sort_key);
                tempQuestionIdMultiple.put(sort_key, key);


            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }


        }

        // Ascending numeric order of the keys is the display order.
        Collections.sort(screen_qno_multiple);


        // Each sorted key maps back to its question id and JSON; the LinkedHashMap keeps that
        // order for the loop below.
        for (int i = 0; i < screen_qno_multiple.size(); i++) {
            sorted_qquestion.put(tempQuestionIdMultiple.get(screen_qno_multiple.get(i)), questionList.get(tempQuestionIdMultiple.get(screen_qno_multiple.get(i))));
        }


        for (Map.Entry<String, JSONObject> entry : sorted_qquestion.entrySet()) {


            String key = entry.getKey();

            // Added in iteration order, so questionListids.get(i) is always the i-th entry of
            // sorted_qquestion.
            questionListids.add(key);


            try {
           // Types "2", "3" and "4" read the "question" array of objects with id and choice, in
           // array order; type "5" reads a scale instead. A missing field throws, and the catch
           // prints it.
           questionTypeId.put(key,sorted_qquestion.get(key).getString("question_type_id"));

           if(questionTypeId.get(key).equals("2")){
               JSONArray choices = sorted_qquestion.get(key).getJSONArray("question");
               LinkedHashMap<String,String>  choice1 = new LinkedHashMap<String, String>();
                for (int j = 0; j < choices.length(); j++) {
                    JSONObject choice = choices.getJSONObject(j);
                    choice1.put(choice.getString("id"),choice.getString("choice"));
                }
                choicesMap.put(key,choice1);
           }

                if(questionTypeId.get(key).equals("3") || questionTypeId.get(key).equals("4") ){
                    JSONArray choices = sorted_qquestion.get(key).getJSONArray("question");
                    LinkedHashMap<String,String>  choice1 = new LinkedHashMap<String, String>();
                    for (int j = 0; j < choices.length(); j++) {
                        JSONObject choice = choices.getJSONObject(j);
                        choice1.put(choice.getString("id"),choice.getString("choice"));
                    }
                    choicesMap.put(key,choice1);
                }

                if(questionTypeId.get(key).equals("5")){
                    // For type "5", "question" is an object whose scale gives the number of rating
                    // values: a scale of 5 yields keys "1" to "5", each mapped to itself.
                    String scale = sorted_qquestion.get(key).getJSONObject("question").getString("scale");
                    LinkedHashMap<String,String>  ratingchoice = new LinkedHashMap<String, String>();
                    for (int j = 1; j <= Utility.tryParse(scale); j++) {
                        ratingchoice.put(String.valueOf(j),String.valueOf(j));
                    }
                    choicesMap.put(key,ratingchoice);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }



        }


        // Without a "surveyrespones" object no cards are drawn, even though the questions were
        // parsed.
        if(dataObj.has("surveyrespones")){
            JSONObject surveyObj = dataObj.getJSONObject("surveyrespones");
            JSONArray responsearray = surveyObj.getJSONArray("all_responses");
            for (int i = 0; i < responsearray.length(); i ++) {
                // Each response's raw_response is a JSON object string keyed by question id; empty
                // strings and "[]" responses are skipped whole.
                String raw_string = responsearray.getJSONObject(i).getString("raw_response");
                if(!raw_string.equals("") && !raw_string.equals("[]")){
                    JSONObject raw_response = new JSONObject(raw_string);
                    Iterator<String> iter2 = raw_response.keys();
                    while (iter2.hasNext()) {
                        String raw_keys = iter2.next();
                        // A JSON null answer comes back from getString as "null" and is stored
                        // like any other answer; drawGraph skips it for types other than "2".
                        // Answers of "[]" are dropped here.
                        if(raw_response.getString(raw_keys) != null
                                && !raw_response.getString(raw_keys).equals("[]")
                                ){
                            try {
                                ArrayList<String> answers = new ArrayList<String>();
                                // A question seen for the first time gets a fresh list; otherwise
                                // the existing list is extended, so each list keeps the order of
                                // the responses.
                                if(responseMap.size() > 0){
                                    answers = responseMap.get(raw_keys);
                                }
                                String raw_final = "";
                                // Array answers are lists of objects with choice_id. Their ids are
                                // joined with commas, "12,15," for two choices, and passed through
                                // Utility.removeLastChar. Any other answer is kept as its string.
                                if(raw_response.getString(raw_keys).contains("["))
                                {
                                    JSONArray arr = new JSONArray(raw_response.getString(raw_keys));
                                    for (int me = 0; me < arr.length(); me++) {
                                        JSONObject choic = arr.getJSONObject(me);
                                        raw_final = raw_final + choic.getString("choice_id") + ",";
                                    }
                                    raw_final = Utility.removeLastChar(raw_final);
                                }else{
                                    raw_final = raw_response.getString(raw_keys);
                                }

                                if(answers == null || answers.size() == 0){
                                    answers = new ArrayList<String>();
                                    answers.add(raw_final);
                                }else{
                                    answers.add(raw_final);
                                }
                                responseMap.put(raw_keys, answers);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
            // Drawn only after every response is grouped, since each card needs its question's
            // full answer list.
            drawGraph();
            noDataAvailable.setVisibility(View.GONE);
        }else{
            graphRoot.removeAllViews();
            noDataAvailable.setVisibility(View.VISIBLE);
            Toast.makeText(GraphReportSingleForm.this, "No responses available in selected date range", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds one card per question that has answers and a type of "2", "3", "4" or "5", in
     * sorted_qquestion order, reading questionListids by position. Each card gets legend rows plus
     * a bar chart for type "2", a pie for "3", "4" and non-NPS "5", or a gauge with three summary
     * rows for NPS ratings. It is then rendered to a bitmap for sharing.
     */
    private void drawGraph() throws JSONException {
        // Reset so that card numbering restarts at 1 on every redraw.
        questionCount = 0;
        for (int position = 0; position < sorted_qquestion.size(); position++ ) {

            final LayoutInflater inflater = getLayoutInflater();
            final View myView = inflater.inflate(R.layout.graph_layout, null);
            LinearLayout root = (LinearLayout) myView.findViewById(R.id.share_this_graph);
            TextView ques = (TextView) myView.findViewById(R.id.questionText);
            LinearLayout nps_layout = (LinearLayout) myView.findViewById(R.id.nps_layout);
            SpeedView gauge_chart = (SpeedView) myView.findViewById(R.id.gauge_chart);
            TextView npsValue = (TextView) myView.findViewById(R.id.nps_value);

            JSONObject questionObj = sorted_qquestion.get(questionListids.get(position));
            // Numbered from questionCount, so the third drawn card reads "3. " followed by its
            // question_text.
            ques.setText((String.valueOf(questionCount+1) + ".") + " " +questionObj.getString("question_text"));
            RelativeLayout chart_add_layout = (RelativeLayout) myView.findViewById(R.id.chart_add_layout);
            PieChart chart = (PieChart) myView.findViewById(R.id.chart1);
            // total is the number of counted responses, the divisor for every percentage on this
            // card.
            int total = 0;

            // null when no response answered this question; such a question gets no card and no
            // number.
            ArrayList<String> myResponse = responseMap.get(questionListids.get(position));

            HashMap<String,Integer> answerCount = new HashMap<String,Integer>();
            LinearLayout choices_root = (LinearLayout) myView.findViewById(R.id.choicesroot);
            if(myResponse!= null
                    &&
                    (
                            (questionTypeId.get(questionListids.get(position)).equals("3")
                                    || questionTypeId.get(questionListids.get(position)).equals("2")
                                    || questionTypeId.get(questionListids.get(position)).equals("5")
                                    || questionTypeId.get(questionListids.get(position)).equals("4"))

                    )){
                LinkedHashMap<String,String> choices = choicesMap.get(questionListids.get(position));

                // Type "2" counts each selected choice: every choice starts at 0, and ids not
                // among the choices are ignored. With choices 12, 15 and 18 and answers "12,15",
                // "12" and "", the counts are 12:2, 15:1, 18:0 and total is 2, because the empty
                // answer is skipped and a two-choice answer counts as one response.
                if(questionTypeId.get(questionListids.get(position)).equals("2")) {
                    for (Map.Entry<String, String> entry : choices.entrySet()) {
                        String key = entry.getKey();
                        answerCount.put(key,0);
                    }

                    for (int k = 0; k < myResponse.size(); k++) {
                        if(myResponse.get(k).equals("")){
                            continue;
                        }
                        if (myResponse.get(k).contains(",")) {
                            String[] myresArray = myResponse.get(k).split(",");
                            for (int k2 = 0; k2 < myresArray.length; k2++) {
                                int count = 0;
                                if(answerCount.get(myresArray[k2]) != null){
                                    count = answerCount.get(myresArray[k2]);
                                    answerCount.put(myresArray[k2], count + 1);
                                }
                            }
                        } else {
                            int count = 0;
                            String mresponse = myResponse.get(k);
                            if(answerCount.get(mresponse) != null){
                                count = answerCount.get(mresponse);
                                answerCount.put(mresponse, count + 1);
                            }
                        }
                        total = total + 1;
                    }

                }else{
                    // Other types count whole answer strings and skip "null": answers "3", "5",
                    // "3" and "null" give 3:2, 5:1 and a total of 3. Keys here are the raw
                    // strings, so a count shows up only where an answer equals a choice id.
                    for (int k = 0; k < myResponse.size(); k++) {
                        if (answerCount.size() > 0 && answerCount.get(myResponse.get(k)) != null) {
                            if(myResponse.get(k) == null || myResponse.get(k).equals("null")){
                                continue;
                            }
                            int count = answerCount.get(myResponse.get(k));
                            answerCount.put(myResponse.get(k), count + 1);
                            total = total + 1;
                        } else {
                            if(myResponse.get(k) == null || myResponse.get(k).equals("null")){
                                continue;
                            }
                            answerCount.put(myResponse.get(k), 1);
                            total = total + 1;
                        }
                    }

                }


                if(!questionTypeId.get(questionListids.get(position)).equals("2")) {
                    for (Map.Entry<String, Integer> entry : answerCount.entrySet()) {
                        String key = entry.getKey();
                        if (key.equals("") ) {
                            int count = answerCount.get(key);
                            break;
                        }
                    }
                }

                // legendCount is the 1-based position of the current choice; it picks the color
                // and the bar's x index.
                int legendCount = 0;
                List<BarEntry> barValues = new ArrayList<>();
                List<PieEntry> entries = new ArrayList<>();

                int detractors = 0;
                int passive = 0;
                int promoters = 0;
                // nps_score stays 0 unless the promoters row that computes it is reached.
                float nps_score = 0;
                float totalgraph = 0;
                Boolean is_nps = false;


                // Choices are walked in their stored order, so rating values arrive as 1, 2, 3 and
                // so on, which the NPS summary rows below depend on.
                for (Map.Entry<String, String> entry : choices.entrySet()) {


                    legendCount = legendCount +1;
                    final View myChoices = inflater.inflate(R.layout.choices, null);
                    TextView choice_text = (TextView) myChoices.findViewById(R.id.choice_text);
                    TextView percentage_text = (TextView) myChoices.findViewById(R.id.percentage_text);
                    TextView number_text = (TextView) myChoices.findViewById(R.id.number_text);
                    View legendView = myChoices.findViewById(R.id.legendView);

                    if(myResponse != null && questionTypeId.get(questionListids.get(position)).equals("5")){
                        JSONObject questionJson = questionObj.getJSONObject("question");
                        RatingBar rating_bar = (RatingBar) myChoices.findViewById(R.id.star_rating);

                        // An isNps flag of "1" switches the card to NPS mode on the first choice,
                        // before any row is drawn, so no per-choice rows appear for it.
                        if(questionJson.getString("isNps").equals("1")){
                            is_nps = true;
                            int rating_total = 0;
                            // Five-point scale: 1 to 3 are detractors, 4 passive and 5 promoters.
                            // Counts are looked up by value, which equals the key for ratings.
                            if(choices.size() == 5){
                                if(answerCount.get(entry.getValue()) != null){
                                    rating_total = answerCount.get(entry.getValue());

                                    int scorenps = Utility.tryParse(entry.getValue());
                                    if((1<= scorenps && scorenps <= 3)){
                                        detractors = detractors + rating_total;
                                    }else if(4 == scorenps){
                                        passive = passive + rating_total;
                                    }else if(5 == scorenps){
                                        promoters = promoters + rating_total;
                                    }
                                }
                            }else if(choices.size() == 11){
                                // Eleven-point scale, values 1 to 11: 1 to 7 are detractors, 8 and
                                // 9 passive, 10 and 11 promoters. Scales of any other size add to
                                // no group.
                                if(answerCount.get(entry.getValue()) != null){
                                    rating_total = answerCount.get(entry.getValue());
                                    int scorenps = Utility.tryParse(entry.getValue());
                                    if((1<= scorenps && scorenps <= 7) ){
                                        detractors = detractors + rating_total;
                                    }else if(8 <=scorenps && scorenps <= 9){
                                        passive = passive + rating_total;
                                    }else if(10<= scorenps && scorenps <= 11){
                                        promoters = promoters + rating_total;
                                    }
                                }
                            }
                        }else{
                            // Non-NPS ratings show stars instead of text, filled to the choice's
                            // value, so choice "4" shows 4 stars.
                            rating_bar.setRating(Float.valueOf(entry.getValue()));
                            rating_bar.setVisibility(View.VISIBLE);
                            choice_text.setVisibility(View.GONE);
                        }
                    }
                    // Per-choice rows appear only when at least one response was counted.
                    if(!is_nps && total > 0){
                        if(questionTypeId.get(questionListids.get(position)).equals("2")){
                            choice_text.setText(entry.getValue());
                            percentage_text.setText("");
                            number_text.setText("0");
                            // Unboxing is safe here because type "2" seeded every choice with 0.
                            float key_value = answerCount.get(entry.getKey());
                            // Bar x is legendCount - 1, so bar i and legend swatch i both use
                            // colors.get(i).
                            barValues.add(new BarEntry((legendCount-1), key_value));
                            number_text.setText(String.valueOf(answerCount.get(entry.getKey())));
                            percentage_text.setText("");
                            legendView.setBackgroundColor(colors.get(legendCount-1));
                            totalgraph = totalgraph + Float.valueOf(answerCount.get(entry.getKey()));

                            choices_root.addView(myChoices);
                        }else{
                            choice_text.setText(entry.getValue());
                            percentage_text.setText("0%");
                            number_text.setText("0");
                            if(answerCount.get(entry.getKey()) != null ){
                                float key_value = answerCount.get(entry.getKey());
                                // One pie entry per choice, zero or not, keeps slice i aligned
                                // with legend color i.
                                entries.add(new PieEntry((key_value)));
                                if(String.valueOf(answerCount.get(entry.getKey())).equals("null")){
                                    number_text.setText("0");
                                }else{
                                    number_text.setText(String.valueOf(answerCount.get(entry.getKey())));
                                }
                                // Share of counted responses: a count of 3 out of 4 gives 75.00%.
                                percentage_text.setText(String.format("%.2f", (Float.valueOf((key_value*100)/total))) + "%");

                                legendView.setBackgroundColor(colors.get(legendCount-1));
                                totalgraph = totalgraph + Float.valueOf(answerCount.get(entry.getKey()));
                            }else{
                                entries.add(new PieEntry(0));
                                if(String.valueOf(answerCount.get(entry.getKey())).equals("null")){
                                    number_text.setText("0");
                                }else{
                                    number_text.setText(String.valueOf(answerCount.get(entry.getKey())));
                                }
                                percentage_text.setText(String.format("%.2f", (Float.valueOf(0/total))) + "%");
                                legendView.setBackgroundColor(colors.get(legendCount-1));
                                totalgraph = totalgraph + Float.valueOf(0);
                            }
                            choices_root.addView(myChoices);
                        }

                    }else if (is_nps && total > 0){
                        percentage_text.setText("0%");
                        number_text.setText("0");

                        // Each summary row appears once its group is complete: with five choices,
                        // detractors after value 3, passive after 4, and promoters after 5, where
                        // the score is also set. With 10 responses of 2 detractors, 2 passive and
                        // 6 promoters the rows read 20.00%, 20.00% and 60.00%, and the score is (6
                        // - 2) * 100 / 10 = 40.0 %.
                        if(choices.size() == 5){
                            if(legendCount == 3){
                                choice_text.setText("Detractors");
                                number_text.setText(String.valueOf(detractors));
                                if(total > 0){
                                    percentage_text.setText(String.format("%.2f", Float.valueOf((detractors * 100) / total)) + "%" );
                                }else{
                                    percentage_text.setText("0");
                                }
                                choices_root.addView(myChoices);
                            }else if(legendCount == 4){
                                choice_text.setText("Passive");
                                number_text.setText(String.valueOf(passive));
                                if(total > 0){
                                    percentage_text.setText( String.format("%.2f", Float.valueOf((passive * 100) / total)) + "%" );
                                }else{
                                    percentage_text.setText("0");
                                }
                                choices_root.addView(myChoices);
                            }else if(legendCount == 5){
                                choice_text.setText("Promoters");
                                number_text.setText(String.valueOf(promoters));
                                if(total > 0){
                                    percentage_text.setText(String.format("%.2f", Float.valueOf((promoters * 100) / total)) + "%");
                                }else{
                                    percentage_text.setText("0");
                                }
                                choices_root.addView(myChoices);
                                if(total > 0){
                                    nps_score =((promoters - detractors) * 100 / total);
                                }
                                npsValue.setText(nps_score+" %");
                            }
                        }else if(choices.size() == 11){
                            // With eleven choices the rows come after values 7, 9 and 11, the last
                            // value of each group.
                            if(legendCount == 7){
                                choice_text.setText("Detractors");
                                number_text.setText(String.valueOf(detractors));
                                if(total > 0){
                                    percentage_text.setText(String.format("%.2f", Float.valueOf((detractors * 100) / total)) + "%" );
                                }else{
                                    percentage_text.setText(0);
                                }
                                choices_root.addView(myChoices);
                            }else if(legendCount == 9){
                                choice_text.setText("Passive");
                                number_text.setText(String.valueOf(passive));
                                if(total > 0){
                                    percentage_text.setText( String.format("%.2f", Float.valueOf((passive * 100) / total)) + "%" );
                                }else{
                                    percentage_text.setText(0);
                                }
                                choices_root.addView(myChoices);
                            }else if(legendCount == 11){
                                choice_text.setText("Promoters");
                                number_text.setText(String.valueOf(promoters));
                                if(total > 0){
                                    percentage_text.setText(String.format("%.2f", Float.valueOf((promoters * 100) / total)) + "%");
                                }else{
                                    percentage_text.setText(0);
                                }
                                choices_root.addView(myChoices);
                                if(total > 0){
                                    nps_score =((promoters - detractors) * 100 / total);
                                }
                                npsValue.setText(nps_score+" %");
                            }
                        }
                    }


                }

                if(!is_nps){

                    if(questionTypeId.get(questionListids.get(position)).equals("2")) {

                        // Type "2" gets a BarChart built in code and placed in chart_add_layout,
                        // with the layout's pie hidden; its size comes from the dp width and
                        // height computed in onCreate.
                        BarChart mChart = new BarChart(this);
                        mChart.setLayoutParams(new RelativeLayout.LayoutParams((int) (dpWidth * 2), (int) dpHeight));
                        BarDataSet set1 = new BarDataSet(barValues, "BarDataSet");
                        set1.setColors(colors);
                        BarData data = new BarData(set1);

                        mChart.setData(data);
                        mChart.setFitBars(true);
                        Description description = mChart.getDescription();
                        description.setEnabled(false);

                        Legend legend = mChart.getLegend();
                        legend.setEnabled(false);
                        Description labels = mChart.getDescription();
                        labels.setEnabled(false);
                        chart_add_layout.addView(mChart);
                        chart.setVisibility(View.GONE);

                        graphRoot.addView(myView);

                    }else{
                        // setDrawValues(false) and setDrawSliceText(false) leave the pie without
                        // labels; the legend rows carry the counts and percentages.
                        PieDataSet set1 = new PieDataSet(entries, "");
                        PieData data = new PieData(set1);

                        data.setValueFormatter(new PercentFormatter());
                        data.setValueTextSize(11f);
                        data.setValueTextColor(Color.WHITE);
                        set1.setValueTextSize(14);
                        set1.setDrawValues(false);
                        data.setValueTextColor(Color.BLACK);
                        set1.setValueLinePart1OffsetPercentage(90.f);
                        set1.setValueLinePart1Length(1f);
                        set1.setValueLinePart2Length(.2f);
                        set1.setValueTextColor(Color.BLACK);
                        set1.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
                        set1.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
                        chart.setUsePercentValues(true);
                        Legend legend = chart.getLegend();
                        legend.setEnabled(false);
                        chart.setTouchEnabled(true);
                        // Same palette in the same order as the legend swatches, so slice i
                        // matches row i.
                        set1.setColors(colors);
                        chart.setCenterTextSize(25);
                        chart.setCenterTextColor(Color.WHITE);
                        chart.setHighlightPerTapEnabled(true);
                        chart.setDrawSliceText(false);
                        chart.setData(data);
                        chart.highlightValues(null);
                        chart.invalidate();
                        Description labels = chart.getDescription();
                        labels.setEnabled(false);
                        // An all-zero pie, for instance when no answer matched a choice id, is
                        // hidden while the card and its rows remain.
                        if(!(totalgraph > 0)){
                            chart.setVisibility(View.GONE);
                        }
                        graphRoot.addView(myView);

                    }
                }else{
                    // NPS cards hide both charts, set the gauge to nps_score and show the summary
                    // panel.
                    chart_add_layout.setVisibility(View.GONE);
                    chart.setVisibility(View.GONE);
                    gauge_chart.setSpeedAt(nps_score);
                    gauge_chart.setVisibility(View.VISIBLE);
                    nps_layout.setVisibility(View.VISIBLE);
                    graphRoot.addView(myView);


                }

                // The card has not been laid out by its parent yet, so it is measured
                // unconstrained and laid out at its measured size to have a width and height for
                // the snapshot.
                myView.setDrawingCacheEnabled(true);
                myView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                myView.layout(0, 0, myView.getMeasuredWidth(), myView.getMeasuredHeight());
                myView.buildDrawingCache(true);

                if(myView.getWidth() > 0){
                    // The bitmap is drawn now, once, and captured by the click listener, so a
                    // share sends the card as it looked when drawn.
                    final Bitmap bitm = Bitmap.createBitmap(myView.getWidth(), myView.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitm);
                    myView.draw(canvas);

                    // Tapping the card's share_this_graph area writes the snapshot to a cache file
                    // and opens a chooser for ACTION_SEND.
                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {

                                // Every share overwrites the same cache/images/image.png. The
                                // authority "com.welbelix.survey.provider" must match the app's
                                // declared FileProvider, and that provider's paths must include
                                // the cache "images" folder. Otherwise getUriForFile throws
                                // IllegalArgumentException, which this catch does not handle.
                                File mydir = new File(getCacheDir(), "images");
                                mydir.mkdirs();
                                FileOutputStream out = new FileOutputStream(mydir + "/image.png");
                                // PNG is lossless, so the quality argument of 100 has no effect.
                                bitm.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.close();

                                File imagePath = new File(getCacheDir(), "images");
                                File newFile = new File(imagePath, "image.png");
                                Uri contentUri = FileProvider.getUriForFile(GraphReportSingleForm.this, "com.welbelix.survey.provider", newFile);


                                if (contentUri != null) {
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    // The read grant lets the chosen app open the content URI; the
                                    // MIME type comes from the content resolver for that URI.
                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                    startActivity(Intent.createChooser(shareIntent, "Choose an app"));
                                }


                            } catch (IOException  e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                questionCount = questionCount + 1;
            }
        }
    }



    /**
     * Returns a new bitmap with bmp1 on top and the graph_image_export layout drawn below it. Its
     * height is the sum of both heights and its width is bmp1's, so a wider footer is cut off at
     * the right. The footer is measured and laid out unconstrained first so that it has a size to
     * draw at.
     */
    public Bitmap overlay(Bitmap bmp1) {
        View graphicView = getLayoutInflater()
                .inflate(R.layout.graph_image_export, null);

        graphicView.setDrawingCacheEnabled(true);
        graphicView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        graphicView.layout(0, 0, graphicView.getMeasuredWidth(), graphicView.getMeasuredHeight());
        graphicView.buildDrawingCache(true);
        Bitmap viewBitmap = Bitmap.createBitmap(graphicView.getWidth(), graphicView.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas overlayCanvas = new Canvas(viewBitmap);
        graphicView.draw(overlayCanvas);


        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight() + viewBitmap.getHeight(), bmp1.getConfig());

        Canvas deviceCanvas = new Canvas(bmOverlay);

        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.white));


        deviceCanvas.drawBitmap(bmp1, 0, 0, paint);
        deviceCanvas.drawBitmap(viewBitmap, 0, bmp1.getHeight(), paint);
        return bmOverlay;
    }

    public void download_graph_report(View view){
        // generate a sample pdf
        PdfDocument myPdfDocument = new PdfDocument();


        PdfDocument.PageInfo myPageInfo1 = new PdfDocument.PageInfo.Builder(300,
                600, 1).create();
        PdfDocument.Page myPage1 = myPdfDocument.startPage(myPageInfo1);
        Canvas canvas = myPage1.getCanvas();

        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawCircle(50, 50, 30, paint);

        paint.setColor(Color.BLACK);
        canvas.drawText("sometext", 80, 50, paint);
        myPdfDocument.finishPage(myPage1);

        PdfDocument.PageInfo myPageInfo2 = new PdfDocument.PageInfo.Builder(300,
                600, 2).create();
        PdfDocument.Page myPage2 = myPdfDocument.startPage(myPageInfo2);
        Canvas canvas2 = myPage2.getCanvas();

        Paint paint2 = new Paint();
        paint2.setColor(Color.BLUE);
        canvas2.drawCircle(100, 100, 100, paint2);

        myPdfDocument.finishPage(myPage2);

        String myFilePath = Environment.getExternalStorageDirectory().getPath() +
                "/mypdf/";

        File myFile = new File(myFilePath);
        if (!myFile.exists())
            myFile.mkdirs();

        myFilePath = myFilePath + "test-2" + ".pdf";

        File myNewFile = new File(myFilePath);
        try (FileOutputStream out = new FileOutputStream(myNewFile)) {
            myPdfDocument.writeTo(out);
            Toast.makeText(GraphReportSingleForm.this, "Done", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.e("main", "error "+ e.toString());
            Toast.makeText(GraphReportSingleForm.this, "Something wrong: " + e.toString(), Toast.LENGTH_LONG).show();
        }
        myPdfDocument.close();
    }


    /**
     * Shares a text link rather than a file: the subject and body use the form name in upper case,
     * and the link is Constant.baseUrlWithoutWebservice + "r/" + the form's unique key.
     * survey_form_name comes from the launching intent; if that extra was absent, toUpperCase
     * throws NullPointerException.
     */
    public void share_graph_report(View view){

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, survey_form_name.toUpperCase()  +"- Check Graph Report.");
        // Stores the form id in preferences under the same key that open_filter uses.
        StoredSharedpreferences.getInstance(GraphReportSingleForm.this).putString("surveyform_id",survey_form_id);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Please check graph report for  " + survey_form_name.toUpperCase() +" by clicking on the below link. \n" + Constant.baseUrlWithoutWebservice + "r/" +survey_form_unique_key);
        startActivity(Intent.createChooser(sendIntent, "Share Download link."));

    }

    /**
     * Stores the form id in preferences and also passes it as an extra, then opens
     * ResponseFilterActivity with request code 1, the code onActivityResult checks.
     */
    public void open_filter(View view){
        StoredSharedpreferences.getInstance(GraphReportSingleForm.this).putString("surveyform_id",survey_form_id);
        Intent in = new Intent(GraphReportSingleForm.this, ResponseFilterActivity.class );
        in.putExtra("survey_form_id",survey_form_id);
        startActivityForResult(in,1);
    }

    /**
     * On an OK result for request code 1, the filter's choices are read from preferences, not from
     * the result intent: dates, exclude_skipped, selected_question_ids and the range name. The
     * fields and date texts are updated and the fetch runs before the spinner is moved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 1 && resultCode == RESULT_OK){
            start_date = StoredSharedpreferences.getInstance(GraphReportSingleForm.this).getString("start_date");
            end_date = StoredSharedpreferences.getInstance(GraphReportSingleForm.this).getString("end_date");
            exclude_skipped = StoredSharedpreferences.getInstance(GraphReportSingleForm.this).getBoolean("exclude_skipped");
            // parse_data expects "0" or comma-separated question ids here.
            selected_question_ids = StoredSharedpreferences.getInstance(GraphReportSingleForm.this).getString("selected_question_ids");

            start_date_view.setText(start_date);
            end_date_view.setText(end_date);

            // Runs before setSelection, so the filter's dates and questions are sent whether or
            // not the spinner position changes.
            GetGraphData();

            // Positions match the category order in onCreate. When the position changes,
            // onItemSelected runs later and keeps this filter's questions and fetch.
            String date_range_selected = StoredSharedpreferences.getInstance(GraphReportSingleForm.this).getString("date_range_selected");
            filter_range = date_range_selected;
            // A range name that matches none of the six categories leaves the spinner where it
            // was.
            if(date_range_selected.equals("Last 7 Days")){
                spinner.setSelection(0);
            }else if(date_range_selected.equals("Today")){
                spinner.setSelection(1);
            }else if(date_range_selected.equals("Yesterday")){
                spinner.setSelection(2);
            }else if(date_range_selected.equals("Last 30 Days")){
                spinner.setSelection(3);
            }else if(date_range_selected.equals("Lifetime")){
                spinner.setSelection(4);
            }else if(date_range_selected.equals("Custom")){
                spinner.setSelection(5);
            }

        }

    }
}
