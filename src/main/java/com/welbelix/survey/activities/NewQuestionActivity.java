/*
 * Builds one survey question, or the survey's welcome or thank-you page, on a single screen and
 * posts it to the server. A type spinner drives create_question, which fills
 * question_detail_layout with the editor for the chosen type, sets shared fields such as type,
 * qtypeid, scale, shape and is_nps, and keeps references to the new inputs that save_question
 * later reads to build its JSON body. The welcome and thank-you pages are first fetched, then
 * drawn by renderWelcomePage or renderThankyouPage, and sent back by save_welcome_page or
 * save_thankyou_page with an optional cropped image encoded as Base64 PNG. Image picking runs
 * through runtime permissions and startActivityForResult and ends in onActivityResult. Every
 * request goes through Volley, on a TLS socket factory stack on API 16 to 19, and a successful
 * save returns to NewSurveyActivityWithoutScreen.
 */
package com.welbelix.survey.activities;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.system.ErrnoException;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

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
import com.welbelix.survey.models.StringWithSmartAnswer;
import com.welbelix.survey.models.StringWithTag;
import com.welbelix.survey.models.StringWithTagAndImage;
import com.welbelix.survey.utilities.Constant;
import com.welbelix.survey.utilities.StoredSharedpreferences;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImageView;

import dmax.dialog.SpotsDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
 * Keeps every editor's state in plain fields shared by all question types, so values set while one
 * type is on screen remain when the user switches. create_question resets only the fields its own
 * branch touches, and save_question reads whichever fields and view references the current type
 * needs. Volley, Picasso, spinner and dialog callbacks all write into these same fields, and
 * Volley and Picasso deliver their callbacks on the main thread.
 */
public class NewQuestionActivity extends AppCompatActivity {

    // Global Variables
    LayoutInflater inflater;
    /**
     * The question type selector. Each selection passes its item's tag to create_question, which
     * rebuilds the editor below it.
     */
    MySpinner spinner;
    RelativeLayout spinner_parent;
    /**
     * Keyed by the type spinner's view id as a string. Each selection overwrites that single entry
     * with the chosen position and the item's tag.
     */
    HashMap<String, StringWithTag> Spinner_Map;
    RelativeLayout other_option_layout;
    LinearLayout other_option_text_layout;
    /**
     * Parent of the current editor. Every create_question branch and both page renderers empty it
     * with removeAllViews before adding their own layout, so the old inputs leave the screen
     * together with it.
     */
    LinearLayout question_detail_layout;
    EditText questionText;
    TextView start_button_label,redirect_url;
    CropImageView welcome_page_image;
    ImageView welcome_page_image_logo,save_question_tick;
    Button save_question_button;
    LinearLayout remove_welcome_page_image_button;
    Button cancel;
    /**
     * first_choice and second_choice point at the two fixed choice inputs of the last choice
     * editor built, and maximum_length at the limit input of the last text editor. Building
     * another editor reassigns these fields but never clears them.
     */
    EditText first_choice, second_choice, maximum_length;
    EditText other_question_choice_text;
    EditText contact_name,contact_email,contact_phone,contact_dob,contact_doa;
    CheckBox checkbox_other_question,is_social,is_branding;
    CheckBox contact_name_show,contact_phone_show,contact_email_show,
            contact_dob_show,contact_doa_show;
    CheckBox contact_name_required,contact_phone_required,contact_email_required,
            contact_dob_required,contact_doa_required;
    Switch checkbox_required;
    /**
     * Label inputs of the star, smiley and yes/no editors, in display order. save_question copies
     * their text into the labels array, and fill_smart_answer_rating writes preset text into them.
     */
    ArrayList<EditText> label_edittexts;
    /**
     * The NPS editor's two inputs, minimum label first and maximum label second. Their text
     * becomes labels2 in that order.
     */
    ArrayList<EditText> label2_edittexts;
    /**
     * Extra choice inputs below the first two, in the order their rows were added. That order
     * becomes the order of the choices sent. setChoices swaps in a new empty list before each
     * editor change.
     */
    ArrayList<EditText> choice_textboxes;
    /**
     * Placeholder choice ids, all empty strings, kept beside the checkbox editor's rows.
     * save_question sends an empty id for every choice whatever this list holds.
     */
    ArrayList<String> choice_ids;
    /**
     * Read from the screen_no extra, with 1 when the extra is absent.
     */
    int screen_no = 0;
    /**
     * Read from the question_no extra, with 1 when absent. save_question sends this value plus
     * one.
     */
    int question_no = 0;
    /**
     * Read from the grouping_parent_qqid extra, with 0 when absent. It is sent as gparent_qqid.
     */
    int grouping_parent_qqid = 0;
    /**
     * Question type code sent as qtype, set by create_question. It differs from the spinner tag
     * kept in type: tags 1, 2 and 3 all give 1, and tags 7, 8, 9 and 18 all give 5. is_textbox,
     * is_nps, shape and scale then tell those apart.
     */
    int qtypeid = -1;
    int gparent_qqid = 0;
    int cparent_qqid = 0;
    /**
     * Snapshot of the required switch, taken when an editor is built. save_question reads the
     * switch itself instead, so changes made after building still count.
     */
    int isrequired = 0;
    int other_question = 0;
    /**
     * 1 for long text, 0 for short text and number.
     */
    int is_textbox = 0;
    /**
     * Set from the intent. When true, the activity edits only the welcome page and hides the type
     * spinner.
     */
    boolean edit_welcome = false;
    /**
     * Set from the intent. When true, the activity edits only the thank-you page and hides the
     * type spinner.
     */
    boolean edit_thankyou = false;
    /**
     * 1 only while the NPS editor is the one built.
     */
    int is_nps = 0;
    /**
     * Number of points on the current rating scale. The star and smiley spinners set it from the
     * chosen tag, and the yes/no editor sets 2. It also chooses which preset lines
     * fill_smart_answer_rating loads.
     */
    int scale = 0;
    /**
     * NPS range taken from its spinner tag: 11 for [0-10], which has eleven points, and 5 for
     * [1-5].
     */
    int scale2 = 0;
    /**
     * Rating shape sent to the server: 0 for star and NPS, 1 for smiley and 3 for yes/no.
     */
    int shape = 0;
    /**
     * Spinner tag of the editor on screen. create_question and save_question both branch on it,
     * with 16 and 17 meaning the welcome and thank-you pages. It starts at 0.
     */
    int type = 0;
    /**
     * Date/time flags: date only gives useDate 1 and useTime 0, time only gives 0 and 1, and both
     * gives 1 and 1.
     */
    int useDate = 0;
    int useTime = 0;
    /**
     * 2 for the tag 12 file editor and 1 for tag 13.
     */
    int subtype = 0;
    /**
     * Sent with a date/time question. Nothing in this class assigns these four strings, so they go
     * out with their initial values.
     */
    String minTime = "";
    String maxTime = "";
    String minDate = "";
    String maxDate = "";
    /**
     * Makes the date/time spinner's first callback choose date only. Because it is a field and is
     * never set back to true, this happens only on the first date/time editor of the activity.
     */
    Boolean first_time1 = true;
    /**
     * choices has two roles. setChoices fills it with plain strings by position so a new choice
     * editor can be refilled. save_question then replaces it with choice objects before sending.
     * labels and labels2 are rebuilt on every save.
     */
    JSONArray choices, labels,labels2;
    Toolbar toolbar = null;
    /**
     * In a multi-variable declaration only the last variable takes the initializer. So max_lenght
     * starts as "", while the other strings stay null until a text editor sets them.
     */
    String question_text, special_charaters_allowed, small_letters_allowed, capital_letters_allowed,
            numbers_allowed, characters_limit, max_lenght = "";
    // File
    String fileBase64;
    /**
     * Last image decoded from the camera, gallery or file result. SaveImage replaces it with its
     * scaled copy.
     */
    Bitmap bitmap;
    // Others
    Uri uriSavedImage;
    /**
     * Request code of the last image result handled: 12 for camera, 15 for gallery and 16 for a
     * re-save.
     */
    int code = 0;
    String oldQuestionType = "-1";
    /**
     * Image Uri held while READ_EXTERNAL_STORAGE is requested with code 0.
     * onRequestPermissionsResult loads it once the permission is granted.
     */
    private Uri mCropImageUri;
    // File
    CheckBox select_image_checkbox, select_doc_checkbox, select_audio_checkbox, select_video_checkbox;
    /**
     * Preset pickers. smart_answer_scale chooses how many answers a preset has, and
     * smart_answer_spinner lists the presets for that count. The rating editors bind only
     * smart_answer_spinner.
     */
    MySpinner smart_answer_spinner,smart_answer_scale;

    /**
     * Binds views, reads the intent extras, builds the type spinner and the save, tick and cancel
     * handlers, and then, when asked, starts fetching the welcome or thank-you page. The extras
     * must be read before the edit checks at the end. gen_spinner needs the type list built just
     * before it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_question);
        // Global Variables
        Spinner_Map = new HashMap<>();
        // Every editor and page renderer inflates through this, so it must be set before
        // gen_spinner's posted selection builds the first editor.
        inflater = getLayoutInflater();
        spinner = findViewById(R.id.spinner);
        question_detail_layout = findViewById(R.id.question_detail_layout);
        questionText = findViewById(R.id.questionText);
        save_question_button = findViewById(R.id.save_rearrangement_button);
        save_question_tick=findViewById(R.id.save_question_tick);
        cancel = findViewById(R.id.cancel);
        spinner_parent = findViewById(R.id.spinner_parent);
        choice_textboxes = new ArrayList<>();
        label_edittexts = new ArrayList<>();
        label2_edittexts = new ArrayList<>();
        choice_ids = new ArrayList<>();
        Intent intent = getIntent();
        // Absent extras fall back to screen 1, question 1 and no grouping parent.
        screen_no = intent.getIntExtra("screen_no", 1);
        question_no = intent.getIntExtra("question_no", 1);
        grouping_parent_qqid = intent.getIntExtra("grouping_parent_qqid", 0);
        // Each edit flag stays false unless its extra is present.
        if (intent.hasExtra("edit_welcome")) {
            edit_welcome = intent.getBooleanExtra("edit_welcome", false);
        }
        if (intent.hasExtra("edit_thankyou")) {
            edit_thankyou = intent.getBooleanExtra("edit_thankyou", false);
        }
        question_no = intent.getIntExtra("question_no", 1);
        // The toolbar is looked up on every version, as the page editors set its title; its back
        // arrow is wired only on Lollipop and later.
        toolbar = findViewById(R.id.toolbar);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // The spinner follows this list's order. Position 1 is multiple choice (tag 5), the entry
        // gen_spinner selects at start. Each tag is the value create_question branches on. Tags
        // 13, 14 and 15 have branches there but no entry here, so the spinner cannot reach them.
        List<StringWithTagAndImage> question_types = new ArrayList<>();
        question_types.add(new StringWithTagAndImage(getString(R.string.welcome_page), 16L, R.drawable.ranking));
        question_types.add(new StringWithTagAndImage(getString(R.string.multiple_choice), 5L, R.drawable.multiple10));
        question_types.add(new StringWithTagAndImage(getString(R.string.short_text), 1L, R.drawable.shorttext5));
        question_types.add(new StringWithTagAndImage(getString(R.string.long_text), 2L, R.drawable.longtext5));
        question_types.add(new StringWithTagAndImage(getString(R.string.number), 3L, R.drawable.number10));
        question_types.add(new StringWithTagAndImage(getString(R.string.statement), 0L, R.drawable.satements10));
        question_types.add(new StringWithTagAndImage(getString(R.string.checkbox), 4L, R.drawable.checkbox10));
        question_types.add(new StringWithTagAndImage(getString(R.string.dropdown), 6L, R.drawable.dropdown10));
        question_types.add(new StringWithTagAndImage(getString(R.string.star_rating), 7L, R.drawable.star10));
        question_types.add(new StringWithTagAndImage(getString(R.string.smiley), 8L, R.drawable.smiley10));
        question_types.add(new StringWithTagAndImage(getString(R.string.yes_or_no), 18L, R.drawable.thumbs_up));
        question_types.add(new StringWithTagAndImage(getString(R.string.nps), 9L, R.drawable.nps10));
        question_types.add(new StringWithTagAndImage(getString(R.string.ranking), 10L, R.drawable.ranking10));
        question_types.add(new StringWithTagAndImage(getString(R.string.file_upload), 12L, R.drawable.image10));
        question_types.add(new StringWithTagAndImage(getString(R.string.date_time), 11L, R.drawable.datetime10));
        question_types.add(new StringWithTagAndImage(getString(R.string.contact_information), 19L, R.drawable.longtext5));
        question_types.add(new StringWithTagAndImage(getString(R.string.thank_you_page), 17L, R.drawable.multiple10));
        // gen_spinner only declares JSONException. A failure is printed, and the activity carries
        // on without a spinner handler.
        try {
            gen_spinner(question_types);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Save Question Tick
        save_question_tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    save_question(view);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        save_question_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    save_question(view);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Cancel takes the same path as Back, including the discard prompt when text was typed.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // type is set before the fetch, so a save during or after loading goes to
        // save_welcome_page rather than building a question.
        if (edit_welcome) {
            type = 16;
            getWeclomePage();
            spinner_parent.setVisibility(View.GONE);
        }
        // If both extras are true, both fetches run and type ends at 17. Whichever response
        // renders last owns question_detail_layout.
        if (edit_thankyou) {
            type = 17;
            getThankyouPage();
            spinner_parent.setVisibility(View.GONE);
        }
    }

    // Functions
    public void setChoices() throws JSONException {
        choices = new JSONArray();
        // Tags 4, 5, 6 and 10 are the choice editors that refill from this array. Type 15 also
        // refills but is not snapshotted here.
        if (type == 4 || type == 5 || type == 6 || type == 10) {
            if (first_choice != null) {
                choices.put(0, first_choice.getText().toString());
            }
            if (second_choice != null) {
                choices.put(1, second_choice.getText().toString());
            }
            // Extra rows land at index 2 and up, so each index in choices matches the row's place
            // in the editor.
            for (int i = 0; i < choice_textboxes.size(); i++) {
                if (choice_textboxes.get(i) != null) {
                    choices.put(i + 2, choice_textboxes.get(i).getText().toString());
                }
            }
        }
        // Emptied so the next editor starts with no extra rows. The old inputs leave the screen
        // when create_question empties question_detail_layout.
        choice_textboxes = new ArrayList<>();
    }

    /**
     * Uses request code 1. onActivityResult loads the picked Uri straight into the crop view
     * rather than through SaveImage.
     */
    public void onLoadImageClick(View view) {
        startActivityForResult(getPickImageChooserIntent(), 1);
    }

    /**
     * Builds a chooser in which every app that can return an image appears once. The system
     * documents picker is the main entry when it is installed. Otherwise the main entry is the
     * last app found, and the rest go in EXTRA_INITIAL_INTENTS.
     */
    public Intent getPickImageChooserIntent() {
        Uri outputFileUri = getCaptureImageOutputUri();
        List<Intent> allIntents = new ArrayList<>();
        PackageManager packageManager = getPackageManager();

        // One explicit intent per app that can pick an image
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo res : listGallery) {
            Intent galleryIntent = new Intent(intent);
            galleryIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            galleryIntent.setPackage(res.activityInfo.packageName);
            allIntents.add(galleryIntent);
        }
        // The last app found is the default main entry. With no matching activity the list is
        // empty, and get(-1) throws IndexOutOfBoundsException.
        Intent mainIntent = allIntents.get(allIntents.size() - 1);
        // The documents activity, when present, replaces the default as the main intent and the
        // search stops.
        for (Intent intent1 : allIntents) {
            if (intent1.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = intent1;
                break;
            }
        }
        // Removed from the extras so the main entry is not listed twice in the chooser.
        allIntents.remove(mainIntent);
        Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");
        // EXTRA_INITIAL_INTENTS takes a Parcelable array, so the list is copied into one of its
        // exact size.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));
        return chooserIntent;
    }

    /**
     * A fixed file named pickImageResult.jpeg in the app's external cache. The result is null when
     * getExternalCacheDir gives null, as it does when shared storage is not available.
     */
    private Uri getCaptureImageOutputUri() {
        Uri outputFileUri = null;
        File cacheDir = getExternalCacheDir();
        if (cacheDir != null) {
            outputFileUri = Uri.fromFile(new File(cacheDir.getPath(), "pickImageResult.jpeg"));
        }
        return outputFileUri;
    }

    /**
     * Results with no data, or no Uri, map to the cache file, as do results whose action is
     * ACTION_IMAGE_CAPTURE. Every other result gives its own Uri. With no data isCamera stays
     * true, so data.getData() is never reached on null.
     */
    public Uri getPickImageResultUri(Intent data) {
        boolean isCamera = true;
        if (data != null && data.getData() != null) {
            String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        return isCamera ? getCaptureImageOutputUri() : data.getData();
    }

    /**
     * Opens and closes the Uri only to test whether it can be read. Only a FileNotFoundException
     * caused by an ErrnoException answers true. Success, and any other failure, answer false.
     */
    public boolean isUriRequiresPermissions(Uri uri) {
        try {
            ContentResolver resolver = getContentResolver();
            InputStream stream = resolver.openInputStream(uri);
            stream.close();
            return false;
        } catch (FileNotFoundException e) {
            if (e.getCause() instanceof ErrnoException) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Asks before discarding when the question text is not empty, and otherwise finishes at once.
     * The toolbar arrow and the cancel button take this same path.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String questionText_str = questionText.getText().toString();
        // Only the first seven characters are kept, and the test is whether any remain, so this
        // amounts to "the question text is not empty". "Hi" makes checklenght 2, the substring
        // "Hi" is non-empty and the prompt shows. An empty text gives 0, and the activity
        // finishes.
        int checklenght = 7;
        if (checklenght >= questionText_str.length()) {
            checklenght = questionText_str.length();
        }
        questionText_str = questionText_str.substring(0, checklenght);
        // The page renderers prefill the message, so leaving the welcome or thank-you editor
        // always asks first.
        if (questionText_str.length() > 0) {
            builder.setTitle(R.string.discard_changes);
            // Yes closes the dialog and ends the activity without saving. The negative button only
            // closes the dialog.
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Installs the adapter and selection listener, then posts a selection of position 1. On each
     * selection the listener records the choice, hides the icon in the closed spinner, snapshots
     * the current choices with setChoices and then calls create_question. That order matters:
     * create_question replaces the very inputs setChoices reads, and refills the new ones from
     * choices.
     */
    public void gen_spinner(List<StringWithTagAndImage> question_types) throws JSONException {
        final SimpleImageArrayAdapter simpleImageArrayAdapter = new SimpleImageArrayAdapter(this, question_types);
        simpleImageArrayAdapter.setDropDownViewResource(R.layout.textview_lay_spinner);
        spinner.setAdapter(simpleImageArrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The tag comes from the adapter item at pos, not from the id argument.
                Spinner_Map.put(String.valueOf(spinner.getId()), new StringWithTag(String.valueOf(pos), ((StringWithTagAndImage) parent.getItemAtPosition(pos)).tag));
                try {
                    // The selected view can be null, so the icon is hidden only when it exists.
                    if (view != null){
                        ImageView imageView = view.findViewById(R.id.spinnerImages);
                        imageView.setVisibility(View.GONE);
                    }
                    setChoices();
                    // The Long tag goes through String.valueOf and then Integer.valueOf, so 5L
                    // becomes "5" and then 5.
                    create_question(Integer.valueOf(String.valueOf(((StringWithTagAndImage) parent.getItemAtPosition(pos)).tag)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Posted so it runs after the spinner is laid out. Position 1 opens the multiple choice
        // editor.
        spinner.post(new Runnable() {
            @Override
            public void run() {
                spinner.setSelection(1);
            }
        });
    }

    //create question
    private void create_question(int question_typeid) throws JSONException {
        type = question_typeid;
        // Statement
        if (type == 0) {
            qtypeid = 0;
            question_detail_layout.removeAllViews();
        }
        // Short Text
        if (type == 1) {
            // The three text types share the create_textbox layout. They differ only in
            // is_textbox, the allowed character classes and the default length.
            View create_question_layout = inflater.inflate(R.layout.create_textbox, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(create_question_layout);
            checkbox_required = create_question_layout.findViewById(R.id.checkbox_required);
            maximum_length = create_question_layout.findViewById(R.id.maximum_length);
            // The required switch's state as the layout inflates it, before the user can touch it.
            isrequired = checkbox_required.isChecked() ? 1 : 0;
            qtypeid = 1;
            is_textbox = 0;
            small_letters_allowed = "1";
            capital_letters_allowed = "1";
            special_charaters_allowed = "1";
            numbers_allowed = "1";
            // max_lenght stays "", so the default always applies: 100 here, 300 for long text and
            // 256 for number.
            maximum_length.setText((max_lenght.equals("")) ? "100" : max_lenght);
            // Captured once at build time. save_question reads maximum_length directly, so later
            // edits are still sent.
            characters_limit = maximum_length.getText().toString();
        }
        // Long Text
        else if (type == 2) {
            View create_question_layout = inflater.inflate(R.layout.create_textbox, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(create_question_layout);
            checkbox_required = create_question_layout.findViewById(R.id.checkbox_required);
            maximum_length = create_question_layout.findViewById(R.id.maximum_length);
            isrequired = checkbox_required.isChecked() ? 1 : 0;
            qtypeid = 1;
            is_textbox = 1;
            small_letters_allowed = "1";
            capital_letters_allowed = "1";
            special_charaters_allowed = "1";
            numbers_allowed = "1";
            // Long text defaults to 300 characters and sets is_textbox to 1.
            maximum_length.setText((max_lenght.equals("")) ? "300" : max_lenght);
            characters_limit = maximum_length.getText().toString();
        }
        // Number
        else if (type == 3) {
            View create_question_layout = inflater.inflate(R.layout.create_textbox, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(create_question_layout);
            checkbox_required = create_question_layout.findViewById(R.id.checkbox_required);
            maximum_length = create_question_layout.findViewById(R.id.maximum_length);
            isrequired = checkbox_required.isChecked() ? 1 : 0;
            qtypeid = 1;
            is_textbox = 0;
            // Number allows only digits: the three letter and special flags are "0" and
            // numbers_allowed is "1".
            small_letters_allowed = "0";
            capital_letters_allowed = "0";
            special_charaters_allowed = "0";
            numbers_allowed = "1";
            maximum_length.setText((max_lenght.equals("")) ? "256" : max_lenght);
            characters_limit = maximum_length.getText().toString();
        }
        // Check Box
        else if (type == 4) {
            // Checkbox editor, with qtypeid 2: no presets, an optional "other" choice, add and
            // delete rows, and a refill from choices.
            qtypeid = 2;
            final View create_checkbox_layout = inflater.inflate(R.layout.create_checkbox, null);
            first_choice = create_checkbox_layout.findViewById(R.id.first_choice);
            second_choice = create_checkbox_layout.findViewById(R.id.second_choice);
            final LinearLayout label_parent = create_checkbox_layout.findViewById(R.id.label_parent);
            final LinearLayout smart_answer_layout = create_checkbox_layout.findViewById(R.id.smart_answer_layout);
            // Presets are not offered for checkbox questions.
            smart_answer_layout.setVisibility(View.GONE);
            // Two placeholders stand for the fixed first and second choices.
            choice_ids.add(0, "");
            choice_ids.add(1, "");
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(create_checkbox_layout);
            other_option_layout = create_checkbox_layout.findViewById(R.id.other_option_layout);
            other_option_text_layout = create_checkbox_layout.findViewById(R.id.other_option_text_layout);
            checkbox_other_question = create_checkbox_layout.findViewById(R.id.checkbox_other_question);
            other_question = checkbox_other_question.isChecked() ? 1 : 0;
            other_question_choice_text = create_checkbox_layout.findViewById(R.id.other_question_choice_text);
            // Calling setChecked with the value just received does not fire the listener again,
            // since the state is unchanged. The effect is that the "other" text box shows only
            // while the box is checked.
            checkbox_other_question.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                    if (!value) {
                        checkbox_other_question.setChecked(false);
                        other_option_text_layout.setVisibility(View.GONE);
                    } else {
                        checkbox_other_question.setChecked(true);
                        other_option_text_layout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Required
            checkbox_required = create_checkbox_layout.findViewById(R.id.checkbox_required);
            isrequired = checkbox_required.isChecked() ? 1 : 0;
            final LinearLayout other_choices = create_checkbox_layout.findViewById(R.id.other_choices);
            final FloatingActionButton add_new_choice = create_checkbox_layout.findViewById(R.id.create_new_choice);
            // Each tap adds an input row. Its EditText joins choice_textboxes, and its delete
            // button removes both the row and that same EditText.
            add_new_choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View add_new_choice_view) {
                    final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                    final EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                    choice_textboxes.add(choice_textbox);
                    choice_ids.add("");
                    choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            other_choices.removeView(choice_layout);
                            choice_textboxes.remove(choice_textbox);
                            // All ids are empty strings, so removing the first "" drops one
                            // placeholder and keeps the count in step with the rows.
                            choice_ids.remove("");
                        }
                    });
                    other_choices.addView(choice_layout);
                }
            });
            // Refills from the strings setChoices saved. Index 0 and 1 go to the fixed inputs, and
            // every later index gets a new row. For example, ["Red","Blue","Green"] fills both
            // fixed inputs and adds one row holding Green.
            if (choices != null) {
                choice_ids.clear();
                for (int i = 0; i < choices.length(); i++) {
                    String value = choices.get(i).toString();
                    if (i == 0) {
                        first_choice.setText(value);
                        choice_ids.add(0, "");
                    } else if (i == 1) {
                        second_choice.setText(value);
                        choice_ids.add(1, "");
                        // Emptied before the rows for index 2 and up are appended, so the list
                        // matches exactly the rows about to be created.
                        choice_textboxes.clear();
                    } else {
                        final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                        final EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                        choice_textbox.setText(value);
                        choice_textboxes.add(choice_textbox);
                        choice_ids.add("");
                        choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                other_choices.removeView(choice_layout);
                                choice_textboxes.remove(choice_textbox);
                                // Rows made here drop the last placeholder rather than a matching
                                // one, since all ids are alike.
                                choice_ids.remove(choice_ids.size() - 1);
                            }
                        });
                        other_choices.addView(choice_layout);
                    }
                }
            }
        }
        // Multiple Choice
        else if (type == 5) {
            // Multiple choice, with qtypeid 3: the checkbox editor plus presets chosen by scale.
            qtypeid = 3;
            final View create_checkbox_layout = inflater.inflate(R.layout.create_checkbox, null);
            first_choice = create_checkbox_layout.findViewById(R.id.first_choice);
            second_choice = create_checkbox_layout.findViewById(R.id.second_choice);
            choice_ids.add(0, "");
            choice_ids.add(1, "");
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(create_checkbox_layout);
            smart_answer_scale = create_checkbox_layout.findViewById(R.id.smart_answer_scale);
            smart_answer_spinner = create_checkbox_layout.findViewById(R.id.smart_answer_spinner);
            Switch checkbox_smart_answer = create_checkbox_layout.findViewById(R.id.checkbox_smart_answer);
            // INVISIBLE rather than GONE keeps the preset pickers' space while they are hidden.
            checkbox_smart_answer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        smart_answer_scale.setVisibility(View.VISIBLE);
                        smart_answer_spinner.setVisibility(View.VISIBLE);
                    } else {
                        smart_answer_scale.setVisibility(View.INVISIBLE);
                        smart_answer_spinner.setVisibility(View.INVISIBLE);
                    }
                }
            });
            // Scale options. Tag 0 is the placeholder, and the other tags are answer counts.
            List<StringWithTag> array_spinner2 = new ArrayList<>();
            array_spinner2.add(new StringWithTag("-Scale-", 0L));
            array_spinner2.add(new StringWithTag("2", 2L));
            array_spinner2.add(new StringWithTag("3", 3L));
            array_spinner2.add(new StringWithTag("4", 4L));
            array_spinner2.add(new StringWithTag("5", 5L));
            array_spinner2.add(new StringWithTag("7", 7L));
            ArrayAdapter<StringWithTag> adapter2 = new ArrayAdapter<>(this, R.layout.textview_lay_spinner, array_spinner2);
            adapter2.setDropDownViewResource(R.layout.textview_lay_spinner);
            smart_answer_scale.setAdapter(adapter2);
            smart_answer_scale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    StringWithTag sp2 = (StringWithTag) parent.getItemAtPosition(position);
                    // This local scale shadows the field, so picking a preset scale leaves the
                    // rating scale alone. Tag 0, the placeholder, loads nothing.
                    Integer scale = Integer.valueOf(String.valueOf(sp2.tag));
                    if (scale != 0) {
                        fill_smart_answer(smart_answer_spinner, String.valueOf(scale));
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            other_option_layout = create_checkbox_layout.findViewById(R.id.other_option_layout);
            other_option_text_layout = create_checkbox_layout.findViewById(R.id.other_option_text_layout);
            checkbox_other_question = create_checkbox_layout.findViewById(R.id.checkbox_other_question);
            other_question = checkbox_other_question.isChecked() ? 1 : 0;
            other_question_choice_text = create_checkbox_layout.findViewById(R.id.other_question_choice_text);
            checkbox_other_question.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                    if (!value) {
                        checkbox_other_question.setChecked(false);
                        other_option_text_layout.setVisibility(View.GONE);
                    } else {
                        checkbox_other_question.setChecked(true);
                        other_option_text_layout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Required
            checkbox_required = create_checkbox_layout.findViewById(R.id.checkbox_required);
            isrequired = checkbox_required.isChecked() ? 1 : 0;
            final LinearLayout other_choices = create_checkbox_layout.findViewById(R.id.other_choices);
            final FloatingActionButton add_new_choice = create_checkbox_layout.findViewById(R.id.create_new_choice);
            // Rows here keep no ids; only their text is tracked.
            add_new_choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View add_new_choice_view) {
                    final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                    final EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                    choice_textboxes.add(choice_textbox);
                    choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            other_choices.removeView(choice_layout);
                            choice_textboxes.remove(choice_textbox);
                        }
                    });
                    other_choices.addView(choice_layout);
                }
            });
            // Same refill from saved strings as the checkbox editor, without rebuilding ids.
            if (choices != null) {
                for (int i = 0; i < choices.length(); i++) {
                    String value = choices.get(i).toString();
                    if (i == 0) {
                        first_choice.setText(value);
                    } else if (i == 1) {
                        second_choice.setText(value);
                    } else {
                        final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                        final EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                        choice_textbox.setText(value);
                        choice_textboxes.add(choice_textbox);
                        choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                other_choices.removeView(choice_layout);
                                choice_textboxes.remove(choice_textbox);
                            }
                        });
                        other_choices.addView(choice_layout);
                    }
                }
            }
        }
        // Dropdown
        else if (type == 6) {
            // Dropdown, with qtypeid 4: the same editor as multiple choice.
            qtypeid = 4;
            final View create_checkbox_layout = inflater.inflate(R.layout.create_checkbox, null);
            first_choice = create_checkbox_layout.findViewById(R.id.first_choice);
            second_choice = create_checkbox_layout.findViewById(R.id.second_choice);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(create_checkbox_layout);
            smart_answer_scale = create_checkbox_layout.findViewById(R.id.smart_answer_scale);
            smart_answer_spinner = create_checkbox_layout.findViewById(R.id.smart_answer_spinner);
            Switch checkbox_smart_answer = create_checkbox_layout.findViewById(R.id.checkbox_smart_answer);
            checkbox_smart_answer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        smart_answer_scale.setVisibility(View.VISIBLE);
                        smart_answer_spinner.setVisibility(View.VISIBLE);
                    } else {
                        smart_answer_scale.setVisibility(View.INVISIBLE);
                        smart_answer_spinner.setVisibility(View.INVISIBLE);
                    }
                }
            });
            List<StringWithTag> array_spinner2 = new ArrayList<>();
            array_spinner2.add(new StringWithTag("-Scale-", 0L));
            array_spinner2.add(new StringWithTag("2", 2L));
            array_spinner2.add(new StringWithTag("3", 3L));
            array_spinner2.add(new StringWithTag("4", 4L));
            array_spinner2.add(new StringWithTag("5", 5L));
            array_spinner2.add(new StringWithTag("7", 7L));
            ArrayAdapter<StringWithTag> adapter2 = new ArrayAdapter<>(this, R.layout.textview_lay_spinner, array_spinner2);
            adapter2.setDropDownViewResource(R.layout.textview_lay_spinner);
            smart_answer_scale.setAdapter(adapter2);
            // As in multiple choice, a non-zero scale loads its presets into smart_answer_spinner.
            smart_answer_scale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    StringWithTag sp2 = (StringWithTag) parent.getItemAtPosition(position);
                    Integer scale = Integer.valueOf(String.valueOf(sp2.tag));
                    if (scale != 0) {
                        fill_smart_answer(smart_answer_spinner, String.valueOf(scale));
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            other_option_layout = create_checkbox_layout.findViewById(R.id.other_option_layout);
            other_option_text_layout = create_checkbox_layout.findViewById(R.id.other_option_text_layout);
            checkbox_other_question = create_checkbox_layout.findViewById(R.id.checkbox_other_question);
            other_question = checkbox_other_question.isChecked() ? 1 : 0;
            other_question_choice_text = create_checkbox_layout.findViewById(R.id.other_question_choice_text);
            checkbox_other_question.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                    if (!value) {
                        checkbox_other_question.setChecked(false);
                        other_option_text_layout.setVisibility(View.GONE);
                    } else {
                        checkbox_other_question.setChecked(true);
                        other_option_text_layout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Required
            checkbox_required = create_checkbox_layout.findViewById(R.id.checkbox_required);
            isrequired = checkbox_required.isChecked() ? 1 : 0;
            final LinearLayout other_choices = create_checkbox_layout.findViewById(R.id.other_choices);
            final FloatingActionButton add_new_choice = create_checkbox_layout.findViewById(R.id.create_new_choice);
            add_new_choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View add_new_choice_view) {
                    final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                    final EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                    choice_textboxes.add(choice_textbox);
                    choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            other_choices.removeView(choice_layout);
                            choice_textboxes.remove(choice_textbox);
                        }
                    });
                    other_choices.addView(choice_layout);
                }
            });
            // Refills from saved strings like the other choice editors.
            if (choices != null) {
                for (int i = 0; i < choices.length(); i++) {
                    String value = choices.get(i).toString();
                    if (i == 0) {
                        first_choice.setText(value);
                    } else if (i == 1) {
                        second_choice.setText(value);
                    } else {
                        final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                        final EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                        choice_textbox.setText(value);
                        choice_textboxes.add(choice_textbox);
                        choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                other_choices.removeView(choice_layout);
                                choice_textboxes.remove(choice_textbox);
                            }
                        });
                        other_choices.addView(choice_layout);
                    }
                }
            }
        }
        // Star Rating
        else if (type == 7) {
            // Star rating, with qtypeid 5, shape 0 and no NPS. It has one label input per point.
            qtypeid = 5;
            is_nps = 0;
            shape = 0;
            final View create_rating_layout = inflater.inflate(R.layout.create_rating, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(create_rating_layout);
            smart_answer_spinner = create_rating_layout.findViewById(R.id.smart_answer_spinner);
            Switch checkbox_smart_answer = create_rating_layout.findViewById(R.id.checkbox_smart_answer);
            // Turning presets on reloads them for the current scale field. Turning them off only
            // hides the spinner, which keeps its list.
            checkbox_smart_answer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        smart_answer_spinner.setVisibility(View.VISIBLE);
                        if (scale != 0) {
                            fill_smart_answer_rating(smart_answer_spinner, String.valueOf(scale), true);
                        }
                    } else {
                        smart_answer_spinner.setVisibility(View.INVISIBLE);
                    }
                }
            });
            // Required
            checkbox_required = create_rating_layout.findViewById(R.id.checkbox_required);
            isrequired = checkbox_required.isChecked() ? 1 : 0;
            MySpinner spinner_star_rating = create_rating_layout.findViewById(R.id.spinner_star_rating);
            final LinearLayout label_parent = create_rating_layout.findViewById(R.id.label_parent);
            List<StringWithTag> array_spinner2 = new ArrayList<>();
            // "5" is listed first, so the spinner opens on five points. Each tag is a number of
            // points.
            array_spinner2.add(new StringWithTag("5", 5L));
            array_spinner2.add(new StringWithTag("3", 3L));
            array_spinner2.add(new StringWithTag("4", 4L));
            array_spinner2.add(new StringWithTag("6", 6L));
            array_spinner2.add(new StringWithTag("7", 7L));
            array_spinner2.add(new StringWithTag("8", 8L));
            array_spinner2.add(new StringWithTag("9", 9L));
            array_spinner2.add(new StringWithTag("10", 10L));
            ArrayAdapter<StringWithTag> adapter2 = new ArrayAdapter<>(this, R.layout.textview_lay_spinner, array_spinner2);
            adapter2.setDropDownViewResource(R.layout.textview_lay_spinner);
            spinner_star_rating.setAdapter(adapter2);
            spinner_star_rating.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Labels are rebuilt from scratch on every scale change, so typed label text
                    // is lost when the scale changes.
                    label_edittexts.clear();
                    label_parent.removeAllViews();
                    StringWithTag sp2 = (StringWithTag) parent.getItemAtPosition(position);
                    Integer scale = Integer.valueOf(String.valueOf(sp2.tag));
                    // The local scale shadows the field, so the field is written through the outer
                    // instance. save_question and the preset switch read that field.
                    NewQuestionActivity.this.scale = scale;
                    for (int i = 0; i < scale; i++) {
                        View labelLayout = inflater.inflate(R.layout.label_layout, null);
                        EditText labelEdt = labelLayout.findViewById(R.id.label_text);
                        ImageView labelImage = labelLayout.findViewById(R.id.label_image);
                        labelImage.setImageResource(R.drawable.starinvert5);
                        labelEdt.setHint("label " + (i + 1));
                        label_parent.addView(labelLayout);
                        label_edittexts.add(labelEdt);
                    }
                    // The presets follow the new scale at once.
                    if (scale != 0) {
                        fill_smart_answer_rating(smart_answer_spinner, String.valueOf(scale), false);
                    }
                }

                // Falls back to five labels, the same as the first option.
                public void onNothingSelected(AdapterView<?> parent) {
                    label_edittexts.clear();
                    label_parent.removeAllViews();
                    Integer scale = 5;
                    NewQuestionActivity.this.scale = scale;
                    for (int i = 0; i < scale; i++) {
                        View labelLayout = inflater.inflate(R.layout.label_layout, null);
                        EditText labelEdt = labelLayout.findViewById(R.id.label_text);
                        ImageView labelImage = labelLayout.findViewById(R.id.label_image);
                        labelImage.setImageResource(R.drawable.starinvert5);
                        labelEdt.setHint("label " + (i + 1));
                        label_parent.addView(labelLayout);
                        label_edittexts.add(labelEdt);
                    }
                }
            });
        }
        // Smiley
        else if (type == 8) {
            // Smiley, with qtypeid 5 and shape 1. Only the scales 5 and 3 are offered.
            qtypeid = 5;
            is_nps = 0;
            shape = 1;
            final View create_rating_layout = inflater.inflate(R.layout.create_smiley, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(create_rating_layout);
            // Required
            checkbox_required = create_rating_layout.findViewById(R.id.checkbox_required);
            isrequired = checkbox_required.isChecked() ? 1 : 0;
            smart_answer_spinner = create_rating_layout.findViewById(R.id.smart_answer_spinner);
            Switch checkbox_smart_answer = create_rating_layout.findViewById(R.id.checkbox_smart_answer);
            checkbox_smart_answer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        smart_answer_spinner.setVisibility(View.VISIBLE);
                        if (scale != 0) {
                            fill_smart_answer_rating(smart_answer_spinner, String.valueOf(scale), true);
                        }
                    } else {
                        smart_answer_spinner.setVisibility(View.INVISIBLE);
                    }
                }
            });
            MySpinner spinner_star_rating = create_rating_layout.findViewById(R.id.spinner_star_rating);
            final LinearLayout label_parent = create_rating_layout.findViewById(R.id.label_parent);
            List<StringWithTag> array_spinner2 = new ArrayList<>();
            array_spinner2.add(new StringWithTag("5", 5L));
            array_spinner2.add(new StringWithTag("3", 3L));
            ArrayAdapter<StringWithTag> adapter2 = new ArrayAdapter<>(this, R.layout.textview_lay_spinner, array_spinner2);
            adapter2.setDropDownViewResource(R.layout.textview_lay_spinner);
            spinner_star_rating.setAdapter(adapter2);
            spinner_star_rating.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    label_edittexts.clear();
                    label_parent.removeAllViews();
                    StringWithTag sp2 = (StringWithTag) parent.getItemAtPosition(position);
                    Integer scale = Integer.valueOf(String.valueOf(sp2.tag));
                    NewQuestionActivity.this.scale = scale;
                    for (int i = 0; i < scale; i++) {
                        View labelLayout = inflater.inflate(R.layout.label_layout, null);
                        EditText labelEdt = labelLayout.findViewById(R.id.label_text);
                        labelEdt.setHint("label " + (i + 1));
                        ImageView labelImage = labelLayout.findViewById(R.id.label_image);
                        // Icons run from smiley_5 on the first label downward. With 5 points every
                        // icon is used. With 3 points only the first, middle and last are used:
                        // smiley_5, smiley_3 and smiley_1.
                        if (scale == 5) {
                            if (i == 0) {
                                labelImage.setImageResource(R.drawable.smiley_5);
                            } else if (i == 1) {
                                labelImage.setImageResource(R.drawable.smiley_4);
                            } else if (i == 2) {
                                labelImage.setImageResource(R.drawable.smiley_3);
                            } else if (i == 3) {
                                labelImage.setImageResource(R.drawable.smiley_2);
                            } else if (i == 4) {
                                labelImage.setImageResource(R.drawable.smiley_1);
                            }
                        } else {
                            if (i == 0) {
                                labelImage.setImageResource(R.drawable.smiley_5);
                            } else if (i == 1) {
                                labelImage.setImageResource(R.drawable.smiley_3);
                            } else if (i == 2) {
                                labelImage.setImageResource(R.drawable.smiley_1);
                            }
                        }
                        label_parent.addView(labelLayout);
                        label_edittexts.add(labelEdt);
                    }
                    if (scale != 0) {
                        fill_smart_answer_rating(smart_answer_spinner, String.valueOf(scale), false);
                    }
                }

                // Falls back to five labels with the five-point icons.
                public void onNothingSelected(AdapterView<?> parent) {
                    label_edittexts.clear();
                    label_parent.removeAllViews();
                    Integer scale = 5;
                    NewQuestionActivity.this.scale = scale;
                    for (int i = 0; i < scale; i++) {
                        View labelLayout = inflater.inflate(R.layout.label_layout, null);
                        EditText labelEdt = labelLayout.findViewById(R.id.label_text);
                        labelEdt.setHint("label " + (i + 1));
                        ImageView labelImage = labelLayout.findViewById(R.id.label_image);
                        if (scale == 5) {
                            if (i == 0) {
                                labelImage.setImageResource(R.drawable.smiley_5);
                            } else if (i == 1) {
                                labelImage.setImageResource(R.drawable.smiley_4);
                            } else if (i == 2) {
                                labelImage.setImageResource(R.drawable.smiley_3);
                            } else if (i == 3) {
                                labelImage.setImageResource(R.drawable.smiley_2);
                            } else if (i == 4) {
                                labelImage.setImageResource(R.drawable.smiley_1);
                            }
                        } else {
                            if (i == 0) {
                                labelImage.setImageResource(R.drawable.smiley_5);
                            } else if (i == 1) {
                                labelImage.setImageResource(R.drawable.smiley_3);
                            } else if (i == 2) {
                                labelImage.setImageResource(R.drawable.smiley_1);
                            }
                        }
                        label_parent.addView(labelLayout);
                        label_edittexts.add(labelEdt);
                    }
                }
            });
        }
        // NPS
        else if (type == 9) {
            // NPS, with qtypeid 5, is_nps 1 and shape 0. Instead of per-point labels it has a
            // minimum and a maximum label, and its range is kept in scale2.
            qtypeid = 5;
            is_nps = 1;
            shape = 0;
            final View create_rating_layout = inflater.inflate(R.layout.create_nps, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(create_rating_layout);
            final EditText min_val_text = create_rating_layout.findViewById(R.id.min_val_text);
            // Cleared first so repeat visits to NPS do not pile up inputs. The minimum is added
            // before the maximum, which fixes their order in labels2.
            label2_edittexts.clear();
            label2_edittexts.add(min_val_text);
            // In this layout the maximum label input carries the id start_button_label.
            final EditText max_val_text = create_rating_layout.findViewById(R.id.start_button_label);
            label2_edittexts.add(max_val_text);
            // Required
            checkbox_required = create_rating_layout.findViewById(R.id.checkbox_required);
            isrequired = checkbox_required.isChecked() ? 1 : 0;
            MySpinner spinner_star_rating = create_rating_layout.findViewById(R.id.spinner_star_rating);
            final LinearLayout label_parent = create_rating_layout.findViewById(R.id.label_parent);
            List<StringWithTag> array_spinner2 = new ArrayList<>();
            array_spinner2.add(new StringWithTag("[0-10]", 11L));
            array_spinner2.add(new StringWithTag("[1-5]", 5L));
            ArrayAdapter<StringWithTag> adapter2 = new ArrayAdapter<>(this, R.layout.textview_lay_spinner, array_spinner2);
            adapter2.setDropDownViewResource(R.layout.textview_lay_spinner);
            spinner_star_rating.setAdapter(adapter2);
            spinner_star_rating.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    StringWithTag sp2 = (StringWithTag) parent.getItemAtPosition(position);
                    // The option tag is a point count: [0-10] has 11 points and tag 11, and [1-5]
                    // has 5.
                    scale2 = Integer.valueOf(String.valueOf(sp2.tag));
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    scale2 = 11;
                }
            });
        }
        // Ranking
        else if (type == 10) {
            // Ranking, with qtypeid 6. Presets and the "other" choice are hidden, and
            // save_question skips "other" for this type.
            qtypeid = 6;
            final View create_checkbox_layout = inflater.inflate(R.layout.create_checkbox, null);
            first_choice = create_checkbox_layout.findViewById(R.id.first_choice);
            second_choice = create_checkbox_layout.findViewById(R.id.second_choice);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(create_checkbox_layout);
            final LinearLayout smart_answer_layout = create_checkbox_layout.findViewById(R.id.smart_answer_layout);
            smart_answer_layout.setVisibility(View.GONE);
            other_option_layout = create_checkbox_layout.findViewById(R.id.other_option_layout);
            other_option_text_layout = create_checkbox_layout.findViewById(R.id.other_option_text_layout);
            other_option_layout.setVisibility(View.GONE);
            other_option_text_layout.setVisibility(View.GONE);
            // Required
            checkbox_required = create_checkbox_layout.findViewById(R.id.checkbox_required);
            isrequired = checkbox_required.isChecked() ? 1 : 0;
            final LinearLayout other_choices = create_checkbox_layout.findViewById(R.id.other_choices);
            final FloatingActionButton add_new_choice = create_checkbox_layout.findViewById(R.id.create_new_choice);
            add_new_choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View add_new_choice_view) {
                    final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                    final EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                    choice_textboxes.add(choice_textbox);
                    choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            other_choices.removeView(choice_layout);
                            choice_textboxes.remove(choice_textbox);
                        }
                    });
                    other_choices.addView(choice_layout);
                }
            });
            // Same refill from saved strings as the other choice editors.
            if (choices != null) {
                for (int i = 0; i < choices.length(); i++) {
                    String value = choices.get(i).toString();
                    if (i == 0) {
                        first_choice.setText(value);
                    } else if (i == 1) {
                        second_choice.setText(value);
                    } else {
                        final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                        final EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                        choice_textbox.setText(value);
                        choice_textboxes.add(choice_textbox);
                        choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                other_choices.removeView(choice_layout);
                                choice_textboxes.remove(choice_textbox);
                            }
                        });
                        other_choices.addView(choice_layout);
                    }
                }
            }
        } else if (type == 11) {
            // Date/time, with qtypeid 7. Its spinner maps to useDate and useTime.
            qtypeid = 7;
            View create_datetime_layout = inflater.inflate(R.layout.create_datetime, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(create_datetime_layout);
            // Required
            checkbox_required = create_datetime_layout.findViewById(R.id.checkbox_required);
            isrequired = checkbox_required.isChecked() ? 1 : 0;
            MySpinner spinner_datetime = create_datetime_layout.findViewById(R.id.spinner_datetime);
            List<StringWithTag> array_spinner1 = new ArrayList<>();
            array_spinner1.add(new StringWithTag(getString(R.string.date_only), 1L));
            array_spinner1.add(new StringWithTag(getString(R.string.time_only), 2L));
            array_spinner1.add(new StringWithTag(getString(R.string.date_n_time), 3L));
            ArrayAdapter<StringWithTag> adapter1 = new ArrayAdapter<>(this, R.layout.textview_lay_spinner, array_spinner1);
            adapter1.setDropDownViewResource(R.layout.textview_lay_spinner);
            spinner_datetime.setAdapter(adapter1);
            spinner_datetime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The first callback, including the automatic one when the adapter is set, is
                    // treated as date only and clears first_time1. Later callbacks map tag 1 to
                    // date, 2 to time and anything else to both. Position 0 is date only, so both
                    // paths agree for the default item.
                    if (!first_time1) {
                        StringWithTag sp1 = (StringWithTag) parent.getItemAtPosition(position);
                        int datetime_type = Integer.valueOf(String.valueOf(sp1.tag));
                        if (datetime_type == 1) {
                            useDate = 1;
                            useTime = 0;
                        } else if (datetime_type == 2) {
                            useDate = 0;
                            useTime = 1;
                        } else {
                            useDate = 1;
                            useTime = 1;
                        }
                    } else {
                        first_time1 = false;
                        useDate = 1;
                        useTime = 0;
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else if (type == 12) {
            // File upload, with qtypeid 8 and subtype 2. It has four file-type boxes, and
            // save_question requires at least one to be checked.
            qtypeid = 8;
            subtype = 2;
            View create_file_layout = inflater.inflate(R.layout.create_file, null);
            select_image_checkbox = create_file_layout.findViewById(R.id.select_image_checkbox);
            select_doc_checkbox = create_file_layout.findViewById(R.id.select_doc_checkbox);
            select_audio_checkbox = create_file_layout.findViewById(R.id.select_audio_checkbox);
            select_video_checkbox = create_file_layout.findViewById(R.id.select_video_checkbox);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(create_file_layout);
            // Required
            checkbox_required = create_file_layout.findViewById(R.id.checkbox_required);
            isrequired = checkbox_required.isChecked() ? 1 : 0;
        } else if (type == 13) {
            // qtypeid 8 with subtype 1. This variant binds no file-type boxes.
            qtypeid = 8;
            subtype = 1;
            View create_file_layout = inflater.inflate(R.layout.create_file, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(create_file_layout);
            // Required
            checkbox_required = create_file_layout.findViewById(R.id.checkbox_required);
            isrequired = checkbox_required.isChecked() ? 1 : 0;
        } else if (type == 14) {
            // Grouping, with qtypeid 9. It only shows its layout.
            qtypeid = 9;
            View create_grouping_layout = inflater.inflate(R.layout.create_group_question, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(create_grouping_layout);
        } else if (type == 15) {
            // qtypeid 3 like multiple choice, but without presets and without ids kept per row.
            qtypeid = 3;
            final View create_checkbox_layout = inflater.inflate(R.layout.create_checkbox, null);
            first_choice = create_checkbox_layout.findViewById(R.id.first_choice);
            second_choice = create_checkbox_layout.findViewById(R.id.second_choice);
            choice_ids.add(0, "");
            choice_ids.add(1, "");
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(create_checkbox_layout);
            other_option_layout = create_checkbox_layout.findViewById(R.id.other_option_layout);
            other_option_text_layout = create_checkbox_layout.findViewById(R.id.other_option_text_layout);
            checkbox_other_question = create_checkbox_layout.findViewById(R.id.checkbox_other_question);
            other_question = checkbox_other_question.isChecked() ? 1 : 0;
            other_question_choice_text = create_checkbox_layout.findViewById(R.id.other_question_choice_text);
            checkbox_other_question.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                    if (!value) {
                        checkbox_other_question.setChecked(false);
                        other_option_text_layout.setVisibility(View.GONE);
                    } else {
                        checkbox_other_question.setChecked(true);
                        other_option_text_layout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Required
            checkbox_required = create_checkbox_layout.findViewById(R.id.checkbox_required);
            isrequired = checkbox_required.isChecked() ? 1 : 0;
            final LinearLayout other_choices = create_checkbox_layout.findViewById(R.id.other_choices);
            final FloatingActionButton add_new_choice = create_checkbox_layout.findViewById(R.id.create_new_choice);
            add_new_choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View add_new_choice_view) {
                    final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                    final EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                    choice_textboxes.add(choice_textbox);
                    choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            other_choices.removeView(choice_layout);
                            choice_textboxes.remove(choice_textbox);
                        }
                    });
                    other_choices.addView(choice_layout);
                }
            });
            if (choices != null) {
                for (int i = 0; i < choices.length(); i++) {
                    String value = choices.get(i).toString();
                    if (i == 0) {
                        first_choice.setText(value);
                    } else if (i == 1) {
                        second_choice.setText(value);
                    } else {
                        final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                        final EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                        choice_textbox.setText(value);
                        choice_textboxes.add(choice_textbox);
                        choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                other_choices.removeView(choice_layout);
                                choice_textboxes.remove(choice_textbox);
                            }
                        });
                        other_choices.addView(choice_layout);
                    }
                }
            }
        } else if (type == 16) {
            // The page types fetch their current content. The renderer builds the editor when the
            // response arrives.
            getWeclomePage();
        } else if (type == 17) {
            getThankyouPage();
        } else if (type == 18) {
            // Yes/no, with qtypeid 5: two prefilled labels, a thumbs up for Yes and a thumbs down
            // for No, with scale 2 and shape 3.
            qtypeid = 5;
            is_nps = 0;
            final View create_rating_layout = inflater.inflate(R.layout.create_yesno, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(create_rating_layout);
            LinearLayout label_parent = create_rating_layout.findViewById(R.id.label_parent);
            // Only the list is reset here. The previous editor's label rows left the screen with
            // removeAllViews.
            label_edittexts.clear();
            View labelLayout1 = inflater.inflate(R.layout.label_layout, null);
            EditText labelEdt1 = labelLayout1.findViewById(R.id.label_text);
            ImageView labelImage1 = labelLayout1.findViewById(R.id.label_image);
            labelImage1.setImageResource(R.drawable.thumbs_up_invert);
            labelEdt1.setText("Yes");
            label_parent.addView(labelLayout1);
            label_edittexts.add(labelEdt1);
            View labelLayout2 = inflater.inflate(R.layout.label_layout, null);
            EditText labelEdt2 = labelLayout2.findViewById(R.id.label_text);
            ImageView labelImage2 = labelLayout2.findViewById(R.id.label_image);
            labelImage2.setImageResource(R.drawable.thumbs_down_invert);
            labelEdt2.setText("No");
            label_parent.addView(labelLayout2);
            label_edittexts.add(labelEdt2);
            // Required
            checkbox_required = create_rating_layout.findViewById(R.id.checkbox_required);
            isrequired = checkbox_required.isChecked() ? 1 : 0;
            scale = 2;
            shape = 3;
        } else if (type == 19) {
            // Contact information, with qtypeid 11. Each field has a show box, a required box and
            // a text input, and save_question reads all three.
            qtypeid = 11;
            View create_contact_layout = inflater.inflate(R.layout.create_contact_info, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(create_contact_layout);
            contact_name_show=create_contact_layout.findViewById(R.id.contact_name_show);
            contact_phone_show=create_contact_layout.findViewById(R.id.contact_phone_show);
            contact_email_show=create_contact_layout.findViewById(R.id.contact_email_show);
            contact_dob_show=create_contact_layout.findViewById(R.id.contact_dob_show);
            contact_doa_show=create_contact_layout.findViewById(R.id.contact_doa_show);
            contact_name_required=create_contact_layout.findViewById(R.id.contact_name_required);
            contact_email_required=create_contact_layout.findViewById(R.id.contact_email_required);
            contact_phone_required=create_contact_layout.findViewById(R.id.contact_phone_required);
            contact_dob_required=create_contact_layout.findViewById(R.id.contact_dob_required);
            contact_doa_required=create_contact_layout.findViewById(R.id.contact_doa_required);
            contact_name=create_contact_layout.findViewById(R.id.contact_name);
            contact_email=create_contact_layout.findViewById(R.id.contact_email);
            contact_phone=create_contact_layout.findViewById(R.id.contact_phone);
            contact_dob=create_contact_layout.findViewById(R.id.contact_dob);
            contact_doa=create_contact_layout.findViewById(R.id.contact_doa);
            // Required
            checkbox_required = create_contact_layout.findViewById(R.id.checkbox_required);
            isrequired = checkbox_required.isChecked() ? 1 : 0;
        }
    }

    // Save Question
    public void save_question(View view) throws JSONException {
        if (type == 16) {
            save_welcome_page();
            return;
        }
        if (type == 17) {
            save_thankyou_page();
            return;
        }
        // Rebuilt from the live inputs on every attempt, so the strings left by setChoices are
        // replaced by choice objects.
        choices = new JSONArray();
        labels = new JSONArray();
        labels2 = new JSONArray();

        if (type == 4 || type == 5 || type == 6 || type == 10) {
            if (first_choice != null) {
                if (first_choice.getText().toString().equals("")) {
                    Toast.makeText(this, "First Choice cannot be empty", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each choice is an object with an empty id, its text and choice_other 0.
                JSONObject choice = new JSONObject();
                choice.put("id", "");
                choice.put("text", first_choice.getText().toString());
                choice.put("choice_other", 0);
                choices.put(choice);
            }
            if (second_choice != null) {
                if (second_choice.getText().toString().equals("")) {
                    Toast.makeText(this, "Second Choice cannot be empty", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject choice = new JSONObject();
                choice.put("id", "");
                choice.put("text", second_choice.getText().toString());
                choice.put("choice_other", 0);
                choices.put(choice);
            }
            // Extra rows are checked and added in row order after the two fixed choices.
            for (int i = 0; i < choice_textboxes.size(); i++) {
                if (choice_textboxes.get(i).getText().toString().equals("")) {
                    Toast.makeText(this, "Choice cannot be empty", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject choice = new JSONObject();
                choice.put("id", "");
                choice.put("text", choice_textboxes.get(i).getText().toString());
                choice.put("choice_other", 0);
                choices.put(choice);
            }
            // The "other" choice goes last, with choice_other 1. For example, Red, Blue and a
            // checked "other" with the text Else give three objects, and only the third has
            // choice_other 1. Ranking never adds one.
            if (type != 10) {
                if (checkbox_other_question.isChecked()) {
                    JSONObject choice = new JSONObject();
                    choice.put("id", "");
                    choice.put("text", other_question_choice_text.getText().toString());
                    choice.put("choice_other", 1);
                    choices.put(choice);
                }
            }
        }
        // Labels are gathered for every type, but only the star, smiley and yes/no branches below
        // send them.
        for (int i = 0; i < label_edittexts.size(); i++) {
            labels.put(label_edittexts.get(i).getText().toString());
        }

        for (int i = 0; i < label2_edittexts.size(); i++) {
            labels2.put(label2_edittexts.get(i).getText().toString());
        }
        question_text = questionText.getText().toString();
        if (question_text.equals("")) {
            Toast.makeText(this, "Question Text cannot be empty", Toast.LENGTH_SHORT).show();
            return;
        }
        if (type == -1) {
            Toast.makeText(this, "Please select Question Type", Toast.LENGTH_SHORT).show();
            return;
        }
        // Shown before the request and not cancelable. Every early return after this point, and
        // both callbacks, dismiss it. The isFinishing check skips the dismissal once the activity
        // is finishing.
        final android.app.AlertDialog progressDialog = new SpotsDialog.Builder().setContext(NewQuestionActivity.this).setMessage("Creating question...").setCancelable(false).build();
        progressDialog.show();
        // Replaced below by the queue that matches the API level. Only that second queue receives
        // the request.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JSONObject params = new JSONObject();
        try {
            // The survey id is stored as a string and parsed here. A non-numeric value throws
            // NumberFormatException, which the JSONException catch does not handle.
            params.put("survey_form_id", Integer.valueOf(StoredSharedpreferences.getInstance(NewQuestionActivity.this).getString("survey_form_id_new")));
            params.put("screen_no", "1");
            // Sent one above the extra, so question_no 3 goes out as 4.
            params.put("question_no", question_no + 1);
            params.put("qtype", qtypeid);
            params.put("text", question_text);
            // checkbox_required is null only when no editor with a required switch has been built
            // yet. In that case isrequired is left out of the body.
            if (checkbox_required != null) {
                params.put("isrequired", checkbox_required.isChecked() ? 1 : 0);
            }
            params.put("gparent_qqid", grouping_parent_qqid);
            params.put("cparent_qqid", cparent_qqid);
            // The limit is sent as the text typed in maximum_length, as a string. The character
            // flags are "1" or "0" strings.
            if (type == 1 || type == 2 || type == 3) {
                params.put("characters_limit", maximum_length.getText().toString());
                params.put("is_textbox", is_textbox);
                params.put("small_letters_allowed", small_letters_allowed);
                params.put("capital_letters_allowed", capital_letters_allowed);
                params.put("special_charaters_allowed", special_charaters_allowed);
                params.put("numbers_allowed", numbers_allowed);
            } else if (type == 4) {
                params.put("choices", choices);
            } else if (type == 5) {
                params.put("choices", choices);
            } else if (type == 6) {
                params.put("choices", choices);
            } else if (type == 7) {
                params.put("is_nps", is_nps);
                params.put("scale", scale);
                params.put("shape", shape);
                params.put("labels", labels);
            } else if (type == 8) {
                params.put("is_nps", is_nps);
                params.put("scale", scale);
                params.put("shape", shape);
                params.put("labels", labels);
            } else if (type == 9) {
                params.put("is_nps", is_nps);
                params.put("scale", scale);
                params.put("scale2", scale2);
                params.put("shape", shape);
                params.put("labels2", labels2);
            } else if (type == 10) {
                params.put("choices", choices);
            } else if (type == 11) {
                // Date/time sends the two flags and the four bound strings.
                params.put("useDate", useDate);
                params.put("useTime", useTime);
                params.put("minDate", minDate);
                params.put("maxDate", maxDate);
                params.put("minTime", minTime);
                params.put("maxTime", maxTime);
            } else if (type == 12) {
                params.put("subtype", subtype);
                params.put("is_img", select_image_checkbox.isChecked() ? 1 : 0);
                params.put("is_doc", select_doc_checkbox.isChecked() ? 1 : 0);
                params.put("is_audio", select_audio_checkbox.isChecked() ? 1 : 0);
                params.put("is_video", select_video_checkbox.isChecked() ? 1 : 0);
                // This check comes after the dialog is shown, so it dismisses the dialog itself
                // before warning.
                if (!select_image_checkbox.isChecked() && !select_doc_checkbox.isChecked() && !select_audio_checkbox.isChecked() && !select_video_checkbox.isChecked()) {
                    if (!isFinishing()) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                    Toast.makeText(this, "Select atleast one file type", Toast.LENGTH_LONG).show();
                    return;
                }
            } else if (type == 13) {
                params.put("subtype", subtype);
            } else if (type == 18) {
                // Yes/no sends these values as strings rather than through the numeric fields.
                params.put("is_nps", "0");
                params.put("scale", "2");
                params.put("shape", "3");
                params.put("labels", labels);
            } else if (type == 19) {
                // Each contact field sends three keys: whether it is shown, its text and whether
                // it is compulsory. The thank-you SMS and email flags are always 0.
                params.put("name_show", contact_name_show.isChecked()?1:0);
                params.put("name", contact_name.getText().toString());
                params.put("name_compulsory", contact_name_required.isChecked()?1:0);
                params.put("phone_show", contact_phone_show.isChecked()?1:0);
                params.put("phone", contact_phone.getText().toString());
                params.put("phone_compulsory", contact_phone_required.isChecked()?1:0);
                params.put("email_show", contact_email_show.isChecked()?1:0);
                params.put("email", contact_email.getText().toString());
                params.put("email_compulsory", contact_email_required.isChecked()?1:0);
                params.put("dob_show", contact_dob_show.isChecked()?1:0);
                params.put("dob", contact_dob.getText().toString());
                params.put("dob_compulsory", contact_dob_required.isChecked()?1:0);
                params.put("doa_show", contact_doa_show.isChecked()?1:0);
                params.put("doa", contact_doa.getText().toString());
                params.put("doa_compulsory", contact_doa_required.isChecked()?1:0);
                params.put("send_thankyou_sms", 0);
                params.put("send_thankyou_email", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Final so the anonymous request below can return it from getBody.
        final String requestBody = params.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.addQuestion, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isFinishing()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
                try {
                    // The body must be a JSON object with a boolean status. Anything else is
                    // caught below and only printed, after the dialog has already closed.
                    JSONObject status = new JSONObject(response);
                    if (status.getBoolean("status")) {
                        Intent intent = new Intent(NewQuestionActivity.this, NewSurveyActivityWithoutScreen.class);
                        // With FLAG_ACTIVITY_CLEAR_TOP, an existing NewSurveyActivityWithoutScreen
                        // in the task is brought forward and the activities above it are cleared.
                        // finish ends this one as well.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(NewQuestionActivity.this, status.getString("msg"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures close the dialog and toast the error's message, and the editor
                // stays open so the user can retry.
                if (!isFinishing()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
                Toast.makeText(NewQuestionActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                String creds = "YOUR_USERNAME:YOUR_PASSWORD";
                String auth = "Basic "
                        + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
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
        };
        // A 50 second timeout with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // TLS v1.2 socket factory for API 16-19
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // If TLSSocketFactory cannot be built, a plain HurlStack is used and the failure is
            // logged.
            HurlStack hurlStack = null;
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
            requestQueue = Volley.newRequestQueue(this, (HttpStack) hurlStack);
        } else {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Enqueuing returns at once. The listeners above run when the response or error arrives.
        requestQueue.add(stringRequest);
    }

    // Functions
    void fill_smart_answer(MySpinner smart_answer_spinner, String scale_str) {
        final List<StringWithSmartAnswer> smart_answer_list = new ArrayList<>();
        smart_answer_list.add(new StringWithSmartAnswer("-Choice Type-", ","));
        // try-with-resources closes the reader. A read failure is printed, and the list keeps
        // whatever was read before it.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(getAssets().open("smart_answer_list.txt")))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // A kept line needs at least three parts, since [1] and [2] are read.
                String[] smart_options = line.split(">");
                if (smart_options[0].equals(String.valueOf(scale_str))) {
                    smart_answer_list.add(new StringWithSmartAnswer(smart_options[1], smart_options[2]));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        ArrayAdapter<StringWithSmartAnswer> adapter2 = new ArrayAdapter<>(this, R.layout.textview_lay_spinner, smart_answer_list);
        adapter2.setDropDownViewResource(R.layout.textview_lay_spinner);
        smart_answer_spinner.setAdapter(adapter2);
        smart_answer_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, which the spinner also reports right after the
                // adapter is set. So no preset is applied until the user picks one.
                if (position == 0) {
                    return;
                }
                StringWithSmartAnswer sp2 = (StringWithSmartAnswer) parent.getItemAtPosition(position);
                // String.split drops trailing empty strings, so only the answers up to the last
                // non-empty one are counted.
                String[] smart_answers = sp2.smart_answers.split(",");
                int j = 0;
                if (smart_answers.length > 0 && first_choice != null) {
                    first_choice.setText(smart_answers[j]);
                }
                if (smart_answers.length > 1 && second_choice != null) {
                    second_choice.setText(smart_answers[j + 1]);
                }
                // Extra rows take answers from index 2 on, for as long as answers remain.
                for (int i = 0; i < choice_textboxes.size(); i++) {
                    if (smart_answers.length - 2 > i) {
                        choice_textboxes.get(i).setText(smart_answers[i + j + 2]);
                    }
                }
                // For example, five answers and two extra rows: the rows get answers 2 and 3,
                // answer 4 is left out and "Add more choices" shows. With three answers and two
                // rows, the second row keeps its text and "Remove extra choices" shows.
                if (smart_answers.length - 2 > choice_textboxes.size()) {
                    Toast.makeText(NewQuestionActivity.this, "Add more choices", Toast.LENGTH_SHORT).show();
                } else if (smart_answers.length - 2 < choice_textboxes.size()) {
                    Toast.makeText(NewQuestionActivity.this, "Remove extra choices", Toast.LENGTH_SHORT).show();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Uses the same loading scheme as fill_smart_answer, but from the asset
     * smart_answer_list_rating.txt. A picked preset fills the rating labels in label_edittexts
     * instead of choice inputs.
     */
    void fill_smart_answer_rating(MySpinner smart_answer_spinner, String scale_str, boolean fromSwitch) {
        final List<StringWithSmartAnswer> smart_answer_list = new ArrayList<>();
        smart_answer_list.add(new StringWithSmartAnswer("-Choice Type-", ","));
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(getAssets().open("smart_answer_list_rating.txt")))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                String[] smart_options = line.split(">");
                if (smart_options[0].equals(String.valueOf(scale_str))) {
                    smart_answer_list.add(new StringWithSmartAnswer(smart_options[1], smart_options[2]));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        ArrayAdapter<StringWithSmartAnswer> adapter2 = new ArrayAdapter<>(this, R.layout.textview_lay_spinner, smart_answer_list);
        adapter2.setDropDownViewResource(R.layout.textview_lay_spinner);
        smart_answer_spinner.setAdapter(adapter2);
        smart_answer_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    return;
                }
                StringWithSmartAnswer sp2 = (StringWithSmartAnswer) parent.getItemAtPosition(position);
                String[] smart_answers = sp2.smart_answers.split(",");
                int j = 0;
                // Answers go in reverse, so the last answer lands on the first label. With the
                // answers Poor,Fair,Good and three labels, label 1 gets Good, label 2 Fair and
                // label 3 Poor.
                for (int n = smart_answers.length - 1; n >= 0; n--) {
                    // j moves to the next label only after a label was written.
                    if (label_edittexts != null && label_edittexts.size() > 0 && label_edittexts.get(j) != null) {
                        label_edittexts.get(j).setText(smart_answers[n]);
                        j += 1;
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // API
    public void getWeclomePage() {
        final android.app.AlertDialog progressDialog = new SpotsDialog.Builder().setContext(NewQuestionActivity.this).setMessage(getResources().getString(R.string.loading)).setCancelable(false).build();
        progressDialog.show();
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JSONObject params = new JSONObject();
            params.put("survey_form_id", Integer.valueOf(StoredSharedpreferences.getInstance(this).getString("survey_form_id_new")));
            // getBody below returns this string, the same JSON as params, as UTF-8 bytes.
            final String requestBody = params.toString();
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    Constant.getWelcomePage,
                    params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getBoolean("status")) {
                                    JSONObject data = response.getJSONObject("data");
                                    renderWelcomePage(data, progressDialog);
                                } else {
                                    if (!isFinishing()) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                    renderWelcomePage(null, null);
                                }
                            } catch (JSONException e) {
                                if (!isFinishing()) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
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
                        }
                    }
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    String creds = "YOUR_USERNAME:YOUR_PASSWORD";
                    String auth = "Basic "
                            + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                    params.put("Authorization", auth);
                    return params;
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

                // Decodes with the charset named in the response headers and parses JSON. A bad
                // charset or body becomes a ParseError delivered to the error listener.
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
            };

            // A 50 second timeout per attempt. retry rethrows the error, so the first failure is
            // final; the reported retry count is a fixed value.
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
            // Same stack choice as in save_question: a TLS socket factory on API 16 to 19, with a
            // plain HurlStack as fallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                HurlStack hurlStack = null;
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
                requestQueue = Volley.newRequestQueue(this, (HttpStack) hurlStack);
            } else {
                requestQueue = Volley.newRequestQueue(this);
            }
            requestQueue.add(jsonObjReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like getWeclomePage for the thank-you page, except that a false status also passes the
     * dialog on. renderThankyouPage then closes it in its no-data branch.
     */
    public void getThankyouPage() {
        final android.app.AlertDialog progressDialog = new SpotsDialog.Builder().setContext(NewQuestionActivity.this).setMessage(getResources().getString(R.string.loading)).setCancelable(false).build();
        progressDialog.show();
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JSONObject params = new JSONObject();
            params.put("survey_form_id", Integer.valueOf(StoredSharedpreferences.getInstance(this).getString("survey_form_id_new")));
            final String requestBody = params.toString();
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Constant.getThankyouPage, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Only a true status carries a data object, and the renderer's defaults
                        // cover the other case.
                        if (response.getBoolean("status")) {
                            JSONObject data = response.getJSONObject("data");
                            renderThankyouPage(data, progressDialog);
                        } else {
                            renderThankyouPage(null, progressDialog);
                        }
                    } catch (JSONException e) {
                        if (!isFinishing()) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error no thank-you editor is built, and only the dialog is
                    // closed.
                    Log.e("VOLLEY", error.toString());
                    if (!isFinishing()) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    String creds = "YOUR_USERNAME:YOUR_PASSWORD";
                    String auth = "Basic "
                            + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                    params.put("Authorization", auth);
                    return params;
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                HurlStack hurlStack = null;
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
                requestQueue = Volley.newRequestQueue(this, (HttpStack) hurlStack);
            } else {
                requestQueue = Volley.newRequestQueue(this);
            }
            requestQueue.add(jsonObjReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the welcome editor and fills it: defaults first, then values from data when present.
     * The image passes through a hidden logo ImageView: Picasso loads the server file into it
     * without using the cache, and onSuccess copies its bitmap into the crop view. An empty image
     * name shows the submitted placeholder instead, and save_welcome_page treats that placeholder
     * as no image. The dialog closes when the image step ends; when data is null, the caller has
     * already closed it.
     */
    private void renderWelcomePage(JSONObject data, final android.app.AlertDialog progressDialog) throws JSONException {
        final View create_welcome_page_layout = inflater.inflate(R.layout.create_welcome_page, null);
        start_button_label = create_welcome_page_layout.findViewById(R.id.start_button_label);
        welcome_page_image = create_welcome_page_layout.findViewById(R.id.welcome_page_image);
        welcome_page_image_logo = create_welcome_page_layout.findViewById(R.id.welcome_page_image_logo);
        remove_welcome_page_image_button = create_welcome_page_layout.findViewById(R.id.remove_welcome_page_image_button);
        question_detail_layout.removeAllViews();
        // The title and default message are set first, so the page has text even when there is no
        // data.
        toolbar.setTitle("Design Welcome Page");
        questionText.setText("Kindly fill this short survey and help us serve you better!");
        questionText.setHint("Write Welcome Message here...");
        if (data != null) {
            // The button label appears only on the welcome page, and the thank-you renderer has no
            // such field.
            start_button_label.setText(data.getString("button_text"));
            // An empty image name means there is no stored image, so there is nothing to remove
            // and no load to wait for.
            if (data.getString("image").equals("")) {
                remove_welcome_page_image_button.setVisibility(View.GONE);
                welcome_page_image.setImageResource(R.drawable.submitted);
                if (!isFinishing()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            } else {
                remove_welcome_page_image_button.setVisibility(View.VISIBLE);
                // The URL is the base without the web service path, plus uploads/surveyform/ and
                // the stored name. NO_CACHE makes Picasso fetch the file again rather than use an
                // earlier copy.
                Picasso.get().load(Constant.baseUrlWithoutWebservice + "uploads/surveyform/" + data.getString("image")).networkPolicy(NetworkPolicy.NO_CACHE).into(welcome_page_image_logo, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Relies on the drawable Picasso placed in the logo view being a
                        // BitmapDrawable.
                        welcome_page_image.setImageBitmap(((BitmapDrawable) welcome_page_image_logo.getDrawable()).getBitmap());
                        if (!isFinishing()) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (!isFinishing()) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                        Toast.makeText(NewQuestionActivity.this, "Error loading image", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // The stored heading replaces the default message, whether or not there is an image.
            questionText.setText(data.getString("heading_text"));
        }
        // The remove button only clears the crop view's bitmap.
        remove_welcome_page_image_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                welcome_page_image.setImageBitmap(null);
            }
        });
        // The editor is added only after all its fields are filled.
        question_detail_layout.addView(create_welcome_page_layout);
    }

    /**
     * Uses the same image handling as the welcome page, plus social and branding checkboxes and a
     * redirect URL. Here the null-data branch closes the dialog, because getThankyouPage passes it
     * in for both outcomes.
     */
    private void renderThankyouPage(JSONObject data, final android.app.AlertDialog progressDialog) throws JSONException {
        final View create_thankyou_page_layout = inflater.inflate(R.layout.create_thankyou_page, null);
        welcome_page_image = create_thankyou_page_layout.findViewById(R.id.welcome_page_image);
        welcome_page_image_logo = create_thankyou_page_layout.findViewById(R.id.welcome_page_image_logo);
        remove_welcome_page_image_button = create_thankyou_page_layout.findViewById(R.id.remove_welcome_page_image_button);
        is_social = create_thankyou_page_layout.findViewById(R.id.is_social);
        is_branding = create_thankyou_page_layout.findViewById(R.id.is_branding);
        redirect_url = create_thankyou_page_layout.findViewById(R.id.redirect_url);
        question_detail_layout.removeAllViews();
        toolbar.setTitle("Design Thank You Page");
        questionText.setText("Thank you for taking the time to complete this survey.");
        questionText.setHint("Write Thank You Message here...");
        if (data != null) {
            // No stored image: show the placeholder that save_thankyou_page treats as no image,
            // and close the dialog now.
            if (data.getString("image").equals("")) {
                remove_welcome_page_image_button.setVisibility(View.GONE);
                welcome_page_image.setImageResource(R.drawable.submitted);
                if (!isFinishing()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            } else {
                remove_welcome_page_image_button.setVisibility(View.VISIBLE);
                Picasso.get().load(Constant.baseUrlWithoutWebservice + "uploads/surveyform/" + data.getString("image")).networkPolicy(NetworkPolicy.NO_CACHE).into(welcome_page_image_logo, new Callback() {
                    @Override
                    public void onSuccess() {
                        welcome_page_image.setImageBitmap(((BitmapDrawable) welcome_page_image_logo.getDrawable()).getBitmap());
                        if (!isFinishing()) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (!isFinishing()) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                        Toast.makeText(NewQuestionActivity.this, "Error loading image", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            questionText.setText(data.getString("heading_text"));
            // The flags arrive as strings, and only "1" checks a box.
            if(data.getString("is_social").equals("1")){
                is_social.setChecked(true);
            } else{
                is_social.setChecked(false);
            }
            if(data.getString("is_branding").equals("1")){
                is_branding.setChecked(true);
            } else{
                is_branding.setChecked(false);
            }
            // Shown as stored. save_thankyou_page checks it again before sending.
            redirect_url.setText(data.getString("redirect_url"));
        } else {
            if (!isFinishing()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
        remove_welcome_page_image_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                welcome_page_image.setImageBitmap(null);
            }
        });
        question_detail_layout.addView(create_thankyou_page_layout);
    }

    // Upload Image
    public void upload_image(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(NewQuestionActivity.this);
        alertDialog.setTitle("Select Image Type");
        CharSequence[] options = {"From Camera", "From Gallery", getString(R.string.cancel)};
        alertDialog.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    // The camera needs CAMERA and both storage permissions. The photo is written
                    // to image_file.png in Constant's survey folder on external storage, and read
                    // back from that path when code 12 returns.
                    if (hasPermissions(NewQuestionActivity.this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File file = new File(Environment.getExternalStorageDirectory() + File.separator + Constant.welbelix_survey_dir, "image_file.png");
                        uriSavedImage = Uri.fromFile(file);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
                        startActivityForResult(intent, 12);
                    } else {
                        // Missing permissions are requested with code 1 for the camera or 2 for
                        // the gallery, and onRequestPermissionsResult continues from there. These
                        // codes are separate from startActivityForResult's code 1.
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                } else if (item == 1) {
                    if (hasPermissions(NewQuestionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // Gallery picks go through a chooser and return with code 15.
                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 15);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                }
            }
        });
        AlertDialog alertDialog1 = alertDialog.create();
        alertDialog1.show();
    }

    // Permission: a denial ends here, and the user may pick the image source again.
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Codes 1 and 2 check the permissions again and then start the same camera or gallery
        // intent as upload_image. Code 0 loads the deferred mCropImageUri into the crop view.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (hasPermissions(NewQuestionActivity.this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + Constant.welbelix_survey_dir, "image_file.png");
                uriSavedImage = Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
                startActivityForResult(intent, 12);
            }
        } else if (requestCode == 2) {
            if (hasPermissions(NewQuestionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 15);
            }
        } else if (requestCode == 0) {
            if (hasPermissions(NewQuestionActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                welcome_page_image.setImageUriAsync(mCropImageUri);
            }
        }
    }

    /**
     * Returns false at the first permission not granted. A null context, a null array or an empty
     * list give true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12 && resultCode == RESULT_OK) {
            // The same path upload_image gave the camera through uriSavedImage.
            String path = Environment.getExternalStorageDirectory().toString() + "/" + Constant.welbelix_survey_dir + "/image_file.png";
            code = 12;
            bitmap = BitmapFactory.decodeFile(path);
            if (path != null) {
                ExifInterface ei = null;
                try {
                    ei = new ExifInterface(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Rotates by the EXIF orientation so the image stands upright. ROTATE_90 turns it
                // 90 degrees, so a 4000 x 3000 photo becomes 3000 x 4000. Other values, including
                // UNDEFINED, leave the image as decoded.
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = rotateImage(bitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = rotateImage(bitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = rotateImage(bitmap, 270);
                        break;
                    default:
                        break;
                }
                SaveImage();
            }
        }
        // Gallery results need a Uri. Any exception while decoding is swallowed, which leaves
        // bitmap unchanged and saves nothing.
        if (requestCode == 15 && resultCode == RESULT_OK && null != data && null != data.getData()) {
            try {
                code = 15;
                Uri uri = data.getData();
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                SaveImage();
            } catch (Exception e) {
            }
        }
        // Code 214 expects a resultData string array whose first entry is a file path. Nothing
        // happens when that file does not exist.
        if (requestCode == 214 && resultCode == RESULT_OK) {
            String[] result = data.getStringArrayExtra("resultData");
            File f = new File(result[0]);
            if (f.exists()) {
                bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                SaveImage();
            }
        }
        // Code 16 runs SaveImage again on the current bitmap.
        if (requestCode == 16 && resultCode == RESULT_OK) {
            code = 16;
            SaveImage();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        if (requestCode == 1) {
            // Only results that carry a Uri are handled here, so getPickImageResultUri takes its
            // camera path only when the action is ACTION_IMAGE_CAPTURE.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                Uri imageUri = getPickImageResultUri(data);
                boolean requirePermissions = false;
                // On API 23 and later, a Uri that fails to open with an errno cause while
                // READ_EXTERNAL_STORAGE is missing is kept in mCropImageUri. The permission is
                // requested with code 0, and the image is not loaded now but once it is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                        isUriRequiresPermissions(imageUri)) {
                    mCropImageUri = imageUri;
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    requirePermissions = true;
                }
                // setImageUriAsync loads the image on a background task and then shows it in the
                // crop view.
                if (!requirePermissions) {
                    welcome_page_image.setImageUriAsync(imageUri);
                }
            }
        }
    }

    /**
     * Rotates about the origin. createBitmap recomputes the bounds, so 90 and 270 degrees swap
     * width and height. filter true smooths the result.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    //    Save Image
    public void SaveImage() {
        bitmap = scaleDown(bitmap, 600, true);
        try {
            fileBase64 = encodeTobase64(bitmap);
            welcome_page_image.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the welcome page to Constant.setWelcomePage: the image, the message from questionText,
     * the button label, a fixed file name and the survey id. The response body is not checked: any
     * successful response returns to NewSurveyActivityWithoutScreen, and an error shows the
     * VolleyError text.
     */
    private void save_welcome_page() {
        // The crop is requested at 500 x 500, and the result is shown back in the view. The
        // placeholder is no chosen image, so it gives a null crop, which encodeTobase64 sends as
        // an empty string.
        final Bitmap bitmap_save = welcome_page_image.getImageResource() == R.drawable.submitted ? null : welcome_page_image.getCroppedImage(500, 500);
        if (bitmap_save != null) {
            welcome_page_image.setImageBitmap(bitmap_save);
        }
        final android.app.AlertDialog progressDialog = new SpotsDialog.Builder().setContext(NewQuestionActivity.this).setMessage(getResources().getString(R.string.loading)).setCancelable(false).build();
        progressDialog.show();
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JSONObject params = new JSONObject();
            // An empty string goes out when there is no cropped image.
            params.put("welcome_image", encodeTobase64(bitmap_save));
            params.put("welcome_text", questionText.getText().toString());
            params.put("button_text", start_button_label.getText().toString());
            params.put("filename", "welcome_image_app");
            // As in save_question, a non-numeric stored id throws NumberFormatException, which
            // this catch does not handle.
            params.put("survey_form_id", Integer.valueOf(StoredSharedpreferences.getInstance(this).getString("survey_form_id_new")));
            final String requestBody = params.toString();
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Constant.setWelcomePage, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (!isFinishing()) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                            try {
                                Intent intent = new Intent(NewQuestionActivity.this, NewSurveyActivityWithoutScreen.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On error the editor stays open with its content, so the user can save again.
                    Toast.makeText(NewQuestionActivity.this, String.valueOf(error), Toast.LENGTH_SHORT).show();
                    if (!isFinishing()) {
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
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    String creds = "YOUR_USERNAME:YOUR_PASSWORD";
                    String auth = "Basic "
                            + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                    params.put("Authorization", auth);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };

            // A 50 second timeout with no second attempt, as in the page fetches.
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                HurlStack hurlStack = null;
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
                requestQueue = Volley.newRequestQueue(NewQuestionActivity.this, (HttpStack) hurlStack);
            } else {
                requestQueue = Volley.newRequestQueue(NewQuestionActivity.this);
            }
            requestQueue.add(jsonObjReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the thank-you page to Constant.setThankyouPage: the image, the message, the social and
     * branding flags as "1" or "0", a fixed file name, the redirect URL and the survey id. It
     * follows the same crop rule as save_welcome_page and returns the same way on any successful
     * response.
     */
    private void save_thankyou_page() {
        final Bitmap bitmap_save = welcome_page_image.getImageResource() == R.drawable.submitted ? null : welcome_page_image.getCroppedImage(500, 500);
        if (bitmap_save != null) {
            welcome_page_image.setImageBitmap(bitmap_save);
        }
        if (!redirect_url.getText().toString().equals("")) {
            if (!URLUtil.isValidUrl(redirect_url.getText().toString())) {
                Toast.makeText(this, redirect_url.getText().toString() + " is not a valid URL. Enter a valid URL or leave it blank.", Toast.LENGTH_LONG).show();
                return;
            }
        }
        final android.app.AlertDialog progressDialog = new SpotsDialog.Builder().setContext(NewQuestionActivity.this).setMessage(getResources().getString(R.string.loading)).setCancelable(false).build();
        progressDialog.show();
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JSONObject params = new JSONObject();
            // An empty string stands for no image, as produced by encodeTobase64 for a null crop.
            params.put("thankyou_image", encodeTobase64(bitmap_save));
            params.put("heading_text", questionText.getText().toString());
            // The flags go out as strings, the same form renderThankyouPage reads back.
            params.put("is_social", is_social.isChecked() ? "1" : "0");
            params.put("is_branding", is_branding.isChecked() ? "1" : "0");
            params.put("filename", "thankyou_image_app");
            params.put("redirect_url", redirect_url.getText().toString());
            params.put("survey_form_id", Integer.valueOf(StoredSharedpreferences.getInstance(this).getString("survey_form_id_new")));
            final String requestBody = params.toString();
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Constant.setThankyouPage, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (!isFinishing()) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                            try {
                                Intent intent = new Intent(NewQuestionActivity.this, NewSurveyActivityWithoutScreen.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error text is shown, and the editor stays open for another try.
                    Toast.makeText(NewQuestionActivity.this, String.valueOf(error), Toast.LENGTH_SHORT).show();
                    if (!isFinishing()) {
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
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    String creds = "YOUR_USERNAME:YOUR_PASSWORD";
                    String auth = "Basic "
                            + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                    params.put("Authorization", auth);
                    return params;
                }

                @Override
                public String getBodyContentType() {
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                HurlStack hurlStack = null;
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
                requestQueue = Volley.newRequestQueue(NewQuestionActivity.this, (HttpStack) hurlStack);
            } else {
                requestQueue = Volley.newRequestQueue(NewQuestionActivity.this);
            }
            requestQueue.add(jsonObjReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Scale Bitmap down to fit within maxImageSize, keeping the aspect ratio
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        // One ratio fits both sides. min(600/1200, 600/800) = 0.5 turns 1200 x 800 into 600 x 400.
        // Smaller images grow: 300 x 200 gives min(2, 3) = 2 and the same 600 x 400.
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        return Bitmap.createScaledBitmap(realImage, width, height, filter);
    }

    // Convert Bitmap to Base64
    public static String encodeTobase64(Bitmap image) {
        // A null image gives "", so callers can always put the result into their JSON.
        if (image == null) {
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value of 100.
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        // Base64.DEFAULT inserts line breaks into the output, unlike the NO_WRAP used for the
        // authorization header.
        return Base64.encodeToString(b, Base64.DEFAULT);
    }
}
