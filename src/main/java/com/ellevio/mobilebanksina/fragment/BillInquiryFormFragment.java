/*
 * Builds the bill inquiry form from a spinner of five bill types, a numeric bill id field and an
 * inquiry button. Choosing a type in the spinner changes the id field's length limit and starting
 * text. The button checks that the field is not empty, puts itself into a loading state and hands
 * work to Tasks at high priority.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.BillInquiryTypeAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.model.BillInquiryType;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;

import java.util.ArrayList;
import java.util.List;

public final class BillInquiryFormFragment extends BaseTabFragment {
	private SinaEditTextView billIdInput;
	private SinaSpinnerView billTypeSpinner;
	private SinaButton inquiryButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_bill_inquiry, container, false);
		this.billIdInput = (SinaEditTextView) view.findViewById(R.id.input);
		this.billTypeSpinner = (SinaSpinnerView) view.findViewById(R.id.bill_spinner);
		this.inquiryButton = (SinaButton) view.findViewById(R.id.button);

		// bill type spinner
		this.billTypeSpinner.setIcon(R.drawable.billid);
		this.billTypeSpinner.setIconWithContext(this.getContext(), R.color.iconColor1);
		this.billTypeSpinner.setText(this.getString(R.string.bill_type));
		// bill id input
		this.billIdInput.setIcon(R.drawable.billid);
		this.billIdInput.applyIconStyle(this.getContext(), R.color.iconColor1);
		this.billIdInput.setHint(this.getString(R.string.billid));
		this.billIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Starting limit of 13 digits. The spinner listener replaces it only for types 0 and 1, so
		// types 2 to 4 keep whatever limit the previous choice left, e.g. 11 after switching from
		// type 0.
		this.billIdInput.setMax(13);

		// Ids 0 to 4 follow list order, and the selection listener switches on these ids rather
		// than on the position.
		final List<BillInquiryType> items = new ArrayList();
		items.add(new BillInquiryType(0, "\u062a\u0644\u0641\u0646 \u0647\u0645\u0631\u0627\u0647"));
		items.add(new BillInquiryType(1, "\u062a\u0644\u0641\u0646 \u062b\u0627\u0628\u062a"));
		items.add(new BillInquiryType(2, "\u0634\u0646\u0627\u0633\u0647 \u0642\u0628\u0636 \u06af\u0627\u0632"));
		items.add(new BillInquiryType(3, "\u0634\u0646\u0627\u0633\u0647 \u0642\u0628\u0636 \u0628\u0631\u0642"));
		items.add(new BillInquiryType(4, "\u0634\u0646\u0627\u0633\u0647 \u0642\u0628\u0636 \u0622\u0628"));
		BillInquiryTypeAdapter adapter = new BillInquiryTypeAdapter(this.getActivity(), R.layout.row_spinner, items);
		this.billTypeSpinner.setAdapter(adapter);
		this.billTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				BillInquiryType selected = (BillInquiryType) parent.getItemAtPosition(position);
				switch (selected.id) {
					case 0:
						BillInquiryFormFragment.this.billIdInput.setMax(11);
						// With an 11-digit limit, the prefilled two-digit prefix leaves nine
						// digits to type.
						BillInquiryFormFragment.this.billIdInput.setText("09");
						break;
					case 1:
						BillInquiryFormFragment.this.billIdInput.setMax(8);
						BillInquiryFormFragment.this.billIdInput.setText("");
						break;
					default:
						// Returning here skips the cursor move below and leaves the field's text
						// and limit untouched.
						return;
				}
				// Puts the cursor after any prefilled text so typing appends to the prefix.
				BillInquiryFormFragment.this.billIdInput.setSelection(BillInquiryFormFragment.this.billIdInput.getText().length());
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		// Selects the first type, whose listener branch sets the 11-digit limit and the prefix.
		this.billTypeSpinner.setSelection(0);
		// button inquiry
		this.inquiryButton.setIcon(R.drawable.confirm);
		this.inquiryButton.tintIcon(this.getContext(), R.color.iconColorWhite);
		this.inquiryButton.setText(this.getString(R.string.inquiry));

		this.inquiryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (BillInquiryFormFragment.this.inquiryButton.isEnabled()) {
					// Only emptiness is checked, so a value shorter than the limit, such as the
					// bare two-digit prefix, passes.
					if (BillInquiryFormFragment.this.billIdInput.getText().length() <= 0) {
						BillInquiryFormFragment.this.billIdInput.setError(BillInquiryFormFragment.this.getString(R.string.error_empty));
						return;
					}
					BillInquiryFormFragment.this.inquiryButton.showLoadingKeepText();
					Tasks.submitHigh(new PriorityTask() {
						@Override
						public void run() {
							int i = ((BillInquiryType) BillInquiryFormFragment.this.billTypeSpinner.getSelectedItem()).id;
						}
					});
				}
			}
		});
		return view;
	}
}
