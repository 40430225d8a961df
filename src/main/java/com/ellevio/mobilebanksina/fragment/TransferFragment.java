/*
 * Shows six transfer pages behind a tab strip with no pager. Selecting a tab replaces the child
 * fragment in frame_container and feeds it deposit or card lists, which are loaded from the
 * database on high-priority tasks and cached in fields on the main thread. The card-to-deposit and
 * card-to-card pages ask for SMS codes through onSmsCodeRequested, which sets the receiver's code
 * type and remembers the transaction type; onText then routes each received code to the matching
 * page. The receiver is registered in onResume and unregistered in onPause, and the first tab
 * comes from the arguments.
 */
package com.ellevio.mobilebanksina.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.listener.SmsCodeCallback;
import com.ellevio.mobilebanksina.listener.TextCallback;
import com.ellevio.mobilebanksina.model.SMSCodeTransactionType;
import com.ellevio.mobilebanksina.model.SMSCodeType;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.service.SMSCodeReceiver;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;

import java.util.ArrayList;
import java.util.List;

public final class TransferFragment extends BaseTabFragment implements TextCallback, SmsCodeCallback {
	private TabLayout tabLayout;
	private DepositShebaFragment tabPage3;
	private TransferCardToDepositFragment depositTransferPage;
	private SatnaTransferFragment tabPage1;
	private PayaTransferFragment tabPage2;
	private TransferCardToCardFragment cardTransferPage;
	private DepositTransferFragment tabPage5;

	/**
	 * Cache for tab 0, filled from selectChosen, while deposits below comes from
	 * selectChosenExceptLongs for tabs 1, 2, 3 and 5. Each list is null until its first load, and
	 * nothing here clears it.
	 */
	private List<DepositRoom> chosenDeposits;
	private List<String> chosenDepositNumbers;
	private List<DepositRoom> deposits;
	private List<String> depositNumbers;

	/**
	 * Cards are shared by tabs 0 and 4, so whichever tab loads them first spares the other a
	 * query.
	 */
	private List<CardRoom> cards;
	private List<String> cardPans;

	private SMSCodeReceiver smsReceiver;
	private final IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
	/**
	 * Null until a page requests a code, so onText drops codes until then. Afterward it keeps
	 * routing to the same page, because it is never reset here.
	 */
	private SMSCodeTransactionType transactionType;
	/**
	 * Index of the tab to open: 5 unless the arguments say otherwise, and 0 after the view is
	 * destroyed.
	 */
	int currentTab = 5;

	/**
	 * Voice ids 5 to 9 map to tabs 5 down to 1, e.g. 7 gives 3; any other id gives tab 0.
	 */
	private int voiceIdToTab(int voiceId) {
		switch (voiceId) {
			case 5:
				return 5;
			case 6:
				return 4;
			case 7:
				return 3;
			case 8:
				return 2;
			case 9:
				return 1;
			default:
				return 0;
		}
	}

	private void setupTabs() {
		tabPage3 = new DepositShebaFragment();
		depositTransferPage = new TransferCardToDepositFragment();
		tabPage1 = new SatnaTransferFragment();
		tabPage2 = new PayaTransferFragment();
		cardTransferPage = new TransferCardToCardFragment();
		tabPage5 = new DepositTransferFragment();

		// Add order sets the tab indexes that selectTab, refreshTab and onTabUnselected switch on:
		// 0 depositTransferPage, 1 tabPage1, 2 tabPage2, 3 tabPage3, 4 cardTransferPage, 5
		// tabPage5.
		tabLayout.addTab(tabLayout.newTab().setText(R.string.transfer_tab3));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.transfer_tab5));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.transfer_tab4));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.transfer_tab6));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.transfer_tab2));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.transfer_tab1));

		// Both SMS-driven pages report their code requests back to this fragment.
		depositTransferPage.setSmsListener(this);
		cardTransferPage.setOtpListener(this);
	}

	private void scrollToTab(int position, TabLayout.Tab selectingTab) {
		tabLayout.setSmoothScrollingEnabled(true);
		tabLayout.setScrollPosition(position, 0, true);
		// When the tab is not already selected, this fires onTabSelected, which runs selectTab for
		// it.
		selectingTab.select();
	}

	private void loadCardTab() {
		cardTransferPage.setCards(cards, cardPans);
	}

	private void loadDepositTab() {
		depositTransferPage.setSourceData(chosenDeposits, cards, chosenDepositNumbers, cardPans);
	}

	/**
	 * Starts any data load the page needs, then replaces the visible page at once. The loaded
	 * lists reach the page later through its setters on the main thread.
	 */
	private void selectTab(int position) {
		// tabs that work on the chosen deposit list
		if (position == 1 || position == 2 || position == 3 || position == 5) {
			// Deposits are queried once, and later visits reuse the cached list.
			if (deposits == null) {
				PriorityTask depositTask = new PriorityTask() {
					@Override
					public void run() {
						final List<DepositRoom> loadedDeposits = new ArrayList<>(HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectChosenExceptLongs());
						final List<String> loadedNumbers = new ArrayList<>(loadedDeposits.size());
						for (DepositRoom depo : loadedDeposits) {
							loadedNumbers.add(depo.getNumber());
						}
						// All cache fields are written only inside these main-thread runnables,
						// never on the worker.
						Tasks.runOnMainThread(getActivity(), new Runnable() {
							@Override
							public void run() {
								deposits = loadedDeposits;
								depositNumbers = loadedNumbers;
								// Uses the position captured at selection, so the data goes to
								// that page even if another tab is showing by now.
								refreshTab(position);
							}
						});
					}
				};
				Tasks.submitHigh(depositTask);
			} else {
				refreshTab(position);
			}
		}
		if (position == 0) {
			PriorityTask tab1Tasks = new PriorityTask() {
				@Override
				public void run() {
					final List<DepositRoom> loadedDeposits = new ArrayList<>(HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectChosen());
					final List<String> loadedNumbers = new ArrayList<>(loadedDeposits.size());
					for (DepositRoom depo : loadedDeposits) {
						loadedNumbers.add(depo.getNumber());
					}
					// Fetches cards in a second task only when none are cached, then publishes
					// deposits and cards together.
					if (cards == null) {
						PriorityTask cardTask = new PriorityTask() {
							@Override
							public void run() {
								final List<CardRoom> loadedCards = new ArrayList<>(HamrahBankSinaApplication.getInstance().getDatabase().cardDao().selectChosen());
								final List<String> loadedPans = new ArrayList<>(loadedCards.size());
								for (CardRoom card : loadedCards) {
									loadedPans.add(card.getPan());
								}
								Tasks.runOnMainThread(getActivity(), new Runnable() {
									@Override
									public void run() {
										chosenDeposits = loadedDeposits;
										chosenDepositNumbers = loadedNumbers;
										cards = loadedCards;
										cardPans = loadedPans;
										loadDepositTab();
									}
								});
							}
						};
						Tasks.submitHigh(cardTask);
					} else {
						Tasks.runOnMainThread(getActivity(), new Runnable() {
							@Override
							public void run() {
								chosenDeposits = loadedDeposits;
								chosenDepositNumbers = loadedNumbers;
								loadDepositTab();
							}
						});
					}
				}
			};
			// Three cases: with no chosen deposits the full task above runs; with deposits and
			// cards the page is filled directly; with deposits but no cards only the cards are
			// fetched.
			if (chosenDeposits == null) {
				Tasks.submitHigh(tab1Tasks);
			} else {
				if (cards != null) {
					loadDepositTab();
				} else {
					PriorityTask cardTask = new PriorityTask() {
						@Override
						public void run() {
							final List<CardRoom> loadedCards = new ArrayList<>(HamrahBankSinaApplication.getInstance().getDatabase().cardDao().selectChosen());
							final List<String> loadedPans = new ArrayList<>(loadedCards.size());
							for (CardRoom card : loadedCards) {
								loadedPans.add(card.getPan());
							}
							Tasks.runOnMainThread(getActivity(), new Runnable() {
								@Override
								public void run() {
									cards = loadedCards;
									cardPans = loadedPans;
									loadDepositTab();
								}
							});
						}
					};
					Tasks.submitHigh(cardTask);
				}
			}
		}
		// Tab 4 needs only the card list.
		if (position == 4) {
			if (cards == null) {
				PriorityTask cardTask = new PriorityTask() {
					@Override
					public void run() {
						final List<CardRoom> loadedCards = new ArrayList<>(HamrahBankSinaApplication.getInstance().getDatabase().cardDao().selectChosen());
						final List<String> loadedPans = new ArrayList<>(loadedCards.size());
						for (CardRoom card : loadedCards) {
							loadedPans.add(card.getPan());
						}
						Tasks.runOnMainThread(getActivity(), new Runnable() {
							@Override
							public void run() {
								cards = loadedCards;
								cardPans = loadedPans;
								loadCardTab();
							}
						});
					}
				};
				Tasks.submitHigh(cardTask);
			} else {
				loadCardTab();
			}
		}
		BaseTabFragment nextPage;
		switch (position) {
			case 0:
				nextPage = depositTransferPage;
				break;
			case 1:
				nextPage = tabPage1;
				break;
			case 2:
				nextPage = tabPage2;
				break;
			case 3:
				nextPage = tabPage3;
				break;
			case 4:
				nextPage = cardTransferPage;
				break;
			case 5:
				nextPage = tabPage5;
				break;
			default:
				return;
		}
		showFragment(nextPage);
	}

	/**
	 * Hands the cached deposit list to tabs 1, 2, 3 and 5. Tab 4 needs none here, and tab 0 is
	 * filled by loadDepositTab instead.
	 */
	private void refreshTab(int position) {
		switch (position) {
			case 1:
				tabPage1.setDeposits(deposits, depositNumbers);
				break;
			case 2:
				tabPage2.setDeposits(deposits, depositNumbers);
				break;
			case 3:
				tabPage3.setDepositData(deposits, depositNumbers);
				break;
			case 4:
				break;
			case 5:
				tabPage5.setDeposits(deposits, depositNumbers);
				break;
			default:
				return;
		}
	}

	public void showFragment(Fragment newFragment) {
		android.support.v4.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		// replace keeps one page at a time in the container, and commit schedules the transaction
		// instead of running it at once.
		transaction.replace(R.id.frame_container, newFragment);
		transaction.commit();
	}

	@Override
	public void onSmsCodeRequested(SMSCodeType type, SMSCodeTransactionType transactionType) {
		// smsReceiver is created in onCreateView, so this needs the view to exist.
		smsReceiver.setCodeType(type);
		this.transactionType = transactionType;
	}

	@Override
	public void onText(String result) {
		AppUtils.logDebug("sms code transfer = " + result);
		if (transactionType == null) {
			return;
		}
		// Only the two card transactions take a code; other types are ignored.
		switch (transactionType) {
			case CARD_TO_DEPOSIT:
				depositTransferPage.setPin(result);
				break;
			case CARD_TO_CARD:
				cardTransferPage.setPinText(result);
				break;
			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab_without_view_pager, container, false);
		if (getArguments() != null) {
			// A positive voice_id picks the tab first, and a position key overrides it, e.g.
			// voice_id 8 with position 1 opens tab 1.
			int id = getArguments().getInt("voice_id", -1);
			if (id > 0) {
				currentTab = voiceIdToTab(id);
			}
			if (getArguments().containsKey("position")) {
				currentTab = getArguments().getInt("position");
			}
		}
		((CircularProgress) view.findViewById(R.id.progressbar)).setVisibility(View.GONE);
		((FloatingActionButton) view.findViewById(R.id.fab)).hide();
		tabLayout = (TabLayout) view.findViewById(R.id.tabs);
		setupTabs();
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				AppUtils.hideKeyboard(getActivity().getCurrentFocus());
				selectTab(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				// Leaving tab k resets the pages of tabs k through 4 and then the tab 5 page, e.g.
				// leaving tab 2 clears tabs 2, 3, 4 and 5. Other positions return before the final
				// clear.
				switch (tab.getPosition()) {
					case 5:
						break;
					case 4:
						cardTransferPage.resetForm();
						break;
					case 3:
						tabPage3.resetForm();
						cardTransferPage.resetForm();
						break;
					case 2:
						tabPage2.clearFields();
						tabPage3.resetForm();
						cardTransferPage.resetForm();
						break;
					case 1:
						tabPage1.clearForm();
						tabPage2.clearFields();
						tabPage3.resetForm();
						cardTransferPage.resetForm();
						break;
					case 0:
						depositTransferPage.resetForm();
						tabPage1.clearForm();
						tabPage2.clearFields();
						tabPage3.resetForm();
						cardTransferPage.resetForm();
						break;
					default:
						return;
				}
				tabPage5.clearForm();
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		AppUtils.applyTypefaceToTabs(tabLayout);
		final int position = currentTab;
		// getTabAt returns null for an index outside 0 to 5, in which case no tab is selected
		// here.
		final TabLayout.Tab selectingTab = tabLayout.getTabAt(position);
		if (selectingTab != null) {
			// Posted so scrolling runs once the tab strip has been laid out.
			tabLayout.post(() -> scrollToTab(position, selectingTab));
		}
		smsReceiver = new SMSCodeReceiver();
		smsReceiver.setSmsCodeListener(this);
		// Default code type until a page asks for another through onSmsCodeRequested.
		smsReceiver.setCodeType(SMSCodeType.SMS_SECURITY_TICKET);
		registerScreen(null);
		hideActionMenuIcons();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A recreated view without a voice_id or position argument then opens tab 0 instead of 5.
		currentTab = 0;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so the receiver listens only while the fragment
		// is resumed.
		this.getActivity().unregisterReceiver(smsReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().registerReceiver(smsReceiver, smsFilter);
	}
}
