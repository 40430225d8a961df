/*
 * Lists charge options, each row showing a shortened name and a formatted price followed by the
 * rial label. Rows are inflated through the context, which must be an Activity.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.ChargeInfoBean;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class ChargeInfoAdapter extends ArrayAdapter<ChargeInfoBean> {
	int layoutId;
	Context context;
	List<ChargeInfoBean> items = null;

	public ChargeInfoAdapter(Context context, int layoutId, List<ChargeInfoBean> items) {
		super(context, layoutId, items);
		this.layoutId = layoutId;
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if (row == null)
			row = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);

		ChargeInfoBean item = items.get(position);

		SinaTextView name = (SinaTextView) row.findViewById(R.id.textView1);
		// Only the text before the first slash is shown: a name "A/B" shows "A". split does not
		// return null, and it gives an empty array only for a name made solely of slashes, which
		// is when the full name is shown instead.
		String[] s = item.getName().split("/");
		name.setText(s == null || s.length == 0 ? item.getName() : s[0]);
		name.setTextColor(context.getResources().getColor(android.R.color.black));

		SinaTextView price = (SinaTextView) row.findViewById(R.id.textView3);
		// The price is turned into a string by concatenation, so formatAmount receives its text
		// form before the unit label is appended.
		price.setText(AppUtils.formatAmount("" + item.getPrice()) + " " + context.getString(R.string.rial));

		return (row);
	}
}
