/*
 * Adapts a JSONArray of survey responses for a list view, one row per element. Each row shows a
 * descending "response N" label and the element's started_on date formatted by Utility. getItem
 * and getItemId read the same array by position and turn JSON errors into null or 0.
 */
package com.welbelix.survey.activities;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbelix.survey.R;
import com.welbelix.survey.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseListAdapter extends BaseAdapter{

    private final Activity context;
    JSONArray responses;
    TextView text1;
    TextView text2;

    private static LayoutInflater inflater=null;
    public ResponseListAdapter(Activity mainActivity, JSONArray clist) {
        context=mainActivity;
        responses=clist;
    }

    @Override
    public int getCount() {
        // A null array gives an empty list instead of an exception.
        return responses !=null?responses.length():0;
    }

    @Override
    public Object getItem(int position) {
        Object o = null;
        try {
            o = responses.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        long l = 0;
        try {
            JSONObject jsonObject = responses.getJSONObject(position);
            // The id is read as a string and then parsed. Only JSONException is caught, so a
            // non-numeric id throws NumberFormatException.
            l = Long.parseLong(jsonObject.getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return l;
    }

     public class Holder
    {
        TextView tv1;
        TextView tv2;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused
        LayoutInflater inflater1 = context.getLayoutInflater();
        View rowView1 = inflater1.inflate(R.layout.mylist2, parent, false);

        TextView tv1=(TextView)rowView1.findViewById(R.id.text1);
        TextView tv2=(TextView)rowView1.findViewById(R.id.text2);

        // Labels count down from the top: with 5 responses, position 0 shows "response 5" and
        // position 4 shows "response 1".
        tv1.setText("response " + (getCount() - position ));
        try {
            JSONObject jsonObject = responses.getJSONObject(position);
            // If started_on is missing, the JSONException is printed and the date view keeps the
            // text from its layout.
            tv2.setText(Utility.parseDateToddMMyyyy(jsonObject.getString("started_on")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rowView1;
    }

}
