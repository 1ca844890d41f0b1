/*
 * Shows one survey response as a vertical list of question and answer rows, and lets the user step
 * to the neighbouring response, delete the current one, or download it as a PDF. onCreate reads
 * the response JSON from the intent and the list of all responses and the question definitions
 * from shared preferences. parse_data sorts the questions by screen and question number and
 * inflates one row per question into graphRoot, rendering each stored answer according to its
 * question_type_id. fab_previous and fab_next change response_id, clear the rows and call
 * parse_data again. The download button opens a folder dialog; through getFileFolderNameMethod
 * this leads to a POST whose returned bytes are written to external storage, followed by a dialog
 * to open or share the file.
 */
package com.welbelix.survey.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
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
import android.view.LayoutInflater;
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

/**
 * Implements CustomInterface so the folder selection dialog can hand the chosen file name and
 * folder back to this activity through getFileFolderNameMethod.
 */
public class ResponseDetailsActivity extends AppCompatActivity implements CustomInterface {


    /**
     * Container that receives one inflated response_layout row per displayed question; it is
     * emptied before each re-render in the navigation methods.
     */
    LinearLayout graphRoot;
    /**
     * Non-cancelable progress dialog shared by getPDFfromServer, its error handlers and
     * showDownloadComplete, which is what dismisses it after a successful write.
     */
    AlertDialog progressDialogGlobal;

    JSONArray surveyforms;
    /**
     * response_string => questionid => response
     */

    HashMap<String, String> questionTypeId, response_string;
    /**
     * Each map is keyed by question id and holds that question's choice id to choice text map.
     * parse_data fills them but never clears them, so entries from earlier responses stay until
     * the same question id is rendered again.
     */
    HashMap<String, HashMap<String, String>> choicesMapRadio, choicesMapDropdown, choicesMapCheckbox, choicesMapRanking;
    List<Integer> colors;
    DisplayMetrics displayMetrics;
    /**
     * Screen height and width in density-independent pixels, computed once in onCreate.
     */
    float dpHeight = 0, dpWidth = 0;


    /**
     * Set to this activity in onCreate and passed to the folder dialog, which needs a
     * CustomInterface rather than a plain activity reference.
     */
    private CustomInterface callback;
    boolean first = true;
    /**
     * Array of every response of the survey, read from the preferences key all_responses and
     * wrapped by the adapter that drives navigation.
     */
    JSONArray all_responses;
    /**
     * Server id of the displayed response, taken from the "id" field of response_json; it is sent
     * as response_id by the delete and download requests and is part of the suggested PDF file
     * name.
     */
    String id;
    Toolbar toolbar = null;
    JSONObject response_json;
    /**
     * questionList keeps every question definition parsed so far and is never cleared;
     * sorted_qquestion is rebuilt on each render and its insertion order is the display order.
     */
    LinkedHashMap<String, JSONObject> questionList, sorted_qquestion;
    JSONObject qquestion;
    HashMap<String, String> questionText;
    /**
     * Numeric sort keys built in parse_data, one per accepted question, before they are sorted.
     */
    ArrayList<Integer> screen_qno_multiple;
    /**
     * Maps each sort key back to its question id so the sorted keys can be turned into an ordered
     * map.
     */
    HashMap<Integer, String> tempQuestionIdMultiple;

    RequestQueue requestQueue;
    /**
     * Folder chosen for the PDF download; it is set by getPDFfromServer and read later by the open
     * and share buttons of the completion dialog.
     */
    String downloaded_pathname;
    String downloaded_filename;
    /**
     * Id used when posting the download notification; getPDFfromServer takes a fresh one from
     * NotificationID on each call.
     */
    int notification_id = 0;

    ArrayList<String> questionListids;
    /**
     * Running row counter used to number question labels; the navigation methods reset it to 0
     * before re-rendering so the numbering starts at 1 again.
     */
    int questionCount = 0;
    /**
     * Zero-based index into the adapter. The number shown to the user is count minus index, so
     * with 5 responses index 0 shows "5" and index 4 shows "1".
     */
    Integer response_id;
    TextView response_number, total_responses;
    ResponseListAdapter adapter;
    ImageView download_single_response_pdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_response_details);

        // Lifts the main-thread StrictMode checks so disk and network work done on the UI thread,
        // such as the file copy inside the Volley success listener, incurs no penalty; the VM
        // policy is replaced by one with no checks enabled.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        StrictMode.setVmPolicy((new StrictMode.VmPolicy.Builder()).build());
        tempQuestionIdMultiple = new HashMap<>();
        sorted_qquestion = new LinkedHashMap<>();
        screen_qno_multiple = new ArrayList<>();
        graphRoot = findViewById(R.id.graphRoot);
        questionListids = new ArrayList<>();
        // The anonymous click listener below cannot pass "this" for the activity, so the reference
        // is captured in a field first.
        this.callback = this;
        progressDialogGlobal = new SpotsDialog.Builder()
                .setContext(this)
                .setCancelable(false)
                .build();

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

        // Pixels divided by density gives dp: 1080 px wide at density 3.0 gives 360 dp.
        dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        dpWidth = displayMetrics.widthPixels / displayMetrics.density;

        Intent intent = getIntent();
        // Used in the PDF file name and passed back when returning to the response list after a
        // delete.
        survey_form_id = intent.getStringExtra("survey_form_id");


        // The four steps run in order, and a JSONException from any of them skips the rest of this
        // block, leaving the later fields unset.
        try {
            response_json = new JSONObject(intent.getStringExtra("response_json"));
            id = response_json.getString("id");
            response_id = Utility.tryParse(intent.getStringExtra("response_id"));
            all_responses = new JSONArray(StoredSharedpreferences.getInstance(ResponseDetailsActivity.this).getString("all_responses"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // "0" means no filter, so parse_data shows every question. Any other value is matched
        // against each question id with String.contains.
        selected_question_ids = "0";


        // parse_data needs response_json and selected_question_ids to be set, which is why it runs
        // only after both assignments above.
        try {
            parse_data();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The adapter's count and getItem(response_id) give the total and the current item that
        // fab_previous and fab_next move between.
        adapter = new ResponseListAdapter(this, all_responses);

        total_responses.setText(" / " + String.valueOf(adapter.getCount()));
        // Example: 10 responses and response_id 3 show "7 / 10".
        response_number.setText(String.valueOf(adapter.getCount() - response_id));

        // The toolbar is looked up only on Lollipop and later. On older versions it stays null,
        // and the navigation methods skip their title updates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                // Reuses the text just put into response_number, so the title and the counter
                // always show the same number.
                setTitle("Response " + response_number.getText().toString());
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }


        /**
         * Download Individual response
         */

        download_single_response_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the suggested name from the survey id and the response's server id, so
                // survey 12 and response 345 give "Response_12_345.pdf". The dialog is handed the
                // CustomInterface callback that this class implements in getFileFolderNameMethod.
                CreateFolderSelectionDialog create_folder_dialog = CreateFolderSelectionDialog.newInstance(callback, "Response_" + survey_form_id + "_" + id + ".pdf");
                create_folder_dialog.show(getSupportFragmentManager(), "create_survey_bottom_bheet_fragment");

            }
        });

    }


    /**
     * Moves to the previous adapter index and refuses at index 0. Because the shown number is
     * count minus index, stepping back here raises the displayed response number by one.
     */
    public void fab_previous(View view) {
        if (response_id == 0) {
            Toast.makeText(this, "This is the first response.", Toast.LENGTH_SHORT).show();
        } else {

            // The slide animation starts on the container before its rows are replaced, so the new
            // rows appear while it moves in from the left.
            slideToRight(graphRoot);
            response_id = response_id - 1;
            response_number.setText(String.valueOf(adapter.getCount() - response_id));
            if (toolbar != null) {
                toolbar.setTitle("Response " + response_number.getText().toString());
            }
            // Rows and the numbering counter must be reset first; otherwise parse_data would
            // append a second set of rows under the old ones and continue the old numbering.
            graphRoot.removeAllViews();
            questionCount = 0;
            // The adapter item is cast to JSONObject and becomes the new source for parse_data and
            // for the id sent in delete and download requests.
            response_json = (JSONObject) adapter.getItem(response_id);
            try {
                id = response_json.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }


            try {
                parse_data();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves to the next adapter index and refuses at the last index, count minus one; the
     * displayed number drops by one.
     */
    public void fab_next(View view) {
        if (response_id + 1 == adapter.getCount()) {
            Toast.makeText(this, "This is the last response.", Toast.LENGTH_SHORT).show();
        } else {

            // Same order as fab_previous: animate, update the labels, clear the rows, then rebuild
            // from the new item.
            slideToLeft(graphRoot);
            response_id = response_id + 1;
            response_number.setText(String.valueOf(adapter.getCount() - response_id));
            if (toolbar != null) {
                toolbar.setTitle("Response " + response_number.getText().toString());
            }

            graphRoot.removeAllViews();
            questionCount = 0;
            response_json = (JSONObject) adapter.getItem(response_id);
            try {
                id = response_json.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }


            try {
                parse_data();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Question filter read by parse_data; onCreate sets it to "0", which selects every question.
     */
    String selected_question_ids;
    String survey_form_id;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The menu resource provides the delete_this_responses item handled below.
        menuInflater.inflate(R.menu.clear_this_response, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the delete item is consumed here; other items, including the home button, go to the
        // superclass.
        switch (item.getItemId()) {

            case R.id.delete_this_responses:
                DeleteThisResponse();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes the displayed response on the server by posting its id together with the stored user
     * id, while a blocking progress dialog is shown. On status true it returns to the response
     * list and closes this screen; otherwise it shows the server's msg text.
     */
    public void DeleteThisResponse() {
        final AlertDialog p = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage("Deleting this response.. please wait...")
                .setCancelable(false)
                .build();
        p.show();
        try {
            Volley.newRequestQueue(this);
            JSONObject requestJson = new JSONObject();

            requestJson.put("response_id", id);

            requestJson.put("userid", StoredSharedpreferences.getInstance(this).getString("user_id"));

            final String requestBody = requestJson.toString();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    Constant.delete_individual_response, requestJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The dialog is dismissed only while the activity is still alive, because
                    // dismissing a dialog whose window belongs to a finishing activity can fail.
                    if (!isFinishing()) {
                        if (p != null)
                            p.dismiss();
                    }
                    try {
                        // The server reports the outcome in a boolean "status" field; a missing
                        // field throws a JSONException, which is only printed.
                        if (response.getBoolean("status")) {

                            Intent myIntent = new Intent(ResponseDetailsActivity.this, ResponseListActivity.class);
                            // CLEAR_TOP removes any activities that sit above an existing
                            // ResponseListActivity in the task, so the list is shown again without
                            // this screen stacked on top of it.
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            myIntent.putExtra("survey_form_id", survey_form_id);

                            startActivity(myIntent);
                            finish();
                            Toast.makeText(ResponseDetailsActivity.this, "Deleted successfully", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ResponseDetailsActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();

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
                        if (p != null)
                            p.dismiss();
                    }
                }
            }) {
                // Declares a JSON body in UTF-8 to match the bytes returned by getBody.
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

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
                        String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));

                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));

                    } catch (JSONException je) {
                        return Response.error(new ParseError(je));
                    }
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    String auth = "Basic "
                            + Base64.encodeToString(("API_USER:API_PASSWORD").getBytes(), Base64.NO_WRAP);
                    headers.put("Authorization", auth);
                    return headers;
                }
            };
            // Fixed 50-second timeout. retry() rethrows the error, so the first failure goes
            // straight to the error listener without a second attempt.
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
            RequestQueue queue = null;

            // On API 16 to 19 the queue uses a HurlStack built on the project's TLSSocketFactory,
            // which the log message ties to TLS v1.2. If creating that factory throws, it falls
            // back to a plain HurlStack.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                HurlStack stack = null;
                try {
                    stack = new HurlStack(null, new TLSSocketFactory());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    stack = new HurlStack();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    stack = new HurlStack();
                }
                queue = Volley.newRequestQueue(this, stack);

            } else {
                queue = Volley.newRequestQueue(this);
            }

            queue.add(jsonObjectRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the rows for response_json. It clears the per-render collections, loads the answers
     * into response_string and the question definitions from preferences, sorts the selected
     * questions by a numeric key, and then inflates one row per question. The question_type_id
     * decides how each answer is rendered.
     */
    private void parse_data() throws JSONException {
        questionListids.clear();
        screen_qno_multiple.clear();
        tempQuestionIdMultiple.clear();
        sorted_qquestion.clear();
        tempQuestionIdMultiple.clear();
        questionTypeId.clear();
        response_string.clear();
        // raw_response is the text of a JSON object that maps question id to answer. An empty
        // string or "[]" leaves response_string empty, so the answer-bearing rows take their
        // skipped or blank branch.
        String raw_response = response_json.getString("raw_response");
        if (!(raw_response.equals("") || raw_response.equals("[]"))) {
            JSONObject raw_response_json = new JSONObject(raw_response);

            Iterator<String> keys = raw_response_json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString returns nested arrays and objects as their JSON text, which is why the
                // type branches below parse these values again with new JSONArray or new
                // JSONObject.
                response_string.put(key, (raw_response_json.getString(key)));
            }
        }
        // The preferences key qquestion holds an object that maps each question id to its
        // definition. getString and new JSONObject accept an entry stored either as text or as an
        // object.
        qquestion = new JSONObject(StoredSharedpreferences.getInstance(this).getString("qquestion"));
        Iterator<String> keys = qquestion.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {


                // With the filter "0" every question passes; otherwise a question passes when its
                // id occurs anywhere in the filter string.
                if (selected_question_ids.equals("0") || selected_question_ids.contains(key)) {
                    questionList.put(key, new JSONObject(qquestion.getString(key)));
                    JSONObject entries = new JSONObject(qquestion.getString(key));
                    // Sort key is screen_no times 1,000,000 plus question_no, so screen 2,
                    // question 3 gives 2,000,003 and comes before any question on screen 3.
                    Integer temp_index_key_for_sorting = Utility.tryParse(entries.getString("screen_no")) * 1000000 + Utility.tryParse(entries.getString("question_no"));

                    // A clubbed child is keyed under its parent's screen: parent screen 2, child
                    // screen 5, question 1 gives 2,000,000 + 50,000 + 1 = 2,050,001. This places
                    // it after the parent screen's own questions and before screen 3.
                    if (!entries.getString("clubbing_parent_qqid").equals("0")) {
                        JSONObject parent_item = qquestion.getJSONObject(entries.getString("clubbing_parent_qqid"));
                        temp_index_key_for_sorting = Utility.tryParse(parent_item.getString("screen_no")) * 1000000 +
                                (Utility.tryParse(entries.getString("screen_no")) * 10000) +
                                Utility.tryParse(entries.getString("question_no"));
                    }

                    // A clash is moved up by 100 once, so a second 2,000,003 becomes 2,000,103.
                    // The moved value is not checked again, and a further clash replaces the
                    // earlier id in the map.
                    if (tempQuestionIdMultiple.containsKey(temp_index_key_for_sorting))
                        temp_index_key_for_sorting = temp_index_key_for_sorting + 100;
                    screen_qno_multiple.add(temp_index_key_for_sorting);
                    tempQuestionIdMultiple.put(temp_index_key_for_sorting, key);
                }

            } catch (Exception e) {

            }

        }


        // Ascending order of the keys gives screen order, then clubbed children, then question
        // order.
        Collections.sort(screen_qno_multiple);

        for (int i = 0; i < screen_qno_multiple.size(); i++) {
            // Reinserting in key order into the LinkedHashMap fixes the iteration order that the
            // rendering loop follows.
            sorted_qquestion.put(tempQuestionIdMultiple.get(screen_qno_multiple.get(i)), questionList.get(tempQuestionIdMultiple.get(screen_qno_multiple.get(i))));
        }

        for (Map.Entry<String, JSONObject> entry : sorted_qquestion.entrySet()) {
            String key = entry.getKey();

            questionListids.add(key);
            LayoutInflater layoutInflater = this.getLayoutInflater();
            // Inflated without a parent; the finished row is attached to graphRoot at the end of
            // this iteration, including when a branch throws part-way.
            View responses = layoutInflater.inflate(R.layout.response_layout, null);
            // This local TextView hides the questionText map field inside the loop.
            TextView questionText = responses.findViewById(R.id.questionText);
            TextView response_text = responses.findViewById(R.id.response_text);


            try {


                questionTypeId.put(key, sorted_qquestion.get(key).getString("question_type_id"));
                // Prefixes the running count, so the third row reads "3. " followed by the
                // question text.
                questionText.setText((questionCount + 1) + ". " + questionList.get(key).getString("question_text"));

                // Types 0 and 10 carry no answer and always show a dash.
                if (questionTypeId.get(key).equals("0")) {
                    /**
                     * SEPARATOR
                     */

                    response_text.setText("-");
                } else if (questionTypeId.get(key).equals("10")) {

                    /**
                     * HORIZONTAL RULE
                     */
                    response_text.setText("-");
                } else if (questionTypeId.get(key).equals("1")) {

                    /**
                     * TEXT BOX
                     */
                    if (response_string.get(key) != null && !response_string.get(key).equals("") && !response_string.get(key).equals("null")) {
                        // A text answer is shown as stored. A missing or empty value, or the
                        // literal string "null", takes the grey skipped branch below.
                        response_text.setText(response_string.get(key));
                    } else {
                        response_text.setText("-skipped-");
                        response_text.setTextColor(Color.parseColor("#A0A0A0"));
                    }

                } else if (questionTypeId.get(key).equals("2")) {
                    /*
                     *  CHECKBOX
                     */


                    JSONArray choices = questionList.get(key).getJSONArray("question");
                    // Checkbox answers are a JSON array of objects that each carry a choice_id.
                    // The selected ids are collected first, and then the question's choices are
                    // walked in definition order.
                    response_text.setText("");
                    JSONArray json_response = null;
                    String[] selected_choices;
                    if (response_string.get(key) != null && !response_string.get(key).equals("") && !response_string.get(key).equals("null")) {
                        if (response_string.containsKey(key)) {
                            json_response = new JSONArray(response_string.get(key));
                            selected_choices = new String[json_response.length()];
                            for (int resp_count = 0; resp_count < json_response.length(); resp_count++) {
                                JSONObject selected_choice = json_response.getJSONObject(resp_count);
                                selected_choices[resp_count] = selected_choice.getString("choice_id");
                            }


                            HashMap<String, String> mapTemp = new HashMap<>();
                            for (int i = 0; i < choices.length(); i++) {

                                JSONObject c = choices.getJSONObject(i);
                                mapTemp.put(c.getString("id"), c.getString("choice"));
                                String current_choice_id = c.getString("id");
                                if (Arrays.asList(selected_choices).contains(current_choice_id)) {
                                    // Each matching choice is appended with " , ", so the output
                                    // follows the definition order rather than the answer order.
                                    response_text.setText(response_text.getText() + c.getString("choice") + " , ");
                                }
                            }


                            // Cuts the trailing " , ": choices A and C selected build "A , C , ",
                            // which becomes "A , C". If no choice matched, the row shows the grey
                            // skipped text.
                            if (!response_text.getText().equals(""))
                                response_text.setText(response_text.getText().subSequence(0, (response_text.getText().length() - 3)));
                            else {
                                response_text.setText("-skipped-");
                                response_text.setTextColor(Color.parseColor("#a0a0a0"));
                            }
                            // The id to text map is stored for every checkbox question that has an
                            // answer, whether or not any choice matched.
                            choicesMapCheckbox.put(key, mapTemp);

                        }
                    } else {
                        response_text.setText("-skipped-");
                        response_text.setTextColor(Color.parseColor("#a0a0a0"));
                    }

                } else if (questionTypeId.get(key).equals("3")) {
                    /*
                     *  RADIO BUTTON
                     */

                    JSONArray choices = questionList.get(key).getJSONArray("question");
                    // Radio answers are an array whose first object's choice_id is compared with
                    // each choice id; an empty string, "null" or "[]" skips the comparison.
                    HashMap<String, String> mapTemp = new HashMap<>();
                    for (int i = 0; i < choices.length(); i++) {

                        JSONObject c = choices.getJSONObject(i);
                        mapTemp.put(c.getString("id"), c.getString("choice"));
                        if (response_string.containsKey(key) && !response_string.get(key).equals("") && !response_string.get(key).equals("null") && !response_string.get(key).equals("[]")) {
                            JSONArray json_response = new JSONArray(response_string.get(key));
                            String selected_choice = json_response.getJSONObject(0).getString("choice_id");
                            if (response_string != null && response_string.get(key) != null) {
                                if (selected_choice.equals(c.getString("id"))) {
                                    response_text.setText(c.getString("choice"));
                                }
                            }
                        }
                    }
                    // Skipped when there is no answer, when no choice id matched, or when the
                    // stored value is the string "null".
                    if (response_string.get(key) == null || response_text.getText().equals("") || response_string.get(key).equals("null")) {
                        response_text.setText("-skipped-");
                        response_text.setTextColor(Color.parseColor("#a0a0a0"));
                    }
                    choicesMapRadio.put(key, mapTemp);

                } else if (questionTypeId.get(key).equals("4")) {
                    /**
                     * DROPDOWN
                     */

                    JSONArray choices = questionList.get(key).getJSONArray("question");

                    // Dropdown answers use the same array format and single choice_id lookup as
                    // radio buttons.
                    HashMap<String, String> mapTemp = new HashMap<>();
                    for (int i = 0; i < choices.length(); i++) {

                        JSONObject c = choices.getJSONObject(i);
                        mapTemp.put(c.getString("id"), c.getString("choice"));
                        if (response_string.containsKey(key) && !response_string.get(key).equals("") && !response_string.get(key).equals("null") && !response_string.get(key).equals("[]")) {
                            JSONArray json_response = new JSONArray(response_string.get(key));
                            String selected_choice = json_response.getJSONObject(0).getString("choice_id");
                            if (response_string != null && response_string.get(key) != null) {
                                if (selected_choice.equals(c.getString("id"))) {
                                    response_text.setText(c.getString("choice"));
                                }
                            }
                        }
                    }
                    // Here a row counts as skipped only when no choice matched, which also covers
                    // a missing answer.
                    if (response_text.getText().equals("")) {
                        response_text.setText("-skipped-");
                        response_text.setTextColor(Color.parseColor("#a0a0a0"));
                    }
                    choicesMapDropdown.put(key, mapTemp);


                } else if (questionTypeId.get(key).equals("5")) {
                    /**
                     * Rating
                     */

                    if (response_string.get(key) != null && !response_string.get(key).equals("") && !response_string.get(key).equals("null")) {
                        // For ratings, the question field is an object carrying scale, isNps and
                        // shape; scale is parsed with Utility.tryParse.
                        Integer scalar = Utility.tryParse(questionList.get(key).getJSONObject("question").getString("scale"));
                        if (questionList.get(key).getJSONObject("question").getString("isNps").equals("1")) {
                            // NPS rows show the stored value minus one, so a stored 8 is shown as
                            // 7.
                            response_text.setText(String.valueOf(Utility.tryParse(response_string.get(key)) - 1));
                            response_text.setVisibility(View.VISIBLE);

                        } else {
                            String shape = questionList.get(key).getJSONObject("question").getString("shape");
                            // Shape "3" with a scale of 2 is treated as a yes/no question: a
                            // stored 1 shows "Yes" and any other value shows "No".
                            if (shape.equals("3") && scalar == 2) {
                                LinearLayout yesno_root = responses.findViewById(R.id.yesno_root);
                                yesno_root.setVisibility(View.VISIBLE);

                                if (Utility.tryParse(response_string.get(key)) == 1)
                                    response_text.setText("Yes");
                                else response_text.setText("No");
                            } else {
                                // Any other rating shape sets the star bar to the stored integer
                                // and hides the plain text view.
                                RatingBar star_rating = responses.findViewById(R.id.star_rating);
                                star_rating.setRating(Utility.tryParse(response_string.get(key)));
                                star_rating.setVisibility(View.VISIBLE);
                                response_text.setVisibility(View.GONE);
                            }

                        }

                    } else {
                        response_text.setText("-skipped-");
                        response_text.setTextColor(Color.parseColor("#a0a0a0"));
                    }

                } else if (questionTypeId.get(key).equals("6")) {
                    /**
                     * Ranking
                     */

                    JSONArray choices = questionList.get(key).getJSONArray("question");
                    if (response_string.get(key) != null) {
                        // Ranking answers are read by stripping brackets and quotes and splitting
                        // on commas, so ["4","2"] gives ids 4 then 2. Choices are then appended in
                        // rank order, not in definition order.
                        String[] ranked_choices = response_string.get(key).replace("[", "").replace("]", "").replace("\"", "").split(",");
                        HashMap<String, String> mapTemp = new HashMap<>();
                        for (int rank = 0; rank < ranked_choices.length; rank++) {
                            for (int i = 0; i < choices.length(); i++) {
                                JSONObject c = choices.getJSONObject(i);
                                if (ranked_choices[rank].equals(c.getString("id"))) {
                                    response_text.setText(response_text.getText() + c.getString("choice") + " , ");
                                }
                            }
                        }

                        // Trims the trailing " , " as in the checkbox branch. When no id matches,
                        // the row shows the grey skipped text. A null answer leaves the row blank.
                        if (!response_text.getText().equals(""))
                            response_text.setText(response_text.getText().subSequence(0, (response_text.getText().length() - 3)));
                        else {
                            response_text.setText("-skipped-");
                            response_text.setTextColor(Color.parseColor("#a0a0a0"));
                        }
                        choicesMapRanking.put(key, mapTemp);
                    }

                } else if (questionTypeId.get(key).equals("7")) {
                    /**
                     * Date time question
                     */
                    JSONObject multiple = questionList.get(key).getJSONObject("question");
                    String use_date = multiple.getString("use_date");
                    String use_time = multiple.getString("use_time");
                    if (response_string.get(key) != null && !response_string.get(key).equals("") && !response_string.get(key).equals("null")) {
                        String str = response_string.get(key);
                        // Collects every value that follows dateInput":" up to the next quote,
                        // provided it holds no brace or comma. All date values come first and the
                        // time values follow, each with a trailing space, so date D and time T
                        // give "D T ".
                        Pattern pattern = Pattern.compile("dateInput\":\"([^},]*)\"");
                        Matcher matcher = pattern.matcher(str);
                        String my_string = "";
                        while (matcher.find()) {
                            if (matcher.group(1) != null) {
                                System.out.println("dateInput: " + matcher.group(1));
                                my_string += matcher.group(1) + " ";
                            }
                        }
                        pattern = Pattern.compile("timeInput\":\"([^},]*)\"");
                        matcher = pattern.matcher(str);

                        while (matcher.find()) {
                            if (matcher.group(1) != null) {
                                System.out.println("timeInput: " + matcher.group(1));
                                my_string += matcher.group(1) + " ";
                            }
                        }
                        response_text.setText(my_string);

                    } else {
                        response_text.setText("-skipped-");
                        response_text.setTextColor(Color.parseColor("#a0a0a0"));
                    }


                } else if (questionTypeId.get(key).equals("8")) {

                    /**
                     * File Question
                     */
                    if (!(response_string.get(key) != null && !response_string.get(key).equals("") && !response_string.get(key).equals("null") && !response_string.get(key).equals("[]"))) {
                        // File answers that are missing, empty, "null" or "[]" show as skipped.
                        response_text.setText("-skipped-");
                        response_text.setTextColor(Color.parseColor("#a0a0a0"));
                    } else {

                        // Only the first uploaded file is shown; its name is appended to the
                        // uploads/responses/ path under Constant.baseUrlWithoutWebservice.
                        JSONArray jsonArray = new JSONArray(response_string.get(key));
                        JSONObject obj = jsonArray.getJSONObject(0);
                        String filename = obj.getString("name");
                        String full_url = Constant.baseUrlWithoutWebservice + "uploads/responses/" + filename;
                        ImageView image = responses.findViewById(R.id.response_image);
                        // The extension test is case-sensitive, so "photo.JPG" is shown as a link.
                        // Images load through Glide with the loader drawable as a thumbnail while
                        // the full image arrives.
                        if (filename.endsWith(".jpeg") || filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".gif")) {
                            image.setVisibility(View.VISIBLE);
                            Glide.with(this)
                                    .load(full_url)
                                    .fitCenter()
                                    .thumbnail(Glide.with(this).load(R.drawable.loader))
                                    .into(image);
                        } else {
                            // Other files show their URL in the accent colour, and tapping the
                            // text hands the URL to any app that handles ACTION_VIEW.
                            response_text.setText(full_url);
                            response_text.setTextColor(getResources().getColor(R.color.colorAccent));
                            response_text.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    /**
                                     * Go to download file scheme
                                     */
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(full_url));
                                    startActivity(intent);

                                }
                            });
                        }

                    }

                } else if (questionTypeId.get(key).equals("11")) {

                    /**
                     * Contact
                     */
                    if (response_string.get(key) != null && !response_string.get(key).equals("") && !response_string.get(key).equals("null")) {

                        // Contact answers are a JSON object, and each key that is present reveals
                        // its own row in the layout.
                        JSONObject response_text_json = new JSONObject(response_string.get(key));
                        if (response_text_json.has("name")) {
                            LinearLayout name_layout = responses.findViewById(R.id.name_layout);
                            name_layout.setVisibility(View.VISIBLE);
                            TextView name = responses.findViewById(R.id.name);
                            name.setText(response_text_json.getString("name"));
                        }

                        if (response_text_json.has("email")) {
                            LinearLayout my_layout = responses.findViewById(R.id.email_layout);
                            my_layout.setVisibility(View.VISIBLE);
                            TextView name = responses.findViewById(R.id.email);
                            name.setText(response_text_json.getString("email"));
                        }
                        if (response_text_json.has("phone")) {
                            LinearLayout my_layout = responses.findViewById(R.id.phone_layout);
                            my_layout.setVisibility(View.VISIBLE);
                            TextView name = responses.findViewById(R.id.phone);

                            // The phone row joins calling_code and phone with a dash. If
                            // calling_code is absent, getString throws, the remaining contact rows
                            // are not filled, and the row is still added.
                            name.setText(response_text_json.getString("calling_code") + "-" + response_text_json.getString("phone"));
                        }

                        if (response_text_json.has("date_of_birth")) {
                            LinearLayout my_layout = responses.findViewById(R.id.dob_layout);
                            my_layout.setVisibility(View.VISIBLE);
                            TextView name = responses.findViewById(R.id.dob);
                            name.setText(response_text_json.getString("date_of_birth"));
                        }
                        if (response_text_json.has("date_of_anniversary")) {
                            LinearLayout my_layout = responses.findViewById(R.id.anniversary_layout);
                            my_layout.setVisibility(View.VISIBLE);
                            TextView name = responses.findViewById(R.id.anniversary);
                            name.setText(response_text_json.getString("date_of_anniversary"));
                        }
                        // The generic answer text is hidden because the contact rows carry the
                        // answer.
                        response_text.setVisibility(View.GONE);
                    } else {
                        response_text.setText("-skipped-");
                        response_text.setTextColor(Color.parseColor("#A0A0A0"));
                    }

                }
            } catch (JSONException e) {
                // A JSONException in any branch leaves that row as far as it got; it is still
                // attached and counted below.
                e.printStackTrace();
            }
            graphRoot.addView(responses);
            // Counting after the add keeps the numbering continuous across every displayed row,
            // including separators.
            questionCount++;

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Request code 9999 carries a folder tree URI. The URI is shown in a toast and converted
        // into a document URI for the tree root before it is passed to Utility.getPath.
        if (requestCode == 9999) {
            Log.i("Test", "Result URI " + resultData.getData());
            Toast.makeText(this, resultData.getData().toString(), Toast.LENGTH_SHORT).show();
            Uri treeUri = resultData.getData();
            // use this URI to access the folder
            Uri docuri = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
            Utility.getPath(this, docuri);
        }

    }

    /**
     * Pairs an ImageView with a piece of text.
     */
    private class Two {
        ImageView imageView;
        String text;

        Two(ImageView imageView, String text) {
            this.imageView = imageView;
            this.text = text;
        }
    }


    /**
     * Queues a DownloadManager request for a spreadsheet export of this survey for the stored
     * user, over Wi-Fi or mobile data but not while roaming, into the public Downloads folder. It
     * then opens the system downloads screen.
     */
    private void downloadfromdownloadmanager() {
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri Download_Uri = Uri.parse("https://reports.example/admin/downloadExcel?surveyform_id=" + survey_form_id + "&userid=" + StoredSharedpreferences.getInstance(this).getString("user_id") + "&from_date=2018-12-21&to_date=2020-12-21");
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle("GadgetSaint Downloading Sample.xlsx");
        request.setDescription("Downloading Sample.xlsx");
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/GadgetSaint/" + "/Sample.xlsx");
        manager.enqueue(request);
        startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
    }

    /**
     * The callback delivers name then folder, while getPDFfromServer takes folder then name, hence
     * the swapped order.
     */
    @Override
    public void getFileFolderNameMethod(String filename, String path) {
        getPDFfromServer(path, filename);
    }


    /**
     * Downloads the PDF of the displayed response by posting the user id and response id. The
     * returned bytes are written to external storage root + path + separator + file_name, so
     * "/Reports" and "Response_12_345.pdf" give <external>/Reports/Response_12_345.pdf. path is
     * concatenated directly, so it must begin with a separator.
     */
    public void getPDFfromServer(final String path, final String file_name) {
        // Stored in fields because the completion dialog's open and share buttons rebuild the file
        // location from them after this call has returned.
        downloaded_pathname = path;
        downloaded_filename = file_name;
        progressDialogGlobal.setMessage("Downloading file, please wait...");
        progressDialogGlobal.show();
        notification_id = NotificationID.getID();
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        /**
         * Running JSON REQUEST
         */
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("userid", StoredSharedpreferences.getInstance(this).getString("user_id"));
            requestJson.put("response_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String requestBody = requestJson.toString();

        InputStreamRequest request = new InputStreamRequest(Request.Method.POST, Constant.downloadIndividualReportPdf,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        InputStream in = new ByteArrayInputStream(response);
                        try {
                            FileOutputStream outputStream;
                            File file;
                            String name = file_name;
                            file = new File(Environment.getExternalStorageDirectory() + path + File.separator + name
                            );

                            // createNewFile does not create missing parent folders. If the folder
                            // does not exist, the FileOutputStream constructor throws and the
                            // catch below only dismisses the progress dialog. An existing file is
                            // truncated and overwritten.
                            file.createNewFile();
                            outputStream = new FileOutputStream(file); // Here you select the phone path and the file name
                            try {
                                // Copies the in-memory response to the file in 1 KB chunks;
                                // closing in finally releases the file even when a write fails.
                                byte[] buf = new byte[1024];
                                int len;
                                while ((len = in.read(buf)) != -1) {
                                    outputStream.write(buf, 0, len);
                                }
                                outputStream.flush();

                            } finally {
                                outputStream.close();
                            }
                            // The completion dialog is shown once the file is written and closed;
                            // when the copy threw, the catch below only dismisses the progress
                            // dialog.
                            showDownloadComplete(Environment.getExternalStorageDirectory() + path + File.separator + name);
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialogGlobal.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only logs and dismisses the progress dialog; the user sees no
                // message.
                VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", error, "utf-8");
                progressDialogGlobal.dismiss();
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
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                String auth = "Basic "
                        + Base64.encodeToString(("API_USER:API_PASSWORD").getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }
        };

        // Allows 1,800,000 ms, that is 30 minutes, per attempt, with Volley's default retry count
        // and backoff, because a generated PDF can take long to arrive.
        request.setRetryPolicy(new DefaultRetryPolicy(1800000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            HurlStack stack = null;
            try {
                stack = new HurlStack(null, new TLSSocketFactory());
            } catch (KeyManagementException e) {
                e.printStackTrace();
                Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                stack = new HurlStack();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                stack = new HurlStack();
            }
            // A new queue is built on every call and replaces any previous one in requestQueue,
            // with the same TLS fallback as in DeleteThisResponse.
            requestQueue = Volley.newRequestQueue(this, stack);
        } else {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }


    /**
     * Posts the user id, the survey id stored under survey_form_id_new and a fixed date range.
     * When any successful response arrives, its content is ignored and a DownloadManager request
     * is queued for the spreadsheet URL built from the same values.
     */
    public void getExcelfromServer() {
        final AlertDialog p = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage(getResources().getString(R.string.loading_survey_form))
                .setCancelable(false)
                .build();
        p.show();
        String surveyform_id = StoredSharedpreferences.getInstance(this).getString("survey_form_id_new");
        JSONObject requestJson = new JSONObject();
        try {

            requestJson.put("userid", StoredSharedpreferences.getInstance(this).getString("user_id"));
            requestJson.put("surveyform_id", surveyform_id);
            requestJson.put("from_date", "2018-12-21");
            requestJson.put("to_date", "2020-12-21");
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                Constant.downloadExcel, requestJson, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Dismisses only while the activity is alive, as in DeleteThisResponse.
                if (!isFinishing()) {
                    if (p != null)
                        p.dismiss();
                }
                try {
                    DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri Download_Uri = Uri.parse("https://reports.example/admin/downloadExcel?surveyform_id=" + surveyform_id + "&userid=" + StoredSharedpreferences.getInstance(ResponseDetailsActivity.this).getString("user_id") + "&from_date=2018-12-21&to_date=2020-12-21");
                    DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    request.setAllowedOverRoaming(false);
                    request.setTitle("GadgetSaint Downloading Sample.xlsx");
                    request.setDescription("Downloading Sample.xlsx");
                    request.setVisibleInDownloadsUi(true);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/GadgetSaint/" + "/Sample.xlsx");
                    manager.enqueue(request);
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing()) {
                    if (p != null)
                        p.dismiss();
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                String auth = "Basic "
                        + Base64.encodeToString(("API_USER:API_PASSWORD").getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }
        };
        Volley.newRequestQueue(this);
        // 50-second timeout with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue2 = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            HurlStack stack = null;
            try {
                stack = new HurlStack(null, new TLSSocketFactory());
            } catch (KeyManagementException e) {
                e.printStackTrace();
                Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                stack = new HurlStack();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                stack = new HurlStack();
            }
            queue2 = Volley.newRequestQueue(this, stack);

        } else {
            queue2 = Volley.newRequestQueue(this);
        }

        queue2.add(jsonObjectRequest);
    }


    /**
     * Posts a "Downloading..." notification titled with the current response index. On Android 8
     * and later a channel must exist first, so one is created before the builder is bound to it.
     */
    private void addNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("ID", "Name", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);
            builder = new NotificationCompat.Builder(getApplicationContext(), mChannel.getId());
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
        }
        builder.setSmallIcon(R.drawable.iconfinder_icon97_folder_download_314461)
                .setColor(ContextCompat.getColor(this, R.color.white))
                .setContentTitle("response " + response_id)
                .setTicker("ticker")
                .setContentText("Downloading...")
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);
        // Posting again with the same notification_id replaces the earlier notification instead of
        // adding a second one.
        notificationManager.notify(notification_id, builder.build());
    }


    /**
     * Dismisses the download progress dialog and shows a dialog with the file name and location,
     * plus buttons to open or share the PDF. The text comes from downloaded_pathname and
     * downloaded_filename, for example "Location : /external_storage/Reports/Response_12_345.pdf".
     */
    private void showDownloadComplete(final String file_name) {
        /**
         * Stop Loading
         */
        if (!isFinishing()) {
            if (progressDialogGlobal != null)
                progressDialogGlobal.dismiss();
        }

        /**
         * Show dialog for downloaded file
         */
        final Dialog dialog = new Dialog(ResponseDetailsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_downloaded_file);


        ((TextView) dialog.findViewById(R.id.downloaded_filename)).setText(downloaded_filename);
        ((TextView) dialog.findViewById(R.id.downloaded_path)).setText("Location : " + "/external_storage" + downloaded_pathname + "/" + downloaded_filename);
        ImageView file_avatar = dialog.findViewById(R.id.icon_file_name);

        // The icon is always the PDF drawable, since this dialog only follows the PDF download.
        file_avatar.setImageResource(R.drawable.pdf);


        ((ImageView) dialog.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView open = dialog.findViewById(R.id.open);
        TextView share = dialog.findViewById(R.id.share);


        // Back and outside touches do not close the dialog; only the close icon does, and the open
        // and share actions leave it showing.
        dialog.setCancelable(false);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rebuilds the same path the download wrote to; openDownloadedAttachment converts
                // this file URI into a FileProvider URI before handing it to a viewer.
                File file = new File(Environment.getExternalStorageDirectory() + downloaded_pathname, downloaded_filename);

                openDownloadedAttachment(ResponseDetailsActivity.this, Uri.fromFile(file), "application/pdf");


            }
        });


        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File file = new File(Environment.getExternalStorageDirectory() + downloaded_pathname, downloaded_filename);

                Uri fileUri;
                // From Android 7.0 on, other apps must receive a content URI from the FileProvider
                // instead of a file URI.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileUri = FileProvider.getUriForFile(
                            ResponseDetailsActivity.this,
                            "com.welbelix.survey.provider",
                            file);
                } else {
                    fileUri = Uri.fromFile(file);
                }

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("application/pdf");
                share.putExtra(Intent.EXTRA_STREAM, fileUri);

                // The chooser target is not known in advance, so read and write access to the URI
                // is granted to every app that can handle the share intent.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                startActivity(Intent.createChooser(share, "Share file"));


            }
        });

        dialog.show();


    }


    /**
     * Opens the file in an app the user picks, converting file URIs to FileProvider content URIs
     * and granting read access. A null URI does nothing; if no app can view the type, a toast is
     * shown.
     */
    private void openDownloadedAttachment(final Context context, Uri attachmentUri, final String attachmentMimeType) {
        if (attachmentUri != null) {

            // Local files are shared through the FileProvider
            if ("file".equals(attachmentUri.getScheme())) {
                attachmentUri = FileProvider.getUriForFile(this, "com.welbelix.survey.provider", new File(attachmentUri.getPath()));
            }

            // Open file with user selected app
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(attachmentUri, attachmentMimeType);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "Unable to open file", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Moves the view from one full width to the right back to its place over 500 ms, so the
     * content enters from the right; fillAfter keeps the end position.
     */
    public void slideToLeft(View view) {
        TranslateAnimation animate = new TranslateAnimation(view.getWidth(), 0, 0, 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    public void slideToRight(View view) {
        // Mirror of slideToLeft: the content starts one width to the left and slides in from that
        // side.
        TranslateAnimation animate = new TranslateAnimation(0 - view.getWidth(), 0, 0, 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    /**
     * Background task that posts params[1] as a JSON body to the URL in params[0] and streams the
     * reply into downloadedfile.pdf at the external storage root. Any IOException is only logged.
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
                String auth = null;
                // java.util.Base64 exists only from API 26, so on older versions auth stays null
                // when it is set as the header value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    auth = java.util.Base64.getEncoder().encodeToString(("API_USER:API_PASSWORD").getBytes(StandardCharsets.UTF_8));
                }
                urlConnection.setRequestProperty("Authorization", auth);
                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os));
                writer.write(params[1]);

                writer.close();
                urlConnection.connect();

                urlConnection.getContentLength();

                // Both streams are closed when the copy ends, also when it throws.
                try (InputStream input = urlConnection.getInputStream();
                     OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString()+"/downloadedfile.pdf")) {

                    byte data[] = new byte[1024];
                    int count;
                    // Copies the reply in 1 KB chunks until read returns -1.
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();
                }

                // Logs the HTTP status message after the copy has finished.
                Log.e("response", "" + urlConnection.getResponseMessage());
            } catch (IOException IO) {
                Log.e(IO.toString(), "Something with request");
            }

            // The result is always null, so callers learn nothing about success from the return
            // value.
            return null;
        }
    }
}
