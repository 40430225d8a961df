/*
 * Shows a flat change-log list that mixes two row kinds: entries flagged as titles use the title
 * layout, and the rest use the item layout. Both kinds take their text from the entry's
 * description. Each row fills whichever of the desc and title views its layout contains, and only
 * title text is forced to black.
 */
package com.ellevio.mobilebanksina.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.ChangeLogBean;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class ChangeLogItemAdapter extends ArrayAdapter<ChangeLogBean> {
	int layoutId;
	int titleLayoutId;
	Context context;
	List<ChangeLogBean> items = null;

	public ChangeLogItemAdapter(Context context, int layoutId, int titleLayoutId, List<ChangeLogBean> items) {
		super(context, layoutId, items);
		this.layoutId = layoutId;
		this.titleLayoutId = titleLayoutId;
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Type 0 selects layoutId and type 1 selects titleLayoutId. Because getViewTypeCount
		// reports 2, the list only passes back a recycled row of the same type, so a non-null
		// convertView already has the right layout.
		int type = getItemViewType(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(type == 0 ? layoutId : titleLayoutId, parent, false);
		}

		ChangeLogBean item = items.get(position);

		SinaTextView desc = (SinaTextView) convertView.findViewById(R.id.desc);
		SinaTextView title = (SinaTextView) convertView.findViewById(R.id.title);

		// The null checks let one method serve both layouts, each of which may hold only one of
		// the two views.
		if (desc != null)
			desc.setText(item.getDesc());
		if (title != null) {
			title.setText(item.getDesc());
			title.setTextColor(context.getResources().getColor(android.R.color.black));
		}

		return (convertView);
	}

	@Override
	public int getViewTypeCount() {
		return (2);
	}

	@Override
	public int getItemViewType(int position) {
		// Decides the row kind from the entry's title flag; for example, a title entry at position
		// 3 gives type 1.
		if (items.get(position).isTitle())
			return 1;
		return 0;
	}

	public List<ChangeLogBean> getItems() {
		return items;
	}
}
