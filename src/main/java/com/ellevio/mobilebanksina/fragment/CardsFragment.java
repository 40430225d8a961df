/*
 * Shows the user's payment cards in two tabs, a card list and a selection view, and lets the user
 * add a card by typing or scanning its number. Card data lives in five static collections that
 * other classes reach through static accessors. loadCardsFromDb fills them from the Room database,
 * refreshCards first syncs with the bank service and then reloads, and onDestroyView sets them to
 * null again. Selecting a tab swaps the child fragment in frame_container and changes the action
 * icons, while onPositionChanged turns its callbacks into a refresh or a toggle of all selections.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.OCRActivity;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.PositionCallback;
import com.ellevio.mobilebanksina.listener.ToggleCallback;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CardsFragment extends BaseTabFragment implements ToggleCallback, PositionCallback {

    private TabLayout tabLayout;
    private FloatingActionButton fab;
    private CircularProgress progressBar;
    /**
     * Index of the visible tab: 0 is the card list and 1 the selection view. It is seeded from the
     * "position" argument and read by refreshCurrentTab and onPositionChanged.
     */
    private int currentTab = 0;
    /**
     * These collections are static, so the data outlives this instance and is visible to every
     * caller of the getters. They are null until the main-thread update in loadCardsFromDb runs,
     * and null again after onDestroyView.
     */
    private static List<CardRoom> cardList;
    private static List<String> cardNumbers;
    private static List<CardRoom> selectedCards;
    private static List<String> selectedNumbers;
    /**
     * Maps each loaded card to its number so updateSelectedCards can rebuild selectedNumbers
     * without reading the card again. Lookups depend on CardRoom's equals and hashCode.
     */
    private static HashMap<CardRoom, String> cardNumberMap;
    private CardListFragment cardListFragment;
    private CardSelectionFragment cardSelectionFragment;
    /**
     * Held in a field rather than a local so onActivityResult can write a scanned number into the
     * open dialog. It is reassigned each time the add-card dialog is built.
     */
    private SinaEditTextView cardNumberInput;

    /**
     * Only indexes 0 and 1 have content; any other index returns without touching the container.
     */
    private void showTabContent(int index) {
        BaseTabFragment hisFragment;
        switch (index) {
            case 0:
                hisFragment = this.cardListFragment;
                break;
            case 1:
                hisFragment = this.cardSelectionFragment;
                break;
            default:
                return;
        }
        showChildFragment(hisFragment);
    }

    private void scrollToTab(int position, TabLayout.Tab tab1) {
        this.tabLayout.setSmoothScrollingEnabled(true);
        this.tabLayout.setScrollPosition(position, 0.0f, true);
        // The first tab added is already selected, so for position 0 select() reaches only the
        // empty onTabReselected. The direct handleTabSelected call sets the content and icons in
        // that case too.
        tab1.select();
        handleTabSelected(tab1);
    }

    private void handleTabSelected(TabLayout.Tab tab) {
        AppUtils.hideKeyboard(getActivity().getCurrentFocus());
        this.currentTab = tab.getPosition();
        showTabContent(this.currentTab);
        // Tab 0 shows refresh as its only action icon; tab 1 shows the checkbox icon plus refresh
        // as the second icon.
        switch (this.currentTab) {
            case 0:
                hideActionMenuIcons();
                this.showOnlyMenuIcon(R.drawable.ic_refresh);
                return;
            case 1:
                hideActionMenuIcons();
                showOnlyMenuIcon(R.drawable.ic_checkbox);
                this.showActionMenuIcon2(R.drawable.ic_refresh);
                return;
            default:
                return;
        }
    }

    /**
     * Keeps the five shared collections in step for a newly inserted card. The collections must
     * already exist, so a load must have completed since the last onDestroyView.
     */
    private void addCard(CardRoom card, String cardNumber) {
        cardList.add(card);
        cardNumbers.add(cardNumber);
        cardNumberMap.put(card, cardNumber);

        if (card.isChoosen()) {
            selectedCards.add(card);
            selectedNumbers.add(cardNumber);
        }
    }

    public static void setCardNumberMap(HashMap<CardRoom, String> cardNumberMap) {
        CardsFragment.cardNumberMap = cardNumberMap;
    }

    public static void setCardList(List<CardRoom> cardList) {
        CardsFragment.cardList = cardList;
    }

    public static void setCardNumbers(List<String> cardNumbers) {
        CardsFragment.cardNumbers = cardNumbers;
    }

    public static void setSelectedCards(List<CardRoom> selectedCards) {
        CardsFragment.selectedCards = selectedCards;
    }

    public static void setSelectedNumbers(List<String> selectedNumbers) {
        CardsFragment.selectedNumbers = selectedNumbers;
    }

    public static List<CardRoom> getCardList() {
        return CardsFragment.cardList;
    }

    public static List<String> getCardNumbers() {
        return CardsFragment.cardNumbers;
    }

    public static List<CardRoom> getSelectedCards() {
        return CardsFragment.selectedCards;
    }

    public static List<String> getSelectedNumbers() {
        return CardsFragment.selectedNumbers;
    }

    /**
     * Rebuilds the selected lists in cardList order after chosen flags change, taking each number
     * from cardNumberMap. The lists are cleared in place, so references taken earlier see the new
     * contents. Example: with cards A, B and C where only B and C are chosen, selectedCards
     * becomes [B, C] and selectedNumbers holds their two numbers.
     */
    public static void updateSelectedCards() {
        selectedCards.clear();
        selectedNumbers.clear();
        String pan;
        for (CardRoom card : CardsFragment.cardList) {
            if (card.isChoosen()) {
                CardsFragment.selectedCards.add(card);
                pan = CardsFragment.cardNumberMap.get(card);
                CardsFragment.selectedNumbers.add(pan);
            }
        }
    }

    /**
     * Tab order must match the indexes in showTabContent and refreshCurrentTab. The first tab
     * added is index 0 and shows the card list; the second is index 1 and shows the selection
     * view. Both children report back to this fragment through setListener.
     */
    private void setupTabs() {
        this.cardListFragment = new CardListFragment();
        this.cardSelectionFragment = new CardSelectionFragment();
        this.cardListFragment.setListener(this);
        this.cardSelectionFragment.setListener(this);
        this.tabLayout.addTab(tabLayout.newTab().setText(R.string.cards_tab2));
        this.tabLayout.addTab(tabLayout.newTab().setText(R.string.cards_tab1));
    }

    /**
     * Syncs cards with the bank service in a high-priority worker task. It then returns to the
     * main thread to hide the progress bar, announce the update and reload from the database. A
     * ConnectionException only hides the progress bar and shows its message, leaving the local
     * data as it was.
     */
    private void refreshCards() {
        this.progressBar.setVisibility(View.VISIBLE);
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    BankService.getInstance(CardsFragment.this.getActivity()).syncCards("3");
                    Tasks.runOnMainThread(CardsFragment.this.getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            CardsFragment.this.progressBar.setVisibility(View.INVISIBLE);
                            AppUtils.showMessageRes(CardsFragment.this.getActivity(), R.string.cards_updated, Toast.LENGTH_SHORT);
                            CardsFragment.this.loadCardsFromDb();
                        }
                    });
                } catch (final ConnectionException exception) {
                    Tasks.runOnMainThread(CardsFragment.this.getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            CardsFragment.this.progressBar.setVisibility(View.INVISIBLE);
                            AppUtils.showMessage(CardsFragment.this.getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });
    }

    private void loadCardsFromDb() {
        this.progressBar.setVisibility(View.VISIBLE);
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                // This database read runs on the worker thread. The shared collections are filled
                // on the main thread together with the UI refresh.
                final List<CardRoom> loaded = HamrahBankSinaApplication.getInstance().getDatabase().cardDao().selectOrderByType();
                Tasks.runOnMainThread(CardsFragment.this.getActivity(), () -> updateUi(loaded));
            }

            // Runs on the main thread. Each collection is cleared in place if it exists, so lists
            // already handed out through the getters stay valid; it is created if it is null, as
            // after a first start or onDestroyView. Example: three loaded cards with only the
            // second chosen give cardList and cardNumbers three entries each, and selectedCards
            // and selectedNumbers one each.
            private void updateUi(List<CardRoom> loaded) {
                if (CardsFragment.cardList != null) {
                    CardsFragment.cardList.clear();
                } else CardsFragment.cardList = new ArrayList<CardRoom>();

                if (CardsFragment.cardNumbers != null) {
                    CardsFragment.cardNumbers.clear();
                } else CardsFragment.cardNumbers = new ArrayList<String>();

                if (CardsFragment.selectedCards != null) {
                    CardsFragment.selectedCards.clear();
                } else CardsFragment.selectedCards = new ArrayList<CardRoom>();

                if (CardsFragment.selectedNumbers != null) {
                    CardsFragment.selectedNumbers.clear();
                } else CardsFragment.selectedNumbers = new ArrayList<String>();

                if (CardsFragment.cardNumberMap != null) {
                    CardsFragment.cardNumberMap.clear();
                } else CardsFragment.cardNumberMap = new HashMap<CardRoom, String>();
                // Every list keeps the order returned by selectOrderByType.
                CardsFragment.cardList.addAll(loaded);
                String pan;
                for (CardRoom card : CardsFragment.cardList) {
                    pan = card.getPan();
                    CardsFragment.cardNumbers.add(pan);
                    CardsFragment.cardNumberMap.put(card, pan);
                    if (card.isChoosen()) {
                        CardsFragment.selectedCards.add(card);
                        CardsFragment.selectedNumbers.add(pan);
                    }
                }
                CardsFragment.this.progressBar.setVisibility(View.GONE);
                // Only the child of the visible tab is refreshed.
                CardsFragment.this.refreshCurrentTab();
            }
        });
    }

    /**
     * Drops the shared collections when the view goes away. Until loadCardsFromDb runs again, the
     * getters return null and addCard and updateSelectedCards cannot be used. System.gc only asks
     * the runtime to collect.
     */
    private void clearStatics() {
        CardsFragment.setCardList(null);
        CardsFragment.setCardNumbers(null);
        CardsFragment.setSelectedCards(null);
        CardsFragment.setSelectedNumbers(null);
        CardsFragment.setCardNumberMap(null);

        System.gc();
    }

    @Override
    public void onEnable() {
        // The button is shown when this tab becomes enabled. The call is skipped if the view is
        // not built yet (fab is null) or the button already shows.
        if (this.fab != null) {
            if (!this.fab.isShown()) {
                this.fab.show();
            }
        }
    }

    /**
     * Replaces whatever is in frame_container with the given child; commit schedules the change
     * rather than applying it at once.
     */
    public void showChildFragment(Fragment fragment) {
        android.support.v4.app.FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.frame_container, fragment);
        ft.commit();
    }

    @Override
    public void onDisable() {
        if (this.fab != null) {
            if (this.fab.isShown()) {
                this.fab.hide();
            }
        }
    }

    public void openCamera() {
        // Without Google Play services the scanner activity is not started; the user gets a
        // message and the store page for the services package instead. Request code 0 marks the
        // scan for onActivityResult.
        if (AppUtils.isGooglePlayServicesAvailable(getActivity())) {
            Intent scanIntent = new Intent(getActivity(), OCRActivity.class);
            startActivityForResult(scanIntent, 0);
            getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
        } else {
            AppUtils.showMessageRes(getActivity(), R.string.error_update_play_services, Toast.LENGTH_SHORT);
            AppUtils.openMarket(getActivity(), "com.google.android.gms");
        }
    }

    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    public void showPermissionDenied() {
        AppUtils.showPermissionDenied(getActivity());
    }

    @Override
    public void onPositionChanged(int position) {
        // Positions other than 0 and 1 do nothing.
        switch (position) {
            case 0:
                // outside the first tab this action toggles the selection, otherwise it refreshes
                if (this.currentTab != 0) {
                    this.cardSelectionFragment.toggleAll();
                    break;
                }
            // Reached directly for position 1, and by falling through from case 0 while the first
            // tab is shown.
            case 1:
                this.refreshCards();
        }
    }

    public void refreshCurrentTab() {
        switch (this.currentTab) {
            case 0:
                this.cardListFragment.refresh();
                return;
            case 1:
                this.cardSelectionFragment.refresh();
                return;
            default:
                return;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful scan is used, and only a 16-character result is written into the
        // number field; results of any other length are dropped without a message.
        if (resultCode == Activity.RESULT_OK) {
            String cardNo = intent.getStringExtra("SCAN_RESULT");
            if (cardNo.length() == 16)
                this.cardNumberInput.setText(cardNo);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_with_tabs, container, false);
        // The "position" argument picks the tab shown first; without arguments it stays 0.
        if (getArguments() != null)
            this.currentTab = getArguments().getInt("position");
        this.tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        setupTabs();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                handleTabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        AppUtils.applyTypefaceToTabs(tabLayout);
        final TabLayout.Tab tab = tabLayout.getTabAt(currentTab);
        if (tab != null) {
            final int position = currentTab;
            // Queued with post so the scroll runs later on the main thread, after the view is
            // attached and the tab strip is laid out.
            tabLayout.post(() -> scrollToTab(position, tab));
        }
        this.progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        this.progressBar.setVisibility(View.GONE);

        this.fab = (FloatingActionButton) view.findViewById(R.id.fab);
        this.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = AppUtils.createDialog(CardsFragment.this.getActivity(),
                        R.layout.dialog_add_card, true);

                SinaTextView titleView = (SinaTextView) dialog.findViewById(R.id.delete_title);
                titleView.setText(CardsFragment.this.getString(R.string.add_card_title));

                // Each new dialog replaces this field, so onActivityResult fills the most recently
                // opened dialog.
                cardNumberInput = (SinaEditTextView) dialog.findViewById(R.id.card_number);
                cardNumberInput.setIcon(R.drawable.card_detail);
                cardNumberInput.applyIconStyle(CardsFragment.this.getContext(), R.color.iconColor1);
                cardNumberInput.setHint(CardsFragment.this.getString(R.string.add_card_number));
                cardNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                cardNumberInput.enableCardNumberInput();
                cardNumberInput.setMax(19);

                final SinaEditTextView cardNameInput = (SinaEditTextView) dialog.findViewById(R.id.card_name);
                cardNameInput.setIcon(R.drawable.deposit_detail_owner);
                cardNameInput.applyIconStyle(CardsFragment.this.getContext(), R.color.iconColor1);
                cardNameInput.setHint(CardsFragment.this.getString(R.string.card_name));

                SinaButton yes = (SinaButton) dialog.findViewById(R.id.yes);
                yes.setText(CardsFragment.this.getString(R.string.confirm));
                yes.setIcon(R.drawable.confirm);
                yes.tintIcon(CardsFragment.this.getContext(), R.color.iconColorWhite);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in order: no text returns silently, empty text shows the
                        // empty error, and any length other than 19 shows the invalid-number
                        // error. The length counts the text as shown, spaces included, and spaces
                        // are stripped only afterwards. For example, 16 digits in four groups
                        // joined by three spaces pass at 19 characters.
                        if (cardNumberInput.getText() == null) return;
                        if (cardNumberInput.getText().length() <= 0) {
                            cardNumberInput.setError(CardsFragment.this.getString(R.string.error_empty));
                            return;
                        } else if (cardNumberInput.getText().length() != 19) {
                            cardNumberInput.setError(CardsFragment.this.getString(R.string.error_invalid_card_number));
                            return;
                        }
                        Tasks.submitHigh(new PriorityTask() {
                            @Override
                            public void run() {
                                // The worker task only hops back to the main thread. The duplicate
                                // check, the insert and the list update all run there, so they
                                // cannot interleave with the main-thread update in
                                // loadCardsFromDb.
                                Tasks.runOnMainThread(CardsFragment.this.getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        List<CardRoom> cards = HamrahBankSinaApplication.getInstance().getDatabase().cardDao().select();
                                        for (CardRoom card : cards) {
                                            // A duplicate is found by comparing each stored pan
                                            // with the entered number, with spaces removed and
                                            // case ignored. A match keeps the dialog open with an
                                            // error.
                                            if (card.getPan().equalsIgnoreCase(cardNumberInput.getText().replaceAll(" ", ""))) {
                                                cardNumberInput.setError(CardsFragment.this.getString(R.string.error_repeated_card_number));
                                                return;
                                            }
                                        }
                                        // The stored value passes through AppUtils.encryptDbValue,
                                        // while addCard below receives the plain number with
                                        // spaces removed.
                                        CardRoom card = new CardRoom(true, AppUtils.encryptDbValue(cardNumberInput.getText().replaceAll(" ", "")), cardNameInput.getText(),
                                                "", "", "", "", "", "", "");
                                        HamrahBankSinaApplication.getInstance().getDatabase().cardDao().insert(card);
                                        AppUtils.dismissDialog(CardsFragment.this.getActivity());
                                        // After the insert, the shared collections are extended
                                        // directly rather than reloaded from the database, and
                                        // then the visible tab is redrawn.
                                        CardsFragment.this.addCard(card, cardNumberInput.getText().replaceAll(" ", ""));
                                        CardsFragment.this.refreshCurrentTab();
                                    }

                                });
                            }
                        });
                    }
                });
                ImageView cameraBtn = (ImageView) dialog.findViewById(R.id.camera);
                cameraBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The helper opens the camera at once if the permission is held and
                        // otherwise asks for it; the answer comes back through
                        // onRequestPermissionsResult.
                        CardCameraPermissionHelper.requestCameraPermission(CardsFragment.this);
                    }
                });

            }
        });
        // Each view creation reloads cards from the database, since onDestroyView set the shared
        // collections to null.
        this.loadCardsFromDb();
        registerScreen(null);
        this.setTabListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearStatics();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper ignores request codes other than its own.
        CardCameraPermissionHelper.onCameraPermissionResult(this, requestCode, grantResults);
    }

}
