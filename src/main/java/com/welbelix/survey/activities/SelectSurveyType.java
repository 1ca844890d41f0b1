/*
 * Lets the user name a new survey and pick one of two presentation styles, each previewed by a
 * looping bundled video. The two card click listeners share view_type with CreateNewSurvey: "2"
 * for the conversational card, which is selected at start, and "1" for the classic card.
 * Submitting a non-blank name posts it to Constant.addSurvey. On success, the returned insert_id
 * is stored in shared preferences, NewSurveyActivityWithoutScreen is started and this screen
 * finishes.
 */
package com.welbelix.survey.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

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
import com.welbelix.survey.utilities.Constant;
import com.welbelix.survey.utilities.StoredSharedpreferences;

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectSurveyType extends AppCompatActivity {

    TextView survey_name;
    /**
     * Sent unchanged as questionnaire_view_type. onCreate sets it to "2", and the card listeners
     * switch it between "2" and "1".
     */
    String view_type;
    RelativeLayout submit;

    ConstraintLayout conversational;
    ConstraintLayout classic;
    VideoView videoView11;
    VideoView videoView1;
    ImageView imageView12;
    ImageView imageView22;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_survey_type);

        submit = (RelativeLayout) findViewById(R.id.submit);
        survey_name = (TextView) findViewById(R.id.survey_name);
        conversational = (ConstraintLayout) findViewById(R.id.conversational);
        classic = (ConstraintLayout) findViewById(R.id.classic);
        imageView12 = (ImageView) findViewById(R.id.imageView12);
        imageView22 = (ImageView) findViewById(R.id.imageView22);
        videoView11 = (VideoView) findViewById(R.id.imageView11);
        videoView1 = (VideoView) findViewById(R.id.imageView1);

        // An android.resource URI made of the package name and the resource id lets VideoView play
        // a file from res/raw.
        String path = "android.resource://" + getPackageName() + "/" + R.raw.conversational_view_general;
        videoView11.setVideoURI(Uri.parse(path));
        videoView11.start();
        videoView11.requestFocus();
        // Looping is set on the MediaPlayer handed to the prepared callback, so each preview
        // starts over when it ends.
        videoView11.setOnPreparedListener(mp -> mp.setLooping(true));
        String path1 = "android.resource://" + getPackageName() + "/" + R.raw.classical_view_general;
        videoView1.setVideoURI(Uri.parse(path1));
        videoView1.start();
        videoView1.requestFocus();
        videoView1.setOnPreparedListener(mp -> mp.setLooping(true));
        view_type  = "2"; // default view

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            // The toolbar becomes the action bar and its navigation button finishes the screen,
            // both only from API 21 on.
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name that is empty after trimming gets a toast; otherwise the trimmed name is
                // sent.
                if(survey_name.getText().toString().trim().equals("")){
                    Toast.makeText(SelectSurveyType.this, "Please enter survey name", Toast.LENGTH_SHORT).show();
                } else {
                    CreateNewSurvey(survey_name.getText().toString().trim());
                }
            }
        });

        // The starting look matches the conversational listener, so the visible selection agrees
        // with the default view_type "2". border8 and a visible indicator image mark the chosen
        // card.
        classic.setBackgroundResource(R.drawable.border7);
        conversational.setBackgroundResource(R.drawable.border8);
        imageView12.setVisibility(View.VISIBLE);
        imageView22.setVisibility(View.INVISIBLE);
        conversational.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_type  = "2";
                classic.setBackgroundResource(R.drawable.border7);
                conversational.setBackgroundResource(R.drawable.border8);
                imageView12.setVisibility(View.VISIBLE);
                imageView22.setVisibility(View.INVISIBLE);
            }
        });
        classic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_type  = "1";
                // The classic card swaps the two borders and the two indicator images.
                classic.setBackgroundResource(R.drawable.border8);
                conversational.setBackgroundResource(R.drawable.border7);
                imageView22.setVisibility(View.VISIBLE);
                imageView12.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Shows a non-cancelable progress dialog, then posts userid, name, view type and platform to
     * Constant.addSurvey and handles the reply on the main thread. Both listeners dismiss the
     * dialog unless the activity is finishing.
     */
    public void CreateNewSurvey(String sname){
        if(view_type.equals("0")) {
            Toast.makeText(this, "Please select survey view", Toast.LENGTH_LONG).show();
        } else {

            AlertDialog progressDialog = new SpotsDialog.Builder().setContext(this)
                    .setMessage("Creating survey...")
                    .setCancelable(false).build();
            progressDialog.show();

            final String requestBody;



            RequestQueue mRequestQueue = Volley.newRequestQueue(this);
            try {
                if(mRequestQueue == null)
                    Volley.newRequestQueue(this);
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("userid",StoredSharedpreferences.getInstance(this).getString("user_id"));
                jsonBody.put("name", sname);
                jsonBody.put("questionnaire_view_type", view_type);
                jsonBody.put("platform", "2");

                // getBody sends this string, the same JSON as jsonBody, encoded as UTF-8.
                requestBody = jsonBody.toString();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constant.addSurvey, jsonBody, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if((progressDialog != null && !isFinishing()))
                            progressDialog.dismiss();
                        try {
                            Boolean status = response.getBoolean("status");
                            // A false status shows a generic toast. The dialog is already gone, so
                            // the user can tap submit again.
                            if(status){
                                // The new form id is passed on through shared preferences under
                                // "survey_form_id_new", not as an intent extra.
                                JSONObject data = response.getJSONObject("data");

                                // launch new activity with insert_id
                                StoredSharedpreferences.getInstance(SelectSurveyType.this).putString("survey_form_id_new",data.getString("insert_id"));
                                Intent mainIntent = new Intent(SelectSurveyType.this, NewSurveyActivityWithoutScreen.class);
                                // With CLEAR_TOP, if an instance of the target is already in this
                                // task, the activities above it are removed. This screen then
                                // finishes, so going back does not return to it.
                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mainIntent);
                                if (SelectSurveyType.this != null) SelectSurveyType.this.finish();
                            } else {
                                Toast.makeText(SelectSurveyType.this, "Something went wrong.Please try after sometime", Toast.LENGTH_LONG).show();
                            }



                        } catch (JSONException e) {
                            // A reply without data or insert_id is only printed: the dialog is
                            // dismissed and no message appears.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and parse errors are logged and close the dialog without any
                        // toast.
                        Log.e("VOLLEY",error.toString());
                        if((progressDialog != null && !isFinishing()))
                            progressDialog.dismiss();
                    }
                }){
                    @Override
                    public byte[] getBody() {
                        try {
                            // Sends the JSON text as UTF-8 to match getBodyContentType.
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            return null;
                        }
                    }

                    @Override
                    protected Response parseNetworkResponse(NetworkResponse response) {
                        try {
                            // Decodes with the charset from the response headers. Bad encoding or
                            // non-JSON text becomes a ParseError and goes to the error listener.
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
                        // The fixed credentials are joined with a colon and Base64-encoded without
                        // line wrapping, as a Basic Authorization value requires.
                        String credentials = "API_USER" + ":" + "API_PASSWORD";
                        String auth = "Basic "
                                + Base64.encodeToString(credentials.getBytes(),
                                Base64.NO_WRAP);
                        params.put("Authorization", auth);
                        return params;
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }

                };
                // Each attempt may take 25 seconds, with Volley's default retry count and backoff
                // factor.
                int MY_SOCKET_TIMEOUT_MS=25000;

                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                        MY_SOCKET_TIMEOUT_MS,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                // API 16 to 19 use a HurlStack over TLSSocketFactory and fall back to a plain
                // HurlStack if that factory cannot be built; other versions use the default stack.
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
                    mRequestQueue = Volley.newRequestQueue(this, (HttpStack) hurlStack);
                } else {
                    mRequestQueue = Volley.newRequestQueue(this);
                }

                // The request is queued only now, on the queue built for this device's API level.
                mRequestQueue.add(jsonObjectRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lets a layout onClick attribute trigger the submit listener, so the same name check runs.
     */
    public void submit_click(View view) {
        submit.performClick();
    }
}
