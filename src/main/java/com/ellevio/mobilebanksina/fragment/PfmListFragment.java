/*
 * Shows one row per PFM-enabled deposit, with incoming and outgoing totals summed from that
 * deposit's stored transactions. The totals are computed on a background task and bound to the
 * list on the main thread. The floating button opens a dialog for picking a chosen deposit, shows
 * its refreshed balance, and enables PFM for it on confirm; a long press on a row disables it.
 * After either change, the full set of PFM-enabled deposit numbers is handed to PfmReminder, first
 * cancel and then checkScheduled, and refreshPfmList rebuilds the list. onResume gates all of this
 * on a "PFM" flag in secure preferences.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.PFMDetailActivity;
import com.ellevio.mobilebanksina.adapter.DepositAdapter;
import com.ellevio.mobilebanksina.adapter.PfmAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.PFM;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.model.room.TransactionRoom;
import com.ellevio.mobilebanksina.service.PfmReminder;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.List;

public final class PfmListFragment extends BaseTabFragment {
    private FloatingActionButton addButton;
    private CircularProgress progressBar;
    private ListView listView;
    private RelativeLayout noDataView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview_fab, container, false);

        listView = (ListView) view.findViewById(R.id.listview);
        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        noDataView = (RelativeLayout) view.findViewById(R.id.no_data);
        noDataView.setVisibility(View.GONE);

        addButton = (FloatingActionButton) view.findViewById(R.id.fab);
        addButton.setImageResource(R.drawable.floating_add_btn);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog comes from the deposit-selection layout; its spinner, cancel button
                // and confirm button are wired below, only when at least one chosen deposit
                // exists.
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_pfm_select_deposit, false);

                final SinaSpinnerView depositSpinner = (SinaSpinnerView) dialog.findViewById(R.id.deposit_spinner);
                depositSpinner.setIcon(R.drawable.deposit_detail_number);
                depositSpinner.setText(getString(R.string.choose_deposit));
                depositSpinner.initAmountListener();

                // The spinner offers only deposits returned by selectChosen, so a deposit must
                // already be marked chosen before it can be added to PFM.
                List<DepositRoom> deposits = HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectChosen();
                // With no chosen deposits, a long error message is shown and the dialog is
                // dismissed, so the confirm path is never reached with an empty spinner.
                if (deposits.size() == 0 && getActivity() != null) {
                    // Error: No Chosen deposits
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showMessageRes (getActivity(), R.string.error_deposit_not_selected, Toast.LENGTH_LONG);
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                } else {

                    DepositAdapter depositAdapter = new DepositAdapter(getActivity(), R.layout.row_spinner, deposits, null);
                    depositSpinner.setAdapter(depositAdapter);
                    // The first deposit is preselected so that getSelectedItem in the confirm
                    // handler has an item even if the user never touches the spinner.
                    if (depositAdapter.getCount() > 0) {
                        depositSpinner.setSelection(0);
                    }

                    depositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                            final DepositRoom item = (DepositRoom) parent.getItemAtPosition(position);

                            // refreshDepositBalance can throw ConnectionException, which marks it
                            // as a remote call, so it runs on a low-priority background task. Only
                            // the label update is posted back to the main thread, because views
                            // are touched there.
                            Tasks.submitLow(new PriorityTask() {
                                @Override
                                public void run() {

                                    try {
                                        BankService.getInstance(getActivity()).refreshDepositBalance(item);
                                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                                            @Override
                                            public void run() {
                                                // The label is a fixed prefix, then the available
                                                // balance exactly as getAvailableBalance returns it,
                                                // then the rial word; a balance of 2500000 appears
                                                // unformatted between them.
                                                String amount = "موجودی قابل برداشت: ";
                                                amount += item.getAvailableBalance();
                                                amount += " ریال";
                                                depositSpinner.setInfo(amount);
                                            }
                                        });
                                    } catch (ConnectionException e) {

                                    }
                                }
                            });
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    SinaButton cancelButton = (SinaButton) dialog.findViewById(R.id.returnButton);
                    cancelButton.setText(getString(R.string.cancel));
                    cancelButton.setBackground(R.drawable.background_rect11);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });

                    SinaButton confirmButton = (SinaButton) dialog.findViewById(R.id.submitButton);
                    confirmButton.setText(getString(R.string.confirm));
                    confirmButton.setIcon(R.drawable.confirm);
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Enabling stores 1 in the PFM flag and stamps the start date as the
                            // current epoch milliseconds in string form; refreshPfmList later
                            // reads that string back with Long.parseLong.
                            DepositRoom d = (DepositRoom) depositSpinner.getSelectedItem();
                            d.setPfmEnabled(1);
                            d.setPfmStartDate(String.valueOf(System.currentTimeMillis()));
                            HamrahBankSinaApplication.getInstance().getDatabase().depositDao().update(d);

                            // The enabled set is re-queried after the update, so the array handed
                            // to the reminder includes the deposit just added.
                            List<DepositRoom> deposits = HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectPfmEnableds();

                            String[] s = new String[deposits.size()];
                            for (int i = 0; i < deposits.size(); i++)
                                s[i] = deposits.get(i).getNumber();

                            // The reminder is cancelled before checkScheduled, so it is rebuilt
                            // from exactly the deposit numbers in s rather than from any earlier
                            // set.
                            PfmReminder.getInstance().cancel();
                            PfmReminder.getInstance().checkScheduled(s);

                            AppUtils.dismissDialog(getActivity());
                            // The list is rebuilt after the dialog closes so the new deposit's row
                            // appears with its totals.
                            refreshPfmList();
                        }
                    });
                }
            }
        });

        registerScreen(null);
        hideActionMenuIcons();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The "PFM" key defaults to false, so until something stores true the list is never loaded
        // here and the warning dialog appears on every resume.
        SharedPreferences sp = HamrahBankSinaApplication.getInstance().getSecurePreferences();
        if (!sp.getBoolean("PFM", false)) {
            // In this dialog the "yes" button only dismisses it, while the "no" button is
            // relabelled to open settings and navigates to SettingsFragment before dismissing.
            final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, false);

            SinaTextView title = (SinaTextView) dialog.findViewById(R.id.delete_title);
            title.setText(getString(R.string.error_title));

            SinaTextView message = (SinaTextView) dialog.findViewById(R.id.delete_desc);
            message.setText(getString(R.string.error_pfm_not_enabled));

            SinaTextView yesButton = (SinaTextView) dialog.findViewById(R.id.yes);
            yesButton.setText(getString(R.string.confirm));
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.dismissDialog(getActivity());
                }
            });

            SinaTextView cancelButton = (SinaTextView) dialog.findViewById(R.id.no);
            cancelButton.setText(getString(R.string.open_settings));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsFragment fragment = new SettingsFragment();
                    showFragment(fragment, getString(R.string.settings));
                    AppUtils.dismissDialog(getActivity());
                }
            });
            // The add button is hidden whenever the flag is off, and this class never calls show
            // on it again.
            addButton.hide();

        } else {
            refreshPfmList();
        }
    }

    private void refreshPfmList() {
        // The progress indicator stays visible until the main-thread post at the end of the
        // background task hides it.
        progressBar.setVisibility(View.VISIBLE);

        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {

                List<DepositRoom> deposits = HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectPfmEnableds();
                final ArrayList<PFM> pfms = new ArrayList<>();

                for (DepositRoom deposit : deposits) {
                    // The two totals are kept per deposit: out collects negative amounts and in
                    // collects zero or positive ones. For amounts -200, 500 and -300 this gives in
                    // 500 and out -500.
                    long in = 0, out = 0;
                    List<TransactionRoom> transactions = HamrahBankSinaApplication.getInstance().getDatabase().transactionDao().selectForPfm(deposit.getNumber());

                    for (TransactionRoom transaction : transactions) {
                        String amount = AppUtils.stripNonDigits(transaction.getAmount());
                        // An amount that fails to parse is logged and skipped, so one bad row
                        // leaves the rest of that deposit's totals intact.
                        try {
                            long amountLong = Long.parseLong(amount);
                            if (amountLong < 0) {
                                out += amountLong;
                            } else {
                                in += amountLong;
                            }
                        } catch (Exception ex) {
                            AppUtils.logException(ex);
                        }
                    }
                    // The start date is the millisecond string written by the confirm handler and
                    // is passed to the PFM model as a long.
                    Long start = Long.parseLong(deposit.getPfmStartDate());
                    // out is negated so the model receives the outgoing total as a magnitude; the
                    // example above yields 500 in and 500 out.
                    pfms.add(new PFM(deposit.getNumber(), deposit.getType(), deposit.getGroup(), in, -out, start));
                }

                // The adapter is built on the background thread, but setAdapter and the listeners
                // run in the main-thread post, because list views must be touched there.
                final PfmAdapter pfmAdapter = new PfmAdapter(getActivity(), R.layout.row_pfm, pfms);

                Tasks.runOnMainThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        listView.setAdapter(pfmAdapter);
                        // A tap re-queries that deposit's PFM transactions. The detail activity
                        // opens only when there is at least one; otherwise a long message explains
                        // that there are none.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                                PFM pfm = (PFM) parent.getItemAtPosition(position);
                                List<TransactionRoom> transactions = HamrahBankSinaApplication.getInstance().getDatabase().transactionDao().selectForPfm(pfm.getDeposit_number());

                                if (transactions.size() > 0) {
                                    Intent intent = new Intent(getActivity(), PFMDetailActivity.class);
                                    // The whole PFM row object travels as the "pfm" extra, so the
                                    // detail screen gets the same deposit number, totals and start
                                    // date shown in the list.
                                    intent.putExtra("pfm", pfm);
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                } else {
                                    AppUtils.showMessageRes(getActivity(), R.string.error_not_pfm_transaction, Toast.LENGTH_LONG);
                                }

                            }
                        });

                        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                            @Override
                            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, final long id) {
                                // A long press asks for confirmation before removing the deposit
                                // from PFM; returning true consumes the gesture, so the normal
                                // click handler does not also fire.
                                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);

                                SinaTextView title = (SinaTextView) dialog.findViewById(R.id.delete_title);
                                title.setText(getString(R.string.pfm_delete));

                                SinaTextView message = (SinaTextView) dialog.findViewById(R.id.delete_desc);
                                message.setText(getString(R.string.pfm_delete_desc));

                                SinaTextView yesButton = (SinaTextView) dialog.findViewById(R.id.yes);
                                yesButton.setTextColor(getResources().getColor(R.color.color8));

                                SinaTextView cancelButton = (SinaTextView) dialog.findViewById(R.id.no);
                                yesButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PFM pfm = (PFM) parent.getItemAtPosition(position);

                                        // The deposit number is passed through
                                        // AppUtils.encryptDbValue before selectByNumber, so the
                                        // query compares against the transformed form of the
                                        // number rather than the plain one.
                                        List<DepositRoom> deposits = HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectByNumber(AppUtils.encryptDbValue(pfm.getDeposit_number()));

                                        // If no deposit matches, the handler returns without
                                        // dismissing, and the dialog stays open.
                                        if (deposits.size() == 0) {
                                            return;
                                        }

                                        DepositRoom d = deposits.get(0);
                                        // Disabling stores 0 and overwrites the start date;
                                        // enabling again through the confirm handler stamps a
                                        // fresh date, so totals start over from that point.
                                        d.setPfmEnabled(0);
                                        d.setPfmStartDate(String.valueOf(System.currentTimeMillis()));
                                        HamrahBankSinaApplication.getInstance().getDatabase().depositDao().update(d);

                                        // The same reminder reset as in the confirm handler runs
                                        // here, now with the removed deposit absent from s.
                                        deposits = HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectPfmEnableds();

                                        String[] s = new String[deposits.size()];
                                        for (int i = 0; i < deposits.size(); i++)
                                            s[i] = deposits.get(i).getNumber();

                                        PfmReminder.getInstance().cancel();
                                        PfmReminder.getInstance().checkScheduled(s);

                                        AppUtils.dismissDialog(getActivity());
                                        refreshPfmList();
                                    }
                                });
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppUtils.dismissDialog(getActivity());
                                    }
                                });

                                return true;
                            }
                        });
                    }
                });
            }
        });
    }
}
