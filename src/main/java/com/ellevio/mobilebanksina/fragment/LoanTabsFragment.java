/*
 * Loan screen with four tabs in a TabLayout and one frame container. Selecting a tab swaps the
 * matching child fragment into the frame 100 ms later, passing it the chosen deposits read once
 * from the Room database. This fragment also handles the host's menu clicks and
 * LoanSelectionFragment's callbacks. Menu item 0 either opens a status filter dialog (tab 2) or
 * saves selections. Menu item 1 refetches loans on a background task and then refreshes every
 * child. The start tab comes from the position argument, defaulting to 2, and is selected after
 * layout through post.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.StringSpinnerAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.ActionCallback;
import com.ellevio.mobilebanksina.listener.PositionCallback;
import com.ellevio.mobilebanksina.listener.QuitCallback;
import com.ellevio.mobilebanksina.listener.ToggleCallback;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.model.room.LoanRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaDepositLoanEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The instance is handed to LoanSelectionFragment's three listener fields and to the host through
 * setTabListener, so those callers reach it through the interface methods below.
 */
public final class LoanTabsFragment extends BaseTabFragment
        implements QuitCallback, ActionCallback, ToggleCallback, PositionCallback {

    private TabLayout tabLayout;
    private FloatingActionButton fab;
    private LoanPayDepositFragment depositsFragment;
    private LoanOtherPayCardFragment loanListFragment;
    private LoanListFragment filterFragment;
    private LoanSelectionFragment checkboxFragment;
    private CircularProgress progressBar;
    /**
     * Filled on the first showTabContent call and reused for every later tab, so deposits chosen
     * after that are not picked up while this fragment lives.
     */
    private List<DepositRoom> deposits;
    /**
     * Tab currently shown. It is also read by onPositionChanged to decide between the filter
     * dialog and saving selections.
     */
    int selectedTab = 2;

    /**
     * Load tab after a 100ms delay
     */
    private void loadTab(final int position) {
        // Each selection posts its own delayed load on the main looper. Two quick switches
        // therefore run two replacements in order, and the later one ends up in the frame.
        new Handler(Looper.getMainLooper()).postDelayed(() -> showTabContent(position), 100);
    }

    /**
     * Select the tab when tabLayout has completed drawing
     */
    private void selectTab(int position, TabLayout.Tab tab) {
        tabLayout.setSmoothScrollingEnabled(true);
        // setScrollPosition moves the indicator at once, and select() then fires the tab listener.
        // If the tab is already selected, the listener's onTabReselected runs instead.
        tabLayout.setScrollPosition(position, 0f, true);
        tab.select();
    }

    /**
     * Asks every child that exists to reload its data, attached or not. The fields are set in
     * setupTabs, so after onCreateView they are not null.
     */
    private void refreshFragments() {
        if (filterFragment != null)
            filterFragment.onQuit();

        if (depositsFragment != null)
            depositsFragment.refresh();

        if (loanListFragment != null)
            loanListFragment.onSmsTimeout();

        if (checkboxFragment != null)
            checkboxFragment.onQuit();
    }

    private void requestLoanUpdate() {
        progressBar.setVisibility(View.VISIBLE);

        // The bank request runs on a high-priority background task, and results are posted back to
        // the main thread. Only ConnectionException is caught here, and it ends in a long toast
        // with its message.
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    BankService.getInstance(getActivity()).requestLoans("7");
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been detached while the request ran.
                            if (getActivity() == null) return;
                            // Children reload only after the request has returned, so they see the
                            // updated data.
                            refreshFragments();
                            progressBar.setVisibility(View.INVISIBLE);
                            AppUtils.showMessageRes(getActivity(), R.string.loan_list_updated, Toast.LENGTH_SHORT);
                        }
                    });
                } catch (final ConnectionException exception) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });
    }

    /**
     * Each tab is a fragment
     * Creates the tab fragments and adds the tabs
     */
    private void setupTabs() {
        // Only LoanSelectionFragment gets listeners. It reports back to this fragment, which then
        // refreshes the others through refreshFragments or onQuit.
        depositsFragment = new LoanPayDepositFragment();
        loanListFragment = new LoanOtherPayCardFragment();
        filterFragment = new LoanListFragment();
        checkboxFragment = new LoanSelectionFragment();
        checkboxFragment.selectionListener = this;
        checkboxFragment.scrollListener = this;
        checkboxFragment.parentListener = this;

        // Tab positions 0 to 3 must match the switches in showTabContent and onTabSelected. The
        // first tab added becomes selected before any listener exists.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.loans_tab4));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.loans_tab3));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.loans_tab2));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.loans_tab1));
    }

    /**
     * Fragments replacement callback
     */
    private void showTabContent(int position) {
        //Pass deposit list to child fragments
        Bundle bundle = new Bundle();
        if (deposits == null)
            deposits = new ArrayList<>(HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectChosen());
        // The cast holds because deposits is only ever assigned an ArrayList, just above.
        bundle.putParcelableArrayList("DEPOSITS", (ArrayList<DepositRoom>) deposits);

        // Positions outside 0 to 3 build the bundle but show nothing.
        switch (position) {
            case 0:
                loanListFragment.setArguments(bundle);
                showChildFragment(loanListFragment);
                break;
            case 1:
                depositsFragment.setArguments(bundle);
                showChildFragment(depositsFragment);
                break;
            case 2:
                filterFragment.setArguments(bundle);
                showChildFragment(filterFragment);
                break;
            case 3:
                checkboxFragment.setArguments(bundle);
                showChildFragment(checkboxFragment);
                break;
        }
    }

    @Override
    public void onEnable() {
    }

    public void showChildFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace removes whatever child is in frame_container, so only one tab's fragment is
        // attached at a time.
        transaction.replace(R.id.frame_container, fragment);
        // The app may have gone to the background during the delay.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDisable() {

    }

    /**
     * Same as refreshFragments except that the selection fragment is not reloaded.
     */
    @Override
    public void onAction() {
        if (filterFragment != null) {
            filterFragment.onQuit();
        }

        if (depositsFragment != null) {
            depositsFragment.refresh();
        }

        if (loanListFragment != null) {
            loanListFragment.onSmsTimeout();
        }
    }

    @Override
    public void onPositionChanged(int position) {
        // Position is the tapped host menu item: 0 is the first action icon and 1 is the refresh
        // icon. Other positions are ignored.
        switch (position) {
            case 0:
                // Tab 2 shows the filter icon, so item 0 opens the status filter there. Any other
                // tab, including tabs 0 and 1 whose icons are hidden, saves selections on the
                // checkbox fragment.
                if (selectedTab == 2) {
                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_filter, true);
                    final SinaSpinnerView spinner = dialog.findViewById(R.id.spinnerview);
                    spinner.setIcon(R.drawable.loan_status);
                    spinner.setIconWithContext(getContext(), R.color.iconColor1);
                    spinner.setText(getString(R.string.status));
                    // The nine status labels are fixed here. Their positions must stay in step
                    // with the index that filterLoans and tabIndex use.
                    List<String> section = new ArrayList<>();
                    section.add("\u0641\u0639\u0627\u0644");
                    section.add("\u067e\u0631\u062f\u0627\u062e\u062a \u0646\u0634\u062f\u0647");
                    section.add("\u067e\u0631\u062f\u0627\u062e\u062a \u0646\u0627\u0642\u0635");
                    section.add("\u0645\u0634\u06a9\u0648\u06a9 \u0627\u0644\u0648\u0635\u0648\u0644");
                    section.add("\u0622\u0645\u0627\u062f\u0647 \u062a\u0633\u0648\u06cc\u0647");
                    section.add("\u062a\u0633\u0648\u06cc\u0647 \u0634\u062f\u0647");
                    section.add("\u0633\u0627\u06cc\u0631");
                    section.add("\u0633\u0631\u0631\u0633\u06cc\u062f \u06af\u0630\u0634\u062a\u0647");
                    section.add("\u0645\u0639\u0648\u0642");
                    StringSpinnerAdapter adapter = new StringSpinnerAdapter(getActivity(),
                            R.layout.row_spinner, section);
                    spinner.setAdapter(adapter);
                    // The dialog opens on the status the list is already filtered by.
                    spinner.setSelection(filterFragment.tabIndex);
                    final SinaButton yesButton = dialog.findViewById(R.id.exitYes);
                    yesButton.setText(getString(R.string.confirm));
                    yesButton.setIcon(R.drawable.confirm);
                    yesButton.tintIcon(getContext(), R.color.iconColorWhite);
                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String tab = (String) spinner.getSelectedItem();
                            // Both the label and its position are passed on, and the dialog is
                            // closed only after filtering.
                            filterFragment.filterLoans(tab,
                                    spinner.getSelectedItemPosition());
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                } else {
                    checkboxFragment.saveSelections();
                }
                break;
            case 1:
                requestLoanUpdate();
                break;
        }
    }

    /**
     * Create the root view and also tabs with material design library
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_with_tabs, container, false);

        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        tabLayout = ((TabLayout) view.findViewById(R.id.tabs));
        // Tabs are added before the listener below is registered, so the automatic selection of
        // tab 0 does not load anything.
        setupTabs();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AppUtils.hideKeyboard(getActivity().getCurrentFocus());
                selectedTab = tab.getPosition();
                loadTab(selectedTab);

                // The button is hidden on every tab. Tabs 2 and 3 show a tab-specific first icon
                // plus refresh as icon 2.
                switch (selectedTab) {
                    default:
                        //do nothing
                        break;
                    case 0:
                    case 1:
                        fab.hide();
                        hideActionMenuIcons();
                        break;
                    case 2:
                        fab.hide();
                        showOnlyMenuIcon(R.drawable.ic_filter);
                        showActionMenuIcon2(R.drawable.ic_refresh);
                        break;
                    case 3:
                        fab.hide();
                        showOnlyMenuIcon(R.drawable.ic_checkbox);
                        showActionMenuIcon2(R.drawable.ic_refresh);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //Nothing to do
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tab 0 is already selected when it is added, so opening on it arrives here.
                if (getChildFragmentManager().findFragmentById(R.id.frame_container) == null)
                    onTabSelected(tab);
            }
        });

        // The tab listener uses fab. That is safe because the first selection is only posted
        // further down, after this assignment.
        fab = (FloatingActionButton) view.findViewById(R.id.fab);

        if (getArguments() != null) {
            // Bundle.getInt returns 0 for a missing key. So arguments without position open tab 0,
            // while no arguments at all keep the default 2.
            selectedTab = getArguments().getInt("position");
        }
        /**
         * Apply font to tabs after they are inflated
         */
        AppUtils.applyTypefaceToTabs(tabLayout);

        final TabLayout.Tab tabToSelect = tabLayout.getTabAt(selectedTab);
        // getTabAt returns null for an index outside 0 to 3, such as 5. No selection is posted
        // then, and the frame stays empty.
        if (tabToSelect != null) {
            final int position = selectedTab;
            // Waiting that TabLayout has completed drawing.
            tabLayout.post(() -> selectTab(position, tabToSelect));
        }

        fab.hide();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_loan, true);
                final SinaTextView title = dialog.findViewById(R.id.delete_title);
                title.setText(getString(R.string.add_loan_title));
                final SinaDepositLoanEditTextView depositNumber = dialog.findViewById(R.id.deposit_number);
                depositNumber.setIcon(R.drawable.loan_detail);
                depositNumber.applyIconTint(getContext(), R.color.iconColor1);
                depositNumber.setText(getString(R.string.add_loan_desc));
                final SinaButton yesButton = dialog.findViewById(R.id.yes);
                yesButton.setText(getString(R.string.confirm));
                yesButton.setIcon(R.drawable.confirm);
                yesButton.tintIcon(getContext(), R.color.iconColorWhite);
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A null value leaves the dialog open and adds nothing.
                        if (depositNumber.getValue() == null) return;

                        List<LoanRoom> loans = HamrahBankSinaApplication.getInstance().getDatabase().loanDao().select();
                        // Dashes become dots before comparing, so 12-34 is checked as 12.34. The
                        // match against stored loan numbers ignores case.
                        String value = depositNumber.getValue().replaceAll("-", ".");
                        for (LoanRoom loan : loans) {
                            if (loan.getLoanNumber().equalsIgnoreCase(value)) {
                                depositNumber.setError(getString(R.string.error_repeated_loan_number));
                                // A duplicate shows an error on the field and keeps the dialog
                                // open.
                                return;
                            }
                        }

                        // Only the eleventh argument, the normalized number, carries user input.
                        // The other fields get fixed values.
                        LoanRoom loan = new LoanRoom(true, "0", "", "",
                                "", "", "", "", "", "", value, "", "",
                                "", "", "", "", "", "",
                                "", "", "");

                        // The row is inserted on the main thread, then the dialog closes and every
                        // child reloads so the new loan can appear.
                        HamrahBankSinaApplication.getInstance().getDatabase().loanDao().insert(loan);
                        AppUtils.dismissDialog(getActivity());
                        refreshFragments();
                    }
                });
            }
        });

        // The host gets a null back handler for this screen.
        registerScreen(null);
        // Host menu clicks now reach onPositionChanged on this fragment.
        setTabListener(this);
        return view;
    }

    @Override
    public void onQuit() {
        refreshFragments();
    }
}
