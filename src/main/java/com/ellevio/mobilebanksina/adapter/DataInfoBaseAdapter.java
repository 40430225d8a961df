/*
 * Shows DataInfoBean keys in black text for both the closed view and the drop-down list, through
 * one shared createView. The inflater is taken once in the constructor, so the context must be an
 * Activity. The items list is loosely typed, and each entry is cast to DataInfoBean when it is
 * read.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.DataInfoBean;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public class DataInfoBaseAdapter extends ArrayAdapter{
    int layoutResId;
    Context context;
    List<DataInfoBean> items = null;
    LayoutInflater inflater = null;

    public DataInfoBaseAdapter(Context context, int textViewResourceId,
                               List objects) {
        super(context, textViewResourceId, objects);
        this.layoutResId = textViewResourceId;
        this.context = context;

        this.items = objects;
        inflater = ((Activity) context).getLayoutInflater();

    }


    /**
     * Inflates a new row on every call and ignores the recycled view passed in, so each call costs
     * one inflation.
     */
    private View createView(int position, View view, ViewGroup parent) {
        View row = inflater.inflate(layoutResId, parent,
                false);
        DataInfoViewHolder holder = new DataInfoViewHolder();
        holder.text = (SinaTextView) row
                .findViewById(R.id.textView1);

        DataInfoBean info1 = items.get(position);


        holder.text.setText(info1.getKey());
        holder.text.setTextColor(context.getResources().getColor(android.R.color.black));


        return row;
    }


    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {


        return createView(position, view, parent);

    }

    static class DataInfoViewHolder {

        private SinaTextView text;

    }


    /**
     * Throws ClassCastException if an entry is not a DataInfoBean, and IndexOutOfBoundsException
     * for a position past the end.
     */
    public DataInfoBean getDataInfo(int position) {
        return (DataInfoBean) items.get(position);

    }


    @Override
    public Object getItem(int position) {

        return this.getDataInfo(position);
    }

    /**
     * Ids are positions, so they carry no meaning beyond the row's place in the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {

        return createView(position, view, parent);
    }


}
