/*
 * Feeds loans to a ListView or Spinner. The layoutId given at construction picks one of three
 * renderings. row_loan shows number, type and status. row_loan_selection adds a check box and a
 * remove button. row_spinner shows only the number. Any other layout is returned uncompleted. The
 * remove path confirms in a dialog, then deletes the loan from the application's database, drops
 * it from items, refreshes the list and finally calls the optional ActionCallback. getDropDownView
 * always fills just the loan number.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.ActionCallback;
import com.ellevio.mobilebanksina.model.room.LoanRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class LoanAdapter extends ArrayAdapter<LoanRoom> {

    Activity activity;
    int layoutId;
    /**
     * The same list is passed to ArrayAdapter's constructor, so removing from it here also changes
     * what the adapter counts and shows.
     */
    List<LoanRoom> items = null;
    /**
     * Optional. When set, it is called after each confirmed deletion.
     */
    private ActionCallback listener;

    public LoanAdapter(Activity activity, int layoutId, List<LoanRoom> items) {
        super(activity, layoutId, items);

        this.layoutId = layoutId;
        this.activity = activity;
        this.items = items;
    }

    /**
     * Can be set at any time before a removal is confirmed. Passing null turns the notification
     * off.
     */
    public void setLoanChangeListener(ActionCallback listener) {
        this.listener = listener;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // Drop-down rows use the same layoutId, so every layout this adapter is given must contain
        // textView1.
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutId, parent, false);
        }

        LoanRoom loan = items.get(position);


        // The view is looked up on every call, because this adapter keeps no view holder.
        SinaTextView loanNumberView = (SinaTextView) row.findViewById(R.id.textView1);
        loanNumberView.setText(loan.getLoanNumber());
        loanNumberView.markInitialized();


        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutId, parent, false);
        }

        final LoanRoom loan = items.get(position);

        // The branch is chosen by which resource the adapter was built with, not by the position
        // or the loan.
        if (layoutId == R.layout.row_loan) {
            SinaTextView loanNumberView = (SinaTextView) row.findViewById(R.id.textView1);
            loanNumberView.setText(loan.getLoanNumber());
            loanNumberView.setTextColor(activity.getResources().getColor(android.R.color.black));

            SinaTextView typeView = (SinaTextView) row.findViewById(R.id.textView3);
            // A null type gives empty text, and the matching icon below is hidden. Any type shows
            // the icon.
            typeView.setText(loan.getType() != null ? loan.getType().toString() : "");
            ImageView typeImageView = (ImageView) row.findViewById(R.id.imageView16);
            if (loan.getType() == null) {
                typeImageView.setVisibility(View.GONE);
            } else {
                typeImageView.setVisibility(View.VISIBLE);
            }
            SinaTextView statusView = (SinaTextView) row.findViewById(R.id.textView2);
            // getStatus must be non-null, because toString is called on it.
            statusView.setText(loan.getStatus().toString());

        } else if (layoutId == R.layout.row_loan_selection) {
            SinaTextView loanNumberView = (SinaTextView) row.findViewById(R.id.textView1);
            loanNumberView.setText(loan.getLoanNumber());
            loanNumberView.setTextColor(activity.getResources().getColor(android.R.color.black));

            SinaTextView typeView = (SinaTextView) row.findViewById(R.id.textView3);
            typeView.setText(loan.getType() != null ? loan.getType().toString() : "");
            ImageView typeImageView = (ImageView) row.findViewById(R.id.imageView16);
            if (loan.getType() == null) {
                typeImageView.setVisibility(View.GONE);
            } else {
                typeImageView.setVisibility(View.VISIBLE);
            }
            SinaTextView statusView = (SinaTextView) row.findViewById(R.id.textView2);
            statusView.setText(loan.getStatus().toString());

            CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkBox);
            // Shows the loan's chosen flag as it was at bind time. Set on every bind so recycled
            // rows do not keep the old state.
            checkBox.setChecked(loan.isChoosen() ? true : false);

            ImageView removeButton = (ImageView) row.findViewById(R.id.removeButton);
            // A new listener per bind captures this row's loan, so the dialog and the deletion act
            // on the loan shown.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_general, true);

                    SinaTextView sinaTextView = (SinaTextView) dialog.findViewById(R.id.delete_title);
                    sinaTextView.setText(activity.getString(R.string.delete_deposit_title));
                    sinaTextView = (SinaTextView) dialog.findViewById(R.id.delete_desc);
                    // The message places the loan number on its own line between two fixed lines
                    // of text.
                    sinaTextView.setText("آیا میخواهید تسهیلات\n"
                            + loan.getLoanNumber() + "\n"
                            + "حذف گردد؟");
                    final SinaTextView yesView = (SinaTextView) dialog.findViewById(R.id.yes);
                    yesView.setTextColor(activity.getResources().getColor(R.color.color8));
                    SinaTextView noView = (SinaTextView) dialog.findViewById(R.id.no);
                    yesView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The order matters: the database row is deleted first, then the
                            // in-memory entry, then notifyDataSetChanged redraws the list without
                            // it.
                            HamrahBankSinaApplication.getInstance().getDatabase().loanDao().delete(loan);
                            items.remove(loan);
                            notifyDataSetChanged();

                            // Runs after the list is already shortened, so the callback sees the
                            // remaining loans.
                            if (listener != null) {
                                listener.onAction();
                            }
                            // The dialog is closed through the AppUtils helper given the activity,
                            // not through the local dialog reference.
                            AppUtils.dismissDialog(activity);
                        }
                    });

                    noView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Declining closes the dialog and leaves the database and the list
                            // unchanged.
                            AppUtils.dismissDialog(activity);
                        }
                    });
                }
            });
        } else if (layoutId == R.layout.row_spinner) {
            SinaTextView loanNumberView = (SinaTextView) row.findViewById(R.id.textView1);
            loanNumberView.setText(loan.getLoanNumber());
            loanNumberView.setTextColor(activity.getResources().getColor(android.R.color.black));
            loanNumberView.markInitialized();
        }
        return row;
    }

}
