/*
 * Adapts charity entries for a spinner, showing each entry's title both as the selected item and
 * in the drop-down list. Both use one layout that needs a SinaTextView with id textView1, and the
 * context must be an Activity for inflation.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.CharityInfoBean;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class CharityInfoAdapter extends ArrayAdapter<CharityInfoBean> {

	int layoutId;
	Context context;
	List<CharityInfoBean> items = null;

	public CharityInfoAdapter(Context context, int layoutId, List<CharityInfoBean> items) {
		super(context, layoutId, items);
		this.layoutId = layoutId;
		this.context = context;
		this.items = items;
	}

	/**
	 * Drop-down rows take their text colour from the layout, because no colour is set here.
	 */
	@Override
	public View getDropDownView(int position, View row, ViewGroup parent) {
		if (row == null)
			row = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);
		
		CharityInfoBean item = items.get(position);

		SinaTextView name = row.findViewById(R.id.textView1);
		name.setText(item.getTitle());
		name.markInitialized();

		return (row);
	}
	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if (row == null)
			row = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);
		
		CharityInfoBean item = items.get(position);

		SinaTextView name = row.findViewById(R.id.textView1);
		name.setText(item.getTitle());
		// Only the selected-item view forces black text, so the two views can differ in colour.
		name.setTextColor(context.getResources().getColor(android.R.color.black));
		name.markInitialized();

		return (row);
	}
}
