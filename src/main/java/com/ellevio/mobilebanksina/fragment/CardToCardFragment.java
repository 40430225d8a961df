/*
 * Runs a card-to-card transfer screen: it collects source and destination cards, amount, PIN, CVV2
 * and expiry date, checks them, looks up the destination owner, asks for confirmation, then
 * performs the transfer. `loadCardNumbers` fills the shared `cardNumbers` prefix list and the
 * horizontal card list; the confirm handler later reads that list to accept or reject the source
 * card. Confirmation runs in two submitted tasks: first the owner-name lookup, then, from the
 * dialog's submit button, the transfer itself. Each task posts its UI changes back through
 * `Tasks.runOnMainThread`. A separate dynamic-pass button validates the inputs and requests a
 * one-time password through `requestOtp`.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.CardNumberAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.model.CardNumberBean;
import com.ellevio.mobilebanksina.model.CardNumbersBean;
import com.ellevio.mobilebanksina.model.CardServiceCardOwnerBean;
import com.ellevio.mobilebanksina.model.CardServiceCardToCardBean;
import com.ellevio.mobilebanksina.model.OTPParameterType;
import com.ellevio.mobilebanksina.model.room.ContactDetailRoom;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaCardFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebanksina.widget.dynamicPass.SinaButtonDynamicPass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment whose view fields are assigned in `onCreateView` and then read from click listeners and
 * submitted tasks, so every member below depends on `onCreateView` having run first.
 */
public final class CardToCardFragment extends BaseFragment {

	private SinaCardFavoriteEditTextView sourceCardField;
	private SinaButton confirmButton;
	private SinaEditTextView pinField2;
	private SinaEditTextView cvv2Field2;
	private SinaEditTextView expDateField2;
	private SinaCardFavoriteEditTextView destCardField;
	private RecyclerView cardsList;
	private SinaEditTextView amountField;
	private SinaButtonDynamicPass dynamicPassButton;
	/**
	 * Card-number prefixes the source card must start with. It is empty until `loadCardNumbers`
	 * delivers its result, so a confirm before then rejects every source card as not supported.
	 */
	private List<String> cardNumbers       = new ArrayList<>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        // `attachToRoot` is false because the fragment machinery attaches the returned view
        // itself.
        final View rootView = inflater.inflate(R.layout.fragment_card_service_card_to_card, container, false);
		
		// The title is shown 100 ms later rather than immediately; see `setTitleDelayed`.
		setTitleDelayed(getString(R.string.card_services_tab10));

		sourceCardField   = (SinaCardFavoriteEditTextView) rootView.findViewById(R.id.card_spinner);
		amountField       = (SinaEditTextView) rootView.findViewById(R.id.amount);
		confirmButton     = (SinaButton) rootView.findViewById(R.id.button);
		pinField2 	 	  = (SinaEditTextView) rootView.findViewById(R.id.pin);
		cvv2Field2 	      = (SinaEditTextView) rootView.findViewById(R.id.cvv2);
		expDateField2 	  = (SinaEditTextView) rootView.findViewById(R.id.expdate);
		destCardField = (SinaCardFavoriteEditTextView) rootView
				.findViewById(R.id.card_dest_edittext);
		cardsList     	  = (RecyclerView) rootView.findViewById(R.id.cardsList);
		dynamicPassButton = (SinaButtonDynamicPass) rootView.findViewById(R.id.dynamicPass);
		
		
		destCardField.setIcon(R.drawable.card_detail);
		destCardField.tintIcon(getContext(), R.color.iconColor1);
		destCardField.setText(getString(R.string.dest_card));
		destCardField.enableBankLookup();
		destCardField.setType(1);

		sourceCardField.setIcon(R.drawable.card_detail);
		sourceCardField.tintIcon(getContext(), R.color.iconColor1);
		sourceCardField.setText(getString(R.string.from_card));
		sourceCardField.enableBankLookup();
		sourceCardField.setType(3);

		amountField.setIcon(R.drawable.amount);
		amountField.applyIconStyle(getContext(), R.color.iconColor1);
		amountField.setHint(getString(R.string.amount));
		// The amount is typed in human-readable form with separators. Later code strips them:
		// `requestOtp` removes commas and the transfer removes every non-digit, so "1,250,000" is
		// sent as "1250000".
		amountField.setupAmountInput();
		amountField.setInputType(InputType.TYPE_CLASS_NUMBER);
		amountField.setHumanReadable(true);

		pinField2.setIcon(R.drawable.pin);
		pinField2.applyIconStyle(getContext(), R.color.iconColor1);
		pinField2.setHint(getString(R.string.pin));
		pinField2.showPasswordToggle();
		// The password variation masks the PIN digits, and `showPasswordToggle` lets the user
		// reveal them.
		pinField2.setInputType(
				InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		cvv2Field2.setIcon(R.drawable.cvv2);
		cvv2Field2.applyIconStyle(getContext(), R.color.iconColor1);
		cvv2Field2.setHint(getString(R.string.cvv2));
		cvv2Field2.showPasswordToggle();
		cvv2Field2.setInputType(
				InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		cvv2Field2.setInfo(getString(R.string.cvv2_info));
		cvv2Field2.resetInfoTypeface();
		// With `setMax(4)` and the confirm check requiring at least 3 characters, a CVV2 is
		// accepted at 3 or 4 characters.
		cvv2Field2.setMax(4);

		expDateField2.setIcon(R.drawable.expdate);
		expDateField2.applyIconStyle(getContext(), R.color.iconColor1);
		expDateField2.setHint(getString(R.string.expdate));
		expDateField2.setInputType(InputType.TYPE_CLASS_NUMBER);
		expDateField2.setInfo(getString(R.string.expdate_info));
		expDateField2.enableDollarInput();
		expDateField2.setText("0000");

	    
		dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
		dynamicPassButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Taps are ignored while the button is disabled.
				if (!dynamicPassButton.isEnabled())
					return;
				
				// The OTP request needs a source card of exactly 19 characters and a non-empty
				// amount. The destination is checked inside `requestOtp`, and the first failing
				// field gets the error.
				if (sourceCardField.getValue().length() <=0) {
					sourceCardField.setError(getString(R.string.error_empty));
			    	return;
			    }
			    
			    if (sourceCardField.getValue().length() != 19) {
			    	sourceCardField.setError(getString(R.string.error_invalid_card_number));
			    	return;
				}
			    			    
			    if (amountField.getText().length() <= 0) {
			    	amountField.setError(getString(R.string.error_empty));
					return;
				}
			    
			    requestOtp();
			}
		});			
	    
		confirmButton.setIcon(R.drawable.confirm);
		confirmButton.tintIcon(getContext(), R.color.iconColorWhite);
		confirmButton.setText(getString(R.string.confirm_destination));
		
		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				// Same disabled-button guard as the dynamic-pass button.
				if (!confirmButton.isEnabled())
					return;

				// Validation order is source empty, source length, source prefix, destination
				// empty, destination length, CVV2, expiry, PIN, amount. Only the first failure is
				// shown, because each check returns.
				if (sourceCardField.getValue().length() <=0) {
					sourceCardField.setError(getString(R.string.error_empty));
			    	return;
			    }
			    
			    if (sourceCardField.getValue().length() != 19) {
			    	sourceCardField.setError(getString(R.string.error_invalid_card_number));
			    	return;
				}
			    
			    // Checking source card
			    boolean found = false;
				// Spaces are removed before the prefix match. For example, with "123456" in
				// `cardNumbers`, "1234 5678 9012 3456" becomes "1234567890123456" and `startsWith`
				// succeeds.
				String fromCardNo = sourceCardField.getValue().replace(" ", "");
				for (String card : cardNumbers) {
					if (fromCardNo.startsWith(card)) {
						found = true;
						break;
					}
				}
				if (!found) {
					sourceCardField.setError(getString(R.string.error_from_card_not_supported));
					return;
				}

				if (destCardField.getValue().length() <=0) {
					destCardField.setError(getString(R.string.error_empty));
			    	return;
			    }
			    
			    if (destCardField.getValue().length() != 19) {
			    	destCardField.setError(getString(R.string.error_invalid_card_number));
			    	return;
				}
			    
				if (cvv2Field2.getText().length() < 3) {
					cvv2Field2.setError(getString(R.string.error_cvv2));
					return;
				}
				
				if (expDateField2.getText().length() <= 0) {
					expDateField2.setError(getString(R.string.error_empty));
					return;
				}
			    
			    // A PIN shorter than 5 characters is rejected.
			    if (pinField2.getText().length() < 5) {
			    	pinField2.setError(getString(R.string.error_password_length));
					return;
				}
			    
			    // Computed before the amount check and declared final so the nested tasks and
			    // dialog listeners can capture it.
			    final String destCardNumber = destCardField.getValue().replace(" ", "");
			    
			    if (amountField.getText().length() <= 0) {
			    	amountField.setError(getString(R.string.error_empty));
					return;
				}
			    
			    // The button shows loading until `showIcon` restores it, either after the owner
			    // lookup succeeds or in the `ConnectionException` handler.
			    confirmButton.showLoadingKeepText();
				Tasks.submitHigh(new PriorityTask() {
					public void run() {   

						// The source number is re-read from the field inside the task rather than
						// reusing `fromCardNo`.
						final String cardNumber = sourceCardField.getValue().replaceAll(" ", "");
						// The owner lookup carries the credentials too: CVV2 and expiry are
						// reduced to digits, while the PIN is passed exactly as typed.
						final CardServiceCardOwnerBean cardServiceCardOwnerBean = new CardServiceCardOwnerBean(cardNumber, pinField2.getText(), 
								cvv2Field2.getText().replaceAll("[^\\d]", ""), expDateField2.getText().replaceAll("[^\\d]",""), destCardNumber);
						try {
							
							// If this throws `ConnectionException`, no dialog is built and control
							// goes to the handler at the end of this task.
							final String ownerName = BankService.getInstance(getActivity()).getCardOwnerName(cardServiceCardOwnerBean);
							
							Tasks.runOnMainThread(getActivity(),
									new Runnable() {
								public void run() {
									
									confirmButton.showIcon();
									
									final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm_with_bank, false);
									
									final SinaTextView fromTextView    = (SinaTextView) dialog.findViewById(R.id.fromTextView);
									final SinaTextView toTextView      = (SinaTextView) dialog.findViewById(R.id.toTextView);
									final SinaTextView toNameTextView  = (SinaTextView) dialog.findViewById(R.id.toNameTextView);
									final SinaTextView amountTextView  = (SinaTextView) dialog.findViewById(R.id.amount);
									final SinaTextView bankNameView	   = (SinaTextView) dialog.findViewById(R.id.bank_name);
									final ImageView    bankLogoImage	   = (ImageView) dialog.findViewById(R.id.bank_logo);
									
									final LinearLayout saveCardLayout = (LinearLayout) dialog.findViewById(R.id.saveCardLayout);
									final SinaTextView saveCard = (SinaTextView) dialog.findViewById(R.id.save_card);
									saveCard.setText(getString(R.string.add_to_selected_destination));
									
									// Looks up the destination in two forms: bare digits for saved
									// card-service cards and four-digit groups for contacts.
									List<FavoriteRoom> cardServiceCards = 
											HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().
											selectCardServiceCardsByNumber(destCardNumber);
									List<ContactDetailRoom> contactsCard = 
											HamrahBankSinaApplication.getInstance().getDatabase().contactDetailDao().selectByValue(
													AppUtils.spaceEvery4(destCardNumber));
									// The option to save the destination is hidden when the number
									// already exists, either among saved card-service cards
									// (queried with bare digits) or among contacts (queried in the
									// spaceEvery4 form).
									if (cardServiceCards.size() > 0  || contactsCard.size() > 0)
										saveCardLayout.setVisibility(View.GONE);
									
									final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkBox);
									checkBox.setChecked(false);
									// A one-element array gives the anonymous listener a mutable
									// flag captured from this scope. Each tap on the layout flips
									// it and mirrors it into the checkbox, whose checked state is
									// read at submit time.
									final boolean[] checkboxState = {false};
									saveCardLayout.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View view) {
											checkboxState[0] = !checkboxState[0];
											checkBox.setChecked(checkboxState[0]);
										}
									});
									
									// An unrecognised prefix gives null. The name then reads as
									// unknown and no logo image is set.
									String bankName = AppUtils.getBankNameFromCard(destCardNumber);
									if (bankName == null)
										bankNameView.setText(getString(R.string.unknown));
									else {
										// A fixed label is prefixed to the bank name, and the logo
										// is chosen from that same name.
										bankNameView.setText("بانک " + bankName);
										bankLogoImage.setImageResource(AppUtils.getBankIcon(bankName));
									}
									
									fromTextView.setText(AppUtils.spaceEvery4(cardNumber));
									toTextView.setText(AppUtils.spaceEvery4(destCardNumber));
									toNameTextView.setText(ownerName);
									// The amount is displayed as typed, including separators,
									// followed by the rial unit string.
									amountTextView.setText(amountField.getText() + " " + getString(R.string.rial));
									
									
									final SinaButton returnButton = (SinaButton) dialog.findViewById(R.id.returnButton);
									returnButton.setBackground(R.drawable.background_rect11);
									returnButton.setText(getString(R.string.cancel));
									returnButton.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											// Cancel only closes the dialog. The confirm button
											// was already restored when the dialog opened, so the
											// form can be edited and confirmed again.
											AppUtils.dismissDialog(getActivity());
										}
									});
									
									final SinaButton submitButton = (SinaButton) dialog.findViewById(R.id.submitButton);
									submitButton.setIcon(R.drawable.confirm);
									submitButton.tintIcon(getContext(), R.color.iconColorWhite);
									submitButton.setText(getString(R.string.confirm));
									submitButton.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											
											// The guard plus `showLoadingKeepText` stops repeated
											// taps on this button while the button is disabled.
											if (!submitButton.isEnabled())
												return;
											
											submitButton.showLoadingKeepText();
											
											Tasks.submitHigh(new PriorityTask() {
												public void run() {
													final String cardNumber = sourceCardField.getValue().replaceAll(" ", "");
													try {
														// The transfer bean repeats the owner-lookup
														// credentials and adds the amount stripped to
														// digits.
														final CardServiceCardToCardBean cardServiceCardToCardBean = new CardServiceCardToCardBean(cardNumber, pinField2.getText(), 
																cvv2Field2.getText().replaceAll("[^\\d]", ""), expDateField2.getText().replaceAll("[^\\d]",""), 
																amountField.getText().replaceAll("[^\\d]",""), destCardNumber);
														// The owner name shown in the dialog is passed
														// along, and the returned pair's second element is
														// used below as the list for the transaction report.
														final Pair result = BankService.getInstance(getActivity()).cardToCard(
																cardServiceCardToCardBean, toNameTextView.getText().toString());

														// Both saves happen only after `cardToCard` returns
														// without throwing. Each one skips the insert when
														// the number is already stored, and the destination
														// is saved only when the checkbox is ticked.
														saveSourceCard(cardNumber);
														if (checkBox.isChecked())
															saveDestinationCard(destCardNumber, ownerName);
														
														Tasks.runOnMainThread(getActivity(), new Runnable() {
															public void run() {
																AppUtils.dismissDialog(getActivity());
																
																// The report dialog replaces the confirmation dialog
																// that was dismissed just above.
																final Dialog reportDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
																AppUtils.setupTransactionLogDialog(getActivity(), reportDialog, (List) result.second);
																reportDialog.setOnKeyListener( new OnKeyListener() { 
																	@Override
																	public boolean onKey( DialogInterface v, int keyCode, KeyEvent event ) {
																		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
																			AppUtils.dismissDialog(getActivity());
																		}
																		// Returning true consumes every key event, so only
																		// Back has an effect, and it dismisses the report.
																		return true;
																	}
																});
																
																// After a successful transfer every input is
																// cleared, so the next transfer starts from an empty
																// form, including the expiry date.
																destCardField.clearText();
																sourceCardField.clearText();
																pinField2.setText("");
																cvv2Field2.setText("");
																expDateField2.setText("");
																amountField.setText("");
															}
														});
													} catch (final ConnectionException e) {
														Tasks.runOnMainThread(getActivity(), new Runnable() {
															public void run() {
																// On failure the confirmation dialog stays open with
																// submit and cancel usable, letting the user retry
																// or back out.
																submitButton.showIcon();
																returnButton.setEnabled(true);
																AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
															}
														});
													}
												}
											});
										}
									});
								}
							});

						} catch (final ConnectionException e) {
							// The exception is logged and shown as a message, and the confirm
							// button is restored so the user can try again.
							AppUtils.logException(e);
							Tasks.runOnMainThread(getActivity(),
									new Runnable() {
								public void run() {
									AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
									confirmButton.showIcon();
								}
							});
						}
					}
				});

			}
		});
		
		// Starts the prefix load; the confirm check depends on its result.
		loadCardNumbers();

		hideMenuButtons();

		// Back from this screen returns to `CardServicesFragment` rather than the previous
		// back-stack entry.
		setScreenListener(new BackCallback() {
			@Override
			public void doBack() {
				showFragment(new CardServicesFragment(), getString(R.string.card_services));
			}
		});
		
		return rootView;
	}

	/**
	 * Completes the OTP request after the destination passes the same empty and 19-character
	 * checks used at confirm. The source digits, the amount without commas, the transfer type, the
	 * `PAN` parameter type and the destination digits are then sent through `dynamicPassButton`.
	 * `onSuccess` shows its message directly, while `onError` posts its message through
	 * `Tasks.runOnMainThread`.
	 */
	private void requestOtp() {

		if (destCardField.getValue().length() <=0) {
			destCardField.setError(getString(R.string.error_empty));
	    	return;
	    }
	    
	    if (destCardField.getValue().length() != 19) {
	    	destCardField.setError(getString(R.string.error_invalid_card_number));
	    	return;
		}
	    
	    final String destCardNumber = destCardField.getValue().replace(" ", "");
	    
	    dynamicPassButton.requestDynamicPass(sourceCardField.getValue().replaceAll(" ", ""), amountField.getText().replaceAll(",", ""),
	    		DynamicPassType.TRANSFER_TO.toString(), OTPParameterType.PAN.name(),
	    		destCardNumber, new DynamicPassCallback() {
					@Override
					public void onSuccess() {
						AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), Toast.LENGTH_LONG);
					}
					@Override
					public void onError(final ConnectionException e) {
						Tasks.runOnMainThread(getContext(), new Runnable() {
			                public void run() {		
			                	AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
			                }
			            });
			        }
				}, true);
	}


	/**
	 * When request code 100 returns `RESULT_OK`, the OTP request is repeated through `requestOtp`,
	 * which re-validates the destination first. Other codes and results are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				requestOtp();
			}
		}
	}

	/**
	 * Stores the source card as a card-service favourite with an empty name and the source flag
	 * set. It inserts only when no favourite with that number exists, so repeated transfers from
	 * one card add no duplicates. `setType(3)` is reapplied to the field after an insert.
	 */
	private void saveSourceCard(final String cardNumber) {
		List<FavoriteRoom> cards =
				HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao()
						.selectCardServiceCardsByNumber(cardNumber);
		if (cards.size() <= 0) {
			AppUtils.logDebug("is Save ser = true");
			final FavoriteRoom favoriteRoom = new FavoriteRoom(cardNumber, "", "", FavoriteRoom.Type.CARDSERVICE_CARD.name());
			favoriteRoom.setSrc(true);
			HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().insert(favoriteRoom);
			sourceCardField.setType(3);
		}
	}

	/**
	 * Stores the destination with the owner name from the lookup and the source flag cleared. Like
	 * `saveSourceCard`, it inserts only when the number is not yet stored, then sets the field to
	 * type 5.
	 */
	private void saveDestinationCard(final String cardNumber, final String name) {
		List<FavoriteRoom> cards =
				HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao()
						.selectCardServiceCardsByNumber(cardNumber);
		if (cards.size() <= 0) {
			AppUtils.logDebug("is Save des = true");
			final FavoriteRoom favoriteRoom = new FavoriteRoom(cardNumber,
					name, "", FavoriteRoom.Type.CARDSERVICE_CARD.name());
			favoriteRoom.setSrc(false);
			HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().insert(favoriteRoom);
			destCardField.setType(5);
		}
	}

	/**
	 * Fetches card numbers in a submitted task and uses only the first array element. Each bean's
	 * card-number value goes into `cardNumbers`, and the same beans feed the horizontal list,
	 * whose third `LinearLayoutManager` argument reverses its order. An empty array or a null list
	 * leaves both untouched, and a `ConnectionException` is logged and shown.
	 */
	private void loadCardNumbers() {
		Tasks.submitHigh(new PriorityTask() {
				public void run() {
				try {
						final CardNumbersBean[] cardNumbers = BankService.getInstance(
							getActivity()).getCardNumbers();
					Tasks.runOnMainThread(getActivity(), new Runnable() {
						public void run() {

							if (cardNumbers.length > 0 && cardNumbers[0].getPubSrvCardNumberRes() != null) {
							for (CardNumberBean cardNumberBean: cardNumbers[0].getPubSrvCardNumberRes())
							{
								CardToCardFragment.this.cardNumbers.addAll(Arrays.asList(cardNumberBean.getCardNumber()));
							}
							cardsList.setLayoutManager(new LinearLayoutManager(
								getActivity(), LinearLayoutManager.HORIZONTAL, true));
							CardNumberAdapter cardAdapter = new CardNumberAdapter(
									getActivity(), R.layout.cell_card_number,
								cardNumbers[0].getPubSrvCardNumberRes());
							cardsList.setAdapter(cardAdapter);
						}
					}
				});
				} catch (final ConnectionException e) {
					Tasks.runOnMainThread(getActivity(), new Runnable() {
						public void run() {
							AppUtils.logException(e);
							AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
						}
					});
				}
			}
		});
	}

	/**
	 * The `Handler` binds to the looper of the calling thread, which is the UI thread when called
	 * from `onCreateView`. It shows the title through `showMessage` after 100 ms.
	 */
	private void setTitleDelayed(final String title) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				showMessage(title);
			}
		}, 100);
	}


}
