package com.welbelix.survey.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.welbelix.survey.R;
import com.welbelix.survey.interfaces.CustomInterface;
import com.welbelix.survey.utilities.Constant;

import java.io.File;

/**
 * Asks for the name of a file to save and the folder below external storage to save it in (by
 * default the app's own folder), creates the folder if it is missing, then hands both back.
 */
public class CreateFolderSelectionDialog extends BottomSheetDialogFragment {

    private CustomInterface callback;
    private String suggestedName;

    public static CreateFolderSelectionDialog newInstance(CustomInterface callback, String suggestedName) {
        CreateFolderSelectionDialog dialog = new CreateFolderSelectionDialog();
        dialog.callback = callback;
        dialog.suggestedName = suggestedName;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_create_folder_selection, container, false);
        EditText file_name = view.findViewById(R.id.file_name);
        EditText folder_name = view.findViewById(R.id.folder_name);
        file_name.setText(suggestedName);
        folder_name.setText("/" + Constant.welbelix_survey_dir);
        view.findViewById(R.id.save_file).setOnClickListener(v -> {
            String folder = folder_name.getText().toString().trim();
            if (!folder.startsWith("/")) folder = "/" + folder;
            new File(Environment.getExternalStorageDirectory() + folder).mkdirs();
            dismiss();
            callback.getFileFolderNameMethod(file_name.getText().toString().trim(), folder);
        });
        return view;
    }
}
