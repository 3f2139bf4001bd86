package com.privelor.numericalmethodstools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the home list. The item id of each row is its position, which MainActivity dispatches
 * on: 0 to 7 are the topics, 8 the supported formulas and 9 the other apps.
 */
public class CustomListAdapter extends BaseAdapter {
    String[] titles = {"Root equations", "Interpolation", "Curve Fitting", "Linear Systems", "Numerical differentiation", "Numerical Integration", "Special functions", "Ordinary Differential Equations", "Formulas Supported", "More Apps"};
    private final LayoutInflater inflater;

    public CustomListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(titles[position]);
        return convertView;
    }
}
