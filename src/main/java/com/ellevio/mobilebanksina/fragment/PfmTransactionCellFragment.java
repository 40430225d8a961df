/*
 * Renders one stored transaction, passed as the "transaction" parcelable argument, and lets the
 * user assign it a PFM category from a spinner, saving the choice to the transaction table. A
 * leading minus sign on the amount string picks the amount colour, the arrow icon and which
 * categories fill the spinner: UNKNOWN ones plus either OUT or IN ones. The selection listener
 * counts its callbacks so the setSelection(0) at the end does not count as a user choice.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.PfmCategoryAdapter;
import com.ellevio.mobilebanksina.model.room.PFMCategoryRoom;
import com.ellevio.mobilebanksina.model.room.TransactionRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class PfmTransactionCellFragment extends Fragment {
    private SinaSpinnerView categorySpinner;
    private SinaTextView descText;
    private SinaTextView amountText;
    private SinaTextView dateText;
    private SinaTextView depositText;
    private ImageView typeImage;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cell_pfm, container, false);

        amountText = (SinaTextView) view.findViewById(R.id.amount);
        dateText = (SinaTextView) view.findViewById(R.id.date);
        depositText = (SinaTextView) view.findViewById(R.id.deposit);
        categorySpinner = (SinaSpinnerView) view.findViewById(R.id.spinnerview);
        descText = (SinaTextView) view.findViewById(R.id.desc);
        typeImage = (ImageView) view.findViewById(R.id.type);

        Bundle arguments = getArguments();
        // The fragment requires the "transaction" parcelable in its arguments; nothing here
        // supplies a default when it is missing.
        final TransactionRoom transaction = arguments.getParcelable("transaction");

        depositText.setText(transaction.getDepositNumber());

        // Date and time are joined with " - " into one line, and the amount is shown as stored
        // with the rial word appended.
        String date = transaction.getDate() + " - " + transaction.getTime();
        dateText.setText(date);

        String amount = transaction.getAmount() + " " + getString(R.string.rial);
        amountText.setText(amount);

        // UNKNOWN categories are loaded first and the direction-specific ones appended after them,
        // so when any UNKNOWN category exists, position 0 of the spinner is one of them.
        List<PFMCategoryRoom> list = HamrahBankSinaApplication.getInstance().getDatabase().pfmCategoryDao().selectByType(PFMCategoryRoom.Type.UNKNOWN.name());
        // The direction comes only from the amount text: "-1500" counts as outgoing and gets OUT
        // categories, while "1500" counts as incoming and gets IN categories.
        if (transaction.getAmount().startsWith("-")) {
            amountText.setTextColor(getResources().getColor(R.color.color3));
            typeImage.setImageResource(R.drawable.arrow_up2);
            list.addAll(HamrahBankSinaApplication.getInstance().getDatabase().pfmCategoryDao().selectByType(PFMCategoryRoom.Type.OUT.name()));
        } else {
            amountText.setTextColor(getResources().getColor(R.color.color8));
            typeImage.setImageResource(R.drawable.arrow_down2);
            list.addAll(HamrahBankSinaApplication.getInstance().getDatabase().pfmCategoryDao().selectByType(PFMCategoryRoom.Type.IN.name()));
        }

        descText.setText(transaction.getDescription());

        dateText.setTextColor(getResources().getColor(android.R.color.black));
        descText.setTextColor(getResources().getColor(android.R.color.black));
        depositText.setTextColor(getResources().getColor(android.R.color.black));

        categorySpinner.setIcon(R.drawable.pfm_name);
        categorySpinner.setIconWithContext(getContext(), R.color.iconColor1);
        categorySpinner.setText(getString(R.string.pfm_choose_category));

        PfmCategoryAdapter adapter = new PfmCategoryAdapter(getActivity(), R.layout.row_spinner, list);
        categorySpinner.setAdapter(adapter);

        // Skips the initial selection callback so only user choices are saved
        final int[] count = {0};
        // The counter sits in a one-element array because the anonymous listener may capture only
        // final locals, yet it must increment the value on each callback.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                count[0]++;
                if (count[0] > 1) {
                    // The chosen category's id is written into the transaction's pfm_id and the
                    // row is updated immediately, with a short success message shown after each
                    // save.
                    PFMCategoryRoom cat = (PFMCategoryRoom) parent.getItemAtPosition(position);
                    transaction.setId(transaction.getId());
                    transaction.setPfm_id(cat.getId());
                    HamrahBankSinaApplication.getInstance().getDatabase().transactionDao().update(transaction);
                    AppUtils.logDebug("transaction =  " + transaction.toString());

                    AppUtils.showMessageRes(getActivity(), R.string.success_pfm_cat_set, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // This preselection produces the first selection callback, which the counter treats as the
        // initial one and does not save.
        categorySpinner.setSelection(0);

        return view;
    }
}
