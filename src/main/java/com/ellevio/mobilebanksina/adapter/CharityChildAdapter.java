/*
 * Adapts charity sub-items for a spinner, showing each item's title both in the closed spinner and
 * in its drop-down list. Both views inflate the same layout through the context, which must be an
 * Activity.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.CharityChildBean;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class CharityChildAdapter extends ArrayAdapter<CharityChildBean> {

	int layoutId;
	Context context;
	List<CharityChildBean> items = null;

	public CharityChildAdapter(Context context, int layoutId, List<CharityChildBean> items) {
		super(context, layoutId, items);
		this.layoutId = layoutId;
		this.context = context;
		this.items = items;
	}

	/**
	 * The drop-down row keeps the text colour set in the layout, unlike getView, which forces
	 * black.
	 */
	@Override
	public View getDropDownView(int position, View row, ViewGroup parent) {
		if (row == null)
			row = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);
		
		// The position indexes the adapter's own list reference, the same one passed to the base
		// ArrayAdapter.
		CharityChildBean item = items.get(position);

		SinaTextView name = row.findViewById(R.id.textView1);
		name.setText(item.getTitle());
		name.markInitialized();

		return (row);
	}
	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if (row == null)
			row = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);
		
		CharityChildBean item = items.get(position);

		SinaTextView name = row.findViewById(R.id.textView1);
		name.setText(item.getTitle());
		// Black is applied only to the view shown in the closed spinner.
		name.setTextColor(context.getResources().getColor(android.R.color.black));
		name.markInitialized();

		return (row);
	}
}
