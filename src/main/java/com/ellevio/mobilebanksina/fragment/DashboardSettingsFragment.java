/*
 * Hosts the dashboard-settings screen as four child tabs in a ViewPager and lets the user pin one
 * loan, card or deposit to the dashboard. The floating add button acts on whichever tab is
 * showing, and only while that tab lists no items. Each add dialog reads the locally stored
 * records and drops any that already have a chosen dashboard-setting row. If nothing is left, the
 * dialog offers to jump to the screen where such items are managed; otherwise a spinner picks one.
 * On confirm, the first chosen row of that type is deselected and updated, a new selected row is
 * inserted, and the tab's onQuit is called.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.CardAdapter;
import com.ellevio.mobilebanksina.adapter.DepositAdapter;
import com.ellevio.mobilebanksina.adapter.FragmentTabAdapter;
import com.ellevio.mobilebanksina.adapter.LoanAdapter;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.model.room.DashboardSettingRoom;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.model.room.LoanRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.List;

public final class DashboardSettingsFragment extends BaseTabFragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private CircularProgress progressBar;
    private FloatingActionButton addButton;
    /**
     * Tab fragments are kept as fields so the add button can read their item counts and call
     * onQuit on them after a database write.
     */
    private DashboardDepositSettingFragment depositsTab;
    private DashboardCardSettingFragment cardsTab;
    private DashboardLoanSettingFragment loansTab;
    private DashboardServiceSettingFragment overviewTab;

    /**
     * Left empty because Android recreates fragments through a public no-argument constructor, so
     * any setup must stay in the lifecycle methods.
     */
    public DashboardSettingsFragment() {

    }

    /**
     * Builds the pager and its tabs, wires the add button to the current page, opens on the
     * deposits page and registers the back navigation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_with_tabs, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        // The progress indicator from the shared tabs layout starts hidden, since this screen has
        // no loading step of its own here.
        progressBar.setVisibility(View.GONE);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);

        // Links the tabs to the pager's adapter so tab titles come from the titles given in
        // setupViewPager, then keeps the tab indicator following page swipes.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // This listener reads the addButton field only when a tab is selected, so the field is set
        // further down before the user can switch tabs.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                viewPager.setCurrentItem(index);
                // Index 0 is the overview tab, which has nothing to add, so the button is hidden
                // there; indexes 1 to 3 are loans, cards and deposits, where it is shown.
                switch (index) {
                    case 0:
                        addButton.hide();
                        break;
                    case 1:
                    case 2:
                    case 3:
                        addButton.show();
                        break;
                }
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        addButton = (FloatingActionButton) view.findViewById(R.id.fab);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The page index picks the dialog in the same order the tabs were added in
                // setupViewPager: 1 loans, 2 cards, 3 deposits. Index 0 falls through with no
                // action.
                switch (viewPager.getCurrentItem()) {
                    case 1:
                        // Adding is allowed only while the tab shows zero items. For example, with
                        // one loan already listed, getCount() returns 1, so the user sees the
                        // maximum-loans message instead of the dialog.
                        if (loansTab.getCount() < 1) {
                            showLoanDialog();
                        } else {
                            AppUtils.showMessageRes(getActivity(), R.string.error_dashboard_loans_max, Toast.LENGTH_LONG);
                        }
                        break;
                    case 2:
                        if (cardsTab.getCount() < 1) {
                            showCardDialog();
                        } else {
                            AppUtils.showMessageRes(getActivity(), R.string.error_dashboard_cards_max, Toast.LENGTH_LONG);
                        }
                        break;
                    case 3:
                        if (depositsTab.getCount() < 1) {
                            showDepositDialog();
                        } else {
                            AppUtils.showMessageRes(getActivity(), R.string.error_dashboard_deposits_max, Toast.LENGTH_LONG);
                        }
                        break;
                }
            }
        });
        // Opens on index 3, the deposits page, which was added last, so the add button starts out
        // acting on deposits.
        viewPager.setCurrentItem(3);
        AppUtils.applyTypefaceToTabs(tabLayout);
        // This first back callback always returns to the dashboard.
        registerScreen(new BackCallback() {
            @Override
            public void doBack() {
                showFragment(new DashboardFragment(), getString(R.string.dashboard));
            }
        });
        hideActionMenuIcons();
        // This second back callback picks its target from the isFromDashboard argument.
        registerScreen(new BackCallback() {
            @Override
            public void doBack() {
                // A missing argument bundle or a missing flag both count as false, so in those
                // cases back leads to the general settings screen.
                boolean isDashboard = getArguments() != null && getArguments().getBoolean("isFromDashboard", false);
                showFragment(!isDashboard ? new SettingsFragment() : new DashboardFragment(),
                        !isDashboard ? getString(R.string.settings) : getString(R.string.dashboard));
            }
        });
        return view;
    }

    /**
     * Creates the four tab fragments and adds them in display order, which fixes the page indexes
     * that the add button and the tab listener rely on.
     */
    private void setupViewPager(ViewPager viewPager) {
        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager());
        overviewTab = new DashboardServiceSettingFragment();
        loansTab = new DashboardLoanSettingFragment();
        cardsTab = new DashboardCardSettingFragment();
        depositsTab = new DashboardDepositSettingFragment();

        // The tab title string names run from tab4 down to tab1 while the pages run from 0 to 3,
        // so each title resource is tied to its fragment here, not to its index.
        adapter.addFragment(overviewTab, getString(R.string.dashboad_settings_tab4));
        adapter.addFragment(loansTab, getString(R.string.dashboad_settings_tab3));
        adapter.addFragment(cardsTab, getString(R.string.dashboad_settings_tab2));
        adapter.addFragment(depositsTab, getString(R.string.dashboad_settings_tab1));

        viewPager.setAdapter(adapter);
        // With four pages and a limit of 3 on each side, every page stays loaded at once, so the
        // held tab fragments keep their views while the user swipes.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Offers the cards that are not yet on the dashboard, or a prompt to go to the cards screen
     * when none are left.
     */
    private void showCardDialog() {
        List<CardRoom> cards = new ArrayList<>();
        List<CardRoom> dbcards = HamrahBankSinaApplication.getInstance().getDatabase().cardDao().selectChosen();
        List<DashboardSettingRoom> dbchosenCards = HamrahBankSinaApplication.getInstance().getDatabase().dashboardSettingDao().selectChosenCards();
        // Skips any card whose PAN equals the number of a chosen card row. For example, with
        // stored cards A, B and C and a chosen row for B, the spinner offers A and C.
        for (CardRoom card : dbcards) {
            boolean found = false;
            for (DashboardSettingRoom chosen : dbchosenCards) {
                if (chosen.getNumber().equals(card.getPan())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                cards.add(card);
            }
        }
        // An empty filtered list already covers an empty stored list, so this branch runs whenever
        // no card is left to offer, and only while the fragment is attached to an activity.
        if ((dbcards.size() == 0 || cards.size() == 0) && getActivity() != null) {
            Tasks.runOnMainThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    // Reuses the general yes/no dialog layout, filling its title and description
                    // views with the no-card texts.
                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);

                    ((SinaTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.no_card_title));
                    ((SinaTextView) dialog.findViewById(R.id.delete_desc)).setText(getString(R.string.card_select));
                    final SinaTextView yes = (SinaTextView) dialog.findViewById(R.id.yes);
                    yes.setTextColor(getResources().getColor(R.color.color8));
                    final SinaTextView no = (SinaTextView) dialog.findViewById(R.id.no);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                            CardsFragment fragment = new CardsFragment();
                            Bundle bundle = new Bundle();
                            // Passes position 1 as the "position" argument to the cards screen
                            // that opens when the user accepts the prompt.
                            bundle.putInt("position", 1);
                            fragment.setArguments(bundle);
                            showFragment(fragment, getString(R.string.cards));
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
        } else {
            // Picker branch: the list is non-empty here, so the spinner always has at least one
            // card to show.
            final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_deposit_dashboard, true);
            final SinaTextView delete_title = (SinaTextView) dialog.findViewById(R.id.delete_title);
            delete_title.setText(getString(R.string.choose_card_title));
            delete_title.setTextColor(getResources().getColor(android.R.color.black));
            final SinaSpinnerView spinner = (SinaSpinnerView) dialog.findViewById(R.id.deposite_spinner);
            spinner.setIcon(R.drawable.card_detail);
            spinner.setIconWithContext(getContext(), R.color.iconColor1);
            spinner.setText(getString(R.string.choose_card_title));
            final CardAdapter adapter = new CardAdapter(getActivity(), R.layout.row_spinner, cards);
            spinner.setAdapter(adapter);
            // Preselects the first card so getSelectedItem on confirm returns a card rather than
            // nothing.
            if (adapter.getCount() > 0)
                spinner.setSelection(0);
            final SinaButton yes = (SinaButton) dialog.findViewById(R.id.yes);
            yes.setText(getString(R.string.confirm));
            yes.setIcon(R.drawable.confirm);
            yes.tintIcon(getContext(), R.color.iconColorWhite);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the chosen card rows again at click time rather than reusing the
                    // earlier list. Only the first of them is deselected and updated before the
                    // new row is inserted.
                    List<DashboardSettingRoom> first = HamrahBankSinaApplication
                            .getInstance().getDatabase().dashboardSettingDao().selectChosenCards();
                    if (first.size() > 0) {
                        first.get(0).setSelected(false);
                        HamrahBankSinaApplication
                                .getInstance().getDatabase().dashboardSettingDao().update(first.get(0));
                    }
                    CardRoom cardRoom = (CardRoom) spinner.getSelectedItem();
                    // The new row stores the card's PAN with spaces removed and passed through
                    // AppUtils.encryptDbValue, together with the card type, and is marked
                    // selected.
                    HamrahBankSinaApplication
                            .getInstance().getDatabase()
                            .dashboardSettingDao().insert(new DashboardSettingRoom(DashboardSettingRoom.Type.CARD.name(),
                                    AppUtils.encryptDbValue(cardRoom.getPan().replace(" ", "")), cardRoom.getType().toString(), true));
                    AppUtils.dismissDialog(getActivity());
                    // Runs after both database writes and the dialog dismissal, so the cards tab
                    // is told only once the new row exists.
                    cardsTab.onQuit();
                }
            });
        }
    }

    /**
     * Same flow as the card dialog, applied to loans and with an extra status filter.
     */
    private void showLoanDialog() {
        List<LoanRoom> loans = new ArrayList<>();
        List<LoanRoom> dbloans = HamrahBankSinaApplication.getInstance().getDatabase().loanDao().selectChosen();
        List<DashboardSettingRoom> dbchosenLoans = HamrahBankSinaApplication.getInstance().getDatabase().dashboardSettingDao().selectChosenLoans();
        for (LoanRoom loan : dbloans) {
            boolean found = false;
            for (DashboardSettingRoom chosen : dbchosenLoans) {
                if (chosen.getNumber().equals(loan.getLoanNumber())) {
                    found = true;
                    break;
                }
            }
            // A loan is offered only when it is not already chosen and its status is ACTIVE,
            // SARRESID_GOZASHTE or SUSPEND. A stored loan with any other status never reaches the
            // spinner, even when no dashboard row names it.
            if (!found &&
                    (loan.getStatus() == LoanRoom.Status.ACTIVE || loan.getStatus() == LoanRoom.Status.SARRESID_GOZASHTE || loan.getStatus() == LoanRoom.Status.SUSPEND)) {
                loans.add(loan);
            }
        }
        // Both emptiness checks are needed in this order only for readability; an empty filtered
        // list, whether because of the chosen-row filter or the status filter, is enough to show
        // the prompt.
        if ((loans.size() == 0 || dbloans.size() == 0) && getActivity() != null) {
            Tasks.runOnMainThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);

                    ((SinaTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.no_loan_title));
                    ((SinaTextView) dialog.findViewById(R.id.delete_desc)).setText(getString(R.string.loan_select));
                    final SinaTextView yes = (SinaTextView) dialog.findViewById(R.id.yes);
                    yes.setTextColor(getResources().getColor(R.color.color8));
                    final SinaTextView no = (SinaTextView) dialog.findViewById(R.id.no);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                            LoanTabsFragment fragment = new LoanTabsFragment();
                            Bundle bundle = new Bundle();
                            // The loans screen opened from the prompt receives position 2 as its
                            // "position" argument.
                            bundle.putInt("position", 2);
                            fragment.setArguments(bundle);
                            showFragment(fragment, getString(R.string.loans));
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
        } else {
            final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_deposit_dashboard, true);
            final SinaTextView delete_title = (SinaTextView) dialog.findViewById(R.id.delete_title);
            delete_title.setText(getString(R.string.choose_loan_title));
            delete_title.setTextColor(getResources().getColor(android.R.color.black));
            final SinaSpinnerView spinner = (SinaSpinnerView) dialog.findViewById(R.id.deposite_spinner);
            spinner.setIcon(R.drawable.loan_detail);
            spinner.setIconWithContext(getContext(), R.color.iconColor1);
            spinner.setText(getString(R.string.choose_loan_title));
            final LoanAdapter adapter = new LoanAdapter(getActivity(), R.layout.row_spinner, loans);
            spinner.setAdapter(adapter);
            if (adapter.getCount() > 0)
                spinner.setSelection(0);
            final SinaButton yes = (SinaButton) dialog.findViewById(R.id.yes);
            yes.setText(getString(R.string.confirm));
            yes.setIcon(R.drawable.confirm);
            yes.tintIcon(getContext(), R.color.iconColorWhite);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with cards, only the first chosen loan row is deselected before
                    // inserting.
                    List<DashboardSettingRoom> first = HamrahBankSinaApplication
                            .getInstance().getDatabase().dashboardSettingDao().selectChosenLoans();
                    if (first.size() > 0) {
                        first.get(0).setSelected(false);
                        HamrahBankSinaApplication
                                .getInstance().getDatabase().dashboardSettingDao().update(first.get(0));
                    }
                    LoanRoom loanRoom = (LoanRoom) spinner.getSelectedItem();
                    // Unlike the card and deposit paths, the loan number is stored as it is,
                    // without AppUtils.encryptDbValue.
                    HamrahBankSinaApplication
                            .getInstance().getDatabase()
                            .dashboardSettingDao().insert(new DashboardSettingRoom(DashboardSettingRoom.Type.LOAN.name(),
                                    loanRoom.getLoanNumber(), loanRoom.getType().toString(), true));
                    AppUtils.dismissDialog(getActivity());
                    loansTab.onQuit();
                }
            });
        }
    }

    /**
     * Same flow as the card dialog, applied to deposits.
     */
    private void showDepositDialog() {
        List<DepositRoom> deposits = new ArrayList<>();
        // Here the chosen dashboard rows are read before the stored deposits, but neither query
        // depends on the other, so this order does not change the result.
        List<DashboardSettingRoom> dbchosenDeposits = HamrahBankSinaApplication.getInstance().getDatabase().dashboardSettingDao().selectChosenDeposits();
        List<DepositRoom> dbdeposits = HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectChosen();
        for (DepositRoom deposit : dbdeposits) {
            boolean found = false;
            for (DashboardSettingRoom chosen : dbchosenDeposits) {
                if (chosen.getNumber().equals(deposit.getNumber())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                deposits.add(deposit);
            }
        }
        // Shows the prompt when every stored deposit is already chosen or none is stored, provided
        // an activity is attached.
        if ((dbdeposits.size() == 0 || deposits.size() == 0) && getActivity() != null) {
            Tasks.runOnMainThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);

                    ((SinaTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.no_deposit_title));
                    ((SinaTextView) dialog.findViewById(R.id.delete_desc)).setText(getString(R.string.deposit_select));
                    final SinaTextView yes = (SinaTextView) dialog.findViewById(R.id.yes);
                    yes.setTextColor(getResources().getColor(R.color.color8));
                    final SinaTextView no = (SinaTextView) dialog.findViewById(R.id.no);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                            DepositsFragment fragment = new DepositsFragment();
                            Bundle bundle = new Bundle();
                            // The deposits screen opened from the prompt receives position 2 as
                            // its "position" argument.
                            bundle.putInt("position", 2);
                            fragment.setArguments(bundle);
                            showFragment(fragment, getString(R.string.deposits));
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
        } else {
            final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_deposit_dashboard, true);
            final SinaTextView delete_title = (SinaTextView) dialog.findViewById(R.id.delete_title);
            delete_title.setText(getString(R.string.choose_deposit_title));
            delete_title.setTextColor(getResources().getColor(android.R.color.black));
            final SinaSpinnerView spinner = (SinaSpinnerView) dialog.findViewById(R.id.deposite_spinner);
            spinner.setIcon(R.drawable.deposit_detail_number);
            spinner.setIconWithContext(getContext(), R.color.iconColor1);
            spinner.setText(getString(R.string.choose_deposit_title));
            // The deposit adapter takes a fourth argument, passed here as null.
            final DepositAdapter adapter = new DepositAdapter(getActivity(), R.layout.row_spinner, deposits, null);
            spinner.setAdapter(adapter);
            if (adapter.getCount() > 0)
                spinner.setSelection(0);
            final SinaButton yes = (SinaButton) dialog.findViewById(R.id.yes);
            yes.setText(getString(R.string.confirm));
            yes.setIcon(R.drawable.confirm);
            yes.tintIcon(getContext(), R.color.iconColorWhite);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first chosen deposit row is deselected, then the selected deposit
                    // is inserted as a new chosen row.
                    List<DashboardSettingRoom> first = HamrahBankSinaApplication
                            .getInstance().getDatabase().dashboardSettingDao().selectChosenDeposits();
                    if (first.size() > 0) {
                        first.get(0).setSelected(false);
                        HamrahBankSinaApplication
                                .getInstance().getDatabase().dashboardSettingDao().update(first.get(0));
                    }
                    DepositRoom depositRoom = (DepositRoom) spinner.getSelectedItem();
                    // The deposit number is passed through AppUtils.encryptDbValue before storing,
                    // along with the deposit type.
                    HamrahBankSinaApplication
                            .getInstance().getDatabase()
                            .dashboardSettingDao().insert(new DashboardSettingRoom(DashboardSettingRoom.Type.DEPOSIT.name(),
                                    AppUtils.encryptDbValue(depositRoom.getNumber()), depositRoom.getType().toString(), true));
                    AppUtils.dismissDialog(getActivity());
                    // Unlike the loan and card paths, the deposits tab's onQuit is called through
                    // Tasks.runOnMainThread, after the writes and the dismissal.
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            depositsTab.onQuit();
                        }
                    });
                }
            });
        }
    }
}
