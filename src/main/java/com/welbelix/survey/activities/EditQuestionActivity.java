/*
 * Loads one survey question from the server, builds an editor for its type, prefills it, and posts
 * the edited question back. onCreate fills the type spinner and sends the load request. The
 * response goes to parse_data, which turns the server's question type id and settings into an
 * editor type and selects the matching spinner entry. That selection's listener calls
 * create_question, which inflates the editor for that type and prefills it from the values
 * parse_data left in fields such as choices, labels, scale and the date and file flags.
 * editQuestionPostDetails then reads the editor views and those same fields to build the save
 * request, and a successful save finishes this activity and opens the next screen.
 */
package com.welbelix.survey.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welbelix.survey.R;
import com.welbelix.survey.TLSSocketFactory;
import com.welbelix.survey.adapters.SimpleImageArrayAdapter;
import com.welbelix.survey.models.StringWithTag;
import com.welbelix.survey.models.StringWithTagAndImage;
import com.welbelix.survey.utilities.Constant;
import com.welbelix.survey.utilities.StoredSharedpreferences;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All editor state lives in fields because the network callbacks, the spinner listeners and the
 * save handler run at different times and share it. Each create_question call rebinds the view
 * fields to the editor it has just inflated.
 */
public class EditQuestionActivity extends AppCompatActivity {
    /**
     * Holds the loaded question's survey_qq object. It stays an empty JSONObject until parse_data
     * runs, and the contact editor reads its nested question object again when that editor is
     * built.
     */
    JSONObject survey_qq = new JSONObject();
    String question_text;
    /**
     * qtypeid is the server's question type id, and type, declared below, is the editor type used
     * as the spinner tag. parse_data derives type from qtypeid, and create_question derives
     * qtypeid back from type. For example, qtypeid 5 with is_nps 1 gives type 9, and building type
     * 9 sets qtypeid 5 again. gparent_qqid and cparent_qqid are read on load and sent back
     * unchanged.
     */
    int qtypeid = -1,gparent_qqid = 0,cparent_qqid = 0, isrequired = 0, is_textbox=0, is_nps=0 ,scale = 0 , scale2 = 0 ,shape = 0;
    int type = 0;
    /**
     * useDate and useTime are 0 or 1 flags sent for date/time questions. subtype is the file
     * upload sub type sent for file questions.
     */
    int useDate =0, useTime =0 , subtype = 0;
    /**
     * Character rules for text questions, kept as the strings "0" or "1" in the same form the
     * server sends them. create_question overwrites them for whichever text editor it builds.
     */
    String  numbers_allowed, small_letters_allowed, capital_letters_allowed, special_charaters_allowed, characters_limit;

    // For View
    LayoutInflater inflater;
    /**
     * Question type picker. Its selection listener is what calls create_question.
     */
    MySpinner spinner;
    /**
     * Container whose only child is the editor for the current type. Each create_question branch
     * empties it before adding its own layout.
     */
    LinearLayout question_detail_layout;
    /**
     * Required switch of the most recently built editor. On save, isrequired is sent only while
     * this field is non-null.
     */
    Switch checkbox_required;
    /**
     * Choice, other-option and contact text boxes. Only the fields bound by the last built editor
     * point at views that are on screen.
     */
    EditText maximum_length, first_choice, second_choice, other_question_choice_text, contact_name, contact_email, contact_phone, contact_dob, contact_doa;
    CheckBox checkbox_other_question, select_image_checkbox, select_doc_checkbox, select_audio_checkbox, select_video_checkbox;
    CheckBox  contact_name_show, contact_email_show, contact_phone_show, contact_dob_show, contact_doa_show;
    CheckBox  contact_name_required, contact_email_required, contact_phone_required, contact_dob_required, contact_doa_required;

    /**
     * Maps the type spinner's view id, as a string, to the last selected position and tag.
     */
    HashMap<String, StringWithTag> Spinner_Map;
    /**
     * Other-option row and its text area in the current choice editor. The text area is visible
     * only while the other checkbox is checked.
     */
    RelativeLayout other_option_layout;
    LinearLayout other_option_text_layout;
    /**
     * is_group_question is set by the group editor and read after a successful save to pick the
     * next screen.
     */
    Boolean is_group_question = false , is_group_question_child = false;
    EditText questionText;
    /**
     * Holds the added choice boxes that come after the two fixed ones. choice_ids, declared below,
     * holds one server id per choice in the same order, with the two fixed choices first, so box i
     * here pairs with id i + 2. Choices added in the editor carry an empty id.
     */
    ArrayList<EditText> choice_textboxes;
    /**
     * Label boxes for star rating, smiley and yes/no. Their texts become the labels array on save.
     */
    ArrayList<EditText> label_edittexts;
    /**
     * Low-end and high-end label boxes of the NPS editor, sent as labels2.
     */
    ArrayList<EditText> label2_edittexts;
    ArrayList<String> choice_ids;
    /**
     * Server id of the loaded "other" choice. It stays null when none was loaded, and then an
     * empty id is sent.
     */
    String other_choice_id;
    /**
     * Question number from the launching intent, sent back unchanged as question_no.
     */
    String question_no = "0";
    
    /**
     * After loading, choices holds the server's choice objects, each with choice, id and
     * is_choice_other keys, and the choice editors prefill from it. Saving replaces it with the
     * outgoing choice objects.
     */
    JSONArray choices, labels, labels2;

    /**
     * -1 means no date/time settings were loaded, so the date/time editor falls back to date only.
     */
    int global_useDate = -1, global_useTime = -1;
    /**
     * The minimum and maximum date and time are never assigned here, so they are sent as empty
     * strings. question_id and userid identify the question and the user in both requests.
     */
    String minTime = "", maxTime = "", minDate = "", maxDate ="" , question_id = "" , userid = "";
    /**
     * Each flag is true while the next callback of its spinner is the automatic one. first_time
     * belongs to the type spinner. first_time1 belongs to the inner spinners of the rating,
     * smiley, NPS and date/time editors, where the first callback restores the loaded value
     * instead of reading the user's pick.
     */
    Boolean first_time=true, first_time1=true;
    /**
     * First and last loaded NPS labels. Empty means none was loaded, and the NPS boxes then keep
     * their layout text.
     */
    String min_val_text_global = "", max_val_text_global = "";
    /**
     * Number of rating or smiley label boxes to build first. parse_data sets it from the loaded
     * scale; otherwise it stays 5.
     */
    Integer numberOfStar_ = 5;
    /**
     * Loaded file type flags. They preset the four file upload checkboxes.
     */
    Boolean image_checked = false, doc_checked = false,  audio_checked = false, video_checked = false;
    /**
     * Loaded character limit. When it is empty, each text editor uses its own default.
     */
    String max_lenght = "";

    /**
     * Other-option state, read from the checkbox when a choice editor is built.
     */
    int other_question = 0;
    
    /**
     * Builds the type list and the spinner adapter before starting the load request, so the
     * selection that parse_data posts later has entries to act on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_question_new);
        // Raw HashMap. Only the type spinner listener writes entries into it.
        Spinner_Map = new HashMap();
        
        inflater = getLayoutInflater();
        spinner = findViewById(R.id.spinner);
        question_detail_layout = findViewById(R.id.question_detail_layout);
        questionText = findViewById(R.id.questionText);
        choice_textboxes = new ArrayList<>();
        label_edittexts = new ArrayList<>();
        label2_edittexts = new ArrayList<>();
        choice_ids = new ArrayList<>();
        Intent it = getIntent();
        // question_id and question_no come from the launching intent and are sent back on save.
        question_id = it.getStringExtra("question_id");
        question_no = it.getStringExtra("question_no");

        // The toolbar's navigation button goes through onBackPressed, so it shows the same discard
        // prompt as the Back key. This listener is set only on API 21 and above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditQuestionActivity.this.onBackPressed();
                }
            });
        }

        // The order of this list fixes the spinner positions, and each tag is the editor type
        // passed to create_question. parse_data's table from type to position depends on this
        // order, so adding or moving an entry means updating that table as well. For example, date
        // and time sits at position 13 with tag 11.
        final List<StringWithTagAndImage> question_types = new ArrayList<>();
        question_types.add(new StringWithTagAndImage(getString(R.string.multiple_choice), 5L,R.drawable.multiple10));
        question_types.add(new StringWithTagAndImage(getString(R.string.short_text), 1L,R.drawable.shorttext5));
        question_types.add(new StringWithTagAndImage(getString(R.string.long_text), 2L,R.drawable.longtext5));
        question_types.add(new StringWithTagAndImage(getString(R.string.number), 3L,R.drawable.number10));
        question_types.add(new StringWithTagAndImage(getString(R.string.statement), 0L,R.drawable.satements10));
        question_types.add(new StringWithTagAndImage(getString(R.string.checkbox), 4L,R.drawable.checkbox10));
        question_types .add(new StringWithTagAndImage(getString(R.string.dropdown), 6L,R.drawable.dropdown10));
        question_types.add(new StringWithTagAndImage(getString(R.string.star_rating), 7L,R.drawable.star10));
        question_types.add(new StringWithTagAndImage(getString(R.string.smiley), 8L,R.drawable.smiley10));
        question_types.add(new StringWithTagAndImage(getString(R.string.yes_or_no), 18L,R.drawable.thumbs_up));
        question_types.add(new StringWithTagAndImage(getString(R.string.nps) , 9L,R.drawable.nps10));
        question_types.add(new StringWithTagAndImage(getString(R.string.ranking), 10L,R.drawable.ranking10));
        question_types.add(new StringWithTagAndImage(getString(R.string.file_upload), 12L,R.drawable.image10));
        question_types.add(new StringWithTagAndImage(getString(R.string.date_time), 11L,R.drawable.datetime10));
        question_types.add(new StringWithTagAndImage(getString(R.string.contact_information), 19L,R.drawable.longtext5));

        // gen_spinner declares JSONException. Here it is only printed, and the activity carries on
        // without a working type picker.
        try {
            gen_spinner(question_types);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reads the stored user id. It is sent with both the load request and the save request.
        userid = StoredSharedpreferences.getInstance(EditQuestionActivity.this).getString("user_id");
        editQuestionGetDetails(question_id ,userid);
    }

    /**
     * Rebuilds choices as plain choice texts, but only for the choice-based types 4, 5, 6 and 10.
     * The two fixed boxes go to indexes 0 and 1, and each added box goes to its list index plus 2.
     * JSONArray.put at an index past the end pads the gap with nulls, so a missing first box
     * leaves null at index 0. For any other type, choices stays empty. Afterwards choice_textboxes
     * is replaced by a new empty list, which drops the references to the added boxes.
     */
    public void setChoices() throws JSONException {
        choices = new JSONArray();
        if (type == 4||type == 5 ||type == 6||type == 10 ){
            if (first_choice != null) {
                choices.put(0, first_choice.getText().toString());
            }
            if (second_choice != null) {
                choices.put(1, second_choice.getText().toString());
            }
            for(int i =0; i < choice_textboxes.size(); i++){
                if (choice_textboxes.get(i) != null) {
                    choices.put(i+2, choice_textboxes.get(i).getText().toString());
                }
            }
        }
        choice_textboxes = new ArrayList<>();
    }

    /**
     * Posts the question id and user id as JSON to the load endpoint while a non-cancelable
     * progress dialog is showing. If the response has status true, its data object goes to
     * parse_data; otherwise the server's msg is shown as a toast. Both the success path and the
     * error path dismiss the dialog.
     */
    private void editQuestionGetDetails(String q_id ,String u_id){
        final AlertDialog progressDialog = new SpotsDialog.Builder()
                .setContext(EditQuestionActivity.this)
                .setMessage(getResources().getString(R.string.loading))
                .setCancelable(false).build();
        progressDialog.show();
        try {
            Volley.newRequestQueue(this);
            String URL = Constant.editQuestionGetDetails;
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("id",q_id );
            jsonBody.put("userid",u_id);
            // Keeps the serialized body in a final string so the getBody override in the anonymous
            // request can send exactly these bytes.
            final String requestBody = jsonBody.toString();
            // JsonObjectRequest is given jsonBody, but getBody below is overridden to send
            // requestBody, which is the same JSON serialized above.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject responseObj) {
                    // Skips dismissing once the activity is finishing, so the dialog is not
                    // touched while its window is being torn down.
                    if (!EditQuestionActivity.this.isFinishing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    try {
                        // getBoolean and getJSONObject throw JSONException when status or data is
                        // missing or has another type. The exception is only printed, so the
                        // editor stays as it was.
                        if(responseObj.getBoolean("status")) {
                            JSONObject data = responseObj.getJSONObject("data");
                            parse_data(data);
                        }
                        else{
                            Toast.makeText(EditQuestionActivity.this, responseObj.getString("msg") ,
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures and parse failures are only logged. The dialog is dismissed
                    // and the editor stays unfilled.
                    Log.e("VOLLEY", error.toString());
                    if (!EditQuestionActivity.this.isFinishing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }) {
                // Sends the request body as UTF-8 bytes. If the encoding is unsupported, it logs
                // through VolleyLog.wtf and sends no body.
                @Override
                public byte[] getBody(){
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }

                // Decodes the body with the charset named in the response headers, parses it as a
                // single JSON object, and attaches cache entries taken from the headers. A
                // decoding failure or a JSON failure becomes a ParseError, which Volley passes to
                // the error listener.
                @Override
                protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {
                        String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        return com.android.volley.Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return com.android.volley.Response.error(new ParseError(e));
                    } catch (JSONException je) {
                        return com.android.volley.Response.error(new ParseError(je));
                    }
                }

                // Adds a Basic Authorization header: the user string and the password string
                // joined by a colon, then Base64-encoded without line wraps.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> map = new HashMap();
                    String userpass = "API_USER" + ":" + "API_PASSWORD" ;
                    String basicAuth = "Basic " + Base64.encodeToString(userpass.getBytes(), Base64.NO_WRAP);
                    map.put("Authorization", basicAuth);
                    return map;
                }

                // Declares the body as UTF-8 JSON, matching what getBody sends.
                @Override
                public String getBodyContentType(){
                    return "application/json; charset=utf-8";
                }
            };
            // Allows 50 seconds per attempt. retry rethrows the error it receives, so after a
            // timeout or failure Volley delivers that error to the error listener instead of
            // trying again.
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
            // On API 16 to 19, the queue uses an HttpURLConnection stack built with
            // TLSSocketFactory. If that factory cannot be created, it falls back to a plain
            // HurlStack. Later versions use Volley's default queue.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) { //API 16-19
                HurlStack stack;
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
                requestQueue = Volley.newRequestQueue(this, (HttpStack) stack);
            } else { //API 20+
                requestQueue = Volley.newRequestQueue(this);
            }
            // A new queue is created for each request, and adding the request to it starts the
            // request.
            requestQueue.add(jsonObjReq);
        }
        catch (Exception e) {
        }
    }

    /**
     * Copies the loaded question into fields, then selects the matching editor type on the
     * spinner. For checkbox, radio, dropdown and ranking, the nested question value is an array of
     * choice objects; for text, rating, date/time and file questions, it is an object.
     * Integer.valueOf throws NumberFormatException on a non-numeric string, and getString throws
     * JSONException on a missing key, so a malformed field stops parsing before the spinner
     * selection is posted.
     */
    private void parse_data(JSONObject data) throws JSONException {
        survey_qq = data.getJSONObject("survey_qq");
        String q_text = survey_qq.getString("question_text");
        // The server sends these ids and flags as strings, so each one is parsed to an int.
        qtypeid = Integer.valueOf(survey_qq.getString("question_type_id"));
        isrequired = Integer.valueOf(survey_qq.getString("isCompulsory"));
        gparent_qqid = Integer.valueOf(survey_qq.getString("grouping_parent_qqid"));
        cparent_qqid = Integer.valueOf(survey_qq.getString("clubbing_parent_qqid"));


        //qtypeid -> type conversion start
        if(qtypeid == 0){ //statement
            type = 0;
        }
        else if(qtypeid == 1){ //textbox


            JSONObject question = survey_qq.getJSONObject("question");

            is_textbox = Integer.valueOf(question.getString("isTextbox")); //0 == short, 1 == long
            numbers_allowed = question.getString("response_numbers_allowed");
            small_letters_allowed = question.getString("response_small_letters_allowed");
            // Keeps the loaded limit so the text editor can prefill it instead of its default.
            max_lenght = question.getString("response_characters_limit");

            // Picks the text editor from the flags. Lowercase allowed with is_textbox 0 gives
            // short text (1), and with is_textbox 1 gives long text (2). Lowercase not allowed but
            // numbers allowed gives number (3). The checks run in this order and each one can
            // overwrite type, so any other combination leaves type as it was before.
            if(small_letters_allowed.equals("1") && is_textbox==0){
                type = 1;
            }

            if(small_letters_allowed.equals("1") && is_textbox==1){
                type = 2;
            }

            if(small_letters_allowed.equals("0") && numbers_allowed.equals("1")){
                type = 3;
            }
        }
        else if(qtypeid == 2){ //checkbox
            type = 4;
            choices = survey_qq.getJSONArray("question");
        }
        else if(qtypeid == 3){ //radio
            type = 5;
            choices = survey_qq.getJSONArray("question");
        }
        else if(qtypeid == 4){ //dropdown
            type = 6;
            choices = survey_qq.getJSONArray("question");
        }
        else if(qtypeid == 5){ //rating
            JSONObject question = survey_qq.getJSONObject("question");
            // is_nps and shape, together with scale, decide which rating editor is used. The
            // labels arrive as one comma-separated string.
            is_nps = Integer.valueOf(question.getString("isNps")); //rating or nps
            shape = Integer.valueOf(question.getString("shape"));
            String labels_text = question.getString("labels");
            // The initial label count and the saved scale both start from the loaded scale.
            numberOfStar_ = scale = Integer.parseInt(question.getString("scale"));
            labels = new JSONArray();
            // Splitting on commas turns "Bad,Okay,Good" into three labels. A label that itself
            // contains a comma becomes two labels.
            String labels_array[] = labels_text.split(",");
            for(int i =0;i<labels_array.length; i++){
                labels.put(labels_array[i]);
            }

            // Picks the rating editor. is_nps 0 with shape 0 gives star rating (7), shape 1 gives
            // smiley (8), and is_nps 1 gives NPS (9). Yes/no (18) is chosen only when is_nps is 0,
            // shape is 3 and scale is 2. The branches are tested in this order and only the first
            // match applies.
            if(is_nps==0 && shape==0){
                type = 7;
            }else if(is_nps==0 && shape==1){
                type = 8;
            }
            else if(is_nps==1){
                // scale2 selects the NPS range entry in the editor. For example, 11 selects
                // "[0-10]".
                scale2 = Integer.valueOf(question.getString("scale"));
                // The first and last labels become the NPS low-end and high-end texts. With only
                // one label, both get the same text.
                if(labels_array.length > 0) {
                    min_val_text_global = labels_array[0];
                    max_val_text_global = labels_array[labels_array.length - 1];
                }
                type = 9;
            }
            else if(is_nps==0 && shape==3 && scale==2){ //yes/no
                type = 18;
            }
        }
        else if(qtypeid == 6){ //ranking
            type = 10;
            choices = survey_qq.getJSONArray("question");
        }
        else if(qtypeid == 7){ //date time

            JSONObject question = survey_qq.getJSONObject("question");
            // use_date and use_time are 0/1 flags that the date/time editor restores.
            global_useDate = Integer.valueOf(question.getString("use_date"));
            global_useTime = Integer.valueOf(question.getString("use_time"));
            type = 11;
        }
        else if(qtypeid == 8){ //file upload
            JSONObject question = survey_qq.getJSONObject("question");
            // The loaded sub type is stored here, but building the file editor sets subtype to 2.
            subtype = Integer.valueOf(question.getString("sub_type"));
            type = 12;
            // Each file type flag is true only when the value is exactly the string "1".
            image_checked = question.getString("is_image").equals("1");
            doc_checked = question.getString("is_document").equals("1");
            audio_checked = question.getString("is_audio").equals("1");
            video_checked = question.getString("is_video").equals("1");

        }
        else if(qtypeid == 11){ //contact
            // Contact settings are not parsed here. The contact editor reads them from survey_qq
            // when it is built.
            type = 19;
        }
        // json ->type conversion end


        questionText.setText(q_text);

        // set spinner value
        spinner.post(new Runnable() {
            @Override
            public void run() {
                // Maps the editor type back to its position in the list built in onCreate. For
                // example, type 11 gives position 13 and type 18 gives position 9. When the
                // selection changes, the listener calls create_question for that entry's tag. A
                // type that matches no branch selects position 0.
                int spinnerValue = 0;
                if      (type ==5)  { spinnerValue = 0; }
                else if (type ==1)  { spinnerValue = 1; }
                else if (type ==2)  { spinnerValue = 2; }
                else if (type ==3)  { spinnerValue = 3; }
                else if (type ==0)  { spinnerValue = 4; }
                else if (type ==4)  { spinnerValue = 5; }
                else if (type ==6)  { spinnerValue = 6; }
                else if (type ==7)  { spinnerValue = 7; }
                else if (type ==8)  { spinnerValue = 8; }
                else if (type ==9)  { spinnerValue = 10;}
                else if (type ==10) { spinnerValue = 11;}
                else if (type ==12) { spinnerValue = 12;}
                else if (type ==11) { spinnerValue = 13;}
                else if (type ==18) { spinnerValue = 9; }
                else if (type ==19) { spinnerValue = 14; }

                spinner.setSelection(spinnerValue);
            }
        });


    }

    /**
     * Installs the adapter with the type entries, plus a listener that rebuilds the editor for
     * each selected entry's tag after the first automatic callback.
     */
    public void gen_spinner(final List<StringWithTagAndImage>s) throws JSONException {
        final SimpleImageArrayAdapter spinnerArrayAdapter = new SimpleImageArrayAdapter(this, s);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.textview_lay_spinner);
        spinner.setAdapter(spinnerArrayAdapter);

        AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Records the selection before the first-call check, so the map is updated on
                // every callback, including the first.
                Spinner_Map.put(String.valueOf(spinner.getId()), new StringWithTag(String.valueOf(position),
                        ((StringWithTagAndImage) parent.getItemAtPosition(position)).tag));
                // The first callback only clears first_time and builds no editor.
                if(!first_time) {
                    try {
                        if (view != null) {
                            // Hides the icon inside the selected row shown in the closed spinner.
                            // The view can be null, hence the check.
                            ImageView imageView = ((ImageView) view.findViewById(R.id.spinnerImages));
                            imageView.setVisibility(View.GONE);
                        }
                        // The tag is the editor type. Going through its string form yields an int;
                        // for example, tag 12 builds the file upload editor.
                        create_question(Integer.valueOf(String.valueOf(((StringWithTagAndImage) parent.getItemAtPosition(position)).tag)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    first_time = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        spinner.setOnItemSelectedListener(onItemSelectedListener);

    }

    /**
     * Replaces the editor with the one for the given type and sets the fields that the save
     * request needs for that type. Each branch empties question_detail_layout, inflates its
     * layout, rebinds the view fields, and prefills from the loaded values in choices, labels,
     * scale, the flags and survey_qq. A type with no branch changes only this.type and leaves the
     * previous editor and qtypeid in place.
     */
    private void create_question(int type) throws JSONException {
        // Stored first so that editQuestionPostDetails sends the block matching this editor.
        this.type = type;
        // A statement has no settings, so its editor area is left empty.
        if(this.type == 0){ //statement
            qtypeid = 0;
            question_detail_layout.removeAllViews();
        }

        if(this.type == 1){ //short text
            // Inflated without a parent. It is added to the container right after.
            View view = inflater.inflate(R.layout.create_textbox, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            checkbox_required = view.findViewById(R.id.checkbox_required);
            maximum_length = view.findViewById(R.id.maximum_length);
            // Only turns the switch on. A question loaded as optional keeps the switch's default
            // state from the layout.
            if(isrequired==1) checkbox_required.setChecked(true);
            qtypeid = 1;
            is_textbox = 0;
            // Short text allows lowercase, uppercase, special characters and numbers. These
            // strings are sent unchanged on save.
            small_letters_allowed = "1";
            capital_letters_allowed = "1";
            special_charaters_allowed = "1";
            numbers_allowed = "1";
            // Uses 100 characters when no limit was loaded. characters_limit captures the text at
            // this point, but the save request reads the box again, so edits made later are what
            // gets sent.
            maximum_length.setText((max_lenght.equals("")) ? "100" : max_lenght);
            characters_limit = maximum_length.getText().toString();

        }

        if(this.type == 2){ //long text
            View view = inflater.inflate(R.layout.create_textbox, null);

            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            checkbox_required = view.findViewById(R.id.checkbox_required);
            maximum_length = view.findViewById(R.id.maximum_length);
            if(isrequired==1) checkbox_required.setChecked(true);
            qtypeid = 1;
            is_textbox = 1;
            small_letters_allowed = "1";
            capital_letters_allowed = "1";
            special_charaters_allowed = "1";
            numbers_allowed = "1";
            // Long text uses 300 characters when no limit was loaded.
            maximum_length.setText((max_lenght.equals("")) ? "300" : max_lenght);
            characters_limit = maximum_length.getText().toString();

        }

        if(this.type == 3){ // numbers
            View view = inflater.inflate(R.layout.create_textbox, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            checkbox_required = view.findViewById(R.id.checkbox_required);
            maximum_length = view.findViewById(R.id.maximum_length);
            if(isrequired==1) checkbox_required.setChecked(true);
            qtypeid = 1;
            is_textbox = 0;
            // Number entry disallows letters and allows numbers and special characters, with a
            // default limit of 10. These flags match the lowercase 0, numbers 1 combination that
            // parse_data maps back to type 3.
            small_letters_allowed = "0";
            capital_letters_allowed = "0";
            special_charaters_allowed = "1";
            numbers_allowed = "1";
            maximum_length.setText((max_lenght.equals("")) ? "10" : max_lenght);
            characters_limit = maximum_length.getText().toString();

        }

        if(this.type == 4){ //checkbox
            // Checkbox, radio, dropdown and ranking share the create_checkbox layout. They differ
            // in qtypeid and in whether the other option is offered.
            qtypeid = 2;
            final View view = inflater.inflate(R.layout.create_checkbox, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            first_choice = (EditText)view.findViewById(R.id.first_choice);

            second_choice = (EditText)view.findViewById(R.id.second_choice);
            // Drops the ids and extra boxes of an earlier choice editor and reserves the id slots for
            // the two fixed choice boxes. When server choices exist, the list is cleared below and
            // rebuilt in server order.
            choice_ids.clear(); choice_textboxes.clear(); choice_ids.add(0, ""); choice_ids.add(1, "");
            if(isrequired==1) checkbox_required.setChecked(true);

            LinearLayout smart_answer_layout = view.findViewById(R.id.smart_answer_layout);
            // Smart answers are hidden in this editor.
            smart_answer_layout.setVisibility(View.GONE);

            other_option_layout = view.findViewById(R.id.other_option_layout);
            other_option_text_layout = view.findViewById(R.id.other_option_text_layout);
            checkbox_other_question = view.findViewById(R.id.checkbox_other_question);
            // Read once at build time. The save request checks the checkbox itself.
            other_question = checkbox_other_question.isChecked() ? 1 : 0;
            other_question_choice_text = view.findViewById(R.id.other_question_choice_text);
            // Shows the other-option text area only while the checkbox is checked. setChecked with
            // the state the box already has triggers no second callback, so the listener does not
            // loop.
            checkbox_other_question.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(!isChecked) {
                        checkbox_other_question.setChecked(false);
                        other_option_text_layout.setVisibility(View.GONE);
                    }
                    else {
                        checkbox_other_question.setChecked(true);
                        other_option_text_layout.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Added choice rows go into this container, after the two fixed boxes.
            final LinearLayout other_choices = (LinearLayout)view.findViewById(R.id.other_choices);
            FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.create_new_choice);
            // Each added row appends its text box and an empty id, which keeps choice_ids exactly
            // two entries longer than choice_textboxes.
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                    final EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);

                    choice_textboxes.add(choice_textbox);
                    choice_ids.add("");
                    // Deleting the row removes the row, its box and one empty id, so the two lists
                    // keep their difference of two.
                    View.OnClickListener deleteListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            other_choices.removeView(choice_layout);
                            choice_textboxes.remove(choice_textbox);
                            choice_ids.remove("");
                        }
                    };
                    choice_layout.findViewById(R.id.delete_question).setOnClickListener(deleteListener);
                    other_choices.addView(choice_layout);
                }
            });
            // Prefills from the loaded choices. The cleared id list is rebuilt in server order:
            // choices 0 and 1 fill the fixed boxes, and later ones get their own rows. For
            // example, four loaded plain choices with ids 11, 12, 13 and 14 fill both boxes, add
            // two rows, and leave choice_ids as 11, 12, 13, 14.
            if(choices!=null) {
                choice_ids.clear();
                for (int i = 0; i < choices.length(); i++) {
                    final String choice = choices.getJSONObject(i).getString("choice");
                    final String jChoiceId = choices.getJSONObject(i).getString("id");
                    
                    // is_choice_other is compared as the string "0". Any other value is treated as
                    // the other option.
                    if(choices.getJSONObject(i).getString("is_choice_other").equals("0")) {
                        if (i == 0) {
                            first_choice.setText(choice);
                            // Inserting at index 0, and then at index 1, works because the list
                            // was just cleared.
                            choice_ids.add(0, jChoiceId);
                        } else if (i == 1) {
                            second_choice.setText(choice);
                            choice_ids.add(1, jChoiceId);
                            // Makes sure the list of extra boxes is empty before rows from index 2
                            // onward are added.
                            choice_textboxes.clear();
                        } else {
                            final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                            final EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                            choice_textbox.setText(choice);
                            choice_textboxes.add(choice_textbox);

                            choice_ids.add(jChoiceId);
                            View.OnClickListener deleteListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    other_choices.removeView(choice_layout);
                                    choice_textboxes.remove(choice_textbox);
                                    // Deleting a loaded row removes that row's id by value, so the
                                    // remaining ids stay aligned with the remaining boxes.
                                    choice_ids.remove(jChoiceId);
                                }
                            };
                            choice_layout.findViewById(R.id.delete_question).setOnClickListener(deleteListener);
                            other_choices.addView(choice_layout);
                        }
                    }
                    else{
                        // The other option is not a separate row. It checks the other checkbox,
                        // shows its text area, and keeps its id for the save request.
                        checkbox_other_question.setChecked(true);
                        other_option_text_layout.setVisibility(View.VISIBLE);
                        other_question_choice_text.setText(choice);
                        other_choice_id = jChoiceId;
                    }
                }
            }

        }


        // Radio uses qtypeid 3 with the same editor, other option and prefill steps as the
        // checkbox branch.
        if(this.type == 5){ //radio
            qtypeid = 3;
            final View view = inflater.inflate(R.layout.create_checkbox, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            first_choice = (EditText)view.findViewById(R.id.first_choice);
            second_choice = (EditText)view.findViewById(R.id.second_choice);
            choice_ids.clear(); choice_textboxes.clear(); choice_ids.add(0, ""); choice_ids.add(1, "");
            if(isrequired==1) checkbox_required.setChecked(true);
            
            LinearLayout smart_answer_layout = view.findViewById(R.id.smart_answer_layout);
            smart_answer_layout.setVisibility(View.GONE);
            
            other_option_layout = view.findViewById(R.id.other_option_layout);
            other_option_text_layout = view.findViewById(R.id.other_option_text_layout);
            checkbox_other_question = view.findViewById(R.id.checkbox_other_question);
            other_question = checkbox_other_question.isChecked() ? 1 : 0;
            other_question_choice_text = view.findViewById(R.id.other_question_choice_text);
            checkbox_other_question.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(!isChecked) {
                        checkbox_other_question.setChecked(false);
                        other_option_text_layout.setVisibility(View.GONE);
                    }
                    else {
                        checkbox_other_question.setChecked(true);
                        other_option_text_layout.setVisibility(View.VISIBLE);
                        
                    }
                }
            });

            final LinearLayout other_choices = (LinearLayout)view.findViewById(R.id.other_choices);
            FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.create_new_choice);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                    final EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);

                    choice_textboxes.add(choice_textbox);
                    choice_ids.add("");
                    View.OnClickListener deleteListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            other_choices.removeView(choice_layout);
                            choice_textboxes.remove(choice_textbox);
                            choice_ids.remove("");
                        }
                    };
                    choice_layout.findViewById(R.id.delete_question).setOnClickListener(deleteListener);
                    other_choices.addView(choice_layout);
                }
            });
            // Without loaded choices, the two reserved ids stay empty, so both fixed boxes are
            // sent as new choices.
            if(choices!=null) {
                choice_ids.clear();
                for (int i = 0; i < choices.length(); i++) {
                    final String choice = choices.getJSONObject(i).getString("choice");
                    final String jChoiceId = choices.getJSONObject(i).getString("id");
                    
                    if(choices.getJSONObject(i).getString("is_choice_other").equals("0")) {
                        if (i == 0) {
                            first_choice.setText(choice);
                            choice_ids.add(0, jChoiceId);

                        } else if (i == 1) {
                            second_choice.setText(choice);
                            choice_ids.add(1, jChoiceId);
                            choice_textboxes.clear();
                        } else {
                            final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                            final EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                            choice_textbox.setText(choice);
                            choice_textboxes.add(choice_textbox);
                            choice_ids.add(jChoiceId);

                            View.OnClickListener deleteListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    other_choices.removeView(choice_layout);
                                    choice_textboxes.remove(choice_textbox);
                                    choice_ids.remove(jChoiceId);
                                }
                            };
                            choice_layout.findViewById(R.id.delete_question).setOnClickListener(deleteListener);
                            other_choices.addView(choice_layout);
                        }
                    }
                    else{
                        checkbox_other_question.setChecked(true);
                        other_option_text_layout.setVisibility(View.VISIBLE);
                        other_question_choice_text.setText(choice);
                        other_choice_id = jChoiceId;
                    }
                }
            }
        }


        // Dropdown uses qtypeid 4 with the same editor, other option and prefill steps as the
        // checkbox and radio branches.
        if(this.type == 6){ //dropdown
            qtypeid = 4;
            View view = inflater.inflate(R.layout.create_checkbox, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            first_choice = (EditText)view.findViewById(R.id.first_choice);
            second_choice = (EditText)view.findViewById(R.id.second_choice);
            choice_ids.clear(); choice_textboxes.clear(); choice_ids.add(0, ""); choice_ids.add(1, "");
            
            LinearLayout smart_answer_layout = view.findViewById(R.id.smart_answer_layout);
            smart_answer_layout.setVisibility(View.GONE);
            
            if(isrequired==1) checkbox_required.setChecked(true);
            
            other_option_layout = view.findViewById(R.id.other_option_layout);
            other_option_text_layout = view.findViewById(R.id.other_option_text_layout);
            checkbox_other_question = view.findViewById(R.id.checkbox_other_question);
            other_question = checkbox_other_question.isChecked() ? 1 : 0;
            other_question_choice_text = view.findViewById(R.id.other_question_choice_text);
            checkbox_other_question.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(!isChecked) {
                        checkbox_other_question.setChecked(false);
                        other_option_text_layout.setVisibility(View.GONE);
                    }
                    else {
                        checkbox_other_question.setChecked(true);
                        other_option_text_layout.setVisibility(View.VISIBLE);
                    }
                }
            });

            final LinearLayout other_choices = (LinearLayout)view.findViewById(R.id.other_choices);
            FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.create_new_choice);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                    final EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                    choice_textboxes.add(choice_textbox);
                    choice_ids.add("");
                    View.OnClickListener deleteListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            other_choices.removeView(choice_layout);
                            choice_textboxes.remove(choice_textbox);
                            choice_ids.remove("");
                        }
                    };
                    choice_layout.findViewById(R.id.delete_question).setOnClickListener(deleteListener);
                    other_choices.addView(choice_layout);
                }
            });
            if(choices!=null) {
                choice_ids.clear();
                for (int i = 0; i < choices.length(); i++) {
                    // choice is not final here. Only the id is captured by the delete listener.
                    String choice = choices.getJSONObject(i).getString("choice");
                    final String jChoiceId = choices.getJSONObject(i).getString("id");
                    
                    if(choices.getJSONObject(i).getString("is_choice_other").equals("0")) {
                        if (i == 0) {
                            first_choice.setText(choice);
                            choice_ids.add(0, jChoiceId);
                        } else if (i == 1) {
                            second_choice.setText(choice);
                            choice_ids.add(1, jChoiceId);
                            choice_textboxes.clear();
                        } else {
                            final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                            final EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                            choice_textbox.setText(choice);
                            choice_textboxes.add(choice_textbox);
                            choice_ids.add(jChoiceId);

                            View.OnClickListener deleteListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    other_choices.removeView(choice_layout);
                                    choice_textboxes.remove(choice_textbox);
                                    choice_ids.remove(jChoiceId);
                                }
                            };
                            choice_layout.findViewById(R.id.delete_question).setOnClickListener(deleteListener);
                            other_choices.addView(choice_layout);
                        }
                    }
                    else{
                        checkbox_other_question.setChecked(true);
                        other_option_text_layout.setVisibility(View.VISIBLE);
                        other_question_choice_text.setText(choice);
                        other_choice_id = jChoiceId;
                    }
                }
            }
        }

        // Star rating is qtypeid 5 with is_nps 0 and shape 0. first_time1 is reset so the first
        // callback of the new inner spinner restores the loaded label count and label texts.
        if(this.type == 7){ //rating
            first_time1 = true;
            qtypeid = 5;
            is_nps = 0;
            shape = 0;
            View view = inflater.inflate(R.layout.create_rating, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            if(isrequired==1) checkbox_required.setChecked(true);
            
            LinearLayout smart_answer_layout = view.findViewById(R.id.smart_answer_layout);
            smart_answer_layout.setVisibility(View.GONE);

            // Inner scale spinner. Tapping the surrounding layout opens it through performClick.
            final MySpinner spinner_star_rating = (MySpinner)view.findViewById(R.id.spinner_star_rating);
            final LinearLayout label_parent = (LinearLayout) view.findViewById(R.id.label_parent);
            LinearLayout spinner_linear_layout = (LinearLayout) view.findViewById(R.id.spinner_linear_layout);


            // Offers 3 to 10 stars with 5 first, so 5 is the spinner's initial entry. Each tag is
            // the number of label boxes.
            List<StringWithTag> number_of_star_spinner_list = new ArrayList<>();
            number_of_star_spinner_list.add(new StringWithTag("5", 5L));
            number_of_star_spinner_list.add(new StringWithTag("3", 3L));
            number_of_star_spinner_list.add(new StringWithTag("4", 4L));
            number_of_star_spinner_list.add(new StringWithTag("6", 6L));
            number_of_star_spinner_list.add(new StringWithTag("7", 7L));
            number_of_star_spinner_list.add(new StringWithTag("8", 8L));
            number_of_star_spinner_list.add(new StringWithTag("9", 9L));
            number_of_star_spinner_list.add(new StringWithTag("10", 10L));

            final ArrayAdapter<StringWithTag> spinnerArrayAdapter2 = new ArrayAdapter<StringWithTag>(this, R.layout.textview_lay_spinner, number_of_star_spinner_list);

            spinner_linear_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spinner_star_rating.performClick();
                }
            });

            spinnerArrayAdapter2.setDropDownViewResource(R.layout.textview_lay_spinner);
            spinner_star_rating.setAdapter(spinnerArrayAdapter2);
            spinner_star_rating.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                    // First callback: builds numberOfStar_ label boxes, fills each one from the
                    // loaded labels, then selects the spinner entry for that count. If that entry
                    // is not the one already shown, the selection causes a second callback, which
                    // rebuilds the boxes and keeps their texts.
                    if (first_time1) {
                        first_time1 = false;
                        label_edittexts.clear();
                        label_parent.removeAllViews();
                        Integer integer = numberOfStar_;
                        scale = integer;

                        for (int j = 0; j < integer; j++) {
                            String label = null;
                            if(labels!=null) {
                                try {
                                    // labels.get throws JSONException when j is past the loaded
                                    // labels. It is caught, the label stays null, and
                                    // setText(null) leaves that box empty. For example, scale 5
                                    // with three loaded labels leaves boxes 4 and 5 empty.
                                    label = labels.get(j) != null ? String.valueOf(labels.get(j)) : "";
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            final View label_layout = inflater.inflate(R.layout.label_layout, null);
                            final EditText label_textbox = label_layout.findViewById(R.id.label_text);
                            ImageView label_image = label_layout.findViewById(R.id.label_image);
                            label_image.setImageResource(R.drawable.starinvert5);

                            label_textbox.setHint("label " + (j + 1));
                            label_textbox.setText(label);
                            label_parent.addView(label_layout);
                            label_edittexts.add(label_textbox);

                        }

                        if (integer != null) {
                            StringWithTag scale_item = new StringWithTag(String.valueOf(integer), (long) integer.intValue());
                            int spinnerPos = spinnerArrayAdapter2.getPosition(scale_item);
                            spinner_star_rating.setSelection(spinnerPos);
                        }

                        // Selects the entry whose text equals the count; for example, 7 selects
                        // index 4. A count that is not in the list, such as 2, selects nothing
                        // here.
                        for (int k = 0; k < number_of_star_spinner_list.size(); k++) {
                            if (number_of_star_spinner_list.get(k).string.equals(String.valueOf(integer))) {
                                spinner_star_rating.setSelection(k);
                                break;
                            }
                        }
                    } else {
                        // Later callbacks copy the current boxes, rebuild as many boxes as the
                        // chosen tag, and carry the texts over by position. For example, going
                        // from 5 to 3 keeps the first three texts, and going from 3 to 6 adds
                        // three empty boxes.
                        ArrayList<EditText> temp_label_edittexts = new ArrayList<>();
                        for (int k = 0; k < label_edittexts.size(); k++) {
                            temp_label_edittexts.add(label_edittexts.get(k));
                        }
                        label_edittexts.clear();
                        label_parent.removeAllViews();
                        StringWithTag tag = (StringWithTag) parent.getItemAtPosition(position);
                        final Integer integer = Integer.valueOf(String.valueOf(tag.tag));
                        // scale follows the chosen count and is sent on save.
                        scale = integer;
                        for (int j = 0; j < integer.intValue(); j++) {
                            final View label_layout = inflater.inflate(R.layout.label_layout, null);
                            final EditText label_textbox = label_layout.findViewById(R.id.label_text);
                            label_textbox.setHint("label " + (j + 1));
                            if (j < temp_label_edittexts.size()) {
                                label_textbox.setText(temp_label_edittexts.get(j).getText().toString());
                            }
                            label_parent.addView(label_layout);
                            label_edittexts.add(label_textbox);
                        }
                    }

                }

                // When nothing is selected, builds numberOfStar_ empty boxes and sets scale to
                // that count.
                public void onNothingSelected(AdapterView<?> parent) {
                    label_edittexts.clear();
                    label_parent.removeAllViews();
                    Integer integer = numberOfStar_;
                    scale = integer;

                    for (int j = 0; j < integer; j++) {
                        final View label_layout = inflater.inflate(R.layout.label_layout, null);
                        final EditText label_textbox = label_layout.findViewById(R.id.label_text);

                        label_textbox.setHint("label " + (j + 1));
                        label_parent.addView(label_layout);
                        label_edittexts.add(label_textbox);
                    }
                }
            });
        }

        // Smiley is qtypeid 5 with is_nps 0 and shape 1, with 5 or 3 faces. Its label boxes are
        // rebuilt the same way as in the star editor.
        if(this.type == 8){ //smiley
            qtypeid = 5;
            is_nps = 0;
            shape = 1;
            View view = inflater.inflate(R.layout.create_smiley, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);

            LinearLayout smart_answer_layout = view.findViewById(R.id.smart_answer_layout);
            smart_answer_layout.setVisibility(View.GONE);

            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            if(isrequired==1) checkbox_required.setChecked(true);

            final MySpinner spinner_star_rating = (MySpinner)view.findViewById(R.id.spinner_star_rating);
            final LinearLayout label_parent = (LinearLayout) view.findViewById(R.id.label_parent);
            LinearLayout spinner_linear_layout = (LinearLayout) view.findViewById(R.id.spinner_linear_layout);


            // Only 5 and 3 are offered. 5 comes first and is therefore the initial entry.
            List<StringWithTag> number_of_star_spinner_list = new ArrayList<>();
            number_of_star_spinner_list.add(new StringWithTag("5", 5L));
            number_of_star_spinner_list.add(new StringWithTag("3", 3L));

            final ArrayAdapter<StringWithTag> spinnerArrayAdapter2 = new ArrayAdapter<StringWithTag>(this, R.layout.textview_lay_spinner, number_of_star_spinner_list);

            spinner_linear_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spinner_star_rating.performClick();
                }
            });
            spinnerArrayAdapter2.setDropDownViewResource(R.layout.textview_lay_spinner);
            spinner_star_rating.setAdapter(spinnerArrayAdapter2);

            spinner_star_rating.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                    if (first_time1){
                        first_time1 = false;
                        label_edittexts.clear();
                        label_parent.removeAllViews();
                        Integer integer = numberOfStar_;
                        scale = integer;

                        for (int j = 0; j < integer; j++){

                            String label = null;

                            if(labels!=null) {
                                try {
                                    label = labels.get(j) != null ? String.valueOf(labels.get(j)) : "";
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            final View label_layout = inflater.inflate(R.layout.label_layout, null);
                            final EditText label_textbox = label_layout.findViewById(R.id.label_text);
                            label_textbox.setHint("label " + (j + 1));
                            label_textbox.setText(label);
                            ImageView label_image = label_layout.findViewById(R.id.label_image);

                            // Assigns faces by position. With 5 labels, the faces run smiley_5
                            // down to smiley_1. With any other count, the first three get
                            // smiley_5, smiley_3 and smiley_1; for example, 3 labels get exactly
                            // those three.
                            if (integer == 5){
                                if (j == 0){
                                    label_image.setImageResource(R.drawable.smiley_5);
                                }
                                else if (j == 1){
                                    label_image.setImageResource(R.drawable.smiley_4);
                                }
                                else if (j == 2){
                                    label_image.setImageResource(R.drawable.smiley_3);
                                }
                                else if (j == 3){
                                    label_image.setImageResource(R.drawable.smiley_2);
                                }
                                else if (j == 4){
                                    label_image.setImageResource(R.drawable.smiley_1);
                                }
                            } else {
                                if (j == 0){
                                    label_image.setImageResource(R.drawable.smiley_5);
                                }
                                else if (j == 1) {
                                    label_image.setImageResource(R.drawable.smiley_3);
                                }
                                else if (j == 2){
                                    label_image.setImageResource(R.drawable.smiley_1);
                                }
                            }
                            label_parent.addView(label_layout);
                            label_edittexts.add(label_textbox);
                        }

                        if (integer != null) {
                            StringWithTag scale_item = new StringWithTag(String.valueOf(integer), (long) integer.intValue());
                            int spinnerPos = spinnerArrayAdapter2.getPosition(scale_item);
                            spinner_star_rating.setSelection(spinnerPos);
                        }

                        for(int k = 0; k< number_of_star_spinner_list.size(); k++){
                            if(number_of_star_spinner_list.get(k).string.equals(String.valueOf(integer))){
                                spinner_star_rating.setSelection(k);
                                break;
                            }
                        }

                    }else {
                        // Later callbacks rebuild the boxes for the chosen count with the same
                        // face rule and carry the texts over by position. For example, 5 to 3
                        // keeps the first three texts.
                        ArrayList<EditText> temp_label_edittexts = new ArrayList<>();
                        for (int k = 0; k < label_edittexts.size(); k++) {
                            temp_label_edittexts.add(label_edittexts.get(k));
                        }
                        label_edittexts.clear();
                        label_parent.removeAllViews();
                        StringWithTag tag = (StringWithTag) parent.getItemAtPosition(position);
                        final Integer integer = Integer.valueOf(String.valueOf(tag.tag));
                        scale = integer;

                        for (int j = 0; j < integer; j++) {
                            final View label_layout = inflater.inflate(R.layout.label_layout, null);
                            final EditText label_textbox = label_layout.findViewById(R.id.label_text);
                            ImageView label_image = label_layout.findViewById(R.id.label_image);
                            if (integer == 5){
                                if (j == 0){
                                    label_image.setImageResource(R.drawable.smiley_5);
                                }
                                else if (j == 1){
                                    label_image.setImageResource(R.drawable.smiley_4);
                                }
                                else if (j == 2){
                                    label_image.setImageResource(R.drawable.smiley_3);
                                }
                                else if (j == 3){
                                    label_image.setImageResource(R.drawable.smiley_2);
                                }
                                else if (j == 4){
                                    label_image.setImageResource(R.drawable.smiley_1);
                                }
                            } else {
                                if (j == 0){
                                    label_image.setImageResource(R.drawable.smiley_5);
                                }
                                else if (j == 1) {
                                    label_image.setImageResource(R.drawable.smiley_3);
                                }
                                else if (j == 2){
                                    label_image.setImageResource(R.drawable.smiley_1);
                                }
                            }
                            label_textbox.setHint("label " + (j + 1));
                            if (j < temp_label_edittexts.size()) {
                                label_textbox.setText(temp_label_edittexts.get(j).getText().toString());
                            }
                            label_parent.addView(label_layout);
                            label_edittexts.add(label_textbox);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent){
                    // When nothing is selected, builds numberOfStar_ empty boxes and sets scale to
                    // 5.
                    label_edittexts.clear();
                    label_parent.removeAllViews();
                    Integer integer = numberOfStar_;
                    scale = 5;

                    for (int j = 0; j < integer; j++) {
                        final View label_layout = inflater.inflate(R.layout.label_layout, null);
                        final EditText label_textbox = label_layout.findViewById(R.id.label_text);

                        label_textbox.setHint("label " + (j + 1));
                        label_parent.addView(label_layout);
                        label_edittexts.add(label_textbox);
                        Toast.makeText(EditQuestionActivity.this, "bc", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // NPS is qtypeid 5 with is_nps 1 and shape 0. Its two text boxes hold the low-end and
        // high-end labels and are sent as labels2, while scale2 records the chosen range.
        if(this.type == 9){
            qtypeid = 5;
            is_nps = 1;
            shape = 0;
            View view = inflater.inflate(R.layout.create_nps, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            EditText min_val_text = view.findViewById(R.id.min_val_text);
            if (!min_val_text_global.equals("")) {
                min_val_text.setText(min_val_text_global);
            }
            // Cleared first, so the save sends only the two boxes of this editor.
            label2_edittexts.clear();
            label2_edittexts.add(min_val_text);
            EditText start_button_label = view.findViewById(R.id.start_button_label);
            if (!max_val_text_global.equals("")) {
                start_button_label.setText(max_val_text_global);
            }
            label2_edittexts.add(start_button_label);

            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            if(isrequired==1) checkbox_required.setChecked(true);
            final MySpinner spinner_star_rating = (MySpinner)view.findViewById(R.id.spinner_star_rating);
            LinearLayout spinner_linear_layout = (LinearLayout) view.findViewById(R.id.spinner_linear_layout);

            List<StringWithTag> number_of_star_spinner_list = new ArrayList<>();
            // Each tag is the number of points: 11 for 0 to 10, and 5 for 1 to 5.
            number_of_star_spinner_list.add(new StringWithTag("[0-10]", 11L));
            number_of_star_spinner_list.add(new StringWithTag("[1-5]", 5L));

            final ArrayAdapter<StringWithTag> spinnerArrayAdapter2 = new ArrayAdapter<StringWithTag>(this, R.layout.textview_lay_spinner, number_of_star_spinner_list);
            spinner_linear_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spinner_star_rating.performClick();
                }
            });

            spinnerArrayAdapter2.setDropDownViewResource(R.layout.textview_lay_spinner);
            spinner_star_rating.setAdapter(spinnerArrayAdapter2);

            spinner_star_rating.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (first_time1){
                        first_time1 = false;
                        for(int k = 0; k< number_of_star_spinner_list.size(); k++){
                            StringWithTag scale_item = number_of_star_spinner_list.get(k);
                            // Selects the entry whose tag equals the loaded scale2. For example,
                            // scale2 11 selects "[0-10]" at index 0. Later selections store the
                            // chosen tag in scale2; with no match the shown entry's tag is kept.
                            if (String.valueOf(scale2).equals(String.valueOf(scale_item.tag))) {
                                spinner_star_rating.setSelection(k);
                                break;
                            }
                            if (k == number_of_star_spinner_list.size() - 1) scale2 = ((StringWithTag) parent.getItemAtPosition(position)).tag.intValue();
                        }
                    } else {
                        // Later picks store the chosen point count in scale2, which is sent on
                        // save. For example, picking "[1-5]" sets scale2 to 5.
                        StringWithTag tag = (StringWithTag) parent.getItemAtPosition(position);
                        final Integer integer = Integer.valueOf(String.valueOf(tag.tag));
                        scale2 = integer;
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        // Ranking is qtypeid 6. The other option and smart answers are hidden, and the save skips
        // the other choice for this type.
        if(this.type == 10){ //ranking
            qtypeid = 6;
            final View view = inflater.inflate(R.layout.create_checkbox, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);

            other_option_layout = view.findViewById(R.id.other_option_layout);
            other_option_text_layout = view.findViewById(R.id.other_option_text_layout);
            other_option_layout.setVisibility(View.GONE);
            other_option_text_layout.setVisibility(View.GONE);

            LinearLayout smart_answer_layout = view.findViewById(R.id.smart_answer_layout);
            smart_answer_layout.setVisibility(View.GONE);
            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            first_choice = (EditText)view.findViewById(R.id.first_choice);
            second_choice = (EditText)view.findViewById(R.id.second_choice);
            choice_ids.clear(); choice_textboxes.clear(); choice_ids.add(0, ""); choice_ids.add(1, "");
            if(isrequired==1) checkbox_required.setChecked(true);
            
            final LinearLayout other_choices = (LinearLayout)view.findViewById(R.id.other_choices);
            FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.create_new_choice);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                    final EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                    choice_textboxes.add(choice_textbox);
                    choice_ids.add("");
                    View.OnClickListener deleteListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            other_choices.removeView(choice_layout);
                            choice_textboxes.remove(choice_textbox);
                            choice_ids.remove("");
                        }
                    };
                    choice_layout.findViewById(R.id.delete_question).setOnClickListener(deleteListener);
                    other_choices.addView(choice_layout);
                }
            });
            // Prefills like the other choice editors, but without checking is_choice_other, so
            // every loaded choice becomes a box.
            if(choices!=null) {
                choice_ids.clear();
                for (int i = 0; i < choices.length(); i++) {
                    final String choice = choices.getJSONObject(i).getString("choice");
                    final String jChoiceId = choices.getJSONObject(i).getString("id");

                    if (i == 0) {
                        first_choice.setText(choice);
                        choice_ids.add(0, jChoiceId);

                    } else if (i == 1) {
                        second_choice.setText(choice);
                        choice_ids.add(1, jChoiceId);
                        choice_textboxes.clear();
                    } else {
                        final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                        final EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                        choice_textbox.setText(choice);
                        choice_textboxes.add(choice_textbox);
                        choice_ids.add(jChoiceId);

                        View.OnClickListener deleteListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                other_choices.removeView(choice_layout);
                                choice_textboxes.remove(choice_textbox);
                                choice_ids.remove(jChoiceId);
                            }
                        };
                        choice_layout.findViewById(R.id.delete_question).setOnClickListener(deleteListener);
                        other_choices.addView(choice_layout);
                    }
                }
            }
        }

        // Date and time is qtypeid 7. useDate and useTime start from the loaded flags; when none
        // were loaded, they start as date only (1 and 0).
        if(this.type == 11){ //date time
            qtypeid = 7;
            View view = inflater.inflate(R.layout.create_datetime, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            if(isrequired==1) checkbox_required.setChecked(true);

            if (global_useDate != -1) {
                useDate = global_useDate;
            }
            else{
                useDate = 1;
            }
            if (global_useTime != -1) {
                useTime = global_useTime;
            }
            else{
                useTime = 0;
            }
            
            final MySpinner spinner_datetime = (MySpinner)view.findViewById(R.id.spinner_datetime);
            LinearLayout spinner_linear_layout = (LinearLayout) view.findViewById(R.id.spinner_linear_layout);

            // Tags 1, 2 and 3 mean date only, time only, and date and time, at positions 0, 1 and
            // 2.
            List<StringWithTag> spinner_data_type_array_list = new ArrayList<>();
            spinner_data_type_array_list.add(new StringWithTag(getString(R.string.date_only),1L));
            spinner_data_type_array_list.add(new StringWithTag(getString(R.string.time_only),2L));
            spinner_data_type_array_list.add(new StringWithTag(getString(R.string.date_n_time),3L));

            final ArrayAdapter<StringWithTag> spinnerArrayAdapter2 = new ArrayAdapter<StringWithTag>(this, R.layout.textview_lay_spinner, spinner_data_type_array_list);
            spinnerArrayAdapter2.setDropDownViewResource(R.layout.textview_lay_spinner);
            spinner_datetime.setAdapter(spinnerArrayAdapter2);

            spinner_linear_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spinner_datetime.performClick();
                }
            });

            spinner_datetime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Later picks set the flags from the tag. 1 gives date only, 2 gives time
                    // only, and any other tag gives both.
                    if (!first_time1){
                      StringWithTag tag  = (StringWithTag) parent.getItemAtPosition(position);
                        final Integer integer = Integer.valueOf(String.valueOf(tag.tag));
                        if(integer == 1){
                            useDate = 1;
                            useTime = 0;
                        }
                        else if(integer == 2){
                            useDate = 0;
                            useTime = 1;
                        }
                        else{
                            useDate = 1;
                            useTime = 1;
                        }
                    } else {
                        // First callback: selects the position that matches the loaded flags. For
                        // example, useDate 0 with useTime 1 selects position 1, whose callback
                        // then sets the same flags. Flags 0 and 0 match no position and are kept
                        // as they are.
                        first_time1 = false;
                        if (useDate == 1 && useTime == 0) {
                            spinner_datetime.setSelection(0);
                        }else if (useDate == 0 && useTime == 1){
                            spinner_datetime.setSelection(1);
                        }else if (useDate == 1 && useTime == 1){
                            spinner_datetime.setSelection(2);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // File upload is qtypeid 8 with subtype 2. The four file type checkboxes start from the
        // loaded flags, and the save requires at least one of them to be checked.
        if(this.type == 12){ //file
            qtypeid = 8;
            subtype = 2;
            View view = inflater.inflate(R.layout.create_file, null);
            select_image_checkbox = view.findViewById(R.id.select_image_checkbox);
            select_doc_checkbox = view.findViewById(R.id.select_doc_checkbox);
            select_audio_checkbox = view.findViewById(R.id.select_audio_checkbox);
            select_video_checkbox = view.findViewById(R.id.select_video_checkbox);

            select_image_checkbox.setChecked(image_checked);
            select_doc_checkbox.setChecked(doc_checked);
            select_audio_checkbox.setChecked(audio_checked);
            select_video_checkbox.setChecked(video_checked);

            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            if(isrequired==1) checkbox_required.setChecked(true);

        }
        // qtypeid 8 with subtype 1 and no type checkboxes. Its save block sends only subtype and
        // the counts.
        if(this.type == 13){ //file
            qtypeid = 8;
            subtype = 1;
            View view = inflater.inflate(R.layout.create_file, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            if(isrequired==1) checkbox_required.setChecked(true);
        }

        // Group question is qtypeid 9. Setting is_group_question makes a successful save reopen
        // this activity instead of going to the survey screen.
        if(this.type == 14){ //group question
            qtypeid = 9;
            View view = inflater.inflate(R.layout.create_group_question, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);

            is_group_question = true;
        }
        
        // Yes/no is qtypeid 5 with is_nps 0, shape 3 and scale 2, which parse_data maps back to
        // type 18. It always shows two label boxes, prefilled from the first two loaded labels
        // when they exist.
        if(this.type == 18){
            qtypeid = 5;
            is_nps = 0;
            scale = 2;
            shape = 3;
            View view = inflater.inflate(R.layout.create_yesno, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);

            LinearLayout label_parent = (LinearLayout)view.findViewById(R.id.label_parent);
            label_edittexts.clear();
            View label1 = inflater.inflate(R.layout.label_layout, null);
            final EditText label1_text = (EditText) label1.findViewById(R.id.label_text);

            if(labels!=null && labels.length()>0){
                // labels from parse_data holds the split strings, so the cast to String matches.
                // The length checks keep get from reading past the end.
                final String label = (String)labels.get(0);
                label1_text.setText(label);
            }

            label_parent.addView(label1);
            label_edittexts.add(label1_text);

            View label2 = inflater.inflate(R.layout.label_layout, null);
            final EditText label2_text = (EditText) label2.findViewById(R.id.label_text);
            if(labels!=null && labels.length()>1){
                final String label = (String)labels.get(1);
                label2_text.setText(label);
            }

            label_parent.addView(label2);
            label_edittexts.add(label2_text);

            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            if(isrequired==1) checkbox_required.setChecked(true);
        }
        
        
        
        // Contact information is qtypeid 11. Each of name, email, phone, date of birth and
        // anniversary has a show checkbox, a text box and a required checkbox.
        if(this.type == 19){
            qtypeid = 11;
            View view = inflater.inflate(R.layout.create_contact_info, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);

            contact_name_show = view.findViewById(R.id.contact_name_show);
            contact_phone_show = view.findViewById(R.id.contact_phone_show);
            contact_email_show = view.findViewById(R.id.contact_email_show);
            contact_dob_show = view.findViewById(R.id.contact_dob_show);
            contact_doa_show = view.findViewById(R.id.contact_doa_show);

            contact_name_required = view.findViewById(R.id.contact_name_required);
            contact_email_required = view.findViewById(R.id.contact_email_required);
            contact_phone_required = view.findViewById(R.id.contact_phone_required);
            contact_dob_required = view.findViewById(R.id.contact_dob_required);
            contact_doa_required = view.findViewById(R.id.contact_doa_required);

            contact_name = view.findViewById(R.id.contact_name);
            contact_email = view.findViewById(R.id.contact_email);
            contact_phone = view.findViewById(R.id.contact_phone);
            contact_dob = view.findViewById(R.id.contact_dob);
            contact_doa = view.findViewById(R.id.contact_doa);

            checkbox_required = view.findViewById(R.id.checkbox_required);
            if(isrequired==1) checkbox_required.setChecked(true);

            // Reads survey_qq, which stays empty until parse_data has run. getJSONObject and
            // getString throw if any of the keys below is absent.
            JSONObject jsonObject = survey_qq.getJSONObject("question");
            // All show boxes start unchecked. Each one is checked only for a field that has a
            // value.
            contact_name_show.setChecked(false);
            contact_email_show.setChecked(false);
            contact_phone_show.setChecked(false);
            contact_dob_show.setChecked(false);
            contact_doa_show.setChecked(false);
            // A JSON null comes back from getString as the text "null", so a field is shown only
            // when it holds other text. Its required box is checked only when the matching
            // _compulsory value is "1".
            if(jsonObject.getString("name")!= null && !jsonObject.getString("name").equals("null")){
                contact_name_show.setChecked(true);
                contact_name.setText(jsonObject.getString("name"));
                contact_name_required.setChecked(jsonObject.getString("name_compulsory").equals("1"));
            }
            if(jsonObject.getString("email")!= null && !jsonObject.getString("email").equals("null")){
                contact_email_show.setChecked(true);
                contact_email.setText(jsonObject.getString("email"));
                contact_email_required.setChecked(jsonObject.getString("email_compulsory").equals("1"));
            }
            if(jsonObject.getString("phone")!= null && !jsonObject.getString("phone").equals("null")){
                contact_phone_show.setChecked(true);
                contact_phone.setText(jsonObject.getString("phone"));
                contact_phone_required.setChecked(jsonObject.getString("phone_compulsory").equals("1"));
            }
            if(jsonObject.getString("date_of_birth")!= null && !jsonObject.getString("date_of_birth").equals("null")){
                contact_dob_show.setChecked(true);
                contact_dob.setText(jsonObject.getString("date_of_birth"));
                contact_dob_required.setChecked(jsonObject.getString("date_of_birth_compulsory").equals("1"));
            }
            if(jsonObject.getString("date_of_anniversary")!= null && !jsonObject.getString("date_of_anniversary").equals("null")){
                contact_doa_show.setChecked(true);
                contact_doa.setText(jsonObject.getString("date_of_anniversary"));
                contact_doa_required.setChecked(jsonObject.getString("date_of_anniversary_compulsory").equals("1"));
            }
        }
    }

    public void showDropDown(View v){
    }

    /**
     * Validates the editor, builds the save payload from the current views and fields, and posts
     * it. Choice types are checked first and return with a toast on the first empty box, before
     * any dialog appears; the question text is checked next. The body has qqid, userid, question
     * and dependon keys, where question carries the common fields plus one block for the current
     * editor type.
     */
    public void editQuestionPostDetails(View v) throws JSONException {
        // Resets choices, labels and labels2 so that only values read from the current editor are
        // sent.
        choices = new JSONArray();
        labels = new JSONArray();
        labels2 = new JSONArray();
        if (type == 4||type == 5 ||type == 6||type == 10 ) {
            if(first_choice!=null) {
                if (first_choice.getText().toString().equals("")) {
                    Toast.makeText(EditQuestionActivity.this, "First Choice cannot be empty", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each choice is sent as an object with id, text and choice_other. For example,
                // loaded fixed choices with id 11 "Yes" and id 12 "No" are sent as {id 11, text
                // Yes, choice_other 0} and {id 12, text No, choice_other 0}.
                JSONObject choice1 = new JSONObject();
                // The id is added only when the list has that slot. Without it, the object has no
                // id key at all.
                if(choice_ids!=null && choice_ids.size()>0) choice1.put("id", choice_ids.get(0));
                choice1.put("text", first_choice.getText().toString());
                choice1.put("choice_other", 0);
                choices.put(choice1);
            }
            if(second_choice!=null) {
                if (second_choice.getText().toString().equals("")) {
                    Toast.makeText(EditQuestionActivity.this, "Second Choice cannot be empty", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject choice2 = new JSONObject();
                if(choice_ids!=null && choice_ids.size()>1) choice2.put("id", choice_ids.get(1));
                choice2.put("text", second_choice.getText().toString());
                choice2.put("choice_other", 0);
                choices.put(choice2);
            }
            for(int i = 0; i< choice_textboxes.size(); i++){
                if (choice_textboxes.get(i).getText().toString().equals("")) {
                    Toast.makeText(EditQuestionActivity.this, "Choice cannot be empty", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject temp_choice1 = new JSONObject();
                // Extra box i pairs with choice_ids index i + 2, after the two fixed slots.
                temp_choice1.put("id", choice_ids.get(i+2));
                temp_choice1.put("text", choice_textboxes.get(i).getText().toString());
                temp_choice1.put("choice_other", 0);
                choices.put(temp_choice1);
            }
            // Ranking never sends an other choice. For the other choice types, it is appended last
            // with choice_other 1 whenever the other checkbox is checked, even if its text is
            // empty.
            if(type!=10 && checkbox_other_question.isChecked()) {
                JSONObject other_choice = new JSONObject();
                if(other_choice_id == null){
                    other_choice.put("id", "");
                }
                else{
                    other_choice.put("id", other_choice_id);
                }
                
                other_choice.put("text", other_question_choice_text.getText().toString());
                other_choice.put("choice_other", 1);
                
                choices.put(other_choice);
            }
        }

        // Label texts are collected for every type. Only the rating, smiley and yes/no blocks send
        // labels, and only NPS and yes/no send labels2.
        for(int i =0; i< label_edittexts.size(); i++){
            labels.put(label_edittexts.get(i).getText().toString());
        }

        for(int i =0; i< label2_edittexts.size(); i++){
            labels2.put(label2_edittexts.get(i).getText().toString());
        }
        question_text = questionText.getText().toString();
        // An empty question text stops the save with a toast, before the progress dialog appears.
        if (question_text.equals("") && type != -1) {
            Toast.makeText(EditQuestionActivity.this, "Question Text cannot be empty", Toast.LENGTH_SHORT).show();
            return;
        }
        // From here on the progress dialog is showing, so each later early return or response has
        // to dismiss it.
        final AlertDialog progressDialog = new SpotsDialog.Builder()
                .setContext(EditQuestionActivity.this)
                .setMessage("Saving question...")
                .setCancelable(false).build();
        progressDialog.show();
        Volley.newRequestQueue(this);
        JSONObject postData = new JSONObject();
        try {
            postData.put("qqid",question_id);
            postData.put("userid", userid);
            JSONObject question_details = new JSONObject();
            // screen_no is always 1, and dependon is always sent with qqid 0.
            question_details.put("screen_no", 1);
            question_details.put("question_no", question_no);
            question_details.put("qtype", qtypeid);
            question_details.put("text", question_text);
            // isrequired is sent only when some editor has bound a required switch.
            if(checkbox_required != null) question_details.put("isrequired", checkbox_required.isChecked() ? 1 : 0);
            question_details.put("gparent_qqid", gparent_qqid);
            question_details.put("cparent_qqid", cparent_qqid);

            // Text types send the limit currently typed in the box, along with the flags set when
            // the editor was built.
            if(type == 1||type == 2||type == 3){ // Text

                question_details.put("characters_limit", maximum_length.getText().toString());
                question_details.put("is_textbox", is_textbox);
                question_details.put("small_letters_allowed", small_letters_allowed);
                question_details.put("capital_letters_allowed", capital_letters_allowed);
                question_details.put("special_charaters_allowed", special_charaters_allowed);
                question_details.put("numbers_allowed", numbers_allowed);

            }

            // Checkbox, radio, dropdown and ranking each send the choices array built above.
            if(type == 4){ //checkbox
                question_details.put("choices", choices);
            }

            if(type == 5){ //radio
                question_details.put("choices", choices);
            }

            if(type == 6){ //dropdown
                question_details.put("choices", choices);
            }

            // Star rating and smiley send is_nps, the label count as scale, shape, and the label
            // texts.
            if(type == 7){ //rating
                question_details.put("is_nps", is_nps);
                question_details.put("scale", scale);
                question_details.put("shape", shape);
                question_details.put("labels", labels);

            }

            if(type == 8){ //smiley
                question_details.put("is_nps", is_nps);
                question_details.put("scale", scale);
                question_details.put("shape", shape);
                question_details.put("labels", labels);

            }

            // NPS sends scale2 for the chosen range and the two end labels as labels2. scale is
            // the value last loaded or set by another rating editor.
            if(type == 9){ //NPS
                question_details.put("is_nps", is_nps);
                question_details.put("scale", scale);
                question_details.put("scale2", scale2);
                question_details.put("shape", shape);
                question_details.put("labels2", labels2);

            }

            if(type == 10){
                question_details.put("choices", choices);
            }

            // Date/time sends the two flags and the four range fields, which stay empty strings.
            if(type == 11){ //date time
                question_details.put("useDate", useDate);
                question_details.put("useTime", useTime);

                question_details.put("minDate", minDate);
                question_details.put("maxDate", maxDate);
                question_details.put("minTime", minTime);
                question_details.put("maxTime", maxTime);
            }

            // minCount and maxCount are fixed at 1.
            if(type == 12){ //file
                question_details.put("subtype", subtype);
                question_details.put("minCount", 1); // default 1
                question_details.put("maxCount", 1); // default 1

                question_details.put("is_img", select_image_checkbox.isChecked() ? 1 : 0);
                question_details.put("is_doc", select_doc_checkbox.isChecked() ? 1 : 0);
                question_details.put("is_audio", select_audio_checkbox.isChecked() ? 1 : 0);
                question_details.put("is_video", select_video_checkbox.isChecked() ? 1 : 0);

                // With no file type checked, the save stops. The dialog is already showing at this
                // point, so it is dismissed before returning.
                if(!select_image_checkbox.isChecked() && !select_doc_checkbox.isChecked() && !select_audio_checkbox.isChecked() && !select_video_checkbox.isChecked()){
                    if (!EditQuestionActivity.this.isFinishing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(EditQuestionActivity.this, "Select atleast one file type", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            if(type == 13){ //file
                question_details.put("subtype", subtype);
                question_details.put("minCount", 1); // default 1
                question_details.put("maxCount", 1); // default 1

            }

            // Yes/no sends scale 2, shape 3 and the two labels, plus scale2 and labels2 from
            // whatever was last set.
            if(type == 18){
                question_details.put("is_nps", is_nps);
                question_details.put("scale", scale);
                question_details.put("scale2", scale2);
                question_details.put("shape", shape);
                question_details.put("labels2", labels2);
                question_details.put("labels", labels);

            }

            // Each contact field sends its show flag, its text and its required flag as 0 or 1,
            // whether or not the field is shown. Thank-you SMS and thank-you email are always sent
            // as 0.
            if(type == 19){ //contact
                question_details.put("name_show", contact_name_show.isChecked() ? 1 : 0);
                question_details.put("name", contact_name.getText().toString());
                question_details.put("name_compulsory", contact_name_required.isChecked() ? 1 : 0);

                question_details.put("phone_show", contact_phone_show.isChecked() ? 1 : 0);
                question_details.put("phone", contact_phone.getText().toString());
                question_details.put("phone_compulsory", contact_phone_required.isChecked() ? 1 : 0);

                question_details.put("email_show", contact_email_show.isChecked() ? 1 : 0);
                question_details.put("email", contact_email.getText().toString());
                question_details.put("email_compulsory", contact_email_required.isChecked() ? 1 : 0);

                question_details.put("dob_show", contact_dob_show.isChecked() ? 1 : 0);
                question_details.put("dob", contact_dob.getText().toString());
                question_details.put("dob_compulsory", contact_dob_required.isChecked() ? 1 : 0);

                question_details.put("doa_show", contact_doa_show.isChecked() ? 1 : 0);
                question_details.put("doa", contact_doa.getText().toString());
                question_details.put("doa_compulsory", contact_doa_required.isChecked() ? 1 : 0);

                question_details.put("send_thankyou_sms", 0);
                question_details.put("send_thankyou_email", 0);
            }
            postData.put("question",question_details);
            JSONObject dependon = new JSONObject();
            dependon.put("qqid",0);
            postData.put("dependon", dependon);

        } catch (JSONException e) {
            // A JSONException while building is printed, and the partly built payload is still
            // sent.
            e.printStackTrace();
        }

        final String requestBody = postData.toString();

        StringRequest postRequest = new StringRequest(Request.Method.POST, Constant.editQuestionPostDetails,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed for every response, whatever its status.
                        if (!EditQuestionActivity.this.isFinishing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        try {
                            JSONObject json = new JSONObject(response);
                            // A response with status false only closes the dialog and gives no
                            // other feedback. A body that is not JSON is caught and printed.
                            if(json.getBoolean("status")) {
                                if(!is_group_question) {
                                    // Returns to the survey screen with CLEAR_TOP, which removes
                                    // the activities above an existing instance of it, then
                                    // finishes this one.
                                    Intent edit_creator = new Intent(EditQuestionActivity.this, NewSurveyActivityWithoutScreen.class);
                                    edit_creator.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(edit_creator);
                                    finish();
                                    Toast.makeText(EditQuestionActivity.this, "Question saved successfully", Toast.LENGTH_SHORT).show();
                                }
                                else{
                                    // For a group question, opens a new instance of this activity
                                    // with no extras.
                                    Intent edit_creator = new Intent(EditQuestionActivity.this, EditQuestionActivity.class);
                                    edit_creator.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(edit_creator);
                                    finish();
                                    Toast.makeText(EditQuestionActivity.this, "Question saved successfully", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Shows the error message as a toast and closes the dialog.
                        Toast.makeText(EditQuestionActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                        if (!EditQuestionActivity.this.isFinishing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
        ){

            // Sends the payload as UTF-8 bytes. An unsupported encoding is logged and no body is
            // sent.
            @Override
            public byte[] getBody() {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            // Adds the same Basic Authorization header as the load request.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap();
                String userpass = "API_USER" + ":" + "API_PASSWORD" ;
                String basicAuth = "Basic " + Base64.encodeToString(userpass.getBytes(), Base64.NO_WRAP);
                map.put("Authorization", basicAuth);
                return map;
            }

        };

        // Allows a 50 second timeout with Volley's default retry count and backoff, so a timed-out
        // save may be sent again.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue;
        // Uses the same stack choice as the load request: a TLSSocketFactory stack on API 16 to
        // 19, and the default queue otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) { //API 16-19
            HurlStack stack;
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
            requestQueue = Volley.newRequestQueue(this, (HttpStack) stack);
        } else { //API 20+
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(postRequest);
    }

    /**
     * Asks for confirmation before leaving when the question text is not empty; otherwise it
     * finishes at once. Yes finishes the activity, and Cancel only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        String compare = questionText.getText().toString();
        // The first up to seven characters are non-empty exactly when the text is non-empty, so ""
        // finishes straight away while "Hi" shows the prompt. Other edits, such as choices or
        // labels, never bring up the prompt on their own.
        String text_start = compare.substring(0, Math.min(compare.length(), 7));
        if(text_start.length()>0){
            builder.setTitle(R.string.discard_changes);

            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            androidx.appcompat.app.AlertDialog ad = builder.create();
            ad.show();
        }
        else{
            finish();
        }
    }
    /**
     * Sends a cancel click through the same discard prompt as the Back key.
     */
    public void cancel(View view){
        onBackPressed();
    }

    /**
     * Opens the checkout screen. If the activity cannot be found, the exception is only printed
     * and the editor stays open.
     */
    public void upgrade_plan(View v){
        try{
            startActivity(new Intent(EditQuestionActivity.this, StripeCheckoutActivity.class));
        }
        catch (ActivityNotFoundException e){
            e.printStackTrace();
        }
    }

}
