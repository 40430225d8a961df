/*
 * Hosts three deposit tabs in a ViewPager and coordinates them through one shared status string.
 * setupPager creates the legal, actual and selectable child fragments and wires this fragment into
 * each as a callback. applyStatus later pushes the status into every child, and each child reloads
 * from the local database. The action menu drives the rest through onPositionChanged. Choice
 * changes in the selectable tab come back through onAction or onQuit and reload the other lists.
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
import android.widget.AdapterView;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.FragmentTabAdapter;
import com.ellevio.mobilebanksina.adapter.StringSpinnerAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.ActionCallback;
import com.ellevio.mobilebanksina.listener.PositionCallback;
import com.ellevio.mobilebanksina.listener.QuitCallback;
import com.ellevio.mobilebanksina.listener.ToggleCallback;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.Arrays;

public final class DepositsFragment extends BaseTabFragment implements QuitCallback,
        ActionCallback, ToggleCallback, PositionCallback
{
    private ActualDepositsFragment actualFragment;
    private LegalDepositsFragment legalFragment;
    private FloatingActionButton fab;
    private ViewPager viewPager;
    private SelectableDepositsFragment selectableFragment;
    private CircularProgress progressBar;
    private TabLayout tabLayout;
    /**
     * Status shared with all children; it starts as OPEN and is rewritten by the filter dialog's
     * spinner.
     */
    private String status = "OPEN";
    /**
     * Spinner index kept between dialog openings, so the dialog reopens on the last chosen entry.
     */
    private int selectedTypeIndex = 0;

    private void setupPager(ViewPager viewPager)
    {
        // The child fragments are created here on each view creation, and the fields keep them so
        // applyStatus and the callbacks can reach them.
        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager());
        actualFragment = new ActualDepositsFragment();
        actualFragment.setToggleCallback(this);

        legalFragment = new LegalDepositsFragment();
        legalFragment.setToggleCallback(this);

        selectableFragment = new SelectableDepositsFragment();
        selectableFragment.setToggleCallback(this);
        selectableFragment.setQuitCallback(this);
        selectableFragment.setActionCallback(this);

        // Tab order follows the add order: legal at index 0, actual at 1 and selectable at 2.
        // onTabSelected and the default tab in onCreateView rely on these indices.
        adapter.addFragment(legalFragment, getString(R.string.deposits_tab3));
        adapter.addFragment(actualFragment,
                getString(R.string.deposits_tab2));
        adapter.addFragment(selectableFragment,
                getString(R.string.deposits_tab1));

        viewPager.setAdapter(adapter);
    }

    private void applyStatus()
    {
        // Each child is null-checked because the children exist only after setupPager has run;
        // each setStatus reloads that child's list on a worker thread.
        if (legalFragment != null)
            legalFragment.setStatus(status);
        if (actualFragment != null)
            actualFragment.setStatus(status);
        if (selectableFragment != null)
            selectableFragment.setStatus(status);
    }

    private void deleteAndSync()
    {
        // The spinner is shown before the work is queued; the success branch and the
        // ConnectionException branch hide it again.
        progressBar.setVisibility(View.VISIBLE);
        Tasks.submitHigh(new PriorityTask()
        {
            @Override
            public void run()
            {
                try
                {
                    // The local deposit table is emptied before syncDeposits is called for the
                    // current status. The children are reloaded only after the sync returns.
                    HamrahBankSinaApplication.getInstance().getDatabase().depositDao().deleteAll();
                    BankService.getInstance(getActivity()).syncDeposits("1313", status);
                    // If the fragment has been detached by the time the sync ends, no UI update is
                    // attempted.
                    if (getActivity() == null)
                        return;
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            applyStatus();
                            progressBar.setVisibility(View.INVISIBLE);
                            AppUtils.showMessageRes(getActivity(), R.string.deposites_updated,
                                    Toast.LENGTH_SHORT);
                        }
                    });
                }
                catch (final ConnectionException e)
                {
                    // On a ConnectionException the children are not reloaded; only the exception's
                    // own message is shown as a long toast.
                    Tasks.runOnMainThread(getActivity(), new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progressBar.setVisibility(View.INVISIBLE);
                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onQuit()
    {
        // Reloads all three children; the selectable tab reaches this through its onAction
        // forwarding.
        applyStatus();
    }

    @Override
    public void onAction()
    {
        // Called by the selectable tab after a choice changes. Only the legal and actual lists
        // reload here; toggleAll reloads the selectable tab itself, and a row tap updates its own
        // checkbox.
        if (legalFragment != null)
            legalFragment.setStatus(status);
        if (actualFragment != null)
            actualFragment.setStatus(status);
    }

    /**
     * Scroll-direction reports from the three lists arrive here and change nothing.
     */
    @Override
    public void onEnable()
    {
    }

    @Override
    public void onDisable()
    {
    }

    /**
     * Position 1 (the refresh icon) deletes and resyncs, 2 (the filter icon) opens the status
     * dialog, and 0 (the checkbox icon) toggles every choice in the selectable tab.
     */
    @Override
    public void onPositionChanged(int position)
    {
        viewPager.getCurrentItem();
        switch (position)
        {
            case 1:
                deleteAndSync();
                break;
            case 2:
                // The dialog only picks a status; the lists reload when confirm is pressed,
                // through applyStatus.
                Dialog dlg = AppUtils.createDialog(getActivity(),
                        R.layout.dialog_choose_deposit_type, true);
                SinaTextView txtTitle = dlg.findViewById(R.id.delete_title);
                txtTitle.setText(getString(R.string.choose_deposit_status));
                final SinaSpinnerView sinaSpinner = dlg.findViewById(R.id.deposit_type);
                sinaSpinner.setIcon(R.drawable.menu_deposit);
                sinaSpinner.setIconWithContext(getContext(), R.color.iconColorMain);
                sinaSpinner.setText(getString(R.string.deposit_status));

                SinaButton confirm = dlg.findViewById(R.id.confirm);
                confirm.setText(getString(R.string.confirm));
                confirm.setIcon(R.drawable.confirm);
                confirm.tintIcon(getContext(), R.color.iconColorWhite);
                confirm.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Closes the dialog, then reloads every child with the status the spinner
                        // last set.
                        AppUtils.dismissDialog(getActivity());
                        applyStatus();
                    }
                });
                // Keys are the labels shown in the spinner, and values are the status strings
                // stored, matched by index: picking entry 2 sets status to values[2]. This local
                // array hides the status field, hence the explicit DepositsFragment.this.status
                // writes.
                final String[] status = getResources().getStringArray(R.array.deposit_type_key);
                final String[] values = getResources().getStringArray(R.array.deposit_type_value);
                sinaSpinner.setAdapter(new StringSpinnerAdapter(getActivity(), R.layout.row_spinner,
                        Arrays.asList(status)));
                sinaSpinner.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int index,
                                               long id)
                    {
                        selectedTypeIndex = index;
                        DepositsFragment.this.status =
                                values[selectedTypeIndex];
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView)
                    {
                    }
                });

                // The spinner is placed on the remembered index while status is set directly to
                // the first value; the listener rewrites status whenever it reports a selection.
                sinaSpinner.setSelection(selectedTypeIndex);
                DepositsFragment.this.status = values[0];
                AppUtils.logDebug("depositType = " + DepositsFragment.this.status);

                break;
            case 0:
                selectableFragment.toggleAll();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_with_tabs, container, false);
        viewPager = rootView.findViewById(R.id.viewpager);
        // The pager gets its adapter before setupWithViewPager, so the tab layout takes its tabs
        // and titles from that adapter.
        setupPager(viewPager);
        progressBar = rootView.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // Each case first hides all icons so none remain from the previous tab. Only the
                // selectable tab at index 2 adds the filter and checkbox icons; the other two tabs
                // show just refresh.
                int selected = tab.getPosition();
                viewPager.setCurrentItem(selected);
                switch (selected)
                {
                    case 0:
                        hideActionMenuIcons();
                        showActionMenuIcon2(R.drawable.ic_refresh);
                        break;
                    case 1:
                        hideActionMenuIcons();
                        showActionMenuIcon2(R.drawable.ic_refresh);
                        break;
                    case 2:
                        hideActionMenuIcons();
                        showActionMenuIcon2(R.drawable.ic_refresh);
                        showActionMenuIcon3(R.drawable.ic_filter);
                        showActionMenuIcon1(R.drawable.ic_checkbox);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }
        });

        // Opens on the actual tab at index 1 unless arguments are given. Arguments without a
        // position key yield 0, the legal tab, since getInt defaults to 0.
        int tabPosition = 1;
        if (getArguments() != null)
        {
            tabPosition = getArguments().getInt("position");
        }
        viewPager.setCurrentItem(tabPosition);

        AppUtils.applyTypefaceToTabs(tabLayout);
        fab = rootView.findViewById(R.id.fab);
        fab.hide();
        registerScreen(null);
        setTabListener(this);
        return rootView;
    }
}
