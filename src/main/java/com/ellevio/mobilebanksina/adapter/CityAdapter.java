/*
 * Binds a list of CityBean items to a spinner. Both the closed view and each drop-down row inflate
 * the given layout, and when that layout is row_spinner they write the city name into textView1 in
 * black. The Context passed in must be an Activity, since both views cast it to reach its layout
 * inflater. Position 0 is reported as disabled, so it can be shown but never picked from the
 * drop-down.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.CityBean;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class CityAdapter extends ArrayAdapter<CityBean> {

    List<CityBean> cities = null;
    Context context;
    int layoutResource;

    public CityAdapter(Context context, int layoutResource, List<CityBean> cities) {

        super(context, layoutResource, cities);

        this.layoutResource = layoutResource;
        this.context = context;
        this.cities = cities;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // For row_spinner the text is overwritten below, so a recycled row never keeps a stale
        // city name. Rows of any other layout are returned inflated but unfilled.
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(layoutResource, parent, false);
        }
        CityBean city = cities.get(position);

        switch (layoutResource) {
            case R.layout.row_spinner:
                SinaTextView mText1 = (SinaTextView) convertView.findViewById(R.id.textView1);
                mText1.setText(city.getName());
                mText1.setTextColor(context.getResources().getColor(android.R.color.black));
                mText1.markInitialized();
                break;
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Same binding as the drop-down row above, so the closed spinner and the open list show a
        // city identically.
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(layoutResource, parent, false);
        }
        CityBean city = cities.get(position);

        switch (layoutResource) {
            case R.layout.row_spinner:
                SinaTextView mText = (SinaTextView) convertView.findViewById(R.id.textView1);
                mText.setText(city.getName());
                mText.setTextColor(context.getResources().getColor(android.R.color.black));
                mText.markInitialized();
                break;
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the first entry is disabled: with 5 cities, positions 1 to 4 can be selected.
        if (position == 0) {
            return false;
        } else {
            return true;
        }
    }
}
