/*
 * Shows a survey form's responses as a scrollable table for a chosen date range and question
 * subset, and exports that table as a spreadsheet. The spinner, the custom date pickers or the
 * filter activity set start_date, end_date and selected_question_ids. getDataFromServer posts
 * them, keeps the reply's data object in raw_table_data and hands it to generateTable, which
 * filters and reorders the columns into a TableView adapter. getFileFolderNameMethod later
 * rebuilds the same rows from raw_table_data into an HSSF workbook on external storage, while
 * getExcelfromServer has DownloadManager fetch a server-built sheet and
 * attachmentDownloadCompleteReceive reacts when it finishes. Both export paths end in a dialog
 * offering to open or share the file.
 */
package com.welbelix.survey.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evrencoskun.tableview.TableView;
import com.welbelix.survey.R;
import com.welbelix.survey.TLSSocketFactory;
import com.welbelix.survey.adapters.MyTableViewAdapter;
import com.welbelix.survey.adapters.MyTableViewListener;
import com.welbelix.survey.adapters.SampleTableAdapter;
import com.welbelix.survey.fragments.CreateFolderSelectionDialog;
import com.welbelix.survey.interfaces.CustomInterface;
import com.welbelix.survey.models.Cell;
import com.welbelix.survey.models.ColumnHeader;
import com.welbelix.survey.models.RowHeader;
import com.welbelix.survey.utilities.Constant;
import com.welbelix.survey.utilities.StoredSharedpreferences;
import com.welbelix.survey.utilities.Utility;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own spinner listener and as the CustomInterface target handed to the folder dialog,
 * so date changes and export requests both come back into this instance's fields.
 */
public class ResponseTableActivity extends AppCompatActivity implements CustomInterface, AdapterView.OnItemSelectedListener {

    TextView noDataAvailable;
    /**
     * The view with id download_single_response_pdf; here its click opens the filter activity, not
     * a download.
     */
    ImageView open_filter;
    TableFixHeaders tableFixHeaders;
    String survey_form_id, survey_form_name,survey_form_unique_key;
    LinearLayout table_contatiner;
    Spinner spinner;
    /**
     * Range bounds sent as from_date and to_date in every request and built into the export file
     * name. They are set by the spinner, the date pickers, onNothingSelected or preferences after
     * the filter activity returns.
     */
    String start_date;
    String end_date;
    RequestQueue requestQueue;
    LinearLayout dateview;
    TextView start_date_view;
    /**
     * Keeps the "data" object of the table shown (empty when the last reply had none) so the
     * export can rebuild the same table without another request.
     */
    JSONObject raw_table_data;
    TextView end_date_view;
    Boolean exclude_skipped;
    /**
     * Comma-separated question ids whose columns are kept; the value "0" keeps every question
     * column. After splitting on commas each id is compared as an exact string, so ids must match
     * qid entries character for character.
     */
    String selected_question_ids = "0";

    TableView tableView;
    DownloadManager downloadManager;
    /**
     * Name and folder of the last exported or downloaded file. The completion dialogs read them
     * for their labels, and the download share action uses the name to find the file.
     */
    String downloaded_filename, downloaded_pathname;
    String path_of_downloaded_file = "";

    /**
     * Set to this activity in onCreate and passed to CreateFolderSelectionDialog as its
     * CustomInterface target.
     */
    private CustomInterface callback;
    /**
     * One non-cancelable progress dialog. getExcelfromServer shows it, and the error listener, the
     * enqueue failure path and the download receiver each dismiss it.
     */
    AlertDialog progressDialogGlobal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_response_table);

        Intent intent = getIntent();
        survey_form_id = intent.getStringExtra("survey_form_id");
        survey_form_name = intent.getStringExtra("survey_form_name");
        survey_form_unique_key= intent.getStringExtra("survey_form_unique_key");

        // Starts empty, so an export before any successful fetch fails at the missing "questions"
        // key and shows the could-not-be-saved toast instead of throwing.
        raw_table_data = new JSONObject();

        table_contatiner = (LinearLayout) findViewById(R.id.table_contatiner);
        noDataAvailable = (TextView) findViewById(R.id.noDataAvailable);
        open_filter = (ImageView) findViewById(R.id.download_single_response_pdf);
        dateview = (LinearLayout) findViewById(R.id.dateview);
        tableView = (TableView) findViewById(R.id.tableView);

        callback = this;

        progressDialogGlobal = new SpotsDialog.Builder().setContext(this).setCancelable(false).build();

        // The back arrow finishes the activity; the listener is only attached on Lollipop and
        // later.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Toolbar my_toolbar = (Toolbar) findViewById(R.id.toolbar);
            my_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        start_date_view = (TextView) findViewById(R.id.start_date_view);
        end_date_view = (TextView) findViewById(R.id.end_date_view);

        open_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The form id is stored under surveyform_id before ResponseFilterActivity opens.
                // Request code 1 is what onActivityResult checks before reloading with the
                // filter's choices.
                StoredSharedpreferences.getInstance(ResponseTableActivity.this).putString("surveyform_id", survey_form_id);

                Intent intent = new Intent(ResponseTableActivity.this, ResponseFilterActivity.class);
                intent.putExtra("survey_form_id", survey_form_id);
                startActivityForResult(intent, 1);
            }
        });

        spinner = (Spinner) findViewById(R.id.spinner);
        // Registered before the adapter is set, so the spinner's first automatic selection already
        // reaches onItemSelected.
        spinner.setOnItemSelectedListener(this);

        // This order fixes spinner positions 0 to 5, which onNothingSelected and onActivityResult
        // select by index, so reordering must update both.
        List<String> categories = new ArrayList<String>();
        categories.add("Last 7 Days");
        categories.add("Today");
        categories.add("Yesterday");
        categories.add("Last 30 Days");
        categories.add("Lifetime");
        categories.add("Custom");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Once the spinner is laid out, its initial selection of position 0 calls onItemSelected,
        // which runs the first fetch for the "Last 7 Days" range.
        spinner.setAdapter(dataAdapter);


    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Matches on the label text, so these strings must stay identical to those added in
        // onCreate. An unmatched label keeps the previous dates and still fetches.
        String item = parent.getItemAtPosition(position).toString();
        // Hidden for every preset and shown again only by the Custom branch.
        dateview.setVisibility(View.GONE);

        if (item.equals("Today")) {
            // Today and Yesterday pass the same offset for both bounds, so the range covers a
            // single day.
            start_date = Utility.getDateString(0);
            end_date = Utility.getDateString(0);
        } else if (item.equals("Yesterday")) {
            start_date = Utility.getDateString(1);
            end_date = Utility.getDateString(1);
        } else if (item.equals("Last 7 Days")) {
            start_date = Utility.getDateString(7);
            end_date = Utility.getDateString(0);
        } else if (item.equals("Last 30 Days")) {
            start_date = Utility.getDateString(30);
            end_date = Utility.getDateString(0);
        } else if (item.equals("Lifetime")) {
            // Lifetime uses a fixed early start in the same yyyy-MM-dd form the pickers produce,
            // with today as the end.
            start_date = "2000-01-01";
            end_date = Utility.getDateString(0);
        } else if (item.equals("Custom")) {
            // Custom only reveals the two date fields and wires their pickers. It returns before
            // any fetch, so the table keeps the previous range until getCustomData is called.
            dateview.setVisibility(View.VISIBLE);
            start_date_view.setEnabled(true);
            end_date_view.setEnabled(true);

            // One calendar is shared by both pickers, so after a start date is chosen the end
            // picker opens on that day, and the other way round.
            final Calendar myCalendar = Calendar.getInstance();
            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String myFormat = "yyyy-MM-dd";
                    // A fixed locale keeps the formatted date independent of the device locale,
                    // matching the yyyy-MM-dd strings the presets send.
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
                    start_date_view.setText(sdf.format(myCalendar.getTime()));
                    start_date = start_date_view.getText().toString();
                }

            };
            start_date_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(ResponseTableActivity.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    // Future days are blocked; the start date has no lower bound.
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    datePickerDialog.show();
                }
            });

            final DatePickerDialog.OnDateSetListener date_end = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String myFormat = "yyyy-MM-dd";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
                    end_date_view.setText(sdf.format(myCalendar.getTime()));
                    end_date = end_date_view.getText().toString();
                }

            };
            end_date_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(ResponseTableActivity.this, date_end, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    // The end picker cannot go before the date currently shown in start_date_view.
                    // Until a new start is picked, that text still holds the previous range's
                    // start, written there when that range was chosen.
                    Date startdate = Utility.getDateFromString(start_date_view.getText().toString());
                    datePickerDialog.getDatePicker().setMinDate(startdate.getTime());
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    datePickerDialog.show();
                }
            });

            exclude_skipped = StoredSharedpreferences.getInstance(ResponseTableActivity.this).getBoolean("exclude_skipped");

            return;

        }


        exclude_skipped = StoredSharedpreferences.getInstance(ResponseTableActivity.this).getBoolean("exclude_skipped");
        // The text views mirror the computed range, so switching to Custom later starts the
        // pickers' bounds from these dates.
        start_date_view.setText(start_date);
        end_date_view.setText(end_date);

        getDataFromServer();
    }



    /**
     * Refetches with whatever start_date and end_date hold now. If only one Custom picker was
     * used, the other bound keeps its value from the previous range.
     */
    public void getCustomData(View v)
    {

        getDataFromServer();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Position 0 is "Last 7 Days" in the list above, the range the dates below cover.
        spinner.setSelection(0);

        start_date = Utility.getDateString(7);
        end_date = Utility.getDateString(0);
        exclude_skipped = StoredSharedpreferences.getInstance(ResponseTableActivity.this).getBoolean("exclude_skipped");
        // Unlike a normal spinner pick, this path also resets the question filter to all columns.
        selected_question_ids = "0";
        start_date_view.setText(start_date);
        end_date_view.setText(end_date);

        getDataFromServer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled; a cancelled filter screen leaves the
        // table as it was.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {

                // The filter's choices come back through shared preferences; the result Intent is
                // not read.
                start_date = StoredSharedpreferences.getInstance(ResponseTableActivity.this).getString("start_date");
                end_date = StoredSharedpreferences.getInstance(ResponseTableActivity.this).getString("end_date");
                exclude_skipped = StoredSharedpreferences.getInstance(ResponseTableActivity.this).getBoolean("exclude_skipped");
                selected_question_ids = StoredSharedpreferences.getInstance(ResponseTableActivity.this).getString("selected_question_ids");

                start_date_view.setText(start_date);
                end_date_view.setText(end_date);

                // The fetch starts with the dates read from preferences, before the spinner is
                // moved below.
                getDataFromServer();

                // Moving the spinner to a different position runs onItemSelected, which recomputes
                // the dates for that item. The question selection stays.
                String spinner_item= StoredSharedpreferences.getInstance(ResponseTableActivity.this).getString("date_range_selected");
                // Selecting the position already shown does not fire onItemSelected, so in that
                // case the dates just read stay in force. An unmatched label leaves the spinner as
                // it is.
                if (spinner_item.equals("Last 7 Days")) {
                    spinner.setSelection(0);
                }
                else if (spinner_item.equals("Today")) {
                    spinner.setSelection(1);
                }
                else if (spinner_item.equals("Yesterday")) {
                    spinner.setSelection(2);
                }
                else if (spinner_item.equals("Last 30 Days")) {
                    spinner.setSelection(3);
                }
                else if (spinner_item.equals("Lifetime")) {
                    spinner.setSelection(4);
                }
                else if (spinner_item.equals("Custom")) {
                    spinner.setSelection(5);
                }
            }

        }
    }

    /**
     * Posts the form id, user id and current range to Constant.getTableView. On a true status it
     * stores and renders the returned data; on a false status it clears both raw_table_data and
     * the table. Each call builds its own progress dialog, so overlapping calls each show and
     * dismiss their own.
     */
    private void getDataFromServer() {
        AlertDialog progressDialog = new SpotsDialog.Builder().setContext(ResponseTableActivity.this).setMessage("Getting...").setCancelable(false).build();
        progressDialog.show();
        try {

            if (requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(this);
            }
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("id", survey_form_id);
            jsonBody.put("userid", StoredSharedpreferences.getInstance(ResponseTableActivity.this).getString("user_id"));
            jsonBody.put("from_date", start_date);
            jsonBody.put("to_date", end_date);
            jsonBody.put("surveyor_id","eDsmukc2y");

            // getBody below returns this string's UTF-8 bytes, so the body sent is exactly this
            // snapshot of jsonBody.
            final String requestBody = jsonBody.toString();

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constant.getTableView, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The dismiss is skipped once the activity is finishing, so it does not run
                    // against a window being torn down. The reply is still parsed either way.
                    if (!isFinishing()) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                    try {
                        // A true status carries the table under data, and msg is shown in both
                        // cases. table_contatiner is hidden on success and shown on failure.
                        if(response.getBoolean("status")) {
                            Toast.makeText(ResponseTableActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                            table_contatiner.setVisibility(View.GONE);

                            // Stored before generateTable, so a later export reads this object
                            // even if rendering throws part way.
                            raw_table_data = response.getJSONObject("data");
                            generateTable(response.getJSONObject("data"));

                        }else{
                            // Reset to empty, so exporting after a failed range reports an error
                            // instead of writing the previous table.
                            raw_table_data = new JSONObject();
                            MyTableViewAdapter tableViewAdapter1 = new MyTableViewAdapter();
                            tableView.setAdapter(tableViewAdapter1);

                            // Null lists go to a fresh adapter so the rows from the previous range
                            // no longer show.
                            tableViewAdapter1.setAllItems(null, null, null);

                            table_contatiner.setVisibility(View.VISIBLE);
                            Toast.makeText(ResponseTableActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                        }



                    } catch (JSONException e) {
                        // A reply missing status, msg or any expected array ends here, with the
                        // exception text shown as a toast. The dialog was already dismissed above.
                        Toast.makeText(ResponseTableActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY", error.toString());
                    if (!isFinishing()) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            // The toast sits inside the finishing check, so a failure after the
                            // activity starts closing is only logged.
                            Toast.makeText(ResponseTableActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                }
            }) {
                @Override
                public byte[] getBody() {
                    try {
                        // Returning null on an encoding failure would send the request without a
                        // body; UTF-8 is always available in Java, so that branch is not expected
                        // to run.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }

                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {
                        String jsonString = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers));
                        return Response.success(new JSONObject(jsonString),
                                HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (JSONException je) {
                        return Response.error(new ParseError(je));
                    }
                }

                @Override
                public java.util.Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();

                    String credentials = "API_USER:API_PASSWORD";
                    String auth = "Basic "
                            + Base64.encodeToString(credentials.getBytes(),
                            Base64.NO_WRAP);

                    params.put("Authorization", auth);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    // Declares the JSON body as UTF-8 to match the bytes produced by getBody.
                    return "application/json; charset=utf-8";
                }
            };

            // A 25 s first timeout with Volley's default retry count and backoff multiplier. With
            // those defaults of one retry and a multiplier of 1, the retry waits 25000 + 25000 × 1
            // = 50000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    25000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // On API 16 to 19 the queue uses a HurlStack built on TLSSocketFactory. If that
            // factory cannot be created, a plain HurlStack is used so the request still goes out;
            // later versions get the default stack.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

                HurlStack hurlStack;
                try {
                    hurlStack = new HurlStack(null, new TLSSocketFactory());
                } catch (KeyManagementException e) {

                    e.printStackTrace();
                    hurlStack = new HurlStack();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                } catch (NoSuchAlgorithmException e) {

                    e.printStackTrace();
                    hurlStack = new HurlStack();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                }

                requestQueue = Volley.newRequestQueue(this, hurlStack);
            } else {
                requestQueue = Volley.newRequestQueue(this);
            }


            requestQueue.add(request);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects parallel arrays in data: questions (seven fixed headers, then one per question), qid
     * (one id per question, so qid[k] belongs to column k+7) and responses (one array per row,
     * laid out like questions). qtype is only looked up, but a reply without it still throws. Any
     * JSONException goes back to onResponse.
     */
    private void generateTable(JSONObject response) throws JSONException {
        JSONArray column_questions = response.getJSONArray("questions");
        JSONArray responses = response.getJSONArray("responses");
        JSONArray qid = response.getJSONArray("qid");
        response.getJSONArray("qtype");



        // Column Headers; the first 7 columns are fixed and placed after the question columns
        List<ColumnHeader> mColumnHeaderList = new ArrayList<>();
        List<ColumnHeader> mFixedColumnHeaders = new ArrayList<>();

        // Example: with 10 questions, qid [11, 12, 13] and selected_question_ids "11,13", the
        // headers at index 7 and 9 are kept and the seven fixed headers are appended, giving 9
        // columns. An id written as " 13", with a space, would not match.
        for(int i = 0; i < column_questions.length(); i++) {
            if(i < 7) {
                mFixedColumnHeaders.add(new ColumnHeader(column_questions.getString(i)));
            }
            else {
                // Question columns start at index 7, so qid[i-7] is the id of column i. "0" keeps
                // every column. Otherwise a column is kept when its id is one of the comma-separated
                // selected_question_ids.
                if (selected_question_ids.equals("0") == true || Arrays.asList(selected_question_ids.split(",")).contains(qid.getString(i-7))) {
                    mColumnHeaderList.add(new ColumnHeader(column_questions.getString(i)));
                }
            }
        }
        // Appending the fixed columns after the filtered ones puts the questions first on screen.
        // Rows below are reordered the same way, so each cell stays under its header.
        mColumnHeaderList.addAll(mFixedColumnHeaders);


        // Row Headers
        List<List<Cell>> mCellList = new ArrayList<>();
        List<RowHeader> mRowHeaderList = new ArrayList<>();
        for(int i = 0; i < responses.length(); i++) {
            // Row headers are 1-based positions in the reply, not response ids.
            mRowHeaderList.add(new RowHeader(String.valueOf(i + 1)));
            JSONArray cells = responses.getJSONArray(i);
            List<Cell> cellList = new ArrayList<>();
            List<Cell> mFixedCellList = new ArrayList<>();

            // Filtering uses the column index j, so each row must have the same length and order
            // as questions for cells to line up. A row longer than 7 plus the length of qid throws
            // at qid.getString.
            for(int j = 0; j < cells.length(); j++) {
                if (j < 7) {
                    mFixedCellList.add(new Cell(cells.getString(j)));
                } else {
                    if (selected_question_ids.equals("0") == true || Arrays.asList(selected_question_ids.split(",")).contains(qid.getString(j-7))) {
                        cellList.add(new Cell(cells.getString(j)));
                    }
                }
            }
            cellList.addAll(mFixedCellList);
            mCellList.add(cellList);
        }



        // Create TableView Adapter
        MyTableViewAdapter mTableViewAdapter = new MyTableViewAdapter();
        tableView.setAdapter(mTableViewAdapter);

        mTableViewAdapter.setAllItems(mColumnHeaderList, mRowHeaderList, mCellList);

        tableView.setTableViewListener(new MyTableViewListener());





    }

    /**
     * Names the export as form id, start, end and a random number joined by underscores, ending in
     * .xls, then opens the folder picker sheet with this activity as its callback.
     * getFileFolderNameMethod below is that callback's implementation.
     */
    public void download_data(View v)
    {
        Random rand = new Random();

        // Random file name suffix between 10000 and 109998
        int rand_int1 = rand.nextInt(99999);
        int random_number = rand_int1 + 10000;
        CreateFolderSelectionDialog createFolderDialog = CreateFolderSelectionDialog.newInstance(callback, survey_form_id + "_"+ start_date+ "_"+ end_date+ "_" + random_number + ".xls");
        createFolderDialog.show(getSupportFragmentManager(), "create_survey_bottom_bheet_fragment");
    }

    /**
     * Lets the system DownloadManager fetch the server's export for this form, user and range
     * straight into pathname under the public external storage root, then opens the system
     * downloads screen. No receiver is registered here, so no completion dialog follows.
     */
    private void downloadfromdownloadmanager(String pathname, String filename) {
        DownloadManager downloadManager = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
        String user_id = StoredSharedpreferences.getInstance(ResponseTableActivity.this).getString("user_id");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://survey-backend.example/admin/downloadExcel?surveyform_id=" + survey_form_id + "&userid=" + user_id + "&from_date=" + start_date + "&to_date=" + end_date));
        // Wi-Fi or mobile data is allowed, but not roaming; a roaming device leaves the download
        // waiting.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle(filename);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(pathname, filename);
        downloadManager.enqueue(request);
        startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
    }

    /**
     * Works in two steps. It first POSTs to Constant.downloadExcel with the user, the id stored as
     * survey_form_id_new and the range; once any JSON reply arrives, DownloadManager fetches the
     * export URL into the public Downloads folder. The reply body is not read, so only success
     * versus error decides whether the download is queued.
     */
    public void getExcelfromServer(final String pathname, final String filename) {
        downloaded_pathname = pathname;
        downloaded_filename = filename;

        progressDialogGlobal.setMessage("Downloading file, please wait...");
        progressDialogGlobal.show();

        final String user_id = StoredSharedpreferences.getInstance(ResponseTableActivity.this).getString("user_id");
        // The POST body takes this preference id, while the download URL below is built from the
        // survey_form_id field.
        String surveyform_id = StoredSharedpreferences.getInstance(ResponseTableActivity.this).getString("survey_form_id_new");


        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("userid", StoredSharedpreferences.getInstance(ResponseTableActivity.this).getString("user_id"));
            jsonBody.put("surveyform_id", surveyform_id);
            jsonBody.put("from_date", start_date);
            jsonBody.put("to_date", end_date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constant.downloadExcel, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


                try {

                    downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    // The receiver is registered just before the enqueue, so the completion
                    // broadcast reaches attachmentDownloadCompleteReceive, which dismisses
                    // progressDialogGlobal.
                    registerReceiver(attachmentDownloadCompleteReceive, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://survey-backend.example/admin/downloadExcel?surveyform_id=" + survey_form_id + "&userid=" + user_id + "&from_date=" + start_date + "&to_date=" + end_date));
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    request.setAllowedOverRoaming(false);
                    request.setTitle("Survey App");
                    request.setDescription("Downloading " + filename);
                    request.setVisibleInDownloadsUi(true);
                    // The file goes to the public Downloads folder under filename; the share
                    // action in the receiver looks for it there.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                    downloadManager.enqueue(request);
                } catch (Exception e) {
                    progressDialogGlobal.dismiss();
                    Toast.makeText(ResponseTableActivity.this, "Excel sheet could not be saved.", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed POST only closes the progress dialog; no message is shown.
                progressDialogGlobal.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                String creds = String.format("%s:%s", "API_USER", "API_PASSWORD");
                String auth = "Basic "
                        + Base64.encodeToString(creds.getBytes(),
                        Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(ResponseTableActivity.this);
        // Twice the table fetch's timeout. With the default single retry and a multiplier of 1,
        // the retry waits 50000 + 50000 = 100000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Same API 16 to 19 socket-factory choice as in getDataFromServer, with the same fallback
        // to a plain HurlStack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

            HurlStack hurlStack;
            try {
                hurlStack = new HurlStack(null, new TLSSocketFactory());
            } catch (KeyManagementException e) {

                e.printStackTrace();
                hurlStack = new HurlStack();
                Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
            } catch (NoSuchAlgorithmException e) {

                e.printStackTrace();
                hurlStack = new HurlStack();
                Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
            }

            queue = Volley.newRequestQueue(this, hurlStack);
        } else {
            queue = Volley.newRequestQueue(this);
        }



         queue.add(request);
    }


    /**
     * Handles DownloadManager completion broadcasts: it dismisses the shared progress dialog and
     * shows a non-cancelable dialog naming the file, with open, share and close actions.
     */
    BroadcastReceiver attachmentDownloadCompleteReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // The download id from the broadcast, 0 when absent, is what the open action looks
                // up later.
                final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                // The dismiss is skipped while finishing, but the dialog below is still built and
                // shown.
                if (!isFinishing() && progressDialogGlobal != null) {
                    progressDialogGlobal.dismiss();
                }

                final Dialog dialog = new Dialog(ResponseTableActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.alert_downloaded_file);

                TextView file_name = (TextView) dialog.findViewById(R.id.downloaded_filename);
                file_name.setText(downloaded_filename);
                TextView file_path = (TextView) dialog.findViewById(R.id.downloaded_path);
                file_path.setText("Location : /external_storage" + downloaded_pathname + "/" + downloaded_filename);

                ImageView cancel = (ImageView) dialog.findViewById(R.id.close_dialog);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                TextView open = (TextView) dialog.findViewById(R.id.open);
                TextView share = (TextView) dialog.findViewById(R.id.share);
                // Not cancelable by back or outside taps, so the close icon is the only way to
                // dismiss it.
                dialog.setCancelable(false);

                open.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Open resolves the file through DownloadManager by id, so it uses the
                        // stored local URI and media type rather than downloaded_filename.
                        openDownloadedAttachment(context, downloadId);
                    }
                });

                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());


                        final Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("application/xlsx");

                        // The file is looked up by name in the public Downloads folder, where
                        // getExcelfromServer saved it. A missing file gives a toast instead of the
                        // chooser.
                        File shareFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), downloaded_filename);
                        if (shareFile.exists()) {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
                            startActivity(Intent.createChooser(intent, "Share file using"));
                        } else {
                            Toast.makeText(ResponseTableActivity.this, "File not exist", Toast.LENGTH_LONG).show();
                        }

                    }
                });

                dialog.show();

            }
        }
    };

    /**
     * Builds an .xls sheet in memory from raw_table_data, writes it to folder_name under external
     * storage, then shows the same open/share dialog as the download path. Column and row
     * filtering repeats generateTable's logic with the current selected_question_ids, so the file
     * and the screen use the same column order.
     */
    @Override
    public void getFileFolderNameMethod(String filename, String folder_name) {
        downloaded_pathname = folder_name;
        downloaded_filename = filename;

        HSSFWorkbook hssfWorkbook = new HSSFWorkbook();

        HSSFSheet hssfSheet = hssfWorkbook.createSheet("Sheet 1");

        try {

            // Column Headers
            JSONArray column_questions = raw_table_data.getJSONArray("questions");
            JSONArray responses = raw_table_data.getJSONArray("responses");
            JSONArray qid = raw_table_data.getJSONArray("qid");

            List<ColumnHeader> mColumnHeaderList = new ArrayList<>();
            List<ColumnHeader> mFixedColumnHeaders = new ArrayList<>();

            for(int i = 0; i < column_questions.length(); i++) {
                if(i < 7) {
                    mFixedColumnHeaders.add(new ColumnHeader(column_questions.getString(i)));
                }
                else {
                    if (selected_question_ids.equals("0") == true || Arrays.asList(selected_question_ids.split(",")).contains(qid.getString(i-7))) {
                        mColumnHeaderList.add(new ColumnHeader(column_questions.getString(i)));
                    }
                }
            }
            mColumnHeaderList.addAll(mFixedColumnHeaders);


            // Row Headers
            List<List<Cell>> mCellList = new ArrayList<>();
            List<RowHeader> mRowHeaderList = new ArrayList<>();
            for(int i = 0; i < responses.length(); i++) {
                mRowHeaderList.add(new RowHeader(String.valueOf(i + 1)));
                JSONArray cells = responses.getJSONArray(i);
                List<Cell> cellList = new ArrayList<>();
                List<Cell> mFixedCellList = new ArrayList<>();

                for(int j = 0; j < cells.length(); j++) {
                    if (j < 7) {
                        mFixedCellList.add(new Cell(cells.getString(j)));
                    } else {
                        if (selected_question_ids.equals("0") == true || Arrays.asList(selected_question_ids.split(",")).contains(qid.getString(j-7))) {
                            cellList.add(new Cell(cells.getString(j)));
                        }
                    }
                }
                cellList.addAll(mFixedCellList);
                mCellList.add(cellList);
            }




            // Create a Row
            for(int i = 0; i < mRowHeaderList.size() + 1; i++) {

                HSSFRow hssfRow = hssfSheet.createRow(i);

                for(int j = 0; j < mColumnHeaderList.size() + 1; j++) {
                    HSSFCell hssfCell;

                    hssfCell = hssfRow.createCell(j);

                    if (i == 0 && j == 0) {
                        hssfCell.setCellValue(new HSSFRichTextString("0-0"));
                    }
                    else if(i == 0 && j > 0) {
                        hssfCell.setCellValue(mColumnHeaderList.get(j - 1).getData());
                    }
                    else if(i > 0 && j == 0) {
                        hssfCell.setCellValue(mRowHeaderList.get(i - 1).getData());
                    }
                    else {
                        // Each data row must have as many cells as there are headers, or get
                        // throws and the catch below reports failure.
                        hssfCell.setCellValue(mCellList.get(i - 1).get(j - 1).getData());
                    }
                }
            }

        } catch (Exception e) {
            Toast.makeText(ResponseTableActivity.this, "Excel sheet could not be saved.", Toast.LENGTH_SHORT).show();
            return;
        }

        FileOutputStream fileOutputStream = null;
        boolean saved = false;

        try {

            // The folder is appended to the storage root as plain text, so folder_name needs its
            // leading slash; "/Reports" gives the root path followed by /Reports. The folder must
            // already exist, or FileOutputStream throws and the sheet is reported as not saved.
            File file = new File(Environment.getExternalStorageDirectory()+folder_name, filename);

            fileOutputStream = new FileOutputStream(file);

            // HSSF writes the binary .xls format, which matches the extension download_data gives
            // the name.
            hssfWorkbook.write(fileOutputStream);
            saved = true;

        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {

            // The stream is closed in finally for both outcomes. The saved flag, set only after
            // write returns, decides whether a failure toast or the success dialog follows.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!saved) {
                Toast.makeText(ResponseTableActivity.this, "Excel sheet could not be saved.", Toast.LENGTH_SHORT).show();
                return;
            }
            final Dialog dialog = new Dialog(ResponseTableActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alert_downloaded_file);

            TextView file_name = (TextView) dialog.findViewById(R.id.downloaded_filename);
            file_name.setText(downloaded_filename);
            TextView file_path = (TextView) dialog.findViewById(R.id.downloaded_path);
            // The location line is display text only; open and share rebuild the real path from
            // folder_name and filename.
            file_path.setText("Location : /external_storage" + downloaded_pathname + "/" + downloaded_filename);

            ImageView cancel = (ImageView) dialog.findViewById(R.id.close_dialog);
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            TextView open = (TextView) dialog.findViewById(R.id.open);
            TextView share = (TextView) dialog.findViewById(R.id.share);
            dialog.setCancelable(false);

            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(Intent.ACTION_VIEW);
                    File file = new File(Environment.getExternalStorageDirectory()+folder_name+"/"+filename);
                    // Opening goes through the app's FileProvider authority, and the read flag
                    // lets the chosen viewer read the resulting content Uri.
                    Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.welbelix.survey.provider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/vnd.ms-excel");
                    startActivity(intent);
                }
            });

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    File file = new File(Environment.getExternalStorageDirectory()+folder_name, filename);
                    Uri uri;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(ResponseTableActivity.this, "com.welbelix.survey.provider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("application/xlsx");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    List<ResolveInfo> resInfoList = getPackageManager()
                            .queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);

                    // Grants read and write on the Uri to every app that can take the send intent,
                    // because the chooser's final target is not known here.
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    startActivity(Intent.createChooser(share, "Share file"));
                }
            });

            dialog.show();

            Toast.makeText(ResponseTableActivity.this, "Excel sheet saved successfully.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Maps a URL's file extension to a MIME type through Android's MimeTypeMap. It returns null
     * when the extension has no known type, for example when the URL has no extension.
     */
    private String getMimeType(String url) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }


    /**
     * Looks up the download by id and opens it only when DownloadManager reports STATUS_SUCCESSFUL
     * with a local URI; a missing or unfinished download does nothing. The cursor is closed on
     * both paths.
     */
    private void openDownloadedAttachment(final Context context, final long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                openDownloadedAttachment(context, Uri.parse(downloadLocalUri), downloadMimeType);
            }
        }
        cursor.close();
    }

    private void openDownloadedAttachment(final Context context, Uri attachmentUri, final String attachmentMimeType) {
        if (attachmentUri != null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                File file = new File(attachmentUri.getPath());
                attachmentUri = FileProvider.getUriForFile(this, "com.welbelix.survey.provider", file);
            }

            Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
            openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
            // setFlags replaces any earlier flags on the intent, leaving only the read grant.
            openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(openAttachmentIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "Unable to open file", Toast.LENGTH_LONG).show();
            }
        }
    }





    /**
     * A table adapter over string lists in which the first entry of header, of body, and of each
     * body row is itself a header. Row -1 and column -1 map to index 0, and data starts at index
     * 1. Example: a body of 4 lists gives getRowCount 3, and cell (0, 0) reads body[1][1].
     */
    public class MyAdapter extends SampleTableAdapter {

        /**
         * Every cell uses the same width and height, read once from dimension resources in the
         * constructor.
         */
        private final int width;

        private final int height;

        List<String> header = new ArrayList<>();
        List<List<String>> body = new ArrayList<>();

        public MyAdapter(Context context, List<String> header, List<List<String>> body) {
            super(context);
            final Resources resources = context.getResources();
            width = resources.getDimensionPixelSize(R.dimen.table_width);
            height = resources.getDimensionPixelSize(R.dimen.table_height);
            this.header = header;
            this.body = body;
        }

        @Override public int getRowCount() {
            return body.size() - 1;
        }

        @Override public int getColumnCount() {
            // The column count comes from header, while cells come from body rows, so each body
            // row needs at least header.size() entries.
            return header.size() - 1;
        }

        @Override public int getWidth(int column) {
            return width;
        }

        @Override public int getHeight(int row) {
            return height;
        }

        @Override public String getCellString(int row, int column) {
            return body.get(row + 1).get(column + 1);
        }

        @Override
        public int getLayoutResource(int row, int column) {
            final int layoutResource;
            switch (getItemViewType(row, column)) {
                case 0:
                    layoutResource = R.layout.item_table1_header;
                    break;
                case 1:
                    layoutResource = R.layout.item_table1;
                    break;
                case 2:
                    layoutResource = R.layout.item_table2;
                    break;
                default:
                    // Not reached while getItemViewType returns only 0, 1 or 2.
                    throw new RuntimeException("wtf?");
            }
            return layoutResource;
        }

        @Override
        public int getItemViewType(int row, int column) {
            // Row -1 is the header row. Data rows alternate between two layouts by even and odd
            // index, giving a striped table.
            if (row < 0) {
                return 0;
            } else if (row % 2 == 0) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType returns.
            return 3;
        }

    }


}
