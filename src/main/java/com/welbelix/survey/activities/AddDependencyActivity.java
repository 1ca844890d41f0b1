/*
 * Lets the user edit the jump logic attached to one survey question and posts it to a server. The
 * questionnaire comes from a cached form JSON in shared preferences, and any existing logic for
 * the question comes from a second cached JSON object; onCreate reads both and fills question_map
 * before it restores any row. Each case is an inflated block holding condition rows (question,
 * operator, answer, AND/OR) plus a target question, and a separate else target covers every other
 * answer. Rows and cases are added and removed in the view tree; save_jump_condition reads them
 * back from there by view tag, builds one JSON request and passes it to saveLoopCondtion, which
 * sends it with Volley and returns to the survey screen on success.
 */
package com.welbelix.survey.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.welbelix.survey.models.StringWithTag;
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

public class AddDependencyActivity extends AppCompatActivity {

    EditText start_date, end_date;
    /**
     * Shown until the editor is opened and hidden once a case exists.
     */
    FloatingActionButton add_first_condition;
    /**
     * Container of the case blocks; their order here is the case_no order in the saved request and
     * the position used when a case is inserted.
     */
    LinearLayout add_condition_view;
    /**
     * Parsed form for surveyform_id; every spinner builder replaces it with a fresh parse of the
     * cache.
     */
    JSONObject jsonData;
    /**
     * question_id names the question whose logic is edited and is the key into the stored
     * dependency JSON; question_no must parse as an integer, because the spinner builders compare
     * it numerically with each question's question_no.
     */
    String surveyform_id, screen_no, question_no, question_id,first_question_id, second_question_id;
    /**
     * Else target spinner; it stays null until the editor is shown, and both save and delete test
     * it to decide whether there is anything to send.
     */
    Spinner else_move_to_question_final;
    JSONArray questionnaireArray;
    /**
     * spinner_question_list keeps one list of question spinners per case, indexed by case
     * position. The save path does not read it; it walks the view tree instead.
     */
    ArrayList<ArrayList<Spinner>> spinner_question_list, spinner_inner_operator_list, spinner_answer_list, spinner_outer_operator_list;
    /**
     * Target spinners of the cases, in the order they were created.
     */
    ArrayList<Spinner> spinner_else_move_to_question_list;
    /**
     * Request filled by save_jump_condition; the delete handler replaces it with a new object so
     * no earlier case data goes with a delete.
     */
    JSONObject condition_request;
    Button save_jump_condition;
    TextView this_question_text;
    /**
     * Question id, as a string, mapped to its questionnaire JSON; used to find a chosen question's
     * type and its choices.
     */
    HashMap<String, JSONObject> question_map;
    ImageView save_jump_condition_image, delete_jump_condition_image;
    Button button2, button3;
    /**
     * Its visibility also serves as the editor-open flag: onBackPressed asks before discarding
     * only when this text is not visible.
     */
    TextView no_data_text;
    String survey_form_name, survey_form_unique_key;
    RelativeLayout cardview3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dependency_new);

        cardview3 = (RelativeLayout) findViewById(R.id.cardview3);
        no_data_text = (TextView) findViewById(R.id.no_data_text);

        Intent intent = getIntent();
        // These lists must exist before any case or row is built, because add_condition_layout and
        // add_subcondition_layout insert into them.
        spinner_question_list = new ArrayList<ArrayList<Spinner>>();
        spinner_inner_operator_list = new ArrayList<ArrayList<Spinner>>();
        spinner_answer_list = new ArrayList<ArrayList<Spinner>>();
        spinner_outer_operator_list = new ArrayList<ArrayList<Spinner>>();
        spinner_else_move_to_question_list = new ArrayList<Spinner>();
        add_first_condition = (FloatingActionButton) findViewById(R.id.add_first_condition);
        button2 = (Button) findViewById(R.id.cancel);
        button3 = findViewById(R.id.save_rearrangement_button);
        this_question_text = (TextView) findViewById(R.id.question_text);
        save_jump_condition_image = (ImageView) findViewById(R.id.save_jump_condition_image);
        delete_jump_condition_image = (ImageView) findViewById(R.id.delete_jump_condition_image);

        condition_request = new JSONObject();
        // Both extras come from the starting intent; a missing question_no makes the numeric
        // comparisons in the spinner builders throw NumberFormatException.
        question_id = intent.getStringExtra("question_id");
        //Screen No Manually set to 1
        screen_no = "1";
        question_no = intent.getStringExtra("question_no");
        // The form id comes from shared preferences, not the intent; it selects the form inside
        // the cached survey_forms JSON.
        surveyform_id = StoredSharedpreferences.getInstance(AddDependencyActivity.this).getString("survey_form_id_new");

        jsonData = new JSONObject();
        questionnaireArray = new JSONArray();
        add_condition_view = (LinearLayout) findViewById(R.id.add_condition_view);
        // Same view id as button3, so the visibility changes on button3 and this save listener act
        // on one button.
        save_jump_condition = findViewById(R.id.save_rearrangement_button);
        question_map  = new HashMap<String, JSONObject>();
        start_date = findViewById(R.id.datestart2);
        end_date = findViewById(R.id.enddate2);

        // Opens an empty editor: one case holding one blank row.
        add_first_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                render_for_first_time();
            }
        });

        // The button and the image run the same save; a JSONException while building the request
        // is only printed.
        save_jump_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    save_jump_condition(view);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        save_jump_condition_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    save_jump_condition(view);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Deleting sends the current else target with an empty case array, the same shape save
        // builds but with no cases. It needs the editor open, since the else spinner is bound only
        // then.
        delete_jump_condition_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (else_move_to_question_final != null) {

                        condition_request = new JSONObject();

                        condition_request.put("responded_qqid", question_id);
                        // The else target is read from the spinner as it stands, so the delete
                        // request still carries the chosen else question.
                        StringWithTag else_move_to_qqid_pair = (StringWithTag) else_move_to_question_final.getSelectedItem();
                        Long else_move_to_qqid = else_move_to_qqid_pair.tag;
                        condition_request.put("else_qqid", String.valueOf(else_move_to_qqid));

                        JSONArray case_array =new JSONArray();
                        condition_request.put("case", case_array);
                        saveLoopCondtion(condition_request);

                    }
                    else {
                        Toast.makeText(AddDependencyActivity.this, R.string.no_jump_logic_to_delete, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The toolbar's back arrow goes through onBackPressed, so the discard prompt applies to it
        // as well.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            Toolbar myToolbar = findViewById(R.id.toolbar);
            myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        String offline_json = StoredSharedpreferences.getInstance(this).getString("survey_forms");

        // The cache counts as empty when it is the empty string or an empty JSON object. Otherwise
        // the form for surveyform_id is parsed and question_map filled; a missing form key throws
        // JSONException, which is printed, and question_map stays empty.
        if(!offline_json.equals("{}") && !offline_json.equals("")){

            JSONObject offline = null;
            try {
                offline = new JSONObject(offline_json);
                jsonData = new JSONObject(offline.getString(surveyform_id));

                questionnaireArray = jsonData.getJSONArray("questionnaire");
                questionMap();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else {
            Toast.makeText(AddDependencyActivity.this, "No Offline Stored Forms", Toast.LENGTH_SHORT).show();
        }

        // Stored logic is keyed by question id. When this question has an entry, its cases are
        // rebuilt and the editor is shown at once instead of the add button. This runs after
        // questionMap because restoring rows looks questions up in question_map.
        try {
            String dependencyJson = StoredSharedpreferences.getInstance(AddDependencyActivity.this).getString("dependency_json");
            if(!dependencyJson.equals("")){
                JSONObject jsonObject = new JSONObject(dependencyJson);
                if(jsonObject.has(question_id)){
                    renderDependency(jsonObject.getJSONObject(question_id));
                    add_first_condition.hide();
                    no_data_text.setVisibility(View.GONE);
                    button2.setVisibility(View.VISIBLE);
                    button3.setVisibility(View.VISIBLE);
                    cardview3.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the editor controls, binds the else spinner with no preselection, then adds case 0
     * holding a blank row 0. The case must exist first, because the row fetches its case's list
     * from spinner_question_list at index 0.
     */
    void render_for_first_time(){
        button2.setVisibility(View.VISIBLE);
        button3.setVisibility(View.VISIBLE);
        cardview3.setVisibility(View.VISIBLE);
        add_first_condition.hide();
        no_data_text.setVisibility(View.GONE);
        else_move_to_question_final = (Spinner) findViewById(R.id.spinner);
        renderQuestionMoveTo(else_move_to_question_final, null);
        add_subcondition_layout(add_condition_layout(0, null), 0, 0, null, null, null, null);
    }

    /**
     * Rebuilds the editor from a saved entry of the form {else_qqid, case:[{then_qqid,
     * conditions:[{qqid, relational_operation_id, set_value, logical_operator}]}]}, the same shape
     * save_jump_condition sends. The i-th case is inserted at position i and its rows at positions
     * 0, 1, 2 within it, so the screen order matches the stored order.
     */
    private void renderDependency(JSONObject jsonObject) throws JSONException {
        String else_qqid = jsonObject.getString("else_qqid");
        else_move_to_question_final = (Spinner) findViewById(R.id.spinner);
        renderQuestionMoveTo(else_move_to_question_final, else_qqid);

        JSONArray jsonArray = jsonObject.getJSONArray("case");
        for(int i = 0; i<jsonArray.length(); i++){
            JSONObject object = jsonArray.getJSONObject(i);
            View conditionView = add_condition_layout(i, object.getString("then_qqid"));
            JSONArray caseArray = object.getJSONArray("conditions");

            for(int j = 0; j < caseArray.length(); j++){
                add_subcondition_layout(conditionView, j, i, caseArray.getJSONObject(j).getString("qqid"), caseArray.getJSONObject(j).getString("relational_operation_id"), caseArray.getJSONObject(j).getString("set_value"), caseArray.getJSONObject(j).getString("logical_operator"));
                // As after "+", a row with a row after it shows the AND/OR that joins them.
                if(j > 0){
                    ((ViewGroup)((ViewGroup)conditionView.findViewById(R.id.add_subcondition_view)).getChildAt(j-1).findViewById(R.id.spinner_outer_operator).getParent()).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Inflates one case block, wires its add and remove buttons, fills its target spinner
     * (preselecting selected_else_qid when given) and inserts the block into add_condition_view at
     * index. Inflating with the container as parent but without attaching gives the block the
     * container's layout params before the explicit addView. Callers add rows to the returned
     * view.
     */
    private View add_condition_layout(int index, String selected_else_qid){
        final int condition_index = index;
        LayoutInflater inflaterAdd = getLayoutInflater();
        final View condition_layout = inflaterAdd.inflate(R.layout.condition_layout, add_condition_view, false);
        TextView Condition_text = (TextView) condition_layout.findViewById(R.id.condition_text);

        ImageView add_another_cndition_layout = (ImageView) condition_layout.findViewById(R.id.add_another_condition_layout);
        add_another_cndition_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than captured, so the new case lands
                // right after this block even if cases were inserted above it. Clicking on the
                // block at position 1 creates a case at position 2 holding one blank row.
                int this_index = ((ViewGroup)condition_layout.getParent()).indexOfChild(condition_layout);
                View layout = add_condition_layout(this_index+1, null);
                add_subcondition_layout(layout, 0, (this_index+1), null, null, null, null);
            }
        });
        final Spinner else_move_to_question_condition = (Spinner) condition_layout.findViewById(R.id.else_move_to_question_condition);
        final ImageView remove_condition_layout = (ImageView) condition_layout.findViewById(R.id.remove_condition_layout);
        // The first case has no remove button, so the editor keeps at least one case.
        if(index==0) {
            remove_condition_layout.setVisibility(View.GONE);
        }
        remove_condition_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The block leaves the view tree and its target spinner leaves the list, so a
                // later save no longer finds this case.
                add_condition_view.removeView(condition_layout);
                spinner_else_move_to_question_list.remove(else_move_to_question_condition);
                spinner_question_list.remove(condition_index);

            }
        });
        // Inserts an empty spinner list at this case's position so add_subcondition_layout can
        // fetch it with the same index.
        spinner_question_list.add(condition_index, new ArrayList<Spinner>());
        renderQuestionMoveTo(else_move_to_question_condition, selected_else_qid);
        spinner_else_move_to_question_list.add(else_move_to_question_condition);
        add_condition_view.addView(condition_layout, index);

        return condition_layout;
    }
    /**
     * Inflates one condition row, sets up its AND/OR and question spinners (prefilled when the
     * string arguments are given, blank when they are null), records its question spinner in the
     * case's list and inserts the row at subcondition_index in the case's row container.
     * condition_index must be a valid index into spinner_question_list, which add_condition_layout
     * makes true by inserting the case's list first.
     */
    private void add_subcondition_layout(View condition_layout, int subcondition_index, int condition_index, String qqid, String relational_operation_id, String set_value, String logical_operator){

        final LinearLayout add_subcondition_view = (LinearLayout) condition_layout.findViewById(R.id.add_subcondition_view);
        LayoutInflater inflaterAdd = getLayoutInflater();
        final View sub_condition_layout = inflaterAdd.inflate(R.layout.sub_condition_layout, null);
        ImageView add_subcondition_layout = sub_condition_layout.findViewById(R.id.add_subcondition_layout);
        // Fetched once by the case index at creation; the remove handler below works on this same
        // list object.
        ArrayList<Spinner> spinner_question_list_temp = spinner_question_list.get(condition_index);

        Spinner spinner_question = (Spinner) sub_condition_layout.findViewById(R.id.spinner_question);
        Spinner spinner_inner_operator = (Spinner) sub_condition_layout.findViewById(R.id.spinner_inner_operator);
        final Spinner spinner_answer = (Spinner) sub_condition_layout.findViewById(R.id.spinner_answer);
        final EditText edittext_answer = (EditText) sub_condition_layout.findViewById(R.id.edittext_answer);
        Spinner spinner_outer_operator = (Spinner) sub_condition_layout.findViewById(R.id.spinner_outer_operator);
        ImageView remove_subcondition_layout = (ImageView) sub_condition_layout.findViewById(R.id.remove_subcondition_layout);
        // Row 0 has no remove button, so a case keeps at least one row.
        if(subcondition_index==0){
            remove_subcondition_layout.setVisibility(View.GONE);
        }
        remove_subcondition_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save reads rows from the view tree, so once the row view is removed its
                // condition is no longer sent.
                add_subcondition_view.removeView(sub_condition_layout);
                spinner_question_list_temp.remove(spinner_question);
                spinner_question_list.add(condition_index, spinner_question_list_temp);
            }
        });
        // Only the AND/OR spinner is filled directly; the relational operator and answer controls
        // are filled later by the question spinner's selection callback.
        renderOuterOperator(spinner_outer_operator, logical_operator);
        renderQuestionDependsOn(spinner_question, spinner_inner_operator, spinner_answer, edittext_answer, qqid, relational_operation_id, set_value);
        spinner_question_list_temp.add(spinner_question);
        spinner_question_list.add(condition_index, spinner_question_list_temp);
        add_subcondition_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the row's live position so the new blank row goes right below it, then
                // shows this row's AND/OR container, since this row now has a following row to
                // join with.
                int index = ((ViewGroup)sub_condition_layout.getParent()).indexOfChild(sub_condition_layout);
                add_subcondition_layout(condition_layout, index+1,condition_index, null, null, null, null);
                ((ViewGroup)spinner_outer_operator.getParent()).setVisibility(View.VISIBLE);
            }
        });

        add_subcondition_view.addView(sub_condition_layout, subcondition_index);
    }

    /**
     * Fills an AND/OR spinner with OR tagged 0 and AND tagged 1. The tag is what save sends as
     * logical_operator, and because each tag equals its position a stored id is used directly as
     * the selection: "1" selects AND. A stored id must parse as an integer.
     */
    private void renderOuterOperator(Spinner s, String selected_operator_id){

        s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                StringWithTag operator_id_pair = (StringWithTag) adapterView.getItemAtPosition(i);
                Long operator_id = operator_id_pair.tag;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        List<StringWithTag> spinnerContainer = new ArrayList<>();
        spinnerContainer.add(new StringWithTag("OR",Long.valueOf(0)));
        spinnerContainer.add(new StringWithTag("AND",Long.valueOf(1)));


        ArrayAdapter<StringWithTag> dataAdapter = new ArrayAdapter<StringWithTag>(AddDependencyActivity.this,
                android.R.layout.simple_spinner_item, spinnerContainer);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(dataAdapter);
        if(selected_operator_id!=null){
            s.setSelection(Integer.valueOf(selected_operator_id));
        }

    }

    /**
     * Fills a target spinner with each question numbered after question_no, except those of type
     * 10, followed by a Default End entry tagged -1; each entry is tagged with the question's id.
     * Each call reparses the cached form and overwrites jsonData and questionnaireArray. When a
     * stored id is given, the entry with that id is selected through the parallel questionId list.
     */
    private void renderQuestionMoveTo(Spinner s, String selected_question_id){

        // Add the listener to detect changes to the spinner
        s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });


        List<Integer> questionId = new ArrayList<Integer>();
        List<StringWithTag> spinnerContainer = new ArrayList<>();
        String offline_json = StoredSharedpreferences.getInstance(this).getString("survey_forms");

        if(!offline_json.equals("{}") && !offline_json.equals("")){

            JSONObject offline = null;
            try {
                offline = new JSONObject(offline_json);
                jsonData = new JSONObject(offline.getString(surveyform_id));

                questionnaireArray = jsonData.getJSONArray("questionnaire");
                // The label number follows array order. For question_no 3, with five questions
                // numbered 1 to 5 in order and number 4 of type 10, the count reaches 4 after the
                // first three, skips the fourth, and the fifth question is listed as Q4, followed
                // by Default End.
                int q_count = 1;


                for(int i=0; i<questionnaireArray.length();i++){
                    JSONObject questionJson = (JSONObject) questionnaireArray.get(i);
                    if((Integer.valueOf(questionJson.getString("question_no"))>Integer.valueOf(question_no))){
                        // Later questions of type 10 are neither listed nor counted
                        if(questionJson.getString("question_type_id").equals("10")){
                            continue;
                        }
                        spinnerContainer.add(new StringWithTag("Q"+q_count+" - "+questionJson.getString("question_text"),Long.valueOf(questionJson.getInt("id"))));
                        questionId.add(questionJson.getInt("id"));
                    }
                    q_count++;
                }

                // Appended after the loop, so even a form with no later questions offers this one
                // target.
                spinnerContainer.add(new StringWithTag("Default End",Long.valueOf(-1)));
                questionId.add(Integer.valueOf(-1));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else {
            Toast.makeText(AddDependencyActivity.this, "No Offline Stored Forms", Toast.LENGTH_SHORT).show();
        }

        // Create the SpinnerAdapter for Spinner s

        ArrayAdapter<StringWithTag> dataAdapter = new ArrayAdapter<StringWithTag>(AddDependencyActivity.this,
                android.R.layout.simple_spinner_item, spinnerContainer);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        s.setAdapter(dataAdapter);
        // questionId is built in step with the entries, so the index of an id in it is that
        // entry's spinner position.
        if(selected_question_id!=null){
            s.setSelection(questionId.indexOf(Integer.valueOf(selected_question_id)));
        }
    }

    /**
     * Fills a row's question spinner with the questions numbered at or before question_no whose
     * type is 1 to 5, the types renderSpinnerCondition has operators for. Choosing a question
     * fills the row's operator spinner and answer control for that question's type.
     */
    private void renderQuestionDependsOn(Spinner spinner_question, Spinner spinner_inner_operator, Spinner spinner_answer, EditText edittext_answer, String qqid, String relational_operation_id, String set_value){

        // One-element array so the anonymous listener can change it. The first selection callback,
        // which follows the initial selection, passes the stored operator and value so a restored
        // row keeps them; every later choice of question passes nulls, so the operator and answer
        // start fresh.
        final boolean firstime[] = new boolean[1];
        firstime[0] = true;
        spinner_question.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                StringWithTag dependent_question_id_pair = (StringWithTag) parent.getItemAtPosition(position);
                Long dependent_question_id = dependent_question_id_pair.tag;
                // A tag of 0 is skipped; any other tag is looked up in question_map to get the
                // question's type and id.
                if(!String.valueOf(dependent_question_id).equals("0")){

                    JSONObject questionJson = question_map.get(String.valueOf(dependent_question_id));

                    try {
                        String question_type_id = questionJson.getString("question_type_id");
                        String id = questionJson.getString("id");

                        if(firstime[0]) {
                            firstime[0] = false;
                            renderSpinnerCondition(question_type_id, id, spinner_inner_operator, spinner_answer, edittext_answer, relational_operation_id, set_value);
                        }
                        else{
                            renderSpinnerCondition(question_type_id, id, spinner_inner_operator, spinner_answer, edittext_answer, null, null);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        List<Integer> questionId = new ArrayList<Integer>();
        List<StringWithTag> spinnerContainer = new ArrayList<>();
        String offline_json = StoredSharedpreferences.getInstance(this).getString("survey_forms");

        if(!offline_json.equals("{}") && !offline_json.equals("")){

            JSONObject offline = null;
            try {
                offline = new JSONObject(offline_json);
                jsonData = new JSONObject(offline.getString(surveyform_id));

                questionnaireArray = jsonData.getJSONArray("questionnaire");
                int q_count = 1;


                for(int i=0; i<questionnaireArray.length();i++){
                    JSONObject questionJson = (JSONObject) questionnaireArray.get(i);
                    // Unlike the target list, every array entry advances q_count here, so the
                    // label number is the entry's 1-based array position. For question_no 3 with
                    // five questions numbered 1 to 5 in order, Q1 to Q3 can appear, each only if
                    // its type is 1 to 5.
                    if((Integer.valueOf(questionJson.getString("question_no"))<=Integer.valueOf(question_no))){
                        if(questionJson.getString("question_type_id").equals("1") || questionJson.getString("question_type_id").equals("2") || questionJson.getString("question_type_id").equals("3") || questionJson.getString("question_type_id").equals("4") || questionJson.getString("question_type_id").equals("5")){
                            spinnerContainer.add(new StringWithTag("Q"+q_count+" - "+questionJson.getString("question_text"),Long.valueOf(questionJson.getInt("id"))));
                            questionId.add(questionJson.getInt("id"));
                        }
                    }
                    q_count++;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else {
            Toast.makeText(AddDependencyActivity.this, "No Offline Stored Forms", Toast.LENGTH_SHORT).show();
        }

        // Create the SpinnerAdapter for spinner_question

        ArrayAdapter<StringWithTag> dataAdapter = new ArrayAdapter<StringWithTag>(AddDependencyActivity.this,
                android.R.layout.simple_spinner_item, spinnerContainer);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_question.setAdapter(dataAdapter);
        // A stored qqid becomes a position through questionId, which is built in step with the
        // entries.
        if(qqid!=null){
            spinner_question.setSelection(questionId.indexOf(Integer.valueOf(qqid)));
        }
    }

    /**
     * Builds the relational operator choices for a question type and wires the operator spinner to
     * show the matching answer control. Type 1 gets six text operators tagged 5 to 10; types 2 to
     * 4 get only 5 and 6; type 5 gets the comparisons 1 to 4 plus 5 and 6; any other type gets an
     * empty list. condition_id holds the same ids in spinner order, so for type 5 a stored id 3
     * maps to position 2, Greater than.
     */
    private void renderSpinnerCondition(String question_type_id, String id, Spinner spinner_inner_operator, Spinner spinner_answer, EditText edittext_answer, String relational_operation_id, String set_value) {

        List<Integer> condition_id = new ArrayList<>();
        List<StringWithTag> spinnerContainer = new ArrayList<>();

        if(question_type_id.equals("1")){
            condition_id = new ArrayList<>();
            spinnerContainer.add(new StringWithTag("Equals to",Long.valueOf(5)));
            condition_id.add(Integer.valueOf(5));

            spinnerContainer.add(new StringWithTag("Not Equals to",Long.valueOf(6)));
            condition_id.add(Integer.valueOf(6));

            spinnerContainer.add(new StringWithTag("Starts with",Long.valueOf(7)));
            condition_id.add(Integer.valueOf(7));

            spinnerContainer.add(new StringWithTag("Ends with",Long.valueOf(8)));
            condition_id.add(Integer.valueOf(8));

            spinnerContainer.add(new StringWithTag("Contains",Long.valueOf(9)));
            condition_id.add(Integer.valueOf(9));

            spinnerContainer.add(new StringWithTag("Does not contain",Long.valueOf(10)));
            condition_id.add(Integer.valueOf(10));

        }
        else if(question_type_id.equals("2") || question_type_id.equals("3") || question_type_id.equals("4")){
            condition_id = new ArrayList<>();
            spinnerContainer.add(new StringWithTag("Equals to",Long.valueOf(5)));
            condition_id.add(Integer.valueOf(5));

            spinnerContainer.add(new StringWithTag("Not Equals to",Long.valueOf(6)));
            condition_id.add(Integer.valueOf(6));


        }
        else if(question_type_id.equals("5")){
            condition_id = new ArrayList<>();
            spinnerContainer.add(new StringWithTag("Less than",Long.valueOf(1)));
            condition_id.add(Integer.valueOf(1));

            spinnerContainer.add(new StringWithTag("Less than or Equals to",Long.valueOf(2)));
            condition_id.add(Integer.valueOf(2));

            spinnerContainer.add(new StringWithTag("Greater than",Long.valueOf(3)));
            condition_id.add(Integer.valueOf(3));

            spinnerContainer.add(new StringWithTag("Greater than or Equals to",Long.valueOf(4)));
            condition_id.add(Integer.valueOf(4));

            spinnerContainer.add(new StringWithTag("Equals to",Long.valueOf(5)));
            condition_id.add(Integer.valueOf(5));

            spinnerContainer.add(new StringWithTag("Not Equals to",Long.valueOf(6)));
            condition_id.add(Integer.valueOf(6));

        }

        // Created for each call: the first operator callback after this spinner is filled restores
        // set_value into the answer control, and each later change of operator clears the answer
        // instead.
        final boolean firstime[] = {true};

        spinner_inner_operator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                StringWithTag inner_operator_pair = (StringWithTag) parent.getItemAtPosition(position);
                Long inner_operator = inner_operator_pair.tag;

                if(firstime[0]) {
                    firstime[0] = false;
                    // Type 1 answers are free text, types 2 to 4 pick one of the question's
                    // choices, and type 5 answers are typed numbers; only the control for the type
                    // is left visible.
                    if (question_type_id.equals("1")) {
                        if (set_value != null) {
                            edittext_answer.setText(set_value);
                        } else {
                            edittext_answer.setText("");
                        }
                        edittext_answer.setVisibility(View.VISIBLE);
                        // Back to text, in case the row held a rating question before.
                        edittext_answer.setInputType(InputType.TYPE_CLASS_TEXT);
                        spinner_answer.setVisibility(View.GONE);
                    } else if (question_type_id.equals("2") || question_type_id.equals("3") || question_type_id.equals("4")) {

                        try {
                            renderSpinnerChoices(id, spinner_answer, set_value);
                            edittext_answer.setText("");
                            edittext_answer.setVisibility(View.GONE);
                            spinner_answer.setVisibility(View.VISIBLE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if(question_type_id.equals("5")){
                        if (set_value != null) {
                            edittext_answer.setText(set_value);
                        } else {
                            edittext_answer.setText("");
                        }
                        edittext_answer.setVisibility(View.VISIBLE);
                        edittext_answer.setInputType(InputType.TYPE_CLASS_NUMBER);
                        spinner_answer.setVisibility(View.GONE);
                    }
                }
                else {

                    // Later operator changes keep the control for the type but drop any typed or
                    // chosen answer.
                    if (question_type_id.equals("1")) {
                        edittext_answer.setText("");
                        edittext_answer.setVisibility(View.VISIBLE);
                        spinner_answer.setVisibility(View.GONE);

                    } else if (question_type_id.equals("2") || question_type_id.equals("3") || question_type_id.equals("4")) {

                        try {
                            renderSpinnerChoices(id, spinner_answer, null);
                            edittext_answer.setText("");
                            edittext_answer.setVisibility(View.GONE);
                            spinner_answer.setVisibility(View.VISIBLE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if(question_type_id.equals("5")){
                        edittext_answer.setText("");
                        edittext_answer.setVisibility(View.VISIBLE);
                        edittext_answer.setInputType(InputType.TYPE_CLASS_NUMBER);
                        spinner_answer.setVisibility(View.GONE);
                    }

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<StringWithTag> dataAdapter = new ArrayAdapter<StringWithTag>(AddDependencyActivity.this,
                android.R.layout.simple_spinner_item, spinnerContainer);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_inner_operator.setAdapter(dataAdapter);
        // The stored operator id becomes a position through condition_id.
        if(relational_operation_id!=null){
            spinner_inner_operator.setSelection(condition_id.indexOf(Integer.valueOf(relational_operation_id)));
        }
        if(question_type_id.equals("2") || question_type_id.equals("3") || question_type_id.equals("4")){
            if(set_value!=null) {
                spinner_inner_operator.setSelection(condition_id.indexOf(Integer.valueOf(relational_operation_id)));
            }
        }
    }

    /**
     * Fills the answer spinner with the choices of question id, read from that question's question
     * array; each entry shows its choice text and is tagged with its choice id, which save sends
     * as set_value. A stored set_value selects the matching choice through the parallel choice_id
     * list. Throws JSONException when the question has no question array.
     */
    private void renderSpinnerChoices(String id, Spinner spinner_answer, String set_value) throws JSONException {
        List<StringWithTag> spinnerContainer = new ArrayList<>();

        JSONObject questionJson = question_map.get(id);
        JSONArray choice_array = questionJson.getJSONArray("question");

        List<Integer> choice_id = new ArrayList<>();

        for(int i=0;i<choice_array.length();i++){
            JSONObject choice_json = (JSONObject) choice_array.get(i);
            spinnerContainer.add(new StringWithTag(choice_json.getString("choice"),Long.valueOf(choice_json.getInt("id"))));
            choice_id.add(choice_json.getInt("id"));
        }

        spinner_answer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                StringWithTag set_value_pair = (StringWithTag) parent.getItemAtPosition(position);
                Long set_value = set_value_pair.tag;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<StringWithTag> dataAdapter = new ArrayAdapter<StringWithTag>(AddDependencyActivity.this,
                android.R.layout.simple_spinner_item, spinnerContainer);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_answer.setAdapter(dataAdapter);

        if(set_value!=null) {
            spinner_answer.setSelection(choice_id.indexOf(Integer.valueOf(set_value)));
        }
    }

    /**
     * Indexes each questionnaire entry by its id string and writes the header text for the
     * question being edited. A String never equals the Integer 0, so the count rises for every
     * entry and the header shows the entry's 1-based array position; the third entry is labelled
     * Q3.
     */
    private void questionMap() throws JSONException {
        int if_move_to_q_count = 1;
        for(int i=0; i<questionnaireArray.length();i++){
            JSONObject questionJson = (JSONObject) questionnaireArray.get(i);
            question_map.put(questionJson.getString("id"), questionJson);
            String question_type_id = questionJson.getString("question_type_id");
            if(questionJson.getString("id").equals(question_id)){
                this_question_text.setText("Q"+if_move_to_q_count+" - "+questionJson.getString("question_text"));
            }
            if(!question_type_id.equals(0)){
                if_move_to_q_count++;
            }
        }
    }

    /**
     * Builds the request from the editor as it stands on screen and sends it. The shape is
     * {responded_qqid, else_qqid, case:[{case_no, then_qqid, conditions:[{qqid,
     * relational_operation_id, set_value, logical_operator}]}]}, the same one renderDependency
     * reads back. If the editor was never opened, it only shows a toast.
     */
    public void save_jump_condition(View view) throws JSONException {

        if(else_move_to_question_final!=null) {

            condition_request.put("responded_qqid", question_id);
            StringWithTag else_move_to_qqid_pair = (StringWithTag) else_move_to_question_final.getSelectedItem();
            Long else_move_to_qqid = else_move_to_qqid_pair.tag;
            condition_request.put("else_qqid", String.valueOf(else_move_to_qqid));

            JSONArray case_array = new JSONArray();

            // Cases are found by view tag in screen order, so case_no follows what the user sees:
            // the top block is case 1.
            ArrayList<View> condition_views_list = getViewsByTag(add_condition_view, "condition_layout_tag");

            for (int j=0;j<condition_views_list.size();j++) {

                JSONObject caselayout = new JSONObject();

                caselayout.put("case_no", j+1);

                JSONArray sub_conditions_array = new JSONArray();

                // Rows are searched only inside this case's block, so rows of other cases are not
                // picked up.
                final ArrayList<View> subcondition_layout_views_list = getViewsByTag((ViewGroup) condition_views_list.get(j), "subcondition_layout_tag");

                for (int i = 0; i < subcondition_layout_views_list.size(); i++) {

                        Spinner spinner_question = (Spinner) subcondition_layout_views_list.get(i).findViewById(R.id.spinner_question);

                        JSONObject sub_condition_request = new JSONObject();

                        StringWithTag dependent_qqid_pair = (StringWithTag) spinner_question.getSelectedItem();

                        sub_condition_request.put("qqid", String.valueOf(dependent_qqid_pair.tag));

                        Spinner spinner_inner_operator = (Spinner) subcondition_layout_views_list.get(i).findViewById(R.id.spinner_inner_operator);
                        StringWithTag inner_operator_pair = (StringWithTag) spinner_inner_operator.getSelectedItem();

                        sub_condition_request.put("relational_operation_id", String.valueOf(inner_operator_pair.tag));
                        JSONObject questionJson = question_map.get(String.valueOf(dependent_qqid_pair.tag));
                        try {

                            String question_type_id = questionJson.getString("question_type_id");
                            // Text and number questions take the typed answer, and an empty one
                            // stops the whole save with a toast before anything is sent. Choice
                            // questions send the chosen choice id.
                            if (question_type_id.equals("1") || question_type_id.equals("5")) {
                                EditText edittext_answer = (EditText) subcondition_layout_views_list.get(i).findViewById(R.id.edittext_answer);
                                if(edittext_answer.getText().toString().equals("")){
                                    Toast.makeText(this, "Please enter some text to compare", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                sub_condition_request.put("set_value", edittext_answer.getText().toString());
                            } else {

                                Spinner spinner_answer = (Spinner) subcondition_layout_views_list.get(i).findViewById(R.id.spinner_answer);
                                StringWithTag answer_pair = (StringWithTag) spinner_answer.getSelectedItem();

                                sub_condition_request.put("set_value", String.valueOf(answer_pair.tag));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Every row sends its AND/OR tag, 0 for OR and 1 for AND, including a row
                        // with no row after it.
                        Spinner spinner_outer_operator = (Spinner) subcondition_layout_views_list.get(i).findViewById(R.id.spinner_outer_operator);
                        StringWithTag outer_operator_pair = (StringWithTag) spinner_outer_operator.getSelectedItem();
                        sub_condition_request.put("logical_operator", String.valueOf(outer_operator_pair.tag));

                        sub_conditions_array.put(sub_condition_request);

                }

                Spinner else_move_to_question_condition = (Spinner) condition_views_list.get(j).findViewById(R.id.else_move_to_question_condition);
                StringWithTag then_qqid_pair = (StringWithTag) else_move_to_question_condition.getSelectedItem();
                caselayout.put("then_qqid", String.valueOf(then_qqid_pair.tag));

                caselayout.put("conditions", sub_conditions_array);


                case_array.put(caselayout);
            }
            // condition_request is a field, so a repeated save on this screen overwrites the same
            // keys rather than adding to them.
            condition_request.put("case", case_array);
            saveLoopCondtion(condition_request);
        }
        else {
            Toast.makeText(AddDependencyActivity.this, "Some error occurred", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Collects each descendant of root whose tag equals the given string, depth-first in child
     * order. A child's descendants are added before the child itself, so a matching view nested
     * inside another matching view comes first; views without a tag are skipped.
     */
    private static ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> views = new ArrayList<View>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }

        }

        return views;
    }

    /**
     * Posts the request JSON to Constant.saveSkipLogic behind a progress dialog. On a response
     * whose status is true it opens NewSurveyActivityWithoutScreen with FLAG_ACTIVITY_CLEAR_TOP
     * and finishes; otherwise it shows the server's msg. A network error only logs and closes the
     * dialog, leaving the editor as it was so the save can be tried again.
     */
    public void saveLoopCondtion(JSONObject condition_request) {


        // Not cancelable, so the user cannot close it while the request runs; both the response
        // and error callbacks dismiss it.
        final AlertDialog savingDialog = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage("Saving conditions...")
                .setCancelable(false)
                .build();

        savingDialog.show();

        RequestQueue requestQueue= null;

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        // The body is taken as a string here, so later changes to condition_request do not alter
        // this request.
        final String requestBody = condition_request.toString();

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                Constant.saveSkipLogic,
                condition_request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isFinishing()) {
                            if (savingDialog != null) {
                                savingDialog.dismiss();
                            }
                        }

                        try {
                            // A missing status key throws JSONException, which is printed, and the
                            // screen stays open with the dialog already closed.
                            if(response.getBoolean("status")){
                                Intent intent = new Intent(AddDependencyActivity.this, NewSurveyActivityWithoutScreen.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }else{
                                Toast.makeText(AddDependencyActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VOLLEY", error.toString());
                        if (!isFinishing()) {
                            if (savingDialog != null) {
                                savingDialog.dismiss();
                            }
                        }
                    }
                }
        ) {

            @Override
            public byte[] getBody() {
                try {
                    // Sends the captured string as UTF-8, matching the charset declared in
                    // getBodyContentType.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Decodes the body with the charset from the response headers and parses it as
                    // a JSON object; bad encoding or invalid JSON becomes a ParseError passed to
                    // the error listener.
                    String responseString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                    return Response.success(new JSONObject(responseString),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Each request carries HTTP Basic credentials: user and password joined by a
                // colon, Base64 encoded without line breaks.
                String creds = String.format("%s:%s","YOUR_API_USER","YOUR_API_PASSWORD");
                String auth = "Basic "+ Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Each attempt may wait 25000 ms before timing out; retry count and backoff use Volley's
        // defaults.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // On API 16 to 19 the queue uses a HurlStack built on TLSSocketFactory; if that factory
        // cannot be built, a plain HurlStack is used and the request still goes out. Other
        // versions use Volley's default queue.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT){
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

            requestQueue = Volley.newRequestQueue(AddDependencyActivity.this, (HttpStack) hurlStack);

            requestQueue.add(jsonObjectRequest);
        }
        else {
            requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(jsonObjectRequest);
        }

    }

    /**
     * Goes through onBackPressed so the discard prompt applies to this control too.
     */
    public void cancel(View view) {
        onBackPressed();
    }

    /**
     * Yes finishes without saving anything and the negative button only closes the prompt; when
     * the editor was never opened, the screen closes at once.
     */
    @Override
    public void onBackPressed() {
        // While conditions are being edited, ask before discarding them
        if(no_data_text.getVisibility()!=View.VISIBLE){
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.discard_changes);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    AddDependencyActivity.this.finish();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }else{
            finish();
        }
    }
}
