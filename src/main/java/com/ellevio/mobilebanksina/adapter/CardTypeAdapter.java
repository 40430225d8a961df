/*
 * Renders card records as two-line rows, each showing the card's pan and its type in black text. A
 * recycled row is reused when one is passed in; otherwise the supplied layout is inflated. The
 * context must be an Activity, because inflation goes through its layout inflater.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class CardTypeAdapter extends ArrayAdapter<CardRoom> {

	List<CardRoom> items = null;
	int layoutId;
	Context context;

	/**
	 * The layout id and list are kept in fields as well, so getView reads the same list instance
	 * the base ArrayAdapter was given.
	 */
	public CardTypeAdapter(Context context, int layoutId, List<CardRoom> items) {
		super(context, layoutId, items);
		this.layoutId = layoutId;
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {

		if (row == null)
			row = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);

		// With a null list the row is returned as inflated, without reading any item or setting
		// text.
		if(items==null)
			return (row);

		CardRoom item = items.get(position);

		// The layout must contain SinaTextView views with ids text1 and text2, or the casts and
		// setText calls fail.
		SinaTextView text1 = (SinaTextView) row.findViewById(R.id.text1);
		text1.setText(item.getPan());
		text1.setTextColor(context.getResources().getColor(android.R.color.black));

		text1.markInitialized();

		SinaTextView text2 = (SinaTextView) row.findViewById(R.id.text2);
		// The type is shown through its toString, so the row shows whatever text form that value
		// produces.
		text2.setText(item.getType().toString());
		text2.setTextColor(context.getResources().getColor(android.R.color.black));
		text2.markInitialized();

		return (row);
	}
}
