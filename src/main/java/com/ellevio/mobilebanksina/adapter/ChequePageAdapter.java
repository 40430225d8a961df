/*
 * Lists the leaves of a cheque book. With the row_cheque_page layout, each row shows the balance
 * and reminder amount with the rial label, along with the leaf number, status, reminder fields and
 * transaction description. Tapping the description opens a report dialog with a share button.
 * Tapping edit hands the leaf to the callback only when its status is USED and shows an error
 * message otherwise. Any other layout shows only the leaf number, as the drop-down does.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.ChequePageCallback;
import com.ellevio.mobilebanksina.model.room.ChequePageRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class ChequePageAdapter extends ArrayAdapter<ChequePageRoom> {
	int layoutId;
	Activity activity;
	List<ChequePageRoom> items = null;
	/**
	 * Supplied at construction; when it is null, edit taps do nothing.
	 */
	private ChequePageCallback listener;

	public ChequePageAdapter(Activity activity, int layoutId, List<ChequePageRoom> items,ChequePageCallback callback) {
		super(activity, layoutId, items);
		this.layoutId = layoutId;
		this.activity = activity;
		this.items = items;
		this.listener=callback;
	}

	@Override
	public View getDropDownView(int position, View row, ViewGroup parent) {

		// The drop-down uses the same layout as the rows but fills only textView1 with the leaf
		// number.
		if (row == null)
			row = activity.getLayoutInflater().inflate(layoutId, parent, false);

		ChequePageRoom item = items.get(position);

		SinaTextView name = (SinaTextView) row.findViewById(R.id.textView1);
		name.setText(item.getNumber());
		name.setTextColor(activity.getResources().getColor(android.R.color.black));

		return (row);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null)
			convertView = activity.getLayoutInflater().inflate(layoutId, parent, false);

		final   ChequePageRoom item = items.get(position);

		// Choosing the branch by layout id means one adapter renders either full cheque-page rows
		// or plain number rows, never a mix.
		if (layoutId == R.layout.row_cheque_page) {
			// View ids and contents do not match by name: the date view holds the formatted
			// balance and the time view holds the leaf number.
			SinaTextView date = convertView.findViewById(R.id.date);
			date.setText(AppUtils.formatAmount(item.getBalance()) + " " + activity.getString(R.string.rial));
			date.setTextColor(
					activity.getResources().getColor(android.R.color.black));

			SinaTextView time = convertView.findViewById(R.id.time);
			time.setText(item.getNumber());
			time.setTextColor(
					activity.getResources().getColor(android.R.color.black));

			SinaTextView type = convertView.findViewById(R.id.type);
			// Status is shown through its toString, so the row shows that value's text form.
			type.setText(item.getStatus().toString());
			type.setTextColor(
					activity.getResources().getColor(android.R.color.black));


			// Of the three reminder views, the period and cheque-time views get raw text, while
			// the reminder amount is formatted and given the rial label.
			SinaTextView reminderTimePeriod = convertView.findViewById(R.id.reminder_time_period);
			reminderTimePeriod.setText(item.getReminder_time());
			reminderTimePeriod.setTextColor(
					activity.getResources().getColor(android.R.color.black));

			SinaTextView amount = convertView.findViewById(R.id.reminder_amount);
			amount.setText(AppUtils.formatAmount(item.getReminder_amount()) + " " + activity.getString(R.string.rial));
			amount.setTextColor(
					activity.getResources().getColor(android.R.color.black));

			SinaTextView reminderTime = (SinaTextView)convertView.findViewById(R.id.reminder_time);
			reminderTime.setText(item.getReminder_cheque_time());
			reminderTime.setTextColor(
					activity.getResources().getColor(android.R.color.black));
			SinaTextView desc = convertView.findViewById(R.id.reminder_desc);
			desc.setText(item.getReminder_desc());
			desc.setTextColor(
					activity.getResources().getColor(android.R.color.black));

			SinaTextView transactionDesc = (SinaTextView) convertView.findViewById(R.id.transaction_desc);
			transactionDesc.setText(item.getDescription());
			transactionDesc.setTextColor(
					activity.getResources().getColor(android.R.color.black));
			// Listeners capture the final item and replace the previous ones on each bind, so a
			// recycled row acts on the leaf it currently shows.
			transactionDesc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The dialog shows the description, the status-change date and the unformatted
					// balance with a literal unit suffix, unlike the row, which formats the
					// balance.
					Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_report2, true);
					SinaTextView transactionDesc = (SinaTextView) dialog.findViewById(R.id.transaction_desc);
					transactionDesc.setText(item.getDescription());
					transactionDesc.setTextColor(
							activity.getResources().getColor(android.R.color.black));
					SinaTextView date = (SinaTextView) dialog.findViewById(R.id.date_tv);
					date.setText(item.getChange_status_date());
					date.setTextColor(
							activity.getResources().getColor(android.R.color.black));
					SinaTextView amount = (SinaTextView) dialog.findViewById(R.id.amount_tv);
					amount.setText(item.getBalance() + " ریال");
					amount.setTextColor(
							activity.getResources().getColor(android.R.color.black));
					SinaButton share = (SinaButton) dialog.findViewById(R.id.share);
					share.setText(activity.getString(R.string.share));
					share.setIcon(R.drawable.share);
					// Tinting needs a context, taken here from the adapter's getContext, which is
					// the same activity passed to the constructor.
					share.tintIcon(getContext(), R.color.iconColorWhite);
					share.setBackground(R.drawable.background_rect9);
					share.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The shared text is the description, then the register date, then the
							// amount, then the current date and time from PersianDate, each on its
							// own line; the date shared is the register date, while the dialog
							// shows the status-change date.
							StringBuilder result = new StringBuilder();
							result.append(item.getDescription() + "\n");
							result.append("تاریخ:" + item.getRegister_cheque_date() + "\n");
							result.append("مبلغ: " + item.getBalance());
							PersianDate persianDate = new PersianDate();
							String dateTime = persianDate.getDateTime();
							result.append("\n");
							result.append(dateTime);
							AppUtils.shareText(activity, activity.getString(R.string.report),
									result.toString());
							// The dialog is dismissed right after the share is started, through
							// AppUtils with the activity.
							AppUtils.dismissDialog(activity);
						}
					});
				}
			});
			ImageView edit = convertView.findViewById(R.id.edit);
			edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Without a callback the tap is ignored before any status check.
					if(listener==null)
						return;
					// Only USED leaves go to the callback; the status is compared by reference
					// with ==.
					if (item.getStatus() == ChequePageRoom.Status.USED) {
						listener.onChequePage(item);
					}else{
						// Any other status leaves the item unchanged and shows a long error
						// message instead.
						AppUtils.showMessageRes(activity,R.string.error_cheque_not_reminder,Toast.LENGTH_LONG);

					}
				}
			});
		} else {
			// The fallback layout must contain a SinaTextView with id textView1.
			SinaTextView name = (SinaTextView) convertView.findViewById(R.id.textView1);
			name.setText(item.getNumber());
			name.setTextColor(
					activity.getResources().getColor(android.R.color.black));
		}

		return (convertView);
	}
}
