/*
 * Shows one loan's details and lets the user manage it. The loan comes from the hosting
 * LoanDetailTabActivity. onCreateView binds the text views, fills them once from that loan, and
 * for some statuses starts refreshLoan. It also wires three flows: cancelling the automatic
 * payment deposit, choosing a new automatic payment deposit, and the tasvie payment through
 * BankService.payOffLoan. Every server or database call runs in a Tasks priority task, and its UI
 * effects are posted back with Tasks.runOnMainThread. All of these paths share the single loan
 * field, writing to it on worker threads and reading it on the main thread.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.LoanDetailTabActivity;
import com.ellevio.mobilebanksina.adapter.DepositAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.model.room.LoanRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

/**
 * Extends BaseTabFragment, which supplies showFragment, used here to move to the deposits list
 * when no chosen deposit exists.
 */
public final class LoanDetailFragment extends BaseTabFragment {

	/**
	 * Bound once in onCreateView. refreshLoan writes into these views, so it must not run before
	 * they are bound. cancelAutoPayment is a text view used as a clickable link; it is hidden
	 * whenever the loan has no automatic payment deposit.
	 */
	private SinaTextView loanType, loanNumber, customerName, status, amount, fixedInstallment,
			beginDate, endDate, payNumber, countOfPaid, countOfUnpaid, totalPaidAmount,
			totalUnpaidAmount, penalty, currentInstallment, autoPaymentDeposit, tasvie, discount,
			cancelAutoPayment;
	/**
	 * The same instance the activity returned from getLoan. Background tasks change it through
	 * updateLoan and setAutoPaymentDeposit, and main-thread runnables read it afterwards to
	 * redraw.
	 */
	private LoanRoom loan;
	/**
	 * Both start in their icon state. A click switches them to a loading state that is undone with
	 * showIcon on cancel or submit.
	 */
	private SinaButton autoPaymentButton, tasvieButton;

	/**
	 * Opens a one-button notice after a successful tasvie payment. Its confirm button dismisses
	 * through AppUtils.dismissDialog(getActivity()), not through the local dialog reference.
	 */
	private void showTasvieDialog() {

		final Dialog dialog = AppUtils
				.createDialog(getActivity(), R.layout.dialog_general, true, false);

		SinaTextView titleTextView = (SinaTextView) dialog.findViewById(R.id.delete_title);
		titleTextView.setText(getString(R.string.loan_tasvie));
		SinaTextView descTextView = (SinaTextView) dialog.findViewById(R.id.delete_desc);
		descTextView.setText(getString(R.string.loan_tasvie_desc));

		SinaTextView yesTextView = (SinaTextView) dialog.findViewById(R.id.yes);
		// The confirm label gets color8, the same color used on the no-deposit dialogs.
		yesTextView.setTextColor(getResources().getColor(R.color.color8));
		SinaTextView noTextView = (SinaTextView) dialog.findViewById(R.id.no);
		// The "no" option is removed, so the notice can only be acknowledged.
		noTextView.setVisibility(View.GONE);

		yesTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.dismissDialog(getActivity());
			}
		});

	}

	/**
	 * Asks the server for fresh loan data on a high priority task, then rewrites the texts of the
	 * same views onCreateView filled. Only texts are rewritten, because the black text colors were
	 * already set once. On success the loan is pushed back to the activity and onLoanUpdated is
	 * called. On a ConnectionException the error message is shown with type 1, and the views keep
	 * their earlier values.
	 */
	public void refreshLoan() {
		autoPaymentButton.showIcon();
		Tasks.submitHigh(new PriorityTask() {
			@Override
			public void run() {
				try {
					// Nothing returned from updateLoan is used; the runnable below reads the new
					// values from this same loan instance.
					BankService.getInstance(getActivity()).updateLoan(loan);
					Tasks.runOnMainThread(getActivity(), new Runnable() {
						@Override
						public void run() {
							autoPaymentButton.showIcon();
							loanType.setText(loan.getType().toString());
							loanNumber.setText(loan.getLoanNumber());
							status.setText(loan.getStatus().toString());
							// Money fields get a fixed suffix string appended to the raw value,
							// the same suffix onCreateView uses.
							amount.setText(loan.getAmount() + " \u0631\u06cc\u0627\u0644");
							fixedInstallment.setText(loan.getFixedGhest() + " \u0631\u06cc\u0627\u0644");
							currentInstallment.setText(loan.getCurrentGhest() + " \u0631\u06cc\u0627\u0644");

							beginDate.setText(loan.getBeginDate());
							endDate.setText(loan.getEndDate());
							payNumber.setText(loan.getPayNumber());

							countOfPaid.setText(loan.getCountOfPaid());
							countOfUnpaid.setText(loan.getCountOfUnpaid());
							totalPaidAmount.setText(loan.getTotalPaidAmount() + " \u0631\u06cc\u0627\u0644");
							totalUnpaidAmount.setText(loan.getTotalUnpaidAmount() + " \u0631\u06cc\u0627\u0644");
							penalty.setText(loan.getPenalty() + " \u0631\u06cc\u0627\u0644");
							autoPaymentDeposit.setText(loan.getAutoPaymentDeposit());

							discount.setText(loan.getDiscount() + " \u0631\u06cc\u0627\u0644");
							tasvie.setText(loan.getTasvie() + " \u0631\u06cc\u0627\u0644");

							// Type 0 is used for success messages throughout the class and type 1
							// for errors.
							AppUtils.showMessageRes(getActivity(), R.string.loan_updated, 0);

							((LoanDetailTabActivity) getActivity()).setLoan(loan);
							((LoanDetailTabActivity) getActivity()).onLoanUpdated();

							// The link is only hidden here, never shown again. It becomes visible
							// again only after a new automatic payment deposit is set
							// successfully.
							if (loan.getAutoPaymentDeposit().equals(getString(R.string.not_set))) {
								cancelAutoPayment.setVisibility(View.GONE);
							}
						}
					});
				} catch (final ConnectionException ex) {
					Tasks.runOnMainThread(getActivity(), new Runnable() {
						@Override
						public void run() {
							AppUtils.showMessage(getActivity(), ex.getMessage(), 1);
						}
					});
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		final View view = inflater.inflate(R.layout.fragment_loan_detail, container, false);

		// Several view IDs carry deposit-style names; this pairing alone decides which row of the
		// layout shows which loan field.
		loanType = (SinaTextView) view.findViewById(R.id.balanceReal);
		loanNumber = (SinaTextView) view.findViewById(R.id.balanceCache);
		customerName = (SinaTextView) view.findViewById(R.id.accountNo);
		status = (SinaTextView) view.findViewById(R.id.accountName);
		amount = (SinaTextView) view.findViewById(R.id.depositType);
		fixedInstallment = (SinaTextView) view.findViewById(R.id.depositCurrency);
		currentInstallment = (SinaTextView) view.findViewById(R.id.current_ghest);
		beginDate = (SinaTextView) view.findViewById(R.id.depositBranch);
		endDate = (SinaTextView) view.findViewById(R.id.depositDate);
		payNumber = (SinaTextView) view.findViewById(R.id.shaba);

		countOfPaid = (SinaTextView) view.findViewById(R.id.paid);
		countOfUnpaid = (SinaTextView) view.findViewById(R.id.unpaid);
		totalPaidAmount = (SinaTextView) view.findViewById(R.id.paidAmount);
		totalUnpaidAmount = (SinaTextView) view.findViewById(R.id.unpaidAmount);
		autoPaymentDeposit = (SinaTextView) view.findViewById(R.id.autoPayment);
		penalty = (SinaTextView) view.findViewById(R.id.penalty);

		tasvie = (SinaTextView) view.findViewById(R.id.tasvie);
		discount = (SinaTextView) view.findViewById(R.id.discount);

		autoPaymentButton = (SinaButton) view.findViewById(R.id.button);
		tasvieButton = (SinaButton) view.findViewById(R.id.tasvie_button);

		cancelAutoPayment = (SinaTextView) view.findViewById(R.id.cancelautoPayment);

		// The loan must already be set on the activity; a null here fails at the first getType
		// call below.
		loan = ((LoanDetailTabActivity) getActivity()).getLoan();

		// Read from secure preferences under the key CUSTOMER_NAME, with an empty string as the
		// default. It is not touched again by refreshLoan.
		final String customerNameValue = HamrahBankSinaApplication.getInstance()
				.getSecurePreferences().getString("CUSTOMER_NAME", "");

		customerName.setText(customerNameValue);
		customerName.setTextColor(getResources().getColor(android.R.color.black));

		// Each value is set together with black text. refreshLoan later changes only the text, so
		// the colors set here persist.
		loanType.setText(loan.getType().toString());
		loanType.setTextColor(getResources().getColor(android.R.color.black));
		loanNumber.setText(loan.getLoanNumber());
		loanNumber.setTextColor(getResources().getColor(android.R.color.black));
		status.setText(loan.getStatus().toString());
		status.setTextColor(getResources().getColor(android.R.color.black));
		amount.setText(loan.getAmount() + " \u0631\u06cc\u0627\u0644");
		amount.setTextColor(getResources().getColor(android.R.color.black));
		fixedInstallment.setText(loan.getFixedGhest() + " \u0631\u06cc\u0627\u0644");
		fixedInstallment.setTextColor(getResources().getColor(android.R.color.black));
		currentInstallment.setText(loan.getCurrentGhest() + " \u0631\u06cc\u0627\u0644");
		currentInstallment.setTextColor(getResources().getColor(android.R.color.black));

		beginDate.setText(loan.getBeginDate());
		beginDate.setTextColor(getResources().getColor(android.R.color.black));
		endDate.setText(loan.getEndDate());
		endDate.setTextColor(getResources().getColor(android.R.color.black));
		payNumber.setText(loan.getPayNumber());
		payNumber.setTextColor(getResources().getColor(android.R.color.black));

		countOfPaid.setText(loan.getCountOfPaid());
		countOfPaid.setTextColor(getResources().getColor(android.R.color.black));
		countOfUnpaid.setText(loan.getCountOfUnpaid());
		countOfUnpaid.setTextColor(getResources().getColor(android.R.color.black));
		totalPaidAmount.setText(loan.getTotalPaidAmount() + " \u0631\u06cc\u0627\u0644");
		totalPaidAmount.setTextColor(getResources().getColor(android.R.color.black));
		totalUnpaidAmount.setText(loan.getTotalUnpaidAmount() + " \u0631\u06cc\u0627\u0644");
		totalUnpaidAmount.setTextColor(getResources().getColor(android.R.color.black));
		penalty.setText(loan.getPenalty() + " \u0631\u06cc\u0627\u0644");
		penalty.setTextColor(getResources().getColor(android.R.color.black));
		autoPaymentDeposit.setText(loan.getAutoPaymentDeposit());
		autoPaymentDeposit.setTextColor(getResources().getColor(android.R.color.black));

		discount.setText(loan.getDiscount() + " \u0631\u06cc\u0627\u0644");
		discount.setTextColor(getResources().getColor(android.R.color.black));
		tasvie.setText(loan.getTasvie() + " \u0631\u06cc\u0627\u0644");
		tasvie.setTextColor(getResources().getColor(android.R.color.black));

		// Compares the displayed text to the not_set string. The cancel flow stores exactly that
		// string in the loan, which keeps this check and the one in refreshLoan consistent.
		if (loan.getAutoPaymentDeposit().equals(getString(R.string.not_set))) {
			cancelAutoPayment.setVisibility(View.GONE);
		}

		// The cancel link asks for confirmation. It then clears the automatic payment on the
		// server, stores the change locally and updates the views.
		cancelAutoPayment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the three-argument createDialog overload, unlike the four-argument call in
				// showTasvieDialog.
				final Dialog dialog = AppUtils
						.createDialog(getActivity(), R.layout.dialog_general, false);

				SinaTextView titleTextView = (SinaTextView) dialog.findViewById(R.id.delete_title);
				titleTextView.setText(getString(R.string.loan_auto_payment_delete));
				SinaTextView descTextView = (SinaTextView) dialog.findViewById(R.id.delete_desc);
				descTextView.setText(getString(R.string.loan_auto_payment_delete_desc));

				final SinaTextView yesTextView = (SinaTextView) dialog.findViewById(R.id.yes);
				yesTextView.setText(getString(R.string.confirm));
				SinaTextView noTextView = (SinaTextView) dialog.findViewById(R.id.no);

				// Declining only dismisses the dialog; the loan is not changed.
				noTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.dismissDialog(getActivity());
					}
				});

				final CircularProgress progressBar = (CircularProgress) dialog
						.findViewById(R.id.progressbar);
				// The progress indicator stays hidden until the user confirms.
				progressBar.setVisibility(View.GONE);

				yesTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Shown before the task is submitted, so it appears at once while the
						// request is in flight.
						progressBar.setVisibility(View.VISIBLE);
						Tasks.submitHigh(new PriorityTask() {
							@Override
							public void run() {
								try {
									// "0" clears the auto payment deposit of the loan
									BankService.getInstance(getActivity())
											.setLoanAutoPayment("0", loan.getLoanNumber());

									// Changed only after the server call returns without an
									// exception, so a failed request leaves the local loan and
									// database row untouched.
									loan.setAutoPaymentDeposit(getString(R.string.not_set));
									// The Room update runs on this worker thread, which keeps
									// database access off the main thread.
									HamrahBankSinaApplication.getInstance().getDatabase().loanDao().update(loan);

									Tasks.runOnMainThread(getActivity(), new Runnable() {
										@Override
										public void run() {
											AppUtils.dismissDialog(getActivity());
											AppUtils.showMessageRes(getActivity(),
													R.string.success_auto_loan_payment_delete, 0);
											autoPaymentDeposit.setText(loan.getAutoPaymentDeposit());
											// Hiding the link also matches the not_set value just
											// stored, so it stays hidden on a later onCreateView.
											cancelAutoPayment.setVisibility(View.GONE);
										}
									});
								} catch (final ConnectionException ex) {
									Tasks.runOnMainThread(getActivity(), new Runnable() {
										@Override
										public void run() {
											// On failure the dialog stays open with its progress
											// indicator hidden, so the user can confirm again or
											// decline.
											progressBar.setVisibility(View.GONE);
											AppUtils.showMessage(getActivity(), ex.getMessage(), 1);
										}
									});
								}
							}
						});
					}
				});
			}
		});

		// A server refresh starts only for ACTIVE, SARRESID_GOZASHTE or SUSPEND. For example, a
		// SUSPEND loan reaches the innermost else branch and calls refreshLoan. Any other status
		// hides both action buttons and shows only the cached values.
		if (loan.getStatus() != LoanRoom.Status.ACTIVE) {
			if (loan.getStatus() != LoanRoom.Status.SARRESID_GOZASHTE) {
				if (loan.getStatus() != LoanRoom.Status.SUSPEND) {
					autoPaymentButton.setVisibility(View.GONE);
					tasvieButton.setVisibility(View.GONE);
				} else {
					refreshLoan();
				}
			} else {
				refreshLoan();
			}
		} else {
			refreshLoan();
		}

		// Configured for every status, including when the button was hidden just above.
		autoPaymentButton.setIcon(R.drawable.confirm);
		autoPaymentButton.tintIcon(getContext(), R.color.iconColorWhite);
		autoPaymentButton.setText(getString(R.string.loan_auto_payment));
		autoPaymentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores clicks while the button is disabled.
				if (!autoPaymentButton.isEnabled()) {
					return;
				}
				// Puts the button into a loading state that keeps its label. The return button or
				// the submit button later restores it with showIcon.
				autoPaymentButton.showLoadingKeepText();

				final Dialog dialog = AppUtils
						.createDialog(getActivity(), R.layout.dialog_loan_auto_payment, false);
				SinaSpinnerView depositSpinner = (SinaSpinnerView) dialog
						.findViewById(R.id.deposit_spinner);

				depositSpinner.setIcon(R.drawable.deposit_detail_number);
				depositSpinner.setIconWithContext(getContext(), R.color.iconColor1);

				depositSpinner.setText(getString(R.string.from_deposit));
				depositSpinner.initAmountListener();

				// Reads the chosen deposits from the local database on the click thread. The
				// resulting list feeds the spinner adapter below.
				final List<DepositRoom> depositList =
						HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectChosen();

				// With no chosen deposit, a second dialog is posted. Its confirm option opens
				// DepositsFragment, and the payment dialog is still built with an empty list.
				if (depositList.size() == 0 && getActivity() != null) {
					Tasks.runOnMainThread(getActivity(), new Runnable() {
						@Override
						public void run() {
							final Dialog dialog = AppUtils.createDialog(getActivity(),
									R.layout.dialog_general, false);
							SinaTextView titleTextView = dialog.findViewById(R.id.delete_title);
							titleTextView.setText(getString(R.string.no_deposit_title));
							SinaTextView desc = dialog.findViewById(R.id.delete_desc);
							desc.setText(getString(R.string.deposit_select));
							SinaTextView yes = dialog.findViewById(R.id.yes);
							yes.setTextColor(getResources().getColor(R.color.color8));
							SinaTextView no = dialog.findViewById(R.id.no);
							yes.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AppUtils.dismissDialog(getActivity());
									DepositsFragment depositsFragment = new DepositsFragment();
									Bundle arguments = new Bundle();
									// DepositsFragment receives position 2 in its arguments.
									arguments.putInt("position", 2);
									depositsFragment.setArguments(arguments);

									showFragment(depositsFragment, getString(R.string.deposits));
								}
							});
							no.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AppUtils.dismissDialog(getActivity());
								}
							});

						}
					});
				}

				// The adapter is built with a null fourth argument.
				final DepositAdapter depositAdapter = new DepositAdapter(getActivity(),
						R.layout.row_spinner, depositList, null);
				depositSpinner.setAdapter(depositAdapter);
				// Preselects the first deposit only when one exists, so an empty list leaves
				// getSelectedItem null.
				if (depositAdapter.getCount() > 0) {
					depositSpinner.setSelection(0);
				}
				depositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int position,
											   long id) {
						// Captured as final so the background task and its main-thread runnable
						// read the same deposit.
						final DepositRoom itemAtPosition = (DepositRoom) adapterView
								.getItemAtPosition(position);
						// The balance refresh runs at low priority for each selection. A
						// connection failure clears the info line.
						Tasks.submitLow(new PriorityTask() {
							@Override
							public void run() {
								try {
									BankService.getInstance(getActivity()).refreshDepositBalance(itemAtPosition);
									Tasks.runOnMainThread(getActivity(), new Runnable() {
										@Override
										public void run() {
											// Joins a fixed prefix, the deposit's available
											// balance after refreshDepositBalance, and the same
											// suffix as the money fields. For example, a balance
											// of 5000 gives prefix + "5000" + suffix.
											String infoText =
													"\u0645\u0648\u062c\u0648\u062f\u06cc \u0642\u0627\u0628\u0644 \u0628\u0631\u062f\u0627\u0634\u062a: "
															+ itemAtPosition.getAvailableBalance()
															+ " \u0631\u06cc\u0627\u0644";
											depositSpinner.setInfo(infoText);
										}
									});
								} catch (ConnectionException ignored) {
									Tasks.runOnMainThread(getActivity(), new Runnable() {
										@Override
										public void run() {
											depositSpinner.setInfo("");
										}
									});
								}
							}
						});
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {

					}
				});

				((SinaTextView) dialog.findViewById(R.id.toTextView))
						.setText(loan.getLoanNumber());
				((SinaTextView) dialog.findViewById(R.id.amount))
						.setText(loan.getFixedGhest() + " \u0631\u06cc\u0627\u0644");

				// Cancelling dismisses the dialog and restores the auto payment button from its
				// loading state.
				final SinaButton returnButton = (SinaButton) dialog.findViewById(R.id.returnButton);
				returnButton.setText(getString(R.string.cancel));
				returnButton.setBackground(R.drawable.background_rect11);
				returnButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.dismissDialog(getActivity());
						autoPaymentButton.showIcon();
					}
				});

				// Submits the selected deposit as the loan's automatic payment source.
				final SinaButton button = (SinaButton) dialog.findViewById(R.id.submitButton);
				button.setText(getString(R.string.confirm));
				button.setIcon(R.drawable.confirm);
				button.tintIcon(getContext(), R.color.iconColorWhite);

				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ignores clicks while the button is disabled.
						if (!button.isEnabled()) {
							return;
						}
						// Catches the empty-list case, where the spinner has no selection, before
						// any request is sent.
						if (depositSpinner.getSelectedItem() == null) {
							AppUtils.showMessageRes(getActivity(), R.string.deposit_select, 1);
							return;
						}

						// The outer button is restored at submit time; from here on, the submit
						// button shows the request's progress.
						autoPaymentButton.showIcon();
						button.showLoadingKeepText();
						Tasks.submitHigh(new PriorityTask() {
							@Override
							public void run() {
								// The selected deposit is read inside the task, and its number is
								// what gets sent to the server and stored.
								final DepositRoom selectedItem = (DepositRoom) depositSpinner
										.getSelectedItem();
								try {
									BankService.getInstance(getActivity()).setLoanAutoPayment(
											selectedItem.getNumber(), loan.getLoanNumber());

									// Storing the deposit number makes the not_set comparison
									// fail, so the cancel link appears in this view and on later
									// onCreateView calls.
									loan.setAutoPaymentDeposit(selectedItem.getNumber());
									HamrahBankSinaApplication.getInstance().getDatabase().loanDao().update(loan);

									Tasks.runOnMainThread(getActivity(), new Runnable() {
										@Override
										public void run() {
											AppUtils.dismissDialog(getActivity());
											AppUtils.showMessageRes(getActivity(),
													R.string.success_auto_loan_payment, 0);
											autoPaymentDeposit.setText(loan.getAutoPaymentDeposit());
											// Reverses the earlier hiding, since the loan now has
											// an automatic payment deposit to cancel.
											cancelAutoPayment.setVisibility(View.VISIBLE);
										}
									});
								} catch (final ConnectionException ex) {
									Tasks.runOnMainThread(getActivity(), new Runnable() {
										@Override
										public void run() {
											// On failure the dialog stays open, and its return
											// button is enabled again. The submit button gets its
											// icon back, so the user can retry or leave.
											returnButton.setEnabled(true);
											AppUtils.showMessage(getActivity(), ex.getMessage(), 1);
											button.showIcon();
										}
									});
								}
							}
						});
					}
				});
			}
		});

		// Runs the tasvie flow, built the same way as the automatic payment flow but with a
		// different amount and server call.
		tasvieButton.setIcon(R.drawable.loan_pay);
		tasvieButton.tintIcon(getContext(), R.color.iconColorWhite);
		tasvieButton.setText(getString(R.string.loan_tasvie));
		tasvieButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!tasvieButton.isEnabled()) {
					return;
				}
				tasvieButton.showLoadingKeepText();

				// Reuses the automatic payment dialog layout, with its title replaced below.
				final Dialog dialog = AppUtils
						.createDialog(getActivity(), R.layout.dialog_loan_auto_payment, false);

				((TextView) dialog.findViewById(R.id.title)).setText(getString(R.string.loan_tasvie));
				SinaSpinnerView depositSpinner = (SinaSpinnerView) dialog
						.findViewById(R.id.deposit_spinner);

				depositSpinner.setIcon(R.drawable.deposit_detail_number);
				depositSpinner.setIconWithContext(getContext(), R.color.iconColor1);

				depositSpinner.setText(getString(R.string.from_deposit));
				depositSpinner.initAmountListener();

				final List<DepositRoom> depositList =
						HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectChosen();

				// The same empty-list dialog as in the automatic payment flow, but built with true
				// as the third createDialog argument.
				if (depositList.size() == 0 && getActivity() != null) {
					Tasks.runOnMainThread(getActivity(), new Runnable() {
						@Override
						public void run() {
							final Dialog dialog = AppUtils.createDialog(getActivity(),
									R.layout.dialog_general, true);
							SinaTextView titleTextView = dialog.findViewById(R.id.delete_title);
							titleTextView.setText(getString(R.string.no_deposit_title));
							SinaTextView desc = dialog.findViewById(R.id.delete_desc);
							desc.setText(getString(R.string.deposit_select));
							SinaTextView yes = dialog.findViewById(R.id.yes);
							yes.setTextColor(getResources().getColor(R.color.color8));
							SinaTextView no = dialog.findViewById(R.id.no);
							yes.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AppUtils.dismissDialog(getActivity());
									DepositsFragment depositsFragment = new DepositsFragment();
									Bundle arguments = new Bundle();
									// DepositsFragment receives position 2 in its arguments, as in
									// the other flow.
									arguments.putInt("position", 2);
									depositsFragment.setArguments(arguments);

									showFragment(depositsFragment, getString(R.string.deposits));
								}
							});
							no.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AppUtils.dismissDialog(getActivity());
								}
							});

						}
					});
				}

				final DepositAdapter depositAdapter = new DepositAdapter(getActivity(),
						R.layout.row_spinner, depositList, null);
				depositSpinner.setAdapter(depositAdapter);
				// Preselects the first deposit only when one exists, so an empty list reaches the
				// null check on submit.
				if (depositAdapter.getCount() > 0) {
					depositSpinner.setSelection(0);
				}
				depositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int position,
											   long id) {
						final DepositRoom itemAtPosition = (DepositRoom) adapterView
								.getItemAtPosition(position);
						// Refreshes the selected deposit's balance at low priority; a
						// ConnectionException clears the info line instead of showing an error.
						Tasks.submitLow(new PriorityTask() {
							@Override
							public void run() {
								try {
									BankService.getInstance(getActivity()).refreshDepositBalance(itemAtPosition);
									Tasks.runOnMainThread(getActivity(), new Runnable() {
										@Override
										public void run() {
											// Built the same way as in the automatic payment
											// dialog: a fixed prefix, the available balance and
											// the suffix.
											String infoText =
													"\u0645\u0648\u062c\u0648\u062f\u06cc \u0642\u0627\u0628\u0644 \u0628\u0631\u062f\u0627\u0634\u062a: "
															+ itemAtPosition.getAvailableBalance()
															+ " \u0631\u06cc\u0627\u0644";
											depositSpinner.setInfo(infoText);
										}
									});
								} catch (ConnectionException ignored) {
									Tasks.runOnMainThread(getActivity(), new Runnable() {
										@Override
										public void run() {
											depositSpinner.setInfo("");
										}
									});
								}
							}
						});
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {

					}
				});

				((SinaTextView) dialog.findViewById(R.id.toTextView))
						.setText(loan.getLoanNumber());
				((SinaTextView) dialog.findViewById(R.id.amount))
						.setText(loan.getTasvie() + " " + getString(R.string.rial));

				// Cancelling dismisses the dialog and restores the tasvie button from its loading
				// state.
				final SinaButton returnButton = (SinaButton) dialog.findViewById(R.id.returnButton);
				returnButton.setText(getString(R.string.cancel));
				returnButton.setBackground(R.drawable.background_rect11);
				returnButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.dismissDialog(getActivity());
						tasvieButton.showIcon();
					}
				});

				// Starts the tasvie payment from the selected deposit.
				final SinaButton button = (SinaButton) dialog.findViewById(R.id.submitButton);
				button.setText(getString(R.string.confirm));
				button.setIcon(R.drawable.confirm);
				button.tintIcon(getContext(), R.color.iconColorWhite);

				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!button.isEnabled()) {
							return;
						}
						// Blocks submission when no deposit is selected, which happens when the
						// chosen list is empty.
						if (depositSpinner.getSelectedItem() == null) {
							AppUtils.showMessageRes(getActivity(), R.string.deposit_select, 1);
							return;
						}
						// Restores the tasvie button at submit time; from here on, the submit
						// button shows the request's progress.
						tasvieButton.showIcon();
						button.showLoadingKeepText();
						Tasks.submitHigh(new PriorityTask() {
							@Override
							public void run() {
								final DepositRoom selectedItem = (DepositRoom) depositSpinner
										.getSelectedItem();
								try {
									// Sends the deposit number, the loan number and the tasvie
									// value after AppUtils.stripNonDigits. Only the second element
									// of the returned pair is used below.
									final Pair pair =
											BankService.getInstance(getActivity())
													.payOffLoan(selectedItem.getNumber(), loan.getLoanNumber(),
															AppUtils.stripNonDigits(loan.getTasvie()));

									Tasks.runOnMainThread(getActivity(), new Runnable() {
										@Override
										public void run() {
											// The payment dialog is closed first, then a report
											// dialog is filled with the transaction log from the
											// pair, and then the success notice opens.
											AppUtils.dismissDialog(getActivity());
											final Dialog dialog = AppUtils.createDialog(getActivity(),
													R.layout.dialog_report3, true);
											AppUtils.setupTransactionLogDialog(getActivity(), dialog,
													(List) pair.second);
											showTasvieDialog();
										}
									});
								} catch (final ConnectionException ex) {
									Tasks.runOnMainThread(getActivity(), new Runnable() {
										@Override
										public void run() {
											// On failure the dialog stays open, and its return
											// button is enabled again. The submit button gets its
											// icon back, so the user can retry or leave.
											returnButton.setEnabled(true);
											AppUtils.showMessage(getActivity(), ex.getMessage(), 1);
											button.showIcon();
										}
									});
								}
							}
						});
					}
				});
			}
		});

		// The underline marks the loan number as tappable. Tapping copies its current text to the
		// clipboard and confirms with a type 0 message.
		AppUtils.underlineText(loanNumber);
		loanNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.copyToClipboard(loanNumber.getText().toString());
				AppUtils.showMessageRes(getActivity(), R.string.copied, 0);
			}
		});

		return view;
	}

}
