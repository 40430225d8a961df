/*
 * Supplies spinner rows for a list of auto-transfer types. Both the closed view and each drop-down
 * entry inflate the same layout through the context, which must be an Activity, and reuse a
 * recycled view when one is passed in. Each row shows the item's toString text in black in the
 * text view with id textView1.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.AutoTransferType;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class AutoTransferTypeAdapter extends ArrayAdapter<AutoTransferType> {
	/**
	 * Layout inflated for every row; getView also compares it against row_spinner to decide
	 * whether to fill the row at all.
	 */
	int layoutResource;
	List<AutoTransferType> items = null;

	Context context;
	
	public AutoTransferTypeAdapter(Context c, int layoutResource, List<AutoTransferType> objects) {
		super(c, layoutResource, objects);
		this.layoutResource = layoutResource;
		context = c;
		this.items = objects;
	}

	@Override
	public View getDropDownView(int position, View conView, ViewGroup parent) {
		if (conView == null) {
			// The cast means the adapter must be built with an Activity context; any other Context
			// type throws ClassCastException here.
			LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
			conView = layoutInflater.inflate(layoutResource, parent, false);
		}

		final AutoTransferType item = items.get(position);

		final SinaTextView cardTitle = (SinaTextView) conView.findViewById(R.id.textView1);
		cardTitle.setText(item.toString());
		cardTitle.setTextColor(context.getResources().getColor(android.R.color.black));
		cardTitle.markInitialized();

		return conView;
	}
	
	@Override
	public View getView(final int position, View conView, ViewGroup parent) {
		if (conView == null) {
			LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
			conView = layoutInflater.inflate(layoutResource, parent, false);
		}

		final AutoTransferType item = items.get(position);

		// Only the row_spinner layout gets its text filled; with any other layout the inflated or
		// recycled view is returned as it is.
		if (layoutResource == R.layout.row_spinner) {
			final SinaTextView type = (SinaTextView) conView.findViewById(R.id.textView1);
			type.setText(item.toString());
			type.setTextColor(context.getResources().getColor(android.R.color.black));
			type.markInitialized();
		}

		return conView;
	}
}
