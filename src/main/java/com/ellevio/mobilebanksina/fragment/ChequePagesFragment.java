/*
 * Lists the pages of the cheque book held by ChequeDetailTabActivity and manages one payment
 * reminder per page. reloadPages reads the pages for the book's number from the local Room
 * database into an expandable list, or shows the empty view if there are none. Tapping the empty
 * view runs syncChequePages, which fetches the pages through BankService on a background task and
 * then reloads. Each row reports taps through onChequePage, which opens showReminderDialog. That
 * dialog edits the due date, amount, note and lead days, schedules ChequeReminder jobs, and saves
 * the job ids as JSON on the page so a later save or delete can cancel them.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.ChequeDetailTabActivity;
import com.ellevio.mobilebanksina.adapter.ChequePageAdapter;
import com.ellevio.mobilebanksina.adapter.StringSpinnerAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.ChequePageCallback;
import com.ellevio.mobilebanksina.listener.QuitCallback;
import com.ellevio.mobilebanksina.model.room.ChequeBookRoom;
import com.ellevio.mobilebanksina.model.room.ChequePageRoom;
import com.ellevio.mobilebanksina.service.ChequeReminder;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.calendar.DatePickerDialog;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class ChequePagesFragment extends BaseTabFragment implements ChequePageCallback {


    /**
     * Replaced on each reloadPages call, and a new adapter is built around it every time.
     */
    private List<ChequePageRoom> pages;
    private CircularProgress progressBar;
    private ChequeBookRoom chequeBook;
    private ListView pagesList;
    private QuitCallback listener;
    private RelativeLayout emptyView;
    private FloatingActionButton addButton;

    public void syncChequePages() {


        // Made visible before the fetch and hidden again on the main thread in both the success
        // branch and the ConnectionException branch.
        progressBar.setVisibility(View.VISIBLE);
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {

                // The task runs after submission, so the fragment may have lost its activity; in
                // that case nothing is fetched.
                if (getActivity() == null)
                    return;

                try {
                    // Fetches by the book's deposit number and book number. Nothing is taken from
                    // the return value; reloadPages then reads the pages from the database.
                    BankService.getInstance(getActivity()).fetchChequePages(chequeBook.getDeposite_number(), chequeBook.getNumber());

                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            reloadPages();
                            progressBar.setVisibility(View.INVISIBLE);
                            AppUtils.showMessageRes(getActivity(), R.string.cheque_book_updated, 0
                            );
                        }
                    });
                } catch (final ConnectionException exception) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            AppUtils.showMessage(getActivity(), exception.getMessage(), 1
                            );
                        }
                    });
                }
            }
        });
    }

    public void setListener(QuitCallback listener) {
        this.listener = listener;
    }


    @Override
    public void onChequePage(ChequePageRoom page) {
        showReminderDialog(page);
    }

    /**
     * Runs on the calling thread: from onCreateView and from the main-thread runnable after a
     * sync. A non-empty result gets a new adapter wrapped in SlideExpandableListAdapter, using the
     * toggle, expandable and arrow ids of each row. An empty result only shows the empty view and
     * leaves any earlier adapter in place.
     */
    public void reloadPages() {
        try {
            pages = HamrahBankSinaApplication.getInstance().getDatabase().chequePageDao()
                    .selectByBookSerial(chequeBook.getNumber());
            if (pages.size() > 0) {
                emptyView.setVisibility(View.GONE);
                ChequePageAdapter adapter = new ChequePageAdapter(getActivity(), R.layout.row_cheque_page, pages, this);
                pagesList.setAdapter(new SlideExpandableListAdapter(adapter, R.id.toggle, R.id.expandable,
                        R.id.arrow));
            }
            else
                emptyView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Failures are logged and reported as a generic runtime error.
            AppUtils.logException(e);
            AppUtils.showMessageRes(getActivity(), R.string.error_runtime, 1
            );
        }
    }

    public void showReminderDialog(final ChequePageRoom page) {

        // The reminder layout is shared, so the book picker, page picker and progress view are
        // hidden because the page is already known here.
        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_reminder_cheque, true);

        dialog.findViewById(R.id.cheque_book_spinner).setVisibility(View.GONE);
        dialog.findViewById(R.id.cheque_page_spinner).setVisibility(View.GONE);
        dialog.findViewById(R.id.progress).setVisibility(View.GONE);

        final SinaEditTextView amount = (SinaEditTextView) dialog.findViewById(R.id.amount);
        amount.setIcon(R.drawable.amount);
        amount.applyIconStyle(getContext(), R.color.iconColor1);
        amount.setHint(getString(R.string.amount));
        amount.setupAmountInput();
        amount.setInputType(InputType.TYPE_CLASS_NUMBER);
        amount.setHumanReadable(true);

        final SinaEditTextView desc = (SinaEditTextView) dialog.findViewById(R.id.desc);
        desc.setIcon(R.drawable.note);
        desc.applyIconStyle(getContext(), R.color.iconColor1);
        desc.setHint(getString(R.string.desc));


        final SinaEditTextView date = (SinaEditTextView) dialog.findViewById(R.id.date);
        date.disableFocus();
        date.setIcon(R.drawable.date);
        date.applyIconStyle(getContext(), R.color.iconColor1);
        date.setHint(getString(R.string.cheque_date));

        // Holds the chosen due date for the whole dialog. The date picker writes into it and the
        // save handler reads it.
        final PersianDate persianDate = new PersianDate();
        try {

            // The stored due date is a slash-separated year/month/day string. If it is missing or
            // malformed, the error is logged, persianDate keeps what its no-arg constructor set,
            // and the date field is left unfilled.
            String[] result = page.getReminder_cheque_time().split("/");
            persianDate.setDate(Integer.parseInt(result[0]), Integer.parseInt(result[1]), Integer.parseInt(result[2]));
            date.setText(persianDate.toDisplayString());
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        // Attached to both the wrapper and its inner EditText, so a tap on either opens the
        // picker; the field itself takes no focus.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final DatePickerDialog dialog = new DatePickerDialog(getActivity(), persianDate, new DatePickerDialog.DatePickerCallback() {
                    @Override
                    public void onCancel(Dialog datedialog) {
                        datedialog.dismiss();
                    }

                    @Override
                    public void onDateSelected(Dialog datedialog, PersianDate selectedDate) {
                        datedialog.dismiss();
                        persianDate.setDate(selectedDate.getYear(), selectedDate.getMonth(), selectedDate.getDay());
                        date.setText(selectedDate.toDisplayString());
                    }
                }, getString(R.string.cheque_date));

                // The picker is shown only while the activity exists and is not finishing.
                if (getActivity() != null && !getActivity().isFinishing())
                    dialog.show();
            }
        };
        date.setOnClickListener(listener);
        date.getEditText().setOnClickListener(listener);


        final SinaSpinnerView spinnerview = (SinaSpinnerView) dialog.findViewById(R.id.spinnerview);
        spinnerview.setIcon(R.drawable.date);
        spinnerview.setIconWithContext(getContext(), R.color.iconColor1);
        spinnerview.setText(getString(R.string.reminder_days));
        // Lead-day choices run from 0 to 5. The selected value is how many days before the due
        // date reminders start.
        List<String> items = new ArrayList<>();
        items.add("0");
        items.add("1");
        items.add("2");
        items.add("3");
        items.add("4");
        items.add("5");
        StringSpinnerAdapter spinnerAdapter = new StringSpinnerAdapter(getActivity(), R.layout.row_spinner, items);
        spinnerview.setAdapter(spinnerAdapter);


        // Gson reads a raw ArrayList of JSON numbers as Doubles, and only the count is used here.
        // With no skipped days, a save with d lead days stores d+1 ids, so size minus one restores
        // d: for example, three ids select index 2, which is "2". A list longer than the six
        // choices leaves the spinner unchanged.
        ArrayList<Double> jobIds = new Gson().fromJson(page.getReminder_job_ids(), ArrayList.class);
        if (jobIds != null && jobIds.size() > 0 && jobIds.size() <= spinnerAdapter.getCount())
            spinnerview.setSelection(jobIds.size() - 1);


        // If the stored amount is "0" after non-digits are stripped, the field is shown empty.
        String price = AppUtils.stripNonDigits(page.getReminder_amount());
        amount.setText(price.equals("0") ? "" : price);
        desc.setText(page.getReminder_desc());


        SinaButton exitYes = (SinaButton) dialog.findViewById(R.id.exitYes);
        exitYes.setText(getString(R.string.confirm));
        exitYes.setIcon(R.drawable.confirm);
        exitYes.tintIcon(getContext(), R.color.iconColorWhite);

        exitYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Amount and note are both required. The first empty one gets an error and nothing
                // is saved.
                if (amount.getText().length() == 0) {
                    amount.setError(getString(R.string.error_empty));
                }
                else if (desc.getText().length() == 0) {
                    desc.setError(getString(R.string.error_empty));
                }
                else {

                    // Rejects the chosen date when isDateAfter reports today's display date as
                    // after it.
                    if (AppUtils.isDateAfter(new PersianDate().toDisplayString(), persianDate.toDisplayString())) {
                        AppUtils.showMessageRes(getActivity(), R.string.error_must_after_today, 1);
                    }
                    else {
                        int daysBefore = Integer.parseInt((String) spinnerview.getSelectedItem());


                        // Existing jobs are cancelled before new ones are scheduled, so a save
                        // replaces the page's reminders instead of adding to them.
                        ArrayList<Double> jobIds = new Gson().fromJson(page.getReminder_job_ids(), ArrayList.class);
                        if (jobIds != null && jobIds.size() > 0) {

                            AppUtils.logDebug(jobIds.toString());

                            for (int i = 0; i < jobIds.size(); i++) {
                                ChequeReminder.getInstance().cancelReminder(jobIds.get(i).intValue());
                            }
                        }

                        List<Integer> newJobIds = new ArrayList<>();

                        // Schedules one reminder per day, from the due date back daysBefore days
                        // inclusive. For example, daysBefore 2 gives the due instant, one day
                        // earlier and two days earlier.
                        for (int i = 0; i <= daysBefore; i++) {

                            // A day is 86,400,000 ms; five days is 432,000,000, which fits in an
                            // int. The check allows a 10-second margin: a time up to 10 s before
                            // now is still scheduled, while anything earlier is skipped and gets
                            // no job id.
                            long time = persianDate.toCalendar().getTimeInMillis() - (i * 1000 * 60 * 60 * 24);

                            // only schedule reminders that are not already in the past
                            if (time >= new PersianDate().toCalendar().getTimeInMillis() - 10000) {
                                int job_id = ChequeReminder.getInstance().createNewReminder(page.getId(), time);
                                AppUtils.logDebug("job_id = " + job_id);
                                newJobIds.add(job_id);
                            }
                        }


                        page.setReminder_cheque_time(persianDate.toDisplayString());

                        // The stored reminder range runs from the due date minus daysBefore days
                        // to the due date, joined by a fixed word. The range keeps its full length
                        // even when early days were skipped above.
                        long time1 = (persianDate.toCalendar().getTimeInMillis()) - (daysBefore * 1000 * 60 * 60 * 24);
                        Calendar calen1 = Calendar.getInstance();
                        calen1.setTimeInMillis(time1);
                        PersianDate date1 = new PersianDate(calen1);

                        calen1.setTimeInMillis(persianDate.toCalendar().getTimeInMillis());
                        PersianDate date2 = new PersianDate(calen1);

                        page.setReminder_time(date1.toDisplayString() + " الی " + date2.toDisplayString());
                        // Commas are removed before the amount is stored. Only the job ids
                        // actually created are saved as a JSON array, replacing the old list.
                        page.setReminder_amount(amount.getText().replaceAll(",", ""));
                        page.setReminder_desc(desc.getText());
                        page.setReminder_job_ids(new Gson().toJson(newJobIds));

                        // The Room update runs on the click's thread. The dialog is then closed
                        // and the list reloaded to show the new reminder.
                        HamrahBankSinaApplication.getInstance().getDatabase().chequePageDao().update(page);

                        AppUtils.showMessageRes(getActivity(), R.string.cheque_reminder_set, 0
                        );
                        AppUtils.dismissDialog(getActivity());
                        reloadPages();
                    }
                }
            }
        });

        SinaButton exitNo = (SinaButton) dialog.findViewById(R.id.exitNo);
        exitNo.setText(getString(R.string.delete));
        exitNo.setBackground(R.drawable.background_rect11);

        exitNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Delete cancels every stored job id, then clears all five reminder fields to
                // empty strings and saves the page.
                ArrayList<Double> jobIds = new Gson().fromJson(page.getReminder_job_ids(), ArrayList.class);
                if (jobIds != null && jobIds.size() > 0) {

                    AppUtils.logDebug(jobIds.toString());

                    for (int i = 0; i < jobIds.size(); i++) {
                        ChequeReminder.getInstance().cancelReminder(jobIds.get(i).intValue());
                    }
                }

                page.setReminder_cheque_time("");
                page.setReminder_time("");
                page.setReminder_amount("");
                page.setReminder_desc("");
                page.setReminder_job_ids("");

                AppUtils.showMessageRes(getActivity(), R.string.cheque_reminder_deleted, 0);
                HamrahBankSinaApplication.getInstance().getDatabase().chequePageDao().update(page);
                AppUtils.dismissDialog(getActivity());
                reloadPages();

            }
        });

        // The delete button is hidden when the page has no stored job ids, as is the case after a
        // delete.
        if (page.getReminder_job_ids() == null || page.getReminder_job_ids().length() == 0)
            exitNo.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_listview_fab, container, false);

        // The host must be a ChequeDetailTabActivity. Its book supplies the number used by
        // reloadPages and the deposit number used by syncChequePages.
        chequeBook = ((ChequeDetailTabActivity) getActivity()).getChequeBook();

        pagesList = (ListView) view.findViewById(R.id.listview);
        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        emptyView = (RelativeLayout) view.findViewById(R.id.no_data);

        // Tapping the empty view fetches the pages from the server and reloads the list.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncChequePages();
            }
        });

        addButton = (FloatingActionButton) view.findViewById(R.id.fab);
        // The shared list layout's add button is hidden; this screen offers no add action.
        addButton.hide();


        reloadPages();

        return view;
    }


}
