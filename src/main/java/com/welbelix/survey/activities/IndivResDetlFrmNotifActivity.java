/*
 * Shows one survey response opened from a notification and lets the user delete it or save it as a
 * PDF. onCreate reads response_id from the launching intent and the survey form id from stored
 * preferences, then GetThisResponse posts both ids to the server; on success parse_data copies
 * each answer into response_string, orders the questions by screen and question number, and
 * appends one response_layout row per question to graphRoot. The toolbar menu runs
 * DeleteThisResponse, which returns to ResponseListActivity on success. The PDF icon opens
 * CreateFolderSelectionDialog with this activity as its CustomInterface callback;
 * getFileFolderNameMethod then calls getPDFfromServer, which writes the returned bytes under
 * external storage and records the path and name that showDownloadComplete later reads. Every
 * request sends a Basic Authorization header and, on API 16 to 19, runs on a queue whose HurlStack
 * uses TLSSocketFactory.
 */
package com.welbelix.survey.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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
import com.bumptech.glide.Glide;
import com.welbelix.survey.R;
import com.welbelix.survey.TLSSocketFactory;
import com.welbelix.survey.fragments.CreateFolderSelectionDialog;
import com.welbelix.survey.interfaces.CustomInterface;
import com.welbelix.survey.utilities.Constant;
import com.welbelix.survey.utilities.NotificationID;
import com.welbelix.survey.utilities.StoredSharedpreferences;
import com.welbelix.survey.utilities.Utility;

import dmax.dialog.SpotsDialog;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndivResDetlFrmNotifActivity extends AppCompatActivity implements CustomInterface {
    DisplayMetrics displayMetrics;
    float dpHeight = 0;
    float dpWidth = 0;
    TextView response_number, total_responses;
    JSONArray all_responses;
    String response_id;
    JSONObject response_json;
    JSONObject qquestion;
    JSONArray surveyforms;
    /**
     * Question id to its parsed question JSON, in the order the server's keys are iterated;
     * parse_data adds to it but does not clear it first.
     */
    LinkedHashMap<String, JSONObject> questionList;
    /**
     * For each question id, a map from choice id to choice text, filled by parse_data for checkbox
     * questions; choicesMapRadio, choicesMapDropdown and choicesMapRanking play the same role for
     * types 3, 4 and 6.
     */
    HashMap<String, HashMap<String, String>> choicesMapCheckbox;
    HashMap<String, HashMap<String, String>> choicesMapRadio;
    HashMap<String, HashMap<String, String>> choicesMapDropdown;
    HashMap<String, HashMap<String, String>> choicesMapRanking;
    HashMap<String, String> questionText;
    /**
     * Question id to the raw answer text from raw_response; arrays and objects are held as their
     * JSON text, for example [{"choice_id":"7"}].
     */
    HashMap<String, String> response_string;
    HashMap<String, String> questionTypeId;
    ArrayList<String> questionListids;
    /**
     * Sort key (built from screen and question numbers in parse_data) to question id, used to
     * rebuild the questions in display order.
     */
    HashMap<Integer, String> tempQuestionIdMultiple;
    LinkedHashMap<String, JSONObject> sorted_qquestion;
    /**
     * The sort keys themselves; once sorted ascending they give the display order of the
     * questions.
     */
    ArrayList<Integer> screen_qno_multiple;
    /**
     * Created once in onCreate and shared by getPDFfromServer and showDownloadComplete, so the
     * download path can show it in one method and dismiss it in another.
     */
    AlertDialog progressDialogGlobal;
    /**
     * Container that receives one inflated response row per rendered question.
     */
    LinearLayout graphRoot;
    List<Integer> colors;

    boolean first = true;
    ResponseListAdapter adapter;

    Toolbar toolbar = null;

    ImageView download_single_response_pdf;
    private CustomInterface callback;

    RequestQueue requestQueue;
    String downloaded_pathname, downloaded_filename;
    /**
     * Set to a fresh id on every getPDFfromServer call and used by addNotification as the
     * notification id, so a second notify with the same id replaces the first.
     */
    int notification_id=0;
    String id;
    String survey_form_id;
    String selected_question_ids; //0 - means all questionss
    /**
     * Running counter that numbers the rows ("1. ", "2. ", ...); parse_data increments it for
     * every row and never resets it.
     */
    int questionCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_response_details_notification);

        // The thread policy permits every operation on the main thread, and the VM policy is
        // replaced by an empty builder, so no VM checks stay active.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Every request and the PDF file name depend on this extra; it is sent to the server as
        // given, including when it is null.
        response_id = getIntent().getStringExtra("response_id");
        survey_form_id = StoredSharedpreferences.getInstance(this).getString("survey_form_id_new");

        tempQuestionIdMultiple = new HashMap<>();
        sorted_qquestion = new LinkedHashMap<>();
        screen_qno_multiple = new ArrayList<>();

        // Not cancellable, so the user cannot dismiss it by back press or outside tap; only code
        // paths that call dismiss close it.
        progressDialogGlobal = new SpotsDialog.Builder().setContext(this).setCancelable(false).build();
        graphRoot = findViewById(R.id.graphRoot);

        questionListids = new ArrayList<>();

        callback = this;

        questionText = new HashMap<>();

        qquestion = new JSONObject();
        questionList = new LinkedHashMap<>();
        questionTypeId = new HashMap<>();
        surveyforms = new JSONArray();
        choicesMapRadio = new HashMap<>();
        choicesMapDropdown = new HashMap<>();
        choicesMapCheckbox = new HashMap<>();
        choicesMapRanking = new HashMap<>();

        response_string = new HashMap<>();
        response_number = findViewById(R.id.response_number);
        total_responses = findViewById(R.id.total_responses);

        download_single_response_pdf = findViewById(R.id.download_single_response_pdf);

        displayMetrics = getResources().getDisplayMetrics();
        // Converts pixels to density-independent units, e.g. a 1080-pixel width at density 2.625
        // gives 411.43 dp.
        dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        dpWidth = displayMetrics.widthPixels / displayMetrics.density;

        // "0" selects every question; parse_data treats any other value as a string to search for
        // each question key.
        selected_question_ids = "0";

        // The toolbar is only looked up on API 21 and above; on older versions it stays null and
        // the title below is not set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        adapter = new ResponseListAdapter(IndivResDetlFrmNotifActivity.this, all_responses);

        total_responses.setText(" / " + String.valueOf(adapter.getCount()));

        if(toolbar!=null) {
            setTitle("New Response");
        }

        // Builds the suggested file name from the stored form id and the response id, e.g. form 12
        // and response 345 give Response_12_345.pdf. The dialog receives this activity as its
        // CustomInterface, whose getFileFolderNameMethod starts the download.
        download_single_response_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateFolderSelectionDialog dialog = CreateFolderSelectionDialog.newInstance(callback, "Response_" +
                        StoredSharedpreferences.getInstance(IndivResDetlFrmNotifActivity.this).getString("survey_form_id_new") + "_" + response_id + ".pdf");
                dialog.show(getSupportFragmentManager(), "create_survey_bottom_bheet_fragment");
            }
        });

        // The response is fetched straight away, so rows appear as soon as the server answers.
        GetThisResponse();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that carries the delete action handled in onOptionsItemSelected.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.clear_this_response, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the delete item is handled here; every other item, including the home button, falls
        // through to the default handling.
        if(item.getItemId()==R.id.delete_this_responses){
            DeleteThisResponse();
            return true;
        }
        else{
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Posts response_id and the stored user id to the delete endpoint while a blocking progress
     * dialog shows. On status true it returns to ResponseListActivity with the survey form id and
     * finishes; on status false it shows the server's msg; on a network or parse error it only
     * logs and dismisses the dialog.
     */
    public void DeleteThisResponse(){
        final AlertDialog progressDialog = new SpotsDialog.Builder().setContext(this).setMessage("Deleting this response.. please wait...").setCancelable(false).build();
        progressDialog.show();
        try {
            RequestQueue queue = Volley.newRequestQueue(this);

            JSONObject json = new JSONObject();
            json.put("response_id", response_id);
            json.put("userid", StoredSharedpreferences.getInstance(IndivResDetlFrmNotifActivity.this).getString("user_id"));

            final String requestBody = json.toString();

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    Constant.delete_individual_response, json,
                    new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The dialog is dismissed only while the activity is not finishing,
                            // since dismissing the window of a finishing activity is not needed.
                            if (!IndivResDetlFrmNotifActivity.this.isFinishing()) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                            try {
                                // A missing status field throws JSONException, which is printed
                                // below; the dialog has already been dismissed, so nothing else is
                                // shown.
                                boolean status = response.getBoolean("status");

                                if(status) {
                                    Intent intent = new Intent(IndivResDetlFrmNotifActivity.this, ResponseListActivity.class);
                                    // With CLEAR_TOP, if ResponseListActivity is already in the
                                    // task, the activities above it are removed and it receives
                                    // this intent instead of a new copy being stacked.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("survey_form_id", survey_form_id);
                                    startActivity(intent);
                                    finish();
                                    Toast.makeText(IndivResDetlFrmNotifActivity.this, "Deleted successfully", Toast.LENGTH_LONG).show();
                                }
                                else {
                                    Toast.makeText(IndivResDetlFrmNotifActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener()
            {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY", error.toString());

                    if (!IndivResDetlFrmNotifActivity.this.isFinishing()) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }) {

                @Override
                public byte[] getBody() {
                    try {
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
                public  Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Basic " + Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP));
                    return headers;
                }

                @Override
                public String getBodyContentType()   {
                    return "application/json; charset=utf-8";
                }

            };

            // Each attempt may take up to 50000 ms; retry rethrows the error at once, so the first
            // failure goes straight to the error listener with no second attempt.
            jsonObjReq.setRetryPolicy(new RetryPolicy() {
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

            RequestQueue requestQueue;

            // On API 16 to 19 the queue uses a HurlStack built on TLSSocketFactory; if that
            // factory throws either key or algorithm exceptions, a plain HurlStack is used
            // instead. Newer versions use Volley's default queue. A new queue is created on every
            // call.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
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

                requestQueue = Volley.newRequestQueue(this, (HttpStack) hurlStack);
            }
            else {
                requestQueue = Volley.newRequestQueue(this);
            }
            requestQueue.add(jsonObjReq);
        } catch (Exception e) {
        }
    }

    /**
     * Posts response_id and the stored user id to the individual response endpoint while a
     * blocking progress dialog shows. On status true it pulls data.response.raw_response (a JSON
     * string) and data.qquestions and hands both to parse_data; on status false it shows msg;
     * network errors are only logged.
     */
    public void GetThisResponse(){
        final AlertDialog progressDialog = new SpotsDialog.Builder().setContext(this).setMessage("Getting response details...").setCancelable(false).build();
        progressDialog.show();
        try {
            RequestQueue queue = Volley.newRequestQueue(this);

            JSONObject json = new JSONObject();
            json.put("response_id", response_id);
            json.put("userid", StoredSharedpreferences.getInstance(IndivResDetlFrmNotifActivity.this).getString("user_id"));

            final String requestBody = json.toString();

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    Constant.individual_response, json,
                    new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Dismissed before parsing so that a JSON error below does not leave
                            // the dialog on screen.
                            if (!IndivResDetlFrmNotifActivity.this.isFinishing()) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                            try {
                                boolean status = response.getBoolean("status");

                                JSONObject data_main;
                                if(status) {
                                    data_main = response.getJSONObject("data");
                                    JSONObject jsonObject = data_main.getJSONObject("response");
                                    String response_jsonString = jsonObject.getString("raw_response");
                                    // An empty or "[]" raw_response becomes an empty object, since
                                    // "[]" is an array and would make new JSONObject throw; every
                                    // question then renders with no answer, mostly as "-skipped-".
                                    JSONObject raw_response_json = response_jsonString.equals("") || response_jsonString.equals("[]") ? new JSONObject() : new JSONObject(response_jsonString);
                                    JSONObject qquestions = data_main.getJSONObject("qquestions");

                                    // Any JSONException thrown by parse_data is caught and printed
                                    // here, leaving whatever rows were already added.
                                    parse_data(raw_response_json, qquestions);
                                }
                                else {
                                    Toast.makeText(IndivResDetlFrmNotifActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener()
            {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY", error.toString());

                    if (!IndivResDetlFrmNotifActivity.this.isFinishing()) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }) {

                @Override
                public byte[] getBody() {
                    try {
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
                public  Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Basic " + Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP));
                    return headers;
                }

                @Override
                public String getBodyContentType()   {
                    return "application/json; charset=utf-8";
                }

            };

            jsonObjReq.setRetryPolicy(new RetryPolicy() {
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

            RequestQueue requestQueue;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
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

                requestQueue = Volley.newRequestQueue(this, (HttpStack) hurlStack);
            }
            else {
                requestQueue = Volley.newRequestQueue(this);
            }
            requestQueue.add(jsonObjReq);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the row list in three passes: copy answers into response_string, compute a numeric
     * sort key per question and sort them, then inflate and fill one row per question according to
     * its question_type_id. Each rendered question id is also added to questionListids and its
     * type to questionTypeId.
     */
    private void parse_data(JSONObject raw_response_json, JSONObject qquestions) throws JSONException {

        questionListids.clear();
        screen_qno_multiple.clear();
        tempQuestionIdMultiple.clear();
        sorted_qquestion.clear();
        tempQuestionIdMultiple.clear();
        questionTypeId.clear();

        // Each answer is read with getString, which turns arrays and objects into their JSON text,
        // so later branches re-parse that text per question type.
        Iterator<String> iter = raw_response_json.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            response_string.put(key, raw_response_json.getString(key));
        }

        Iterator<String> iter_qquestion = qquestions.keys();
        while (iter_qquestion.hasNext()){
            String key = iter_qquestion.next();
            // Matching is a substring test, so a key counts as selected whenever it occurs
            // anywhere in selected_question_ids, e.g. key 3 matches "12,34".
            if(selected_question_ids.equals("0") || selected_question_ids.contains(key)) {
                try {
                    String value = qquestions.getString(key);
                    questionList.put(key, new JSONObject(value));

                    JSONObject json_inner = new JSONObject(value);
                    // Top-level key is screen_no * 1000000 + question_no, e.g. screen 2, question
                    // 5 gives 2000005.
                    int val = Integer.valueOf(json_inner.getString("screen_no")) * 1000000 + Integer.valueOf(json_inner.getString("question_no"));
                    // A question whose clubbing_parent_qqid is not "0" is keyed under its parent's
                    // screen: parent screen 2, own screen 3, question 4 gives 2030004, which sorts
                    // after 2000005 on that parent screen. The parent is looked up in qquestions,
                    // and a missing parent throws.
                    if (!json_inner.getString("clubbing_parent_qqid").equals("0")) {
                        JSONObject obj_earlier = qquestions.getJSONObject(json_inner.getString("clubbing_parent_qqid"));
                        val = Integer.valueOf(obj_earlier.getString("screen_no")) * 1000000 + Integer.valueOf(json_inner.getString("screen_no")) * 10000 + Integer.valueOf(json_inner.getString("question_no"));
                    }

                    // A clash with an existing key is bumped by 100 once, e.g. a second question
                    // at 2000005 becomes 2000105.
                    if (tempQuestionIdMultiple.containsKey(val)) {
                        val = val + 100;
                    }

                    screen_qno_multiple.add(val);
                    tempQuestionIdMultiple.put(val, key);

                } catch (Exception e) {

                }
            }
        }

        // Ascending order of the keys is the display order, screen by screen and question by
        // question.
        Collections.sort(screen_qno_multiple);

        for (int i = 0; i < screen_qno_multiple.size(); i++) {
            // Rebuilds the questions as a LinkedHashMap in sorted-key order so the loop below
            // renders them in that order.
            sorted_qquestion.put(tempQuestionIdMultiple.get(screen_qno_multiple.get(i)), questionList.get(tempQuestionIdMultiple.get(screen_qno_multiple.get(i))));
        }

        // Each iteration inflates one response_layout row and fills its question text and answer
        // according to the question type; the row is added to graphRoot even if filling it throws.
        for(Map.Entry<String, JSONObject> it : sorted_qquestion.entrySet()){
            String key = it.getKey();
            questionListids.add(key); //adding all the keys

            View answers = getLayoutInflater().inflate(R.layout.response_layout, null);
            TextView questionText = answers.findViewById(R.id.questionText);
            TextView response_text = answers.findViewById(R.id.response_text);

            LinearLayout choicesroot = answers.findViewById(R.id.choicesroot);

            try {
                // Type ids are kept as strings and each branch below compares them with string
                // equality.
                questionTypeId.put(key, sorted_qquestion.get(key).getString("question_type_id"));

                questionText.setText(String.valueOf(questionCount + 1) + ". " + questionList.get(key).getString("question_text"));

                // Types 0 and 10 always show "-" and never read an answer.
                if (questionTypeId.get(key).equals("0")) {
                    response_text.setText("-");
                } else if (questionTypeId.get(key).equals("10")) {
                    response_text.setText("-");
                } else if (questionTypeId.get(key).equals("1")) { //text
                    // Plain text answers are shown as stored; a missing value, an empty string or
                    // the text "null" shows "-skipped-" in grey.
                    if (response_string.get(key) != null && (!response_string.get(key).equals("") && !response_string.get(key).equals("null"))) {
                        response_text.setText(response_string.get(key));
                    } else {
                        response_text.setText("-skipped-");
                        response_text.setTextColor(Color.parseColor("#A0A0A0"));
                    }
                } //checkbox
                else if (questionTypeId.get(key).equals("2")) {
                    // Checkbox answers are a JSON array of objects with choice_id. The choices are
                    // walked in the question's order and every selected one is appended with " ,
                    // ", e.g. choices A, B, C with 1 and 3 selected give "A , C , ", trimmed below
                    // to "A , C". The output follows the question's choice order, not the answer
                    // order.
                    JSONArray jsonArray_sub_question = ((questionList.get(key))).getJSONArray("question");
                    String[] proper_answer_choice_ids;
                    int i = 0;
                    response_text.setText("");

                    if (response_string.get(key) != null && !response_string.get(key).equals("") && !response_string.get(key).equals("null")) {
                        if (response_string.containsKey(key)) {
                            try {
                                JSONArray jsonArray_response = new JSONArray(response_string.get(key));
                                proper_answer_choice_ids = new String[jsonArray_response.length()];
                                for (int d = 0; d < jsonArray_response.length(); d++) {
                                    String selected_choice_id = jsonArray_response.getJSONObject(d).getString("choice_id");
                                    proper_answer_choice_ids[d] = selected_choice_id;
                                }

                                HashMap<String, String> mapChoices = new HashMap<>();

                                //populate the hashmap with the question's choices and then set the text from response_string...
                                for (i = 0; i < jsonArray_sub_question.length(); i++) {
                                    JSONObject jsonObject_choices = jsonArray_sub_question.getJSONObject(i);
                                    mapChoices.put(jsonObject_choices.getString("id"), jsonObject_choices.getString("choice"));
                                    String actual_id = jsonObject_choices.getString("id");
                                    if (Arrays.asList(proper_answer_choice_ids).contains(actual_id)) { //if that particular id is in the responseid array, show it...
                                        response_text.setText(response_text.getText() + jsonObject_choices.getString("choice") + " , ");
                                    }
                                }

                                // Empty text means no stored choice id matched any choice, so the
                                // row is shown as skipped.
                                if (response_text.getText().equals("")) {
                                    response_text.setText("-skipped-");
                                    response_text.setTextColor(Color.parseColor("#a0a0a0"));
                                } else {
                                    // Drops the last three characters, which are the trailing " ,
                                    // " added after the final choice.
                                    response_text.setText(response_text.getText().subSequence(0, response_text.getText().length() - 3));
                                }
                                choicesMapCheckbox.put(key, mapChoices);
                            } catch (JSONException jEx) {
                                jEx.printStackTrace();
                            }
                        }
                    } else {
                        response_text.setText("-skipped-");
                        response_text.setTextColor(Color.parseColor("#a0a0a0"));
                    }
                } else if (questionTypeId.get(key).equals("3")) { //radio
                    // Radio answers use only the first element of the stored array; the choice
                    // whose id equals its choice_id becomes the text. The array is re-parsed for
                    // every choice in the loop.
                    JSONArray jsonArray_sub_question = ((questionList.get(key))).getJSONArray("question");
                    HashMap<String, String> mapChoices = new HashMap<>();
                    try {
                        //populate the hashmap with the question's choices and then set the text from response_string...
                        int i = 0;
                        for (i = 0; i < jsonArray_sub_question.length(); i++) {
                            JSONObject jsonObject_choices = jsonArray_sub_question.getJSONObject(i);
                            mapChoices.put(jsonObject_choices.getString("id"), jsonObject_choices.getString("choice"));
                            if (response_string.containsKey(key) && !response_string.get(key).equals("") && !response_string.get(key).equals("null") && !response_string.get(key).equals("[]")) {
                                JSONArray jsonArray_response = new JSONArray(response_string.get(key));
                                String selected_choice_id = jsonArray_response.getJSONObject(0).getString("choice_id");
                                if (response_string != null && response_string.get(key) != null && selected_choice_id.equals(jsonObject_choices.getString("id"))) {
                                    response_text.setText(jsonObject_choices.getString("choice"));
                                }
                            }
                        }
                        // Skipped when there is no stored value, the value is "null", or no choice
                        // matched; an empty array "[]" ends up here because nothing is matched.
                        if (response_string.get(key) == null || (response_text.getText().equals("") || response_string.get(key).equals("null")) ) {
                            response_text.setText("-skipped-");
                            response_text.setTextColor(Color.parseColor("#a0a0a0"));
                        }

                        choicesMapRadio.put(key, mapChoices);
                    } catch (JSONException jEx) {
                        jEx.printStackTrace();
                    }
                } else if (questionTypeId.get(key).equals("4")) { //dropdown
                    // Dropdown answers are read the same way as radio answers: the first stored
                    // choice_id picks the displayed choice text.
                    JSONArray jsonArray_sub_question = ((questionList.get(key))).getJSONArray("question");
                    HashMap<String, String> mapChoices = new HashMap<>();
                    try {
                        //populate the hashmap with the question's choices and then set the text from response_string...
                        int i = 0;
                        for (i = 0; i < jsonArray_sub_question.length(); i++) {
                            JSONObject jsonObject_choices = jsonArray_sub_question.getJSONObject(i);
                            mapChoices.put(jsonObject_choices.getString("id"), jsonObject_choices.getString("choice"));
                            if (response_string.containsKey(key) && !response_string.get(key).equals("") && !response_string.get(key).equals("null") && !response_string.get(key).equals("[]")) {
                                JSONArray jsonArray_response = new JSONArray(response_string.get(key));
                                String selected_choice_id = jsonArray_response.getJSONObject(0).getString("choice_id");
                                if (response_string != null && response_string.get(key) != null && selected_choice_id.equals(jsonObject_choices.getString("id"))) {
                                    response_text.setText(jsonObject_choices.getString("choice"));
                                }
                            }
                        }

                        // Shown as skipped when no stored choice id matched any choice, including
                        // when there was no answer at all.
                        if (response_text.getText().equals("")) {
                            response_text.setText("-skipped-");
                            response_text.setTextColor(Color.parseColor("#a0a0a0"));
                        }

                        choicesMapDropdown.put(key, mapChoices);
                    } catch (JSONException jEx) {
                        jEx.printStackTrace();
                    }
                } else if (questionTypeId.get(key).equals("5")) { //rating / nps
                    try {
                        if (response_string.get(key) != null && (!response_string.get(key).equals("") && !response_string.get(key).equals("null"))) {
                            Integer scale = Utility.tryParse(questionList.get(key).getJSONObject("question").getString("scale"));
                            String isNps = questionList.get(key).getJSONObject("question").getString("isNps");
                            if (isNps.equals("1")) {
                                response_text.setText(String.valueOf(Utility.tryParse(response_string.get(key)) - 1));
                                response_text.setVisibility(View.VISIBLE);
                            } else {
                                //check if it is a yes no...
                                if (questionList.get(key).getJSONObject("question").getString("shape").equals("3") && scale == 2) { //yes-no allowed for non nps question as well...
                                    LinearLayout yesno_root = answers.findViewById(R.id.yesno_root);
                                    yesno_root.setVisibility(View.VISIBLE);

                                    String val = response_string.get(key);
                                    if (Utility.tryParse(val) == 1)
                                        response_text.setText("Yes");
                                    else response_text.setText("No");
                                } else {
                                    RatingBar ratingBar = answers.findViewById(R.id.star_rating);
                                    ratingBar.setRating(Utility.tryParse(response_string.get(key)));
                                    ratingBar.setVisibility(View.VISIBLE);
                                    response_text.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            response_text.setText("-skipped-");
                            response_text.setTextColor(Color.parseColor("#a0a0a0"));
                        }
                    } catch(JSONException jEx){
                        jEx.printStackTrace();
                    }
                } else if (questionTypeId.get(key).equals("6")) { //ranking
                    try {
                        JSONArray jsonArray_sub_question = ((questionList.get(key))).getJSONArray("question");

                        if (response_string.get(key) != null) {
                            String str = response_string.get(key);
                            str = str.replace("[", "");
                            str = str.replace("]", "");
                            str = str.replace("\"", "");

                            String[] str_ary = str.split(",");

                            HashMap<String, String> mapChoices = new HashMap<>();
                            for (int i = 0; i < str_ary.length; i++) {
                                for (int d = 0; d < jsonArray_sub_question.length(); d++) {
                                    JSONObject jsonObject_choices = jsonArray_sub_question.getJSONObject(d);
                                    String actual_id = jsonObject_choices.getString("id");
                                    if (str_ary[i].equals(actual_id)) { //if that particular id is in the responseid array, show it...
                                        response_text.setText(response_text.getText() + jsonObject_choices.getString("choice") + " , ");
                                    }
                                }
                            }

                            // No matching id gives "-skipped-"; otherwise the trailing " , " is
                            // cut off as in the checkbox branch.
                            if (response_text.getText().equals("")) {
                                response_text.setText("-skipped-");
                                response_text.setTextColor(Color.parseColor("#a0a0a0"));
                            } else {
                                response_text.setText(response_text.getText().subSequence(0, response_text.getText().length() - 3));
                            }

                            choicesMapRanking.put(key, mapChoices);
                        }
                    } catch (JSONException jEx) {
                        jEx.printStackTrace();
                    }
                } else if (questionTypeId.get(key).equals("7")) { //date and time
                    try {
                        // use_date and use_time are read only so that a question missing either
                        // field throws, sending this branch to the catch and leaving the row
                        // without answer text.
                        JSONObject timerobj = questionList.get(key).getJSONObject("question");
                        timerobj.getString("use_date");
                        timerobj.getString("use_time");

                        if (response_string.get(key) != null && (!response_string.get(key).equals("") && !response_string.get(key).equals("null"))) {
                            String final_str = "";
                            if (response_string.get(key) != null) {
                                String str = response_string.get(key);
                                // Captures every value that follows dateInput":" up to the next
                                // quote, as long as it contains no comma or closing brace; all
                                // date values come first, then all timeInput values, each followed
                                // by a space.
                                String pattern = "dateInput\":\"([^},]*)\"";
                                Pattern r = Pattern.compile(pattern);
                                Matcher m = r.matcher(str);
                                while (m.find()) {
                                    if (m.group(1) != null) {
                                        System.out.println("dateInput: " + m.group(1));
                                        final_str += m.group(1) + " ";
                                    }
                                }

                                pattern = "timeInput\":\"([^},]*)\"";
                                r = Pattern.compile(pattern);
                                m = r.matcher(str);
                                while (m.find()) {
                                    if (m.group(1) != null) {
                                        System.out.println("timeInput: " + m.group(1));
                                        final_str += m.group(1) + " ";
                                    }
                                }

                                response_text.setText(final_str);
                            }
                        } else {
                            response_text.setText("-skipped-");
                            response_text.setTextColor(Color.parseColor("#a0a0a0"));
                        }
                    } catch (JSONException jEx) {
                        jEx.printStackTrace();
                    }
                } else if (questionTypeId.get(key).equals("8")) { //file upload
                    // A missing, empty, "null" or "[]" upload is shown as skipped.
                    if (response_string.get(key) == null || response_string.get(key).equals("") || response_string.get(key).equals("null") || response_string.get(key).equals("[]")) {
                        response_text.setText("-skipped-");
                        response_text.setTextColor(Color.parseColor("#a0a0a0"));
                    } else {
                        // Only the first uploaded file is shown; its name is joined to the
                        // server's uploads/responses/ folder to form the URL.
                        JSONArray jsonArray_response = new JSONArray(response_string.get(key));
                        JSONObject jsonObject = jsonArray_response.getJSONObject(0);
                        String uploaded_name = jsonObject.getString("name");
                        final String url = Constant.baseUrlWithoutWebservice + "uploads/responses/" + uploaded_name;
                        ImageView response_image = answers.findViewById(R.id.response_image);

                        // The extension test is case-sensitive, so only names ending exactly in
                        // .jpeg, .jpg, .png or .gif are loaded as images; any other name, such as
                        // one ending in .JPG, is shown as a link.
                        if (!uploaded_name.endsWith(".jpeg") && !uploaded_name.endsWith(".jpg") && !uploaded_name.endsWith(".png") && !uploaded_name.endsWith(".gif")) {
                            //not an image: show the link to the uploaded file
                            response_text.setText(url);
                            response_text.setTextColor(getResources().getColor(R.color.colorAccent));
                            response_text.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the URL in whichever app handles ACTION_VIEW for it;
                                    // the call is not wrapped, so a device with no such app throws
                                    // ActivityNotFoundException.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(intent);
                                }
                            });
                        } else {
                            response_image.setVisibility(View.VISIBLE);
                            // Glide shows the loader drawable as a thumbnail until the uploaded
                            // image arrives, then fits it inside the view.
                            Glide.with(this).load(url).fitCenter().thumbnail(Glide.with(this).load(R.drawable.loader)).into(response_image);
                        }
                    }
                } else if (questionTypeId.get(key).equals("11")) { //contact details
                    if (response_string.get(key) == null || (response_string.get(key).equals("") || response_string.get(key).equals("null"))) {
                        response_text.setText("-skipped-");
                        response_text.setTextColor(Color.parseColor("#A0A0A0"));
                    } else {
                        // The contact answer is a JSON object; each field that is present makes
                        // its own block visible, and absent fields keep their blocks as the layout
                        // sets them.
                        JSONObject jsonObject = new JSONObject(response_string.get(key));

                        if (jsonObject.has("name")) {
                            LinearLayout name_layout = answers.findViewById(R.id.name_layout);
                            name_layout.setVisibility(View.VISIBLE);

                            TextView name = answers.findViewById(R.id.name);
                            name.setText(jsonObject.getString("name"));
                        }

                        if (jsonObject.has("email")) {
                            LinearLayout email_layout = answers.findViewById(R.id.email_layout);
                            email_layout.setVisibility(View.VISIBLE);

                            TextView email = answers.findViewById(R.id.email);
                            email.setText(jsonObject.getString("email"));
                        }

                        if (jsonObject.has("phone")) {
                            LinearLayout phone_layout = answers.findViewById(R.id.phone_layout);
                            phone_layout.setVisibility(View.VISIBLE);

                            TextView phone = answers.findViewById(R.id.phone);
                            // Phone is shown as calling_code and phone joined by a dash, e.g. "44"
                            // and "12345" give "44-12345"; a phone without calling_code throws and
                            // ends this branch early.
                            phone.setText(jsonObject.getString("calling_code") + "-" + jsonObject.getString("phone"));
                        }

                        if (jsonObject.has("date_of_birth")) {
                            LinearLayout dob_layout = answers.findViewById(R.id.dob_layout);
                            dob_layout.setVisibility(View.VISIBLE);

                            TextView date_of_birth = answers.findViewById(R.id.dob);
                            date_of_birth.setText(jsonObject.getString("date_of_birth"));
                        }

                        if (jsonObject.has("date_of_anniversary")) {
                            LinearLayout anniversary_layout = answers.findViewById(R.id.anniversary_layout);
                            anniversary_layout.setVisibility(View.VISIBLE);

                            TextView date_of_anniversary = answers.findViewById(R.id.anniversary);
                            date_of_anniversary.setText(jsonObject.getString("date_of_anniversary"));
                        }

                        // The generic answer text is hidden because the contact blocks above carry
                        // the answer.
                        response_text.setVisibility(View.GONE);
                    }
                }

            } catch (JSONException e) {
               // A JSONException only stops filling this question's row; the row is still added
               // below and the next question is processed.
               e.printStackTrace();
            }

            // Question types with no branch above reach this point with the answer text as the
            // layout gives it.
            graphRoot.addView(answers);
            questionCount++;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 9999 with a returned tree URI; the tree's root document URI is
        // built from it and passed to Utility.getPath.
        if (requestCode == 9999 && data != null && data.getData() != null) {
            Log.i("Test", "Result URI " + data.getData());
            Toast.makeText(this, data.getData().toString(), Toast.LENGTH_SHORT).show();

            Uri treeUri = data.getData();
            Uri docUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
            Utility.getPath(this, docUri);
        }
    }

    private class Two {
        ImageView imageView;
        String label;

        Two(ImageView imageView, String label){
            this.imageView = imageView;
            this.label = label;
        }
    }

    /**
     * Queues a system download of the spreadsheet export for the stored form and user over mobile
     * data or Wi-Fi, not while roaming, into a subfolder of the public Downloads directory, then
     * opens the system downloads screen.
     */
    private void downloadfromdownloadmanager() {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse("https://survey.example/admin/downloadExcel?surveyform_id=" + survey_form_id + "&userid=" + StoredSharedpreferences.getInstance(this).getString("user_id") + "&from_date=2018-12-21&to_date=2020-12-21");
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.setTitle("GadgetSaint Downloading " + "Sample.xlsx");
        request.setDescription("Downloading " + "Sample.xlsx");
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,  "/GadgetSaint/" + "/" + "Sample.xlsx");
        downloadManager.enqueue(request);

        Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        startActivity(intent);
    }

    /**
     * CustomInterface callback; the interface passes the file name first and the path second, and
     * the arguments are swapped here to match getPDFfromServer's (path, file_name) order.
     */
    @Override
    public void getFileFolderNameMethod(String file_name, String path) {
        getPDFfromServer(path, file_name);
    }

    /**
     * Posts the user id and response_id and saves the returned bytes as file_name inside path,
     * relative to the external storage root. The path and name are kept in fields before the
     * request starts because showDownloadComplete reads them after the response arrives. The
     * shared progress dialog shows until the file is written or something fails.
     */
    public void getPDFfromServer(final String path, final String file_name){
        notification_id = NotificationID.getID();
        downloaded_pathname= path;
        downloaded_filename= file_name;
        progressDialogGlobal.setMessage("Downloading file, please wait...");
        progressDialogGlobal.show();

        if(requestQueue==null)
            requestQueue = Volley.newRequestQueue(this);

        JSONObject json = new JSONObject();
        try {
            json.put("userid", StoredSharedpreferences.getInstance(IndivResDetlFrmNotifActivity.this).getString("user_id"));
            json.put("response_id", response_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String requestBody = json.toString();

        InputStreamRequest request = new InputStreamRequest(Request.Method.POST,
                Constant.downloadIndividualReportPdf, // The server URL
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] result) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");

                        InputStream in = new ByteArrayInputStream(result);
                        OutputStream out;
                        try {
                            // path is appended directly after the storage root, so it needs a
                            // leading separator, e.g. "/Survey" and Response_12_345.pdf give
                            // <storage root>/Survey/Response_12_345.pdf. If the file already
                            // exists, createNewFile simply returns false and the stream below
                            // overwrites it.
                            File file = new File(Environment.getExternalStorageDirectory() + path + File.separator + file_name);
                            file.createNewFile();
                            out = new FileOutputStream(file);
                        } catch (Exception e) {
                            // Any failure to create or open the file dismisses the dialog and
                            // stops without writing anything.
                            progressDialogGlobal.dismiss();
                            e.printStackTrace();
                            return;
                        }
                        try {
                            try {
                                // Transfer bytes from in to out
                                byte[] buf = new byte[1024];
                                int len;
                                // Copies in 1024-byte chunks until read reports no more bytes; the
                                // stream is closed in the finally block even when a write fails.
                                while ((len = in.read(buf)) > 0) {
                                    out.write(buf, 0, len);
                                }
                                out.flush();
                            } finally {
                                out.close();
                            }
                            // Reached only after the file is fully written and closed;
                            // showDownloadComplete also dismisses the shared progress dialog.
                            showDownloadComplete(Environment.getExternalStorageDirectory() + path + File.separator + file_name);
                        } catch (Exception e) {
                            progressDialogGlobal.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialogGlobal.dismiss();
                VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", error, "utf-8");
            }
        }) {

            @Override
            public byte[] getBody() {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public  Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Basic " + Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP));
                return headers;
            }
        };
        // Each attempt may take up to 1800000 ms (30 minutes), with Volley's default retry count
        // and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(1800000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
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

            // The queue field is replaced here on every call, so the queue created above when the
            // field was null is not the one that runs the request.
            requestQueue = Volley.newRequestQueue(this, (HttpStack) hurlStack);
        }
        else {
            requestQueue = Volley.newRequestQueue(this);
        }

        requestQueue.add(request);
    }

    /**
     * Posts the user id, the stored form id and a fixed date range to the export endpoint.
     * Whenever a JSON reply arrives, its content is not read; instead the same spreadsheet
     * download as in downloadfromdownloadmanager is queued with the system download manager.
     * Errors only dismiss the progress dialog.
     */
    public void getExcelfromServer(){
        final AlertDialog progressDialog = new SpotsDialog.Builder().setContext(this).setMessage(getString(R.string.loading)).setCancelable(false).build();
        progressDialog.show();
        // This local variable, read again from preferences, hides the field of the same name
        // inside this method and its listener.
        String survey_form_id = StoredSharedpreferences.getInstance(this).getString("survey_form_id_new");

        final JSONObject json = new JSONObject();
        try {
            json.put("userid", StoredSharedpreferences.getInstance(this).getString("user_id"));
            json.put("surveyform_id", survey_form_id);
            json.put("from_date", "2018-12-21");
            json.put("to_date", "2020-12-21");
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constant.downloadExcel, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!IndivResDetlFrmNotifActivity.this.isFinishing()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
                try {
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse("https://survey.example/admin/downloadExcel?surveyform_id=" + survey_form_id + "&userid=" + StoredSharedpreferences.getInstance(IndivResDetlFrmNotifActivity.this).getString("user_id") + "&from_date=2018-12-21&to_date=2020-12-21");
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                    request.setAllowedOverRoaming(false);
                    request.setTitle("GadgetSaint Downloading " + "Sample.xlsx");
                    request.setDescription("Downloading " + "Sample.xlsx");
                    request.setVisibleInDownloadsUi(true);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/GadgetSaint/" + "/" + "Sample.xlsx");
                    // Any exception while queuing the download, such as a missing download
                    // service, is swallowed and nothing is shown.
                    downloadManager.enqueue(request);

                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!IndivResDetlFrmNotifActivity.this.isFinishing()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Produces the same Basic credential header as the other requests, built with
                // String.format instead of concatenation.
                String creds = String.format("%s:%s", "API_USER", "API_PASSWORD");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }
        };
        Volley.newRequestQueue(this);
        // Each attempt may take up to 50000 ms, with Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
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

            requestQueue = Volley.newRequestQueue(this, (HttpStack) hurlStack);
        }
        else {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Background task that POSTs params[1] as a JSON body to the URL in params[0] and streams the
     * reply into downloadedfile.pdf at the external storage root. It always returns null, and any
     * IOException, including one thrown by getInputStream for an error status, is only logged.
     */
    protected static class DownloadInfoOfWeather extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "*/*");

                String userPassword = "API_USER:" + "API_PASSWORD";

                String encoding = null;

                // java.util.Base64 exists only from API 26, so below that the Authorization value
                // stays null.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    encoding = java.util.Base64.getEncoder().encodeToString(userPassword.getBytes(StandardCharsets.UTF_8));
                }

                urlConnection.setRequestProperty("Authorization", encoding);

                urlConnection.setDoOutput(true);

                BufferedWriter bufferedWriter = new BufferedWriter(
                        new OutputStreamWriter(urlConnection.getOutputStream()));
                bufferedWriter.write(params[1]);
                bufferedWriter.close();

                urlConnection.connect();

                urlConnection.getContentLength();

                // try-with-resources closes both streams even if a read or write throws; the copy
                // stops when read returns -1.
                try (InputStream is = urlConnection.getInputStream();
                     OutputStream os = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/" + "downloadedfile.pdf")) {
                    byte data[] = new byte[1024];
                    int count;
                    while ((count = is.read(data)) != -1) {
                        os.write(data, 0, count);
                    }
                    os.flush();
                }

                String responseMessage = urlConnection.getResponseMessage();
                Log.e("response", ""+responseMessage);
            } catch(IOException e){
                Log.e(e.toString(), "Something with request");
            }
            return null;
        }
    }

    /**
     * Posts a "Downloading..." notification titled with the response id under notification_id. On
     * API 26 and above a channel is created first, because a notification needs a channel there;
     * older versions use the builder without a channel. Auto-cancel removes it when tapped.
     */
    private void addNotification() {
        NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("ID", "Name", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);
            builder = new NotificationCompat.Builder(getApplicationContext(), mChannel.getId());
        }
        else {
            builder = new NotificationCompat.Builder(getApplicationContext());
        }

        builder
                .setSmallIcon(R.drawable.iconfinder_icon97_folder_download_314461)
                .setColor(ContextCompat.getColor(this, R.color.white))
                .setContentTitle("response "+response_id)
                .setTicker("ticker")
                .setContentText("Downloading...")
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true);

        notificationManager.notify(notification_id, builder.build());
    }

    /**
     * Dismisses the shared progress dialog and shows a non-cancellable dialog with the saved
     * file's name and location, plus open, share and close actions; only the close icon dismisses
     * it. The name and location come from downloaded_filename and downloaded_pathname, not from
     * the argument.
     */
    private void showDownloadComplete(String file) {
        if (!IndivResDetlFrmNotifActivity.this.isFinishing()) {
            if (progressDialogGlobal != null) {
                progressDialogGlobal.dismiss();
            }
        }

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_downloaded_file);

        TextView downloaded_filename_ = (TextView)dialog.findViewById(R.id.downloaded_filename);
        downloaded_filename_.setText(downloaded_filename);

        TextView downloaded_path_ = (TextView)dialog.findViewById(R.id.downloaded_path);
        // Shows the location relative to the storage root, e.g.
        // /external_storage/Survey/Response_12_345.pdf.
        downloaded_path_.setText("Location : /external_storage" + downloaded_pathname + "/" + downloaded_filename);

        ImageView download_icon_file = dialog.findViewById(R.id.icon_file_name);
        download_icon_file.setImageResource(R.drawable.pdf);

        ImageView close_alert = dialog.findViewById(R.id.close_dialog);
        close_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                dialog.dismiss();
            }
        });

        final TextView open_downloaded_file = dialog.findViewById(R.id.open);
        final TextView share_downloaded_file = dialog.findViewById(R.id.share);
        dialog.setCancelable(false);

        open_downloaded_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(Environment.getExternalStorageDirectory() + downloaded_pathname, downloaded_filename);
                // Passes a file URI; openDownloadedAttachment turns it into a content URI before
                // starting the viewer.
                openDownloadedAttachment(IndivResDetlFrmNotifActivity.this, Uri.fromFile(file), "application/pdf");
            }
        });

        share_downloaded_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File mediaFile = new File(Environment.getExternalStorageDirectory() + downloaded_pathname, downloaded_filename);

                Uri uri;
                // From API 24 a file URI cannot be handed to another app, so a FileProvider
                // content URI is used there; older versions pass the file URI directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(IndivResDetlFrmNotifActivity.this, "com.welbelix.survey.provider", mediaFile);
                }
                else {
                    uri = Uri.fromFile(mediaFile);
                }

                final String MIME_TYPE_PDF = "application/pdf";

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType(MIME_TYPE_PDF);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // Read and write access is granted to every app that can receive the share intent,
                // because the target the user will pick from the chooser is not known in advance.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    IndivResDetlFrmNotifActivity.this.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

                startActivity(Intent.createChooser(share, "Share file"));
            }
        });
        dialog.show();
    }

    /**
     * Opens the file with whichever app views the given MIME type. A file URI is turned into a
     * FileProvider content URI whose authority must match the provider declared for the app, and
     * read access is granted through the intent. A null URI does nothing, and a missing viewer
     * shows a toast.
     */
    private void openDownloadedAttachment(final Context context, final Uri uri, String type) {

        if (null != uri) {

            Uri contentUri = ("file".equals(uri.getScheme()))
                    ? FileProvider.getUriForFile(this, "com.welbelix.survey.provider", new File(uri.getPath()))
                    : uri;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(contentUri, type);
            // setFlags replaces any earlier flags, leaving only the read grant.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "Unable to open file", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void slideToLeft(View view) {
        // Starts the view shifted right by its own width and moves it back to its place over 500
        // ms, e.g. width 300 animates x from +300 to 0; fillAfter keeps the final position.
        TranslateAnimation animate = new TranslateAnimation(view.getWidth(), 0, 0, 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    public void slideToRight(View view) {
        // Mirror of slideToLeft: the view starts one width to the left, e.g. -300, and moves right
        // to its place over 500 ms.
        TranslateAnimation animate = new TranslateAnimation(-view.getWidth(), 0, 0, 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }
}
