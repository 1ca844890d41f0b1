/*
 * Fetches the answers to one survey form from the server and shows them as a scrollable table with
 * fixed headers. onCreate takes the form id from the intent, sets the date range from
 * Utility.getDateString(7) to Utility.getDateString(0), selects every question with "0" and calls
 * getDataFromServer. open_filter starts ResponseFilterActivity with request code 1. On RESULT_OK,
 * the dates, exclude_skipped and selected question ids are read again from shared preferences
 * before a new fetch. A successful reply goes to generateTable, which builds a list of rows,
 * header first, for MyAdapter and replaces the table in table_contatiner; a failed reply shows
 * noDataAvailable.
 */
package com.welbelix.survey.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.welbelix.survey.R;
import com.welbelix.survey.TLSSocketFactory;
import com.welbelix.survey.adapters.BasicTableFixHeaderAdapter;
import com.welbelix.survey.adapters.SampleTableAdapter;
import com.welbelix.survey.utilities.Constant;
import com.welbelix.survey.utilities.StoredSharedpreferences;
import com.welbelix.survey.utilities.Utility;

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseWordsActivity extends AppCompatActivity {
    /**
     * Form id from the intent. When it is null, onCreate sets no dates and sends no request.
     */
    String survey_form_id;
    String survey_form_name;
    String survey_form_unique_key;

    String start_date;
    String end_date;
    TextView start_date_view;
    TextView end_date_view;
    Boolean exclude_skipped;
    /**
     * "0" selects every question. Otherwise it is a comma-separated list of qids compared as exact
     * strings, so "3,5" keeps qids "3" and "5", but "3, 5" would look for " 5".
     */
    String selected_question_ids;

    /**
     * Created once if null, then assigned again on every fetch when getDataFromServer picks the
     * HTTP stack, so each request goes to the newest queue.
     */
    RequestQueue requestQueue;

    /**
     * Shown when the server answers with status false; generateTable hides it again once a table
     * is added.
     */
    TextView noDataAvailable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_response_words);

        Intent intent = getIntent();
        survey_form_id = intent.getStringExtra("survey_form_id");
        survey_form_name = intent.getStringExtra("survey_form_name");
        survey_form_unique_key = intent.getStringExtra("survey_form_unique_key");

        noDataAvailable = findViewById(R.id.noDataAvailable);
        table_contatiner = findViewById(R.id.table_contatiner);



        // The navigation listener is attached only from API 21 on; below that, the toolbar's
        // navigation button does not finish the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        start_date_view = findViewById(R.id.start_date_view);
        end_date_view = findViewById(R.id.end_date_view);

        // The first load covers the default range with all questions selected. exclude_skipped is
        // read from preferences here as well.
        if(survey_form_id != null) {
            start_date = Utility.getDateString(7);
            end_date = Utility.getDateString(0);
            start_date_view.setText(start_date);
            end_date_view.setText(end_date);
            exclude_skipped = StoredSharedpreferences.getInstance(this).getBoolean("exclude_skipped");
            selected_question_ids = "0";
            getDataFromServer();
        }

    }

    public void open_filter(View view) {
        // The form id is both saved in preferences under "surveyform_id" and passed as an extra.
        // Request code 1 is the code onActivityResult checks.
        StoredSharedpreferences.getInstance(this).putString("surveyform_id",survey_form_id);
        Intent intent = new Intent(this,ResponseFilterActivity.class);
        intent.putExtra("survey_form_id",survey_form_id);
        startActivityForResult(intent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or a filter closed without RESULT_OK, leaves the current table
        // and dates unchanged.
        if (requestCode == 1) {
            if(resultCode == RESULT_OK){
                // Getting Selected Data
                start_date = StoredSharedpreferences.getInstance(this).getString("start_date");
                end_date = StoredSharedpreferences.getInstance(this).getString("end_date");
                start_date_view.setText(start_date);
                end_date_view.setText(end_date);
                exclude_skipped = StoredSharedpreferences.getInstance(this).getBoolean("exclude_skipped");
                // Getting Selected QuestionsIds
                selected_question_ids = StoredSharedpreferences.getInstance(this).getString("selected_question_ids");

                getDataFromServer();
            }
        }
    }

    /**
     * Posts the form id, user id and date range to Constant.getTableView and handles the reply on
     * the main thread through the listeners below. A non-cancelable progress dialog covers the
     * screen until one of the listeners dismisses it.
     */
    private void getDataFromServer() {
        AlertDialog progressDialog = new SpotsDialog.Builder().setContext(this)
                .setMessage("Getting...")
                .setCancelable(false).build();
        progressDialog.show();
        try {
            if(requestQueue == null)
                requestQueue = Volley.newRequestQueue(this);

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("id",survey_form_id);
            jsonBody.put("userid",StoredSharedpreferences.getInstance(this).getString("user_id"));
            jsonBody.put("from_date",start_date);
            jsonBody.put("to_date",end_date);
            jsonBody.put("surveyor_id", "eDsmukc2y");

            // getBody sends this string, the same JSON as jsonBody, encoded as UTF-8.
            final String requestBody = jsonBody.toString();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constant.getTableView, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The dialog is dismissed only while the activity is not finishing.
                    if((progressDialog != null && !isFinishing()))
                        progressDialog.dismiss();
                    try {
                        Boolean status = response.getBoolean("status");
                        if(status){
                            Toast.makeText(ResponseWordsActivity.this,response.getString("msg"),Toast.LENGTH_LONG).show();
                            // Clearing first keeps a repeated fetch from adding a second table
                            // under the old one.
                            table_contatiner.removeAllViews();
                            generateTable( response.getJSONObject("data"));
                        }
                        else{
                            // When status is false, any previous table is removed and the
                            // placeholder is shown.
                            table_contatiner.removeAllViews();
                            noDataAvailable.setVisibility(View.VISIBLE);
                            Toast.makeText(ResponseWordsActivity.this,response.getString("msg"),Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // Missing keys in the reply, or in data while generateTable runs, end here
                        // with the message shown in a toast. By then the old table has already
                        // been removed.
                        Toast.makeText(ResponseWordsActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY",error.toString());
                    // The error toast depends on the same check, so nothing is shown once the
                    // activity is finishing.
                    if((progressDialog != null && !isFinishing())) {
                        progressDialog.dismiss();
                        Toast.makeText(ResponseWordsActivity.this,error.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }
            }){
                @Override
                public byte[] getBody() {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }

                // Decodes the raw bytes with the charset named in the response headers and parses
                // them as a JSON object. A bad charset or a non-JSON body becomes a ParseError,
                // which Volley passes to the error listener instead of onResponse.
                @Override
                protected Response parseNetworkResponse(NetworkResponse response) {
                    try {
                        String responseString = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers));
                        return Response.success(new JSONObject(responseString), HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (JSONException je) {
                        return Response.error(new ParseError(je));
                    }
                }

                // Basic authentication header
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // The fixed user:password pair is Base64-encoded with NO_WRAP, so the header
                    // value has no line break. This map is the whole header set sent with the
                    // request.
                    String credentials = "API_USER:API_PASSWORD";
                    String auth = "Basic "
                            + Base64.encodeToString(credentials.getBytes(),
                            Base64.NO_WRAP);
                    params.put("Authorization", auth);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    // Matches getBody, which encodes the body as UTF-8.
                    return "application/json; charset=utf-8";
                }

            };
            // Each attempt may wait 25 seconds. DefaultRetryPolicy retries up to its default count
            // and multiplies the timeout by its default backoff factor on each retry.
            int MY_SOCKET_TIMEOUT_MS=25000;

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    MY_SOCKET_TIMEOUT_MS,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // On API 16 to 19 the queue gets a HurlStack built on TLSSocketFactory, whose failure
            // messages refer to TLS v1.2. If that factory cannot be created, a plain HurlStack is
            // used; newer versions use Volley's default stack.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                    android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                HurlStack hurlStack;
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
            } else {
                requestQueue = Volley.newRequestQueue(this);
            }

            // The request is added only after the queue is chosen, so it runs on the stack picked
            // above.
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds at most one table at a time, since every fetch clears it before adding a new one.
     */
    LinearLayout table_contatiner;
    TableFixHeaders tableFixHeaders;

    /**
     * Builds the header row and one row per response. The first 7 entries of "questions" and of
     * each response are moved to the end. Each later entry i is kept when the selection is "0"
     * (all) or its qid, qid[i - 7], is in the selection. Example: with 10 questions the header is
     * S No, then the kept ones of q7–q9, then q0–q6. "qid" needs at least length - 7 entries, or a JSONException ends the
     * build.
     */
    private void generateTable(JSONObject jsonObject) throws JSONException {
        JSONArray questionsArray = jsonObject.getJSONArray("questions");
        JSONArray responseArray = jsonObject.getJSONArray("responses");
        // qid[k] belongs to question k + 7, which is the offset the filters below use.
        JSONArray qidArray = jsonObject.getJSONArray("qid");
        JSONArray qtypeArray = jsonObject.getJSONArray("qtype");


        // Generating Table Headers
        List<String> headers = new ArrayList<>();
        List<String> extraQuestionsHeaders = new ArrayList<>();
        headers.add("S No");
        for(int i = 0;i<questionsArray.length();i++){
            // A column is kept when all are selected ("0") or its qid is one of the comma-separated
            // selected_question_ids.
            if(i < 7)
                extraQuestionsHeaders.add(questionsArray.getString(i));
            else if(selected_question_ids.equals("0") || Arrays.asList(selected_question_ids.split(",")).contains(qidArray.getString(i - 7)))
                headers.add(questionsArray.getString(i));
        }
        headers.addAll(extraQuestionsHeaders);


        new BasicTableFixHeaderAdapter(this, questionsArray.length());

        // Row 0 is the header list and rows 1 onward are responses. MyAdapter relies on this
        // layout when it shifts indices by one.
        List<List<String>> tableDemo = new ArrayList<>();
        tableDemo.add(headers);

        for(int i = 0;i<responseArray.length();i++) {
            JSONArray singleResponse = responseArray.getJSONArray(i);
            List<String> row = new ArrayList<>();
            List<String> rowExtraQuestions = new ArrayList<>();
            // Serial numbers start at 1 and follow the server's response order.
            row.add(String.valueOf(i + 1));
            for(int j = 0;j<singleResponse.length();j++){
                // Answers are filtered by the same index rule as the headers. A column stays
                // aligned only when every response has as many entries as there are questions.
                if(j < 7)
                    rowExtraQuestions.add(singleResponse.getString(j));
                else if(selected_question_ids.equals("0") || Arrays.asList(selected_question_ids.split(",")).contains(qidArray.getString(j - 7)))
                    row.add(singleResponse.getString(j));

            }
            row.addAll(rowExtraQuestions);
            tableDemo.add(row);
        }

        // Inflated without a parent, so its layout parameters are set when it is added to
        // table_contatiner.
        tableFixHeaders = (TableFixHeaders) getLayoutInflater().inflate(R.layout.table, null);
        // headers and tableDemo.get(0) are the same list object.
        tableFixHeaders.setAdapter(new MyAdapter(this,headers,tableDemo));

        noDataAvailable.setVisibility(View.GONE);
        table_contatiner.addView(tableFixHeaders);

    }

    /**
     * Serves the row lists to TableFixHeaders, which asks for header cells with row -1 and for the
     * fixed first column with column -1. Adding one to both indices maps these onto body:
     * getCellString(-1, -1) gives "S No", and getCellString(0, 0) gives the first shown answer of
     * the first response.
     */
    public class MyAdapter extends SampleTableAdapter {

        private final int width;
        private final int height;
        List<String> header = new ArrayList<>();
        List<List<String>> body = new ArrayList<>();

        public MyAdapter(Context context,List<String> header,List<List<String>> body) {
            super(context);

            final Resources res = context.getResources();
            width = res.getDimensionPixelSize(R.dimen.table_width);
            height = res.getDimensionPixelSize(R.dimen.table_height);
            this.header = header;
            this.body = body;
        }

        @Override
        public int getRowCount() {
            // body includes the header row, so 3 responses make a body of size 4 and a count of 3.
            return body.size() - 1;
        }

        @Override
        public int getColumnCount() {
            // The "S No" column is the fixed column -1, so it is not counted.
            return header.size() - 1;
        }

        @Override
        public int getWidth(final int column) {
            // Every column and every row uses the same size, read from dimension resources in the
            // constructor.
            return width;
        }

        @Override
        public int getHeight(final int row) {
            return height;
        }

        @Override
        public String getCellString(final int row, final int column) {
            // The header field is not read here; header cells come from body.get(0).
            return body.get(row + 1).get(column + 1);
        }

        @Override
        public int getLayoutResource(final int row, final int column) {
            final int layoutResource;
            // Header cells use one layout, and body rows alternate between two layouts by row
            // parity. The default branch is reached only if getItemViewType returns something
            // other than 0, 1 or 2.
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
                    throw new RuntimeException("wtf?");
            }
            return layoutResource;
        }

        @Override
        public int getItemViewType(final int row, final int column) {

            // Only the row decides the type, so the fixed first column gets the same striping as
            // the rest of its row.
            if (row < 0) { // Header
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
