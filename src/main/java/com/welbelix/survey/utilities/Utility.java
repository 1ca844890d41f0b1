package com.welbelix.survey.utilities;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Small helpers that the report and response screens share. */
public class Utility {

    /** Today minus the given number of days as "yyyy-MM-dd". */
    public static String getDateString(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(cal.getTime());
    }

    /** Never returns null; unparsable text yields the current date and time. */
    public static Date getDateFromString(String datetoBeConverted) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(datetoBeConverted);
        } catch (ParseException | NullPointerException e) {
            return new Date();
        }
    }

    /** The whole number in the text, or 0 where the text is no number. */
    public static int tryParse(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public static String removeLastChar(String text) {
        return text == null || text.isEmpty() ? text : text.substring(0, text.length() - 1);
    }

    /** "yyyy-MM-dd HH:mm:ss" as "dd-MM-yyyy"; other text comes back as it is. */
    public static String parseDateToddMMyyyy(String time) {
        try {
            return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(time));
        } catch (ParseException | NullPointerException e) {
            return time;
        }
    }

    /** The file path of a document on the primary external storage, else the Uri's own path. */
    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + (split.length > 1 ? "/" + split[1] : "");
            }
        }
        return uri.getPath();
    }
}
