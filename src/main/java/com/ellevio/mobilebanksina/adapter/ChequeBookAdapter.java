/*
 * Shows stored cheque books in one of three row styles, chosen by the layout id passed in. The
 * selection row has the number, deposit number, a checkbox and a delete button. The detail row has
 * the number, issue date and deposit number, and any other layout shows just the number. Deleting
 * goes through a confirmation dialog, then removes the record from the Room database and from the
 * adapter's list, refreshes the list and notifies the optional callback.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.ActionCallback;
import com.ellevio.mobilebanksina.model.room.ChequeBookRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class ChequeBookAdapter extends ArrayAdapter<ChequeBookRoom> {
	int layoutId;
	Activity activity;
	List<ChequeBookRoom> items = null;
	/**
	 * Optional; set through setListener and called only after a cheque book has been deleted.
	 */
	private ActionCallback listener = null;

	public ChequeBookAdapter(Activity activity, int layoutId, List<ChequeBookRoom> items) {
		super(activity, layoutId, items);
		this.layoutId = layoutId;
		this.activity = activity;
		this.items = items;
	}

	public void setListener(ActionCallback listener) {
		this.listener = listener;
	}

	@Override
	public View getDropDownView(int position, View row, ViewGroup parent) {

		// The drop-down always shows just the number in black, whatever layout the adapter was
		// given.
		if (row == null)
			row = activity.getLayoutInflater().inflate(layoutId, parent, false);

		ChequeBookRoom item = items.get(position);

		SinaTextView name = (SinaTextView) row.findViewById(R.id.textView1);
		name.setText(item.getNumber());
		name.setTextColor(activity.getResources().getColor(android.R.color.black));

		return (row);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null)
			convertView = activity.getLayoutInflater().inflate(layoutId, parent, false);

		final  ChequeBookRoom item = items.get(position);

		// The branch depends on the adapter's single layout id, so every row in one adapter uses
		// the same style.
		if (layoutId == R.layout.row_cheque_selection) {

			TextView number = (TextView) convertView.findViewById(R.id.textView1);
			number.setText(item.getNumber());
			number.setTextColor(activity.getResources().getColor(android.R.color.black));

			TextView deposite = (TextView) convertView.findViewById(R.id.textView2);
			deposite.setText(item.getDeposite_number());
			deposite.setTextColor(activity.getResources().getColor(android.R.color.black));

			CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkBox);
			// The checkbox only reflects the item's stored choosen flag; no change listener is
			// attached here.
			checkbox.setChecked(item.isChoosen());

			ImageView remove = convertView.findViewById(R.id.removeButton);
			// A new listener replaces the one from the row's previous item on each bind, so a
			// recycled row deletes the cheque book it currently shows.
			remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// dialog_general is reused as a delete confirmation, with the cheque book
					// number on its own line inside the message.
					final Dialog d = AppUtils.createDialog(activity, R.layout.dialog_general, true);
					SinaTextView title = d.findViewById(R.id.delete_title);
					title.setText(activity.getString(R.string.delete_deposit_title));
					SinaTextView desc = d.findViewById(R.id.delete_desc);
					desc.setText("آیا می خواهید دسته چک\n" + item.getNumber() + "\n" + "حذف گردد؟");
					SinaTextView yes = (SinaTextView) d.findViewById(R.id.yes);
					yes.setTextColor(activity.getResources().getColor(R.color.color8));
					SinaTextView no = (SinaTextView) d.findViewById(R.id.no);
					// Order matters here. The record leaves the database first, then the list the
					// base ArrayAdapter also holds, so notifyDataSetChanged sees the smaller
					// count, and the callback runs only after the list is updated.
					yes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							HamrahBankSinaApplication.getInstance().getDatabase().chequeBookDao().delete(item);
							items.remove(item);
							notifyDataSetChanged();
							if(listener!=null)
								listener.onAction();
							// The dialog is closed through AppUtils with the activity, not through
							// the dialog reference d.
							AppUtils.dismissDialog(activity);

						}
					});
					no.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Declining only closes the dialog and leaves the database and list
							// untouched.
							AppUtils.dismissDialog(activity);

						}
					});
				}
			});
		}
		else if(layoutId == R.layout.row_cheque){
			// The detail layout adds the issue date in textView4 between the number and the
			// deposit number.
			TextView number = (TextView) convertView.findViewById(R.id.textView1);
			number.setText(item.getNumber());
			number.setTextColor(activity.getResources().getColor(android.R.color.black));

			TextView textView4 = (TextView) convertView.findViewById(R.id.textView4);
			textView4.setTextColor(activity.getResources().getColor(android.R.color.black));
			textView4.setText(item.getIssue_date());

			TextView deposite = (TextView) convertView.findViewById(R.id.textView2);
			deposite.setTextColor(activity.getResources().getColor(android.R.color.black));
			deposite.setText(item.getDeposite_number());
		}
		else {
			// Any other layout must still contain a SinaTextView with id textView1.
			SinaTextView name = (SinaTextView) convertView.findViewById(R.id.textView1);
			name.setText(item.getNumber());
			name.setTextColor(activity.getResources().getColor(android.R.color.black));
		}

		return (convertView);
	}
}
