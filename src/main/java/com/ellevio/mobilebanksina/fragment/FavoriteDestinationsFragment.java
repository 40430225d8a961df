/*
 * Shows saved favorites in two tabs, bills at position 0 and cards at position 1, with a floating
 * button that opens an add dialog for the current tab. Each dialog checks the entered number and
 * rejects a number already in the favorites database. It then inserts a FavoriteRoom row, closes
 * the dialog and asks that tab's fragment to reload. The tab fragments report through
 * ToggleCallback, whose two methods show or hide the floating button. A text watcher on the
 * card-name field removes newly entered text whenever the full name stops matching the validation
 * pattern.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.FragmentTabAdapter;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.listener.ToggleCallback;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;
import java.util.regex.Matcher;

/**
 * Passes itself to both child fragments as their ToggleCallback, so they can show or hide the
 * floating button.
 */
public class FavoriteDestinationsFragment extends BaseFragment implements ToggleCallback {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton fab;
    private CircularProgress progressBar;
    /**
     * Created in setupPager and kept so the add dialogs can ask the right list to reload after an
     * insert.
     */
    private CardFavoriteBillsFragment billsFragment;
    private CardFavoriteListFragment cardsFragment;
    /**
     * Set each time the card dialog opens and read by digitWatcher to move the cursor. It stays
     * null until the first card dialog is built.
     */
    private SinaEditTextView cardNameView;
    /**
     * The whole name is re-validated after every edit. The just inserted text is the one removed,
     * wherever it was pasted or typed.
     */
    final private TextWatcher digitWatcher = new TextWatcher() {
        // Start and length of the text most recently inserted, recorded by onTextChanged and used
        // by afterTextChanged. For example, if "x" is typed after "Ali", start is 3 and count is
        // 1. If the pattern rejects "Alix", characters 3 to 4 are deleted and the cursor returns
        // to 3.
        private int insertStart;
        private int insertCount;

        @Override
        public void afterTextChanged(Editable s) {
            final Matcher matcher = AppUtils.getValidationPattern(0).matcher(s);

            // drop the just inserted text when the text no longer matches the allowed pattern
            if (!matcher.matches()) {
                if (cardNameView != null) {
                    // Edits that only delete give a count of 0 and are kept even when the result
                    // fails the pattern. This also stops the nested call caused by s.delete, whose
                    // own count is 0, from deleting again.
                    if (insertCount > 0) {
                        s.delete(insertStart, insertStart + insertCount);
                        // This moves the cursor back to where the insertion began.
                        cardNameView.setSelection(insertStart);
                    }
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Count is the number of new characters that start at start, so typing, pasting or
        // replacing a selection all record the inserted span.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            insertStart = start;
            insertCount = count;
        }
    };


    /**
     * The add order fixes the positions the floating-button switch relies on: bills at 0 and cards
     * at 1.
     */
    private void setupPager(ViewPager viewPager) {
        final FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getChildFragmentManager());

        billsFragment = new CardFavoriteBillsFragment();
        billsFragment.setVisibilityListener(this);
        cardsFragment = new CardFavoriteListFragment();
        cardsFragment.setScrollListener(this);

        tabAdapter.addFragment(billsFragment, getString(R.string.favorites_tab6));
        tabAdapter.addFragment(cardsFragment, getString(R.string.favorites_tab2));

        viewPager.setAdapter(tabAdapter);

        // A limit of 3 is more than the two pages, so both child fragments stay created while the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(3);
    }

    private void setTitleDelayed(final String title) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showMessage(title);
            }
        }, 100);
    }

    /**
     * Checking isShown avoids repeating the show animation, and the null check covers calls made
     * before onCreateView has bound the button.
     */
    @Override
    public void onEnable() {
        if (fab != null && !fab.isShown()) {
            fab.show();
        }
    }

    @Override
    public void onDisable() {
        if (fab != null && fab.isShown()) {
            fab.hide();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_card_services_selected_destination, container, false);

        setTitleDelayed(getString(R.string.selected_destinations));

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        setupPager(viewPager);

        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
            }
        });

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Picks the add dialog by the page now shown. Positions other than 0 and 1 do
                // nothing.
                switch (viewPager.getCurrentItem()) {
                    case 0: {
                        Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_card, true);
                        SinaTextView title = (SinaTextView) dialog.findViewById(R.id.delete_title);
                        title.setText(getString(R.string.add_bill_title));
                        final SinaEditTextView cardNumber = (SinaEditTextView) dialog.findViewById(R.id.card_number);
                        cardNumber.setIcon(R.drawable.billid);
                        cardNumber.applyIconStyle(getContext(), R.color.iconColor1);
                        cardNumber.setHint(getString(R.string.billid));
                        cardNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                        // Bill IDs may be up to 13 digits. Shorter entries are padded to 13 before
                        // they are checked.
                        cardNumber.setMax(13);

                        SinaEditTextView cardName = (SinaEditTextView) dialog.findViewById(R.id.card_name);
                        cardName.setVisibility(View.GONE);
                        final SinaButton yes = (SinaButton) dialog.findViewById(R.id.yes);
                        yes.setText(getString(R.string.confirm));
                        yes.setIcon(R.drawable.confirm);
                        yes.tintIcon(getContext(), R.color.iconColorWhite);
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A null text closes nothing and shows no error.
                                if (cardNumber.getText() == null) {
                                    return;
                                }
                                if (cardNumber.getText().length() <= 0) {
                                    cardNumber.setError(getString(R.string.error_empty));
                                    return;
                                } else if (cardNumber.getText().length() < 13) {
                                    cardNumber.setText(AppUtils.padToLength13(cardNumber.getText()));
                                }
                                if (!AppUtils.isBillIdValid(cardNumber.getText())) {
                                    cardNumber.setError(getString(R.string.error_billId));
                                    return;
                                }
                                // Stored bill numbers are compared, ignoring case, with the padded
                                // input. A match marks the field and skips the insert.
                                List<FavoriteRoom> bills = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectBills();
                                for (FavoriteRoom bill : bills) {
                                    if (bill.getNumber().equalsIgnoreCase(cardNumber.getText())) {
                                        cardNumber.setError(getString(R.string.error_repeated_bill_id));
                                        return;
                                    }
                                }

                                // The display name is derived from the bill ID by
                                // AppUtils.getBillTypeName, and the third value is left null.
                                FavoriteRoom newBill = new FavoriteRoom(
                                        cardNumber.getText(),
                                        AppUtils.getBillTypeName(cardNumber.getText(), getActivity()),
                                        null,
                                        FavoriteRoom.Type.BILL.name()
                                );
                                HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().insert(newBill);

                                AppUtils.dismissDialog(getActivity());
                                billsFragment.loadBills();
                            }
                        });
                    }
                    break;
                    case 1: {
                        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_card, true);
                        SinaTextView title = (SinaTextView) dialog.findViewById(R.id.delete_title);
                        title.setText(getString(R.string.add_card_title));
                        final SinaEditTextView cardNumber = (SinaEditTextView) dialog.findViewById(R.id.card_number);
                        cardNumber.setIcon(R.drawable.card_detail);
                        cardNumber.applyIconStyle(getContext(), R.color.iconColor1);
                        cardNumber.setHint(getString(R.string.add_card_favorite_desc));
                        cardNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                        // The card field is limited to 19 characters and must be exactly 19 on
                        // confirm. Only its digits are stored and compared.
                        cardNumber.enableCardNumberInput();
                        cardNumber.setMax(19);
                        // The field of each new dialog replaces the previous reference, and the
                        // single shared watcher is attached to its EditText.
                        cardNameView = (SinaEditTextView) dialog.findViewById(R.id.card_name);
                        cardNameView.setIcon(R.drawable.deposit_detail_owner);
                        cardNameView.applyIconStyle(getContext(), R.color.iconColor1);
                        cardNameView.setHint(getString(R.string.card_favourite_name));
                        cardNameView.setMax(30);
                        cardNameView.getEditText().addTextChangedListener(digitWatcher);

                        final SinaButton yes = (SinaButton) dialog.findViewById(R.id.yes);
                        yes.setText(getString(R.string.confirm));
                        yes.setIcon(R.drawable.confirm);
                        yes.tintIcon(getContext(), R.color.iconColorWhite);
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (cardNumber.getText() == null) {
                                    return;
                                }

                                if (cardNumber.getText().length() <= 0) {
                                    cardNumber.setError(getString(R.string.error_empty));
                                    return;
                                }
                                if (cardNumber.getText().length() != 19) {
                                    cardNumber.setError(getString(R.string.error_invalid_card_number));
                                    return;
                                }

                                List<FavoriteRoom> cards = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectCards();
                                for (FavoriteRoom card : cards) {
                                    // The input is reduced to digits before the comparison, so a
                                    // number typed with separators still matches the stored
                                    // digits-only form.
                                    if (card.getNumber().equalsIgnoreCase(AppUtils.stripNonDigits(cardNumber.getText()))) {
                                        cardNumber.setError(getString(R.string.error_repeated_card_number));
                                        return;
                                    }
                                }

                                // The name is stored as it stands after the watcher's filtering.
                                // No check is made on it here.
                                FavoriteRoom newCard = new FavoriteRoom(
                                        AppUtils.stripNonDigits(cardNumber.getText()),
                                        cardNameView.getText(),
                                        null,
                                        FavoriteRoom.Type.CARDSERVICE_CARD.name()
                                );
                                HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().insert(newCard);

                                AppUtils.dismissDialog(getActivity());
                                cardsFragment.loadCards();
                            }
                        });
                    }
                    break;
                }
            }
        });

        // The fragment opens on the cards tab.
        viewPager.setCurrentItem(1);

        AppUtils.applyTypefaceToTabs(tabLayout);
        setScreenListener(new BackCallback() {
            @Override
            public void doBack() {
                showFragment(new CardServicesFragment(), getString(R.string.card_services));
            }
        });
        hideMenuButtons();
        return view;
    }

}
