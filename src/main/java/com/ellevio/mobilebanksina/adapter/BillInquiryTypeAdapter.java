/*
 * Binds bill-inquiry types to spinner rows. Both the closed view and the drop-down entries inflate
 * the given layout through the context, cast to Activity, and reuse recycled views. Each row puts
 * the item's type field into the view with id textView1.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.BillInquiryType;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class BillInquiryTypeAdapter extends ArrayAdapter<BillInquiryType> {
	int layoutResource;
	List<BillInquiryType> items = null;

	Context context;
	
	public BillInquiryTypeAdapter(Context c, int layoutResource, List<BillInquiryType> objects) {
		super(c, layoutResource, objects);
		this.layoutResource = layoutResource;
		context = c;
		this.items = objects;
	}

	@Override
	public View getDropDownView(int position, View conView, ViewGroup parent) {
		if (conView == null) {
			// Requires an Activity context; any other Context fails this cast.
			LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
			conView = layoutInflater.inflate(layoutResource, parent, false);
		}

		final BillInquiryType item = items.get(position);

		final SinaTextView cardTitle = (SinaTextView) conView.findViewById(R.id.textView1);
		cardTitle.setText(item.type);
		cardTitle.markInitialized();

		return conView;
	}
	
	@Override
	public View getView(final int position, View conView, ViewGroup parent) {
		if (conView == null) {
			LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
			conView = layoutInflater.inflate(layoutResource, parent, false);
		}

		final BillInquiryType item = items.get(position);

		final SinaTextView type = (SinaTextView) conView.findViewById(R.id.textView1);
		type.setText(item.type);
		// The closed spinner view is forced to black text.
		type.setTextColor(context.getResources().getColor(android.R.color.black));
		type.markInitialized();

		return conView;
	}
}
