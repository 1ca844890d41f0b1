/*
 * Shows a list of demo survey forms fetched from the server and lets the user start one. onCreate
 * calls getDemoFormList, which POSTs a JSON body with a fixed userid to Constant.surveyforms. When
 * the response's "status" is true, the "data" array replaces jsonArray, is cached in shared
 * preferences under "demo_form_list" and is shown through FeedbackAdpter. The adapter reads the
 * jsonArray field directly, so it is created only after that field holds the response. Each row's
 * start control opens Question_Answer_Loop_Demo with the form id and the view type "demo".
 */
package com.welbelix.survey.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.welbelix.survey.R;
import com.welbelix.survey.TLSSocketFactory;
import com.welbelix.survey.utilities.Constant;
import com.welbelix.survey.utilities.StoredSharedpreferences;

import de.hdodenhof.circleimageview.CircleImageView;

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemoSurveyList extends AppCompatActivity {
    ListView listView;
    /**
     * Null until a response arrives. FeedbackAdpter reads it for its count, items and rows.
     */
    JSONArray jsonArray;
    FeedbackAdpter feedbackAdpter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_survey_list);

        listView=findViewById(R.id.listView1);

        getDemoFormList();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }
    public void getDemoFormList() {
        // The progress dialog cannot be cancelled by the user. The success, parse-failure and
        // network-error paths each dismiss it unless the activity is finishing.
        final AlertDialog progressDialogGlobal= new SpotsDialog.Builder().setContext(this).setCancelable(false).build();
        progressDialogGlobal.setMessage(getString(R.string.loading));
        progressDialogGlobal.show();
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("userid",18);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is serialized once here, and getBody returns its UTF-8 bytes on each send.
        final String requestBody = jsonObject.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.surveyforms, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    jsonArray = new JSONArray();
                    JSONObject forpmInfo = new JSONObject(response);
                    // getBoolean throws when "status" is missing or not boolean. The catch below
                    // then dismisses the dialog without changing the list.
                    Boolean status=forpmInfo.getBoolean("status");

                    // A new adapter is attached only on a true status, so a false status leaves
                    // the list without new data.
                    if(status) {
                        jsonArray = forpmInfo.getJSONArray("data");
                        StoredSharedpreferences.getInstance(DemoSurveyList.this).putString("demo_form_list", jsonArray.toString());
                        feedbackAdpter=new FeedbackAdpter();
                        listView.setAdapter(feedbackAdpter);

                    }
                    feedbackAdpter.notifyDataSetChanged();
                    jsonArray.toString();
                    if (!isFinishing()) {
                        if (progressDialogGlobal != null) {
                            progressDialogGlobal.dismiss();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (!isFinishing()) {
                        if (progressDialogGlobal != null) {
                            progressDialogGlobal.dismiss();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(DemoSurveyList.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                if (!isFinishing()) {
                    if (progressDialogGlobal != null) {
                        progressDialogGlobal.dismiss();
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    // A null body would send no content. UTF-8 is always supported on Java, so the
                    // catch branch is not reached in practice.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String creds = "USERNAME:PASSWORD";
                // The credential string is Base64-encoded with NO_WRAP, so no line break ends up
                // inside the header value.
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }
        };
        // Each attempt waits up to 50000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue mRequestQueue;
        HurlStack hurlStack = null;
        // On API 16 through 19 the request goes through a HurlStack built on TLSSocketFactory. If
        // that factory throws, a plain HurlStack is used instead. All other versions use Volley's
        // default queue.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                hurlStack = new HurlStack(null, new TLSSocketFactory());
            } catch (KeyManagementException e1) {
                e1.printStackTrace();
                Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                hurlStack = new HurlStack();
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
                Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                hurlStack = new HurlStack();
            }
            mRequestQueue = Volley.newRequestQueue(this, (HttpStack) hurlStack);
        } else {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        mRequestQueue.add(stringRequest);
    }
    /**
     * Binds each element of jsonArray to a row and reads the shared field on every call, so
     * replacing the field changes what the adapter shows.
     */
    public class FeedbackAdpter extends BaseAdapter {

        @Override
        public int getCount() {
            return jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                return jsonArray.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            try {
                // Parses the row's "id" string as a long. A JSON failure returns 0.
                return Long.parseLong(jsonArray.getJSONObject(position).getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            // Inflate the layout
            view = getLayoutInflater().inflate(R.layout.demo_list_item, null);
            TextView text_name= view.findViewById(R.id.survey_name);
            TextView text_description= view.findViewById(R.id.survey_description);
            View start_button= view.findViewById(R.id.start_survey_layout);
            try {
                final JSONObject jsonObject = jsonArray.getJSONObject(position);
                text_name.setText(jsonObject.getString("name"));
                text_description.setText(jsonObject.getString("description"));
                final CircleImageView survey_icon=view.findViewById(R.id.survey_icon);
                // The logo path is appended to Constant.baseUrlWithoutWebservice, and the loader
                // drawable is shown as a thumbnail until the image arrives.
                Glide.with(DemoSurveyList.this).load(Constant.baseUrlWithoutWebservice+jsonObject.getString("logo")).fitCenter().thumbnail(Glide.with(DemoSurveyList.this).load(R.drawable.loader)).into(survey_icon);
                // The listener keeps this row's jsonObject, so each button starts its own form.
                start_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(DemoSurveyList.this,
                                    Question_Answer_Loop_Demo.class);
                            intent.putExtra("surveyform_id",jsonObject.getString("id"));
                            intent.putExtra("view_type","demo");
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                // A failure partway through leaves the row partly filled, but the row is still
                // returned.
                e.printStackTrace();
            }

            return view;
        }
    }
}
