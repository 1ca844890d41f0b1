package com.welbelix.survey.interfaces;

/** Called back with the file name and the folder (below external storage, with a leading "/") that the user chose. */
public interface CustomInterface {
    void getFileFolderNameMethod(String filename, String folder_name);
}
