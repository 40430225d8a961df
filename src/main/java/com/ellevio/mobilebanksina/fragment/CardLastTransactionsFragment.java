/*
 * Shows a card's recent transactions fetched through BankService, in one of two modes picked from
 * the card number. One mode is a date-range query for the last transactions; the other is a
 * credit-card statement query that needs PIN, CVV2 and expiry. The submit button validates the
 * visible fields, shows a loading state and starts a high-priority background task. Results come
 * back on the main thread, are parsed into the shared transactions list and are displayed by
 * updateList. Tapping a row opens a share dialog through onIndexSelected, and showExportDialog
 * lists the same rows as text for PDF export, reached from the storage permission helper.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.CardDetailTabActivity;
import com.ellevio.mobilebanksina.adapter.CardTransactionAdapter;
import com.ellevio.mobilebanksina.adapter.StringAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.IndexCallback;
import com.ellevio.mobilebanksina.model.CardTransaction;
import com.ellevio.mobilebanksina.model.CreditCardStatementItem;
import com.ellevio.mobilebanksina.model.CreditCardStatementResponse;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.ellevio.mobilebanksina.widget.calendar.DatePickerDialog;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CardLastTransactionsFragment extends BaseTabFragment
		implements IndexCallback {

	/**
	 * Both date pickers use this object as their starting date, and it takes the last date picked
	 * in either. Opening the to-date picker after choosing a from-date therefore starts at that
	 * from-date.
	 */
	private PersianDate persianDate;

	private ListView listView;
	private CardRoom card;
	/**
	 * Read by updateList. Both loaders reset it to 1, which shows all rows, before refreshing.
	 */
	private int filterMode = 1;

	private CardTransactionAdapter transactionAdapter;

	/**
	 * One list, refilled in place by both loaders and cleared first, so a new query replaces the
	 * old rows instead of appending to them. In filter mode 1 this same list object is handed to
	 * the adapter.
	 */
	private final List<CardTransaction> transactions = new ArrayList<>();
	private SinaEditTextView fromDateView;
	private SinaEditTextView toDateView;
	private SinaButton submitButton;

	private SinaEditTextView pinView;
	private SinaEditTextView expDateView;
	private SinaEditTextView cvv2View;

	private SegmentedGroup typeGroup;

	/**
	 * Selects statement mode over date-range mode. It drives both updateFieldVisibility and the
	 * branch taken in the submit handler.
	 */
	private boolean showSecureFields = false;

	/**
	 * Opens a date picker seeded with the shared date. On selection it copies year, month and day
	 * into that shared field and writes the date string into the from-date view. The picker is not
	 * shown when there is no activity or the activity is finishing.
	 */
	private final View.OnClickListener fromDateClickListener = v -> {
		DatePickerDialog datePicker = new DatePickerDialog(getActivity(), persianDate,
				new DatePickerDialog.DatePickerCallback() {
					@Override
					public void onCancel(Dialog picker) {
						picker.dismiss();
					}

					@Override
					public void onDateSelected(Dialog picker, PersianDate persianDate) {
						picker.dismiss();
						CardLastTransactionsFragment.this.persianDate.setDate(persianDate.getYear(),
								persianDate.getMonth(), persianDate.getDay());
						fromDateView.setText(persianDate.getDateString());
					}
				}, getString(R.string.from_date));
		if (getActivity() != null && !getActivity().isFinishing()) {
			datePicker.show();
		}
	};

	/**
	 * Works like the from-date listener but writes into the to-date view and uses the to-date
	 * title.
	 */
	private final View.OnClickListener toDateClickListener = v -> {
		DatePickerDialog datePicker = new DatePickerDialog(getActivity(), persianDate,
				new DatePickerDialog.DatePickerCallback() {
					@Override
					public void onCancel(Dialog picker) {
						picker.dismiss();
					}

					@Override
					public void onDateSelected(Dialog picker, PersianDate persianDate) {
						picker.dismiss();
						CardLastTransactionsFragment.this.persianDate.setDate(persianDate.getYear(),
								persianDate.getMonth(), persianDate.getDay());
						toDateView.setText(persianDate.getDateString());
					}
				}, getString(R.string.to_date));
		if (getActivity() != null && !getActivity().isFinishing()) {
			datePicker.show();
		}
	};

	/**
	 * Builds the text used by the detail dialog, the share action and the PDF list. It writes one
	 * line per field, each after a fixed label. The destination line is skipped when its value is
	 * "-", and the amount goes through AppUtils.formatAmount followed by a unit label.
	 * ActivityType.valueOf throws IllegalArgumentException when the stored type string matches no
	 * constant.
	 */
	private String formatTransaction(CardTransaction transaction) {
		String msg;

		msg = "\u0646\u0648\u0639 \u0639\u0645\u0644\u06cc\u0627\u062a: " + CardTransaction.ActivityType.valueOf(
				transaction.getActivityType()).toString() + "\n";
		if (!transaction.getDestinationDepositOrPan().equals("-")) {
			msg += "\u0645\u0642\u0635\u062f: "
					+ transaction.getDestinationDepositOrPan() + "\n";
		}
		msg += "\u0645\u0628\u0644\u063a: "
				+ AppUtils.formatAmount(transaction.getAmount()) + " \u0631\u06cc\u0627\u0644" + "\n";
		msg += "\u062a\u0627\u0631\u06cc\u062e: " + transaction.getDate() + "\n";
		msg += "\u0633\u0627\u0639\u062a: " + transaction.getTime() + "\n";
		msg += "\u06a9\u062f \u067e\u06cc\u06af\u06cc\u0631\u06cc: " + transaction.getReferenceNumber() + "\n";
		// The last line is the current date and time, not the transaction's own.
		msg += (new PersianDate()).getDateTimeString();

		return msg;
	}

	/**
	 * Parses the raw last-transactions body, where records are separated by commas and fields by
	 * "|". Only records with exactly eight fields become transactions. For example,
	 * "a|b|c|d|e|f|g|h,x|y" yields one transaction and drops "x|y".
	 */
	private void loadTransactions(String body) {
		String[] cardTransactions = body.split(",");
		AppUtils.logDebug("cardTransactions size = " + cardTransactions.length);
		transactions.clear();
		for (String cTransaction : cardTransactions) {
			// "|" is a regex metacharacter, so it must be escaped for String.split.
			String[] cardTransaction = cTransaction.split("\\|");
			AppUtils.logDebug(
					"cardTransactions 2 size = " + cardTransaction.length);
			if (cardTransaction.length == 8) {
				// Records built here pass false as the final argument; statement items pass true.
				transactions.add(new CardTransaction(cardTransaction[0], cardTransaction[1],
						cardTransaction[2], cardTransaction[3], cardTransaction[4],
						cardTransaction[5], cardTransaction[6], cardTransaction[7], false));
			}
		}
		filterMode = 1;
		updateList();
	}

	/**
	 * Maps statement items onto the same CardTransaction shape. Description, document serial,
	 * amount and date string fill the first four fields, the other four are empty strings, and the
	 * final flag is true.
	 */
	private void loadStatementItems(List<CreditCardStatementItem> items) {
		transactions.clear();
		for (CreditCardStatementItem item : items) {
			transactions.add(new CardTransaction(
					item.getDescription(), item.getDocumentSerial(),
					item.getAmount(), item.getDate().getDate(), "", "", "", "",
					true));
		}
		filterMode = 1;
		updateList();
	}

	/**
	 * Needs card and all five input views assigned, and a PAN with at least seven digits once
	 * spaces are removed. For example, "1234 5647 0000 0000" becomes "1234564700000000", whose
	 * charAt(6) is '4', so statement mode is chosen. The flag is only ever set to true here.
	 * Statement mode shows PIN, CVV2 and expiry and hides the dates; the other mode does the
	 * reverse.
	 */
	private void updateFieldVisibility() {
		// A '4' as the seventh PAN digit switches to the statement form (PIN, CVV2, expiry)
		if (card.getPan().replaceAll(" ", "").charAt(6) == '4') {
			showSecureFields = true;
		}

		if (showSecureFields) {
			pinView.setVisibility(View.VISIBLE);
			cvv2View.setVisibility(View.VISIBLE);
			expDateView.setVisibility(View.VISIBLE);
			fromDateView.setVisibility(View.GONE);
			toDateView.setVisibility(View.GONE);
		} else {
			pinView.setVisibility(View.GONE);
			cvv2View.setVisibility(View.GONE);
			expDateView.setVisibility(View.GONE);
			fromDateView.setVisibility(View.VISIBLE);
			toDateView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Queries the last transactions off the main thread, using the PAN without spaces and both
	 * field dates converted by AppUtils.toIsoDate. If the first value of the result is "0" or the
	 * body is empty, it only shows the _0 message; otherwise the body goes to loadTransactions.
	 * Every outcome, including ConnectionException, calls showIcon, which ends the loading state
	 * set by the submit handler.
	 */
	private void fetchLastBill() {
		Tasks.submitHigh(new PriorityTask() {
			@Override
			public void run() {
				try {
					Pair<String, String> bill = BankService.getInstance(getActivity())
							.getCardLastTransactions(card.getPan().replace(" ", ""),
									AppUtils.toIsoDate(fromDateView.getText()),
									AppUtils.toIsoDate(toDateView.getText()));
					// Results are handed back through Tasks.runOnMainThread because the list, the
					// button and the toasts may only be touched on the main thread.
					Tasks.runOnMainThread(getActivity(), () -> {
						submitButton.showIcon();
						if (bill.first.equals("0") || bill.second.isEmpty())
							AppUtils.showMessageRes(getActivity(), R.string.last_bill_updated_0, Toast.LENGTH_SHORT);
						else {
							AppUtils.showMessageRes(getActivity(), R.string.last_bill_updated, Toast.LENGTH_SHORT);
							loadTransactions(bill.second);
						}
					});

				} catch (final ConnectionException e) {
					Tasks.runOnMainThread(getActivity(), () -> {
						submitButton.showIcon();
						AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
					});
				}
			}
		});
	}

	/**
	 * Statement counterpart of fetchLastBill. It sends the space-free PAN, the CVV2, the expiry
	 * passed through AppUtils.stripNonDigits, and the PIN. An empty statement list shows the _0
	 * message; otherwise the items go to loadStatementItems. Errors and the button icon are
	 * handled as in fetchLastBill.
	 */
	private void fetchStatement() {
		Tasks.submitHigh(new PriorityTask() {
			@Override
			public void run() {
				try {
					final CreditCardStatementResponse response = BankService.getInstance(getActivity())
							.getCreditCardStatement(card.getPan().replaceAll(" ", ""),
									cvv2View.getText(),
									AppUtils.stripNonDigits(expDateView.getText()),
									pinView.getText());
					Tasks.runOnMainThread(getActivity(), () -> {
						submitButton.showIcon();
						if (response.getCardStatements().size() == 0)
							AppUtils.showMessageRes(getActivity(), R.string.last_bill_updated_0, Toast.LENGTH_SHORT);
						else {
							AppUtils.showMessageRes(getActivity(), R.string.last_bill_updated, Toast.LENGTH_SHORT);
							loadStatementItems(response.getCardStatements());
						}
					});

				} catch (final ConnectionException e) {
					Tasks.runOnMainThread(getActivity(), () -> {
						submitButton.showIcon();
						AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
					});
				}
			}
		});
	}

	// filterMode: 1 shows all, 2 only non-negative amounts, 3 only negative amounts
	private void updateList() {
		// With nothing loaded it returns early, so the list keeps whatever adapter it already had.
		if (transactions == null || transactions.size() == 0) {
			return;
		}
		// Mode 1 binds the shared list directly, makes the divider and selector transparent, and
		// sets the ListView height to its measured content height. Modes 2 and 3 bind a filtered
		// copy wrapped in SlideExpandableListAdapter and leave the height alone; any other value
		// changes nothing. The sign test works on the amount string, so "-120" goes only to mode
		// 3, while "0" and "120" go to mode 2.
		switch (filterMode) {
			case 1:
				transactionAdapter = new CardTransactionAdapter(getActivity(), R.layout.row_card_transaction, transactions, this);
				listView.setAdapter(transactionAdapter);
				listView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
				listView.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
				AppUtils.setListHeight(listView, AppUtils.measureListHeight(listView));
				break;
			case 2:
				List<CardTransaction> transactions_ = new ArrayList<>();
				for (CardTransaction t : transactions) {
					if (!t.getAmount().startsWith("-")) {
						transactions_.add(t);
					}
				}
				transactionAdapter = new CardTransactionAdapter(getActivity(), R.layout.row_card_transaction, transactions_, this);
				listView.setAdapter(new com.tjerkw.slideexpandable.library.SlideExpandableListAdapter(transactionAdapter,
						R.id.toggle, R.id.expandable, R.id.arrow));
				break;
			case 3:
				List<CardTransaction> transactions__ = new ArrayList<>();
				for (CardTransaction t : transactions) {
					if (t.getAmount().startsWith("-")) {
						transactions__.add(t);
					}
				}
				transactionAdapter = new CardTransactionAdapter(getActivity(), R.layout.row_card_transaction, transactions__, this);
				listView.setAdapter(new com.tjerkw.slideexpandable.library.SlideExpandableListAdapter(transactionAdapter,
						R.id.toggle, R.id.expandable, R.id.arrow));
				break;
		}
	}


	/**
	 * Refreshes the list and returns the shared list's size; getTransactions ignores the returned
	 * count.
	 */
	private int refreshAndCount() {
		updateList();
		return transactions.size();
	}

	/**
	 * Does nothing below KitKat. The share button exports the dialog's ListView as a PDF named
	 * "transaction" and then dismisses the dialog. With no rows it shows error_no_pdf_log and
	 * dismisses the dialog it just created, before setting any adapter.
	 */
	public void showExportDialog() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_pdf, true);

			SinaButton shareButton = (SinaButton) dialog.findViewById(R.id.share);
			shareButton.setText(getString(R.string.create_pdf));
			shareButton.setIcon(R.drawable.ic_export);
			shareButton.tintIcon(getContext(), R.color.iconColorWhite);
			shareButton.setBackground(R.drawable.background_rect9);
			final ListView pdfListView = (ListView) dialog.findViewById(R.id.transaction_desc);

			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppUtils.exportPdf(getActivity(), "transaction", pdfListView);
					AppUtils.dismissDialog(getActivity());
				}
			});
			// This local list hides the field of the same name; its rows come from
			// getTransactions.
			List<CardTransaction> transactions = getTransactions();
			List<String> strings = new ArrayList<>();
			String msg;
			for (CardTransaction transaction : transactions) {

				msg = formatTransaction(transaction);
				strings.add(msg);
			}
			if (strings.size() == 0) {
				AppUtils.showMessageRes(getActivity(), R.string.error_no_pdf_log, Toast.LENGTH_SHORT);
				AppUtils.dismissDialog(getActivity());
				return;
			}
			StringAdapter adapter = new StringAdapter(getActivity(), R.layout.row_transactionlog_pdf, strings);
			pdfListView.setAdapter(adapter);
		}
	}

	/**
	 * Called back by CardTransactionAdapter, which was built with this fragment as its
	 * IndexCallback. The item is looked up through the list's current adapter, which in modes 2
	 * and 3 is the expandable wrapper. A null item opens no dialog.
	 */
	@Override
	public void onIndexSelected(int index) {
		final CardTransaction transaction = (CardTransaction) listView.getAdapter().getItem(index);
		if (transaction == null) {
			return;
		}
		final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_result, true);

		SinaTextView transactionDescView = (SinaTextView) dialog.findViewById(R.id.transaction_desc);
		transactionDescView.setText(formatTransaction(transaction));

		SinaButton shareButton = (SinaButton) dialog.findViewById(R.id.share);
		shareButton.setText(getString(R.string.share));
		shareButton.setIcon(R.drawable.share);
		shareButton.tintIcon(getContext(), R.color.iconColorWhite);
		shareButton.setBackground(R.drawable.background_rect9);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils.shareText(getActivity(), "\u06af\u0632\u0627\u0631\u0634",
						formatTransaction(transaction));
				AppUtils.dismissDialog(getActivity());
			}
		});
	}

	/**
	 * Returns the adapter's rows when it has any. Otherwise it triggers updateList through
	 * refreshAndCount but still returns a new empty list, so that call always gets an empty
	 * result.
	 */
	public List<CardTransaction> getTransactions() {
		if (transactionAdapter != null &&
				transactionAdapter.getTransactions() != null &&
				transactionAdapter.getTransactions().size() != 0) {
			return transactionAdapter.getTransactions();
		}
		refreshAndCount();
		return new ArrayList<>();
	}

	/**
	 * Called by CardLastTransactionsPermissions when storage access was refused but may be
	 * requested again.
	 */
	public void showPermissionNeeded() {
		AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
	}

	public void showPermissionDenied() {
		AppUtils.showPermissionDenied(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_card_last_transactions, container, false);
		listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(null);

		// The host must be CardDetailTabActivity, or this cast throws. The card is read here
		// because updateFieldVisibility below needs its PAN.
		card = ((CardDetailTabActivity) getActivity()).getCard();

		typeGroup = (SegmentedGroup) view.findViewById(R.id.radioType);

		typeGroup.setVisibility(View.GONE);

		fromDateView = (SinaEditTextView) view.findViewById(R.id.from_date);
		toDateView = (SinaEditTextView) view.findViewById(R.id.to_date);

		cvv2View = (SinaEditTextView) view.findViewById(R.id.cvv2_statement);
		expDateView = (SinaEditTextView) view.findViewById(R.id.expdate_statement);
		submitButton = (SinaButton) view.findViewById(R.id.button);

		pinView = (SinaEditTextView) view.findViewById(R.id.pin_statement);

		// Must come after the findViewById calls above, since it changes the visibility of all
		// five fields.
		updateFieldVisibility();

		fromDateView.setIcon(R.drawable.deposit_detail_date);
		fromDateView.applyIconStyle(getContext(), R.color.iconColor1);

		toDateView.setIcon(R.drawable.deposit_detail_date);
		toDateView.applyIconStyle(getContext(), R.color.iconColor1);

		submitButton.setIcon(R.drawable.get_info);
		submitButton.tintIcon(getContext(), R.color.iconColorWhite);
		submitButton.setText(getString(R.string.get_info));

		pinView.setIcon(R.drawable.pin);
		pinView.applyIconStyle(getContext(), R.color.iconColor1);
		pinView.setHint(getString(R.string.pin));
		pinView.showPasswordToggle();
		pinView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);

		cvv2View.setIcon(R.drawable.cvv2);
		cvv2View.applyIconStyle(getContext(), R.color.iconColor1);
		cvv2View.setHint(getString(R.string.cvv2));
		cvv2View.showPasswordToggle();
		cvv2View.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
		// CVV2 and expiry are prefilled from the card's stored values after
		// AppUtils.decryptDbValue.
		cvv2View.setText(AppUtils.decryptDbValue(card.getCvv2()));
		cvv2View.setInfo(getString(R.string.cvv2_info));
		cvv2View.resetInfoTypeface();
		cvv2View.setMax(4);

		expDateView.setIcon(R.drawable.expdate);
		expDateView.applyIconStyle(getContext(), R.color.iconColor1);
		expDateView.setHint(getString(R.string.expdate));
		expDateView.setInputType(InputType.TYPE_CLASS_NUMBER);
		expDateView.enableDollarInput();
		expDateView.setText(AppUtils.decryptDbValue(card.getExpireDate()));
		expDateView.setInfo(getString(R.string.expdate_info));

		fromDateView.setHint(getString(R.string.from_date));
		toDateView.setHint(getString(R.string.to_date));

		// Both date fields start at today's date.
		persianDate = new PersianDate();
		fromDateView.setText(persianDate.getDateString());
		toDateView.setText(persianDate.getDateString());

		// Typing into the date fields is disabled. The picker listener is attached to both the
		// wrapper and its inner EditText, so a tap on either one opens it.
		fromDateView.disableFocus();
		toDateView.disableFocus();

		fromDateView.setOnClickListener(fromDateClickListener);
		fromDateView.getEditText().setOnClickListener(fromDateClickListener);

		toDateView.setOnClickListener(toDateClickListener);
		toDateView.getEditText().setOnClickListener(toDateClickListener);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ignores taps while the button is disabled.
				if (!submitButton.isEnabled()) {
					return;
				}
				if (showSecureFields) {
					// Statement mode checks the fields in order and stops at the first failure:
					// PIN at least 5 characters, CVV2 at least 3, expiry exactly 5.
					if (pinView.getText().length() < 5) {
						pinView.setError(getString(R.string.error_password_length));
						return;
					}
					if (cvv2View.getText().length() < 3) {
						cvv2View.setError(getString(R.string.error_cvv2));
						return;
					}
					if (expDateView.getText().length() != 5) {
						expDateView.setError(getString(R.string.error_expdate));
						return;
					}
					submitButton.showLoadingKeepText();
					fetchStatement();
				} else {
					// A from-date later than the to-date is rejected before the span check runs.
					if (AppUtils.isDateAfter(fromDateView.getText(), toDateView.getText())) {
						AppUtils.showMessageRes(getActivity(), R.string.error_bill_date, Toast.LENGTH_LONG);
						return;
					}
					// The range between the two dates may not exceed 30 days
					String[] strToDate = toDateView.getText().split("/");
					Date toDate = new Date();
					toDate.setYear(Integer.parseInt(strToDate[0]));
					toDate.setMonth(Integer.parseInt(strToDate[1]));
					toDate.setDate(Integer.parseInt(strToDate[2]));
					String[] strFromDate = fromDateView.getText().split("/");
					Date fromDate = new Date();
					fromDate.setYear(Integer.parseInt(strFromDate[0]));
					fromDate.setMonth(Integer.parseInt(strFromDate[1]));
					fromDate.setDate(Integer.parseInt(strFromDate[2]));
					// The millisecond difference is divided by 86,400,000 using long integer
					// division, so partial days are dropped before the float conversion. A span of
					// 30.5 days becomes 30 and passes, while 31 days is rejected.
					long diff = toDate.getTime() - fromDate.getTime();
					float daysBetween = (diff / (1000 * 60 * 60 * 24));
					if (daysBetween > 30) {
						AppUtils.showMessageRes(getActivity(), R.string.error_card_last_transactions_max_date, Toast.LENGTH_LONG);
						return;
					}
					// The loading state is ended by showIcon in fetchLastBill's main-thread
					// callbacks.
					submitButton.showLoadingKeepText();
					fetchLastBill();
				}
			}
		});

		return view;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// After the superclass call, the helper decides what to do with the storage permission
		// result.
		CardLastTransactionsPermissions.handlePermissionResult(CardLastTransactionsFragment.this, requestCode, grantResults);
	}
}
