/*
 * Lists the card-service transaction logs kept in the Room transaction log table, and lets the
 * user search, filter by type, clear and share them. The full list stays in transactionLogs.
 * Search and the type filter each build a new list from it and pass it to showLogs, which replaces
 * the adapter, so neither one narrows the other's result. onPositionChanged opens a type filter
 * dialog for position 0 and a delete confirmation for position 1. Tapping a row shows its details,
 * parsed from JSON when possible and as plain text otherwise.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.StringSpinnerAdapter;
import com.ellevio.mobilebanksina.adapter.TransactionLogBeanAdapter;
import com.ellevio.mobilebanksina.adapter.TransactionLogRoomAdapter;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.listener.PositionCallback;
import com.ellevio.mobilebanksina.model.TransactionLogBean;
import com.ellevio.mobilebanksina.model.TransactionLogType;
import com.ellevio.mobilebanksina.model.room.TransactionLogRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CardServiceTransactionLogFragment extends BaseFragment implements PositionCallback {

    private ListView listView;
    private TransactionLogRoomAdapter adapter;
    private SinaEditTextView searchView;
    /**
     * Full list of card-service logs as last loaded. Search and the type filter only read it; the
     * initial load and the clear action replace it.
     */
    private List<TransactionLogRoom> transactionLogs;
    /**
     * Spinner index of the last applied type filter, used to reopen the filter dialog at the same
     * choice; 0 is the show-all entry.
     */
    private int selectedFilter = 0;

    /**
     * Calls showMessage with the subtitle 100 ms later on a Handler bound to the calling thread's
     * looper; from onCreateView this is the main thread.
     */
    private void filterDelayed(final String subtitle) {
        Handler handler = new Handler();
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        showMessage(subtitle);
                    }
                },
                100);
    }

    /**
     * Builds a yes/no dialog in which only the yes button changes data.
     */
    public void showClearLogDialog() {
        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);

        SinaTextView deleteTitle = dialog.findViewById(R.id.delete_title);
        deleteTitle.setText(getActivity().getString(R.string.delete_log_title));

        SinaTextView deleteDesc = dialog.findViewById(R.id.delete_desc);
        deleteDesc.setText(getString(R.string.transacation_log_clear_card_services));

        SinaTextView yes = dialog.findViewById(R.id.yes);
        yes.setTextColor(getResources().getColor(R.color.color8));

        SinaTextView no = dialog.findViewById(R.id.no);

        yes.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes exactly the rows the card-service query returns, then runs the
                        // query again so transactionLogs and the list show what remains.
                        List<TransactionLogRoom> logsModel =
                                HamrahBankSinaApplication.getInstance()
                                        .getDatabase()
                                        .transactionLogDao()
                                        .selectCardServices();
                        HamrahBankSinaApplication.getInstance().getDatabase().transactionLogDao().delete(logsModel);
                        transactionLogs =
                                HamrahBankSinaApplication.getInstance()
                                        .getDatabase()
                                        .transactionLogDao()
                                        .selectCardServices();
                        showLogs(transactionLogs);

                        AppUtils.dismissDialog(getActivity());
                    }
                });

        no.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                    }
                });
    }

    /**
     * Stores the position first so the dialog reopens at this choice. The show-all entry displays
     * the whole list. Any other type name keeps logs whose description contains it, with case
     * counting. For example, the entry at position 3 keeps logs whose description includes
     * TransactionLogType.BILL.toString().
     */
    public void filterLogs(String filter, int position) {
        selectedFilter = position;
        if (filter.equals("همه")) {
            showLogs(transactionLogs);
            return;
        }
        List<TransactionLogRoom> filtered = new ArrayList();
        for (TransactionLogRoom item : transactionLogs) {
            if (item.getDescription().contains(filter)) filtered.add(item);
        }
        showLogs(filtered);
    }

    /**
     * Replaces the adapter on every call instead of updating it, so getCurrentLogs then returns
     * exactly the list passed here. Focus moves to the list, which is why the search watcher shows
     * the keyboard again after calling this.
     */
    public void showLogs(List<TransactionLogRoom> logs) {
        adapter = new TransactionLogRoomAdapter(getActivity(), R.layout.row_transactionlog, logs);
        listView.setAdapter(adapter);
        listView.requestFocus();
    }

    /**
     * Returns the adapter's rows when it has any, and otherwise reads every card-service log from
     * the database. On a new instance the adapter is null, so the first load comes from the
     * database. When the view is rebuilt on the same instance, the rows last shown, possibly
     * filtered, are kept.
     */
    public List<TransactionLogRoom> getCurrentLogs() {
        if (adapter == null
                || adapter.getItems() == null
                || adapter.getItems().size() == 0) {
            return HamrahBankSinaApplication.getInstance().getDatabase().transactionLogDao().selectCardServices();
        } else {
            return adapter.getItems();
        }
    }

    @Override
    public void onPositionChanged(int position) {
        // Position 0 opens the type filter and position 1 opens the clear confirmation; any other
        // value does nothing.
        if (position == 0) {
            final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_filter, true);
            final SinaSpinnerView spinnerView =
                    dialog.findViewById(R.id.spinnerview);
            spinnerView.setIcon(R.drawable.loan_status);
            spinnerView.setIconWithContext(getContext(), R.color.iconColor1);
            spinnerView.setText(getString(R.string.type));
            // Index 0 is the show-all entry that filterLogs compares against, followed by eight
            // TransactionLogType names in a fixed order; selectedFilter indexes into this order.
            final List<String> fields = new ArrayList<String>();
            fields.add("همه");
            fields.add(TransactionLogType.CARD_TRN.toString());
            fields.add(TransactionLogType.CHARGE.toString());
            fields.add(TransactionLogType.BILL.toString());
            fields.add(TransactionLogType.CHARITY.toString());
            fields.add(TransactionLogType.LOAN.toString());
            fields.add(TransactionLogType.BILL_FINE.toString());
            fields.add(TransactionLogType.DATA.toString());
            fields.add(TransactionLogType.BLOCK_CARD.toString());
            spinnerView.setAdapter(new StringSpinnerAdapter(getActivity(), R.layout.row_spinner, fields));

            // Restores the previous choice. In the code shown, selectedFilter only gets its value
            // from this spinner's position through filterLogs.
            spinnerView.setSelection(selectedFilter);
            SinaButton yes = dialog.findViewById(R.id.exitYes);
            yes.setText(getString(R.string.confirm));
            yes.setIcon(R.drawable.confirm);
            yes.tintIcon(getContext(), R.color.iconColorWhite);
            yes.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the shown text, used for matching, and its index, kept for
                            // the next time the dialog opens.
                            String item = (String) spinnerView.getSelectedItem();
                            filterLogs(item, spinnerView.getSelectedItemPosition());
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
        } else if (position == 1) {
            showClearLogDialog();
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_service_transaction_log, container, false);

        filterDelayed(getString(R.string.card_services_tab9));

        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent, View item, int position, long duration) {
                        // Read from the adapter, so the row matches the list currently shown, even
                        // when it is filtered.
                        final TransactionLogRoom transactionLogModel =
                                (TransactionLogRoom) listView.getAdapter().getItem(position);
                        try {
                            final Dialog dialog =
                                    AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                            // Parses the description as a JSON array of TransactionLogBean. Any
                            // exception in this block, for example when the description is plain
                            // text, falls through to the plain-text dialog in the catch branch.
                            TransactionLogBean[] logs =
                                    new Gson()
                                            .fromJson(
                                                    transactionLogModel.getDescription(), TransactionLogBean[].class);
                            TextView discard = dialog.findViewById(R.id.ok);
                            discard.setTextColor(getResources().getColor(R.color.color8));
                            ListView descriptionList = dialog.findViewById(R.id.transaction_desc);
                            ArrayList<TransactionLogBean> logsModel = new ArrayList<>(Arrays.asList(logs));
                            TransactionLogBeanAdapter beanAdapter =
                                    new TransactionLogBeanAdapter(
                                            getActivity(), R.layout.row_transactionloglist, logsModel);
                            descriptionList.setAdapter(beanAdapter);
                            final SinaButton share = dialog.findViewById(R.id.share);
                            share.setBackground(R.drawable.background_rect9);
                            share.setText(getString(R.string.share_text));
                            share.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Shares text that AppUtils builds from the parsed
                                            // entries, titled with the report string.
                                            AppUtils.shareText(
                                                    getActivity(),
                                                    getString(R.string.report),
                                                    AppUtils.buildLogText(logsModel));
                                            AppUtils.dismissDialog(getActivity());
                                        }
                                    });
                            final LinearLayout shareLayout = dialog.findViewById(R.id.shareLayout);
                            final ImageView watermark = dialog.findViewById(R.id.watermark);
                            final SinaButton shareScreenshot = dialog.findViewById(R.id.share_screenshot);
                            shareScreenshot.setText(getString(R.string.share_screenshot));
                            shareScreenshot.setBackground(R.drawable.background_rect9);
                            shareScreenshot.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Hides the share buttons and shows the watermark
                                            // before the capture, so the image holds the report
                                            // with the watermark and no buttons. The dialog is
                                            // then dismissed, so the changed layout does not stay
                                            // on screen.
                                            shareLayout.setVisibility(View.GONE);
                                            watermark.setVisibility(View.VISIBLE);
                                            Bitmap bitmap = AppUtils.captureDialog(getActivity(), dialog);
                                            Uri uri = AppUtils.saveBitmapToUri(getActivity(), bitmap);
                                            AppUtils.shareImage(getActivity(), uri);
                                            AppUtils.dismissDialog(getActivity());
                                        }
                                    });
                        } catch (Exception exception) {
                            // Fallback for descriptions that are not a parseable JSON array: it
                            // shows the raw description with its date and time.
                            final Dialog dialog =
                                    AppUtils.createDialog(getActivity(), R.layout.dialog_report2, true);
                            SinaTextView description = dialog.findViewById(R.id.transaction_desc);
                            description.setText(transactionLogModel.getDescription());
                            description.setTextColor(getResources().getColor(android.R.color.black));
                            final SinaButton share = dialog.findViewById(R.id.share);
                            share.setText(getString(R.string.share));
                            share.setIcon(R.drawable.share);
                            share.tintIcon(getContext(), R.color.iconColorWhite);
                            share.setBackground(R.drawable.background_rect9);
                            share.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The plain-text share is the description, a newline,
                                            // then the stored date.
                                            String text =
                                                    transactionLogModel.getDescription()
                                                            + "\n"
                                                            + transactionLogModel.getDate();
                                            AppUtils.shareText(getActivity(), getString(R.string.report), text);
                                            AppUtils.dismissDialog(getActivity());
                                        }
                                    });
                            // The date is expected as two lines, date then time. For "A\nB", the
                            // date field shows A, and the amount field, whose label is replaced
                            // with the fixed text set below, shows B.
                            String date = transactionLogModel.getDate();
                            SinaTextView dateTv = dialog.findViewById(R.id.date_tv);
                            dateTv.setText(date.split("\n")[0]);
                            dateTv.setTextColor(getResources().getColor(android.R.color.black));
                            SinaTextView time = dialog.findViewById(R.id.amount);
                            time.setText("ساعت:");
                            SinaTextView toTime = dialog.findViewById(R.id.amount_tv);
                            toTime.setText(date.split("\n")[1]);
                            toTime.setTextColor(getResources().getColor(android.R.color.black));
                        }
                    }
                });

        searchView = view.findViewById(R.id.search_edittext);
        searchView.setHint(getString(R.string.search));
        searchView.setIcon(R.drawable.log_search);
        searchView.applyIconStyle(getContext(), R.color.iconColor1);
        searchView.getEditText().addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Queries shorter than two characters, including the empty query after
                        // clearing, show the whole list. Longer queries keep logs whose date or
                        // description contains the query, so typing "1" shows everything and "14"
                        // narrows the list. The type filter is not applied here.
                        String searchQuery = searchView.getText();
                        if (searchQuery.length() < 2) {
                            showLogs(transactionLogs);
                        } else {
                            // Searches the full list each time, so a shorter query finds every
                            // matching log and not only those of the previous result.
                            List<TransactionLogRoom> items = transactionLogs;
                            List<TransactionLogRoom> filtered = new ArrayList<>();
                            for (TransactionLogRoom item : items) {
                                if (item.getDate().contains(searchQuery)
                                        || item.getDescription().contains(searchQuery))
                                    filtered.add(item);
                            }
                            showLogs(filtered);
                        }
                        // showLogs moved focus to the list, so the keyboard is shown again for the
                        // search field after each change.
                        searchView.showKeyboard();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
                });

        // Fills the full list before any search or filter can run, since both read
        // transactionLogs.
        transactionLogs = getCurrentLogs();
        showLogs(transactionLogs);

        // Sets the filter and clear icons and registers this fragment as the PositionCallback,
        // whose positions 0 and 1 open the filter and clear dialogs.
        showOnlyMenuIcon(R.drawable.ic_filter);
        setMenu2Icon(R.drawable.ic_clear);
        setTabListener(this);

        // Going back shows CardServicesFragment with its title.
        setScreenListener(
                new BackCallback() {
                    @Override
                    public void doBack() {
                        showFragment(new CardServicesFragment(), getString(R.string.card_services));
                    }
                });
        return view;
    }
}
