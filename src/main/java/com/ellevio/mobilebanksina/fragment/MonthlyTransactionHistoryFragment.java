package com.ellevio.mobilebanksina.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.TransactionHistoryAdapter;
import com.ellevio.mobilebanksina.adapter.TransactionLogBeanAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.DoneCallback;
import com.ellevio.mobilebanksina.listener.PositionCallback;
import com.ellevio.mobilebanksina.listener.StatementCallback;
import com.ellevio.mobilebanksina.model.TransactionHistoryStatement;
import com.ellevio.mobilebanksina.model.TransactionLogBean;
import com.ellevio.mobilebanksina.model.TransactionLogType;
import com.ellevio.mobilebanksina.model.room.ContactDetailRoom;
import com.ellevio.mobilebanksina.model.room.TransactionHistoryStatementRoom;
import com.ellevio.mobilebanksina.model.room.TransactionHistoryWithStatement;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

/*
 * This fragment displays a summary of total income and total expenses,
 * filtered by a selected year and month.
 */
public class MonthlyTransactionHistoryFragment extends BaseTabFragment implements PositionCallback {
    /**
     * Flat list fed to the RecyclerView. Each visible day adds one header entry built from the day
     * text, followed by that day's rows. showStatements rebuilds it on every call.
     */
    private final List<TransactionHistoryStatement> displayedStatements = new ArrayList<>();
    private SinaTextView incomeText;
    private SinaTextView costText;
    /**
     * The last result read from the database. The delete and note handlers search it by room id,
     * so it must be loaded before either dialog can act on a row.
     */
    private List<TransactionHistoryWithStatement> transactionHistories;
    private RecyclerView statementList;
    private CircularProgress loadingView;
    private LinearLayout amountLayout;
    private SinaSpinnerView monthSpinner;
    private SinaSpinnerView yearSpinner;
    private Dialog reportDialog;
    /**
     * logItems and shareItems always grow together, with the same length and order. They differ
     * only where a value is masked for sharing. showNoteDialog relies on this when it removes the
     * note entry from both lists at one index.
     */
    private final List<TransactionLogBean> logItems = new ArrayList<>();
    private final List<TransactionLogBean> shareItems = new ArrayList<>();
    /**
     * selectedYear holds the month number as text, "1" to "12", taken from the list on
     * yearSpinner. selectedMonth holds the year text from monthSpinner, such as "1402". The DAO
     * receives (selectedMonth, padded selectedYear).
     */
    private String selectedYear;
    private String selectedMonth;
    private SinaButton createContactButton;
    private SinaButton saveContactButton;

    /**
     * Puts both contact buttons back from their loading state. The buttons stay null until
     * setupReportDialog has run once, hence the checks.
     */
    private DoneCallback contactListener = new DoneCallback() {
        @Override
        public void onDone() {
            if (createContactButton != null)
                createContactButton.showText();

            if (saveContactButton != null)
                saveContactButton.showText();

        }
    };

    /**
     * yearSpinner is given the month list and monthSpinner the year list. Every handler below
     * follows that pairing, so swapping one without the others breaks the query arguments.
     */
    private void initSpinners() {
        yearSpinner.setIcon(R.drawable.date);
        yearSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        yearSpinner.setText(getString(R.string.month));

        monthSpinner.setIcon(R.drawable.date);
        monthSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        monthSpinner.setText(getString(R.string.year));

        //set data in months
        List<String> months = new ArrayList<String>();
        months.add("فروردین");
        months.add("اردیبهشت");
        months.add("خرداد");
        months.add("تیر");
        months.add("مرداد");
        months.add("شهریور");
        months.add("مهر");
        months.add("آبان");
        months.add("آذر");
        months.add("دی");
        months.add("بهمن");
        months.add("اسفند");

        ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, months);  //Adapter for month spinner
        // The month names go on yearSpinner, matching the month label set on it above.
        yearSpinner.setAdapter(monthAdapter);//set Adapter with list of months for yearSpinner

        //year list
        List<String> years = new ArrayList<>();
        years.add("1403");
        years.add("1402");
        years.add("1401");
        years.add("1400");
        years.add("1399");
        years.add("1398");
        years.add("1397");
        years.add("1396");
        years.add("1395");
        years.add("1394");
        years.add("1393");
        years.add("1392");
        years.add("1391");
        years.add("1390");

        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, years); //Adapter for year spinner
        // The year strings go on monthSpinner, matching the year label set on it above.
        monthSpinner.setAdapter(yearAdapter);        //set Adapter with list of year for monthSpinner

        //Default date
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        PersianDate persianDate = new PersianDate(c);

        //Default month
        yearSpinner.setSelection(persianDate.getMonth() - 1);
        // The spinner index is zero-based and the month is one-based. For example, month 1 selects
        // index 0 and is stored as "1".
        selectedYear = "" + persianDate.getMonth();

        //Default year
        for (int i = 0; i < years.size(); i++) {
            // If the current year is not in the list, nothing is selected here. selectedMonth then
            // stays null until the user picks a year, and the month listener will not load.
            if (Objects.equals(years.get(i), String.valueOf(persianDate.getYear()))) {
                monthSpinner.setSelection(i);
                selectedMonth = years.get(i);
                break;
            }
        }

        // The listeners are attached after the defaults are set. Only a month change triggers a
        // load, and the guard skips it while the year is still missing.
        yearSpinner.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            //reload the statements when the user changes month
            @Override
            public void onItemSelected(AdapterView<?> position, View v, int index, long arg3) {
                // index 0 becomes "1", so selectedYear is always "1" to "12".
                selectedYear = String.valueOf(index + 1);
                if (selectedMonth != null && !selectedMonth.equals("") && selectedYear != null && !selectedYear.equals("")) {
                    loadStatements();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> position) {
            }

        });

        monthSpinner.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            //remember the year the user selected
            @Override
            public void onItemSelected(AdapterView<?> position, View v, int index, long arg3) {
                // This only records the year. The statements are not reloaded until a month is
                // picked.
                selectedMonth = years.get(index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> position) {
            }

        });
        
    }

    /**
     * Shows a confirmation dialog for deleting a statement. When confirmed,
     * marks the selected transaction statement as hidden from the user
     * by updating its visibility flag in the database (`isVisibleToUser = 0`).
     * Does not permanently remove the record, only hides it from the list view.
     */
    private void showDeleteDialog(TransactionHistoryStatement statement) {
        Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
        SinaTextView delete_title = (SinaTextView) dialog.findViewById(R.id.delete_title);
        delete_title.setText(getString(R.string.delete_transaction_statement_title));
        delete_title.setTextColor(getResources().getColor(android.R.color.black));
        SinaTextView delete_desc = (SinaTextView) dialog.findViewById(R.id.delete_desc);
        delete_desc.setText(getString(R.string.delete_transaction_statement_text));

        SinaTextView no = (SinaTextView) dialog.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.dismissDialog(getActivity());
            }
        });
        SinaTextView yes = (SinaTextView) dialog.findViewById(R.id.yes);
        yes.setTextColor(getResources().getColor(R.color.color8));
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first row whose id matches is hidden. The update runs on the click
                // thread. If nothing matches, no row changes, but the list is still reloaded.
                outer:
                for (TransactionHistoryWithStatement transactionHistoryWithStatement : transactionHistories) {
                    for (TransactionHistoryStatementRoom transactionHistoryStatementRoom : transactionHistoryWithStatement.getTransactionHistoryStatements()) {
                        if (transactionHistoryStatementRoom.getId() == statement.getRoomId()) {
                            transactionHistoryStatementRoom.setIsVisibleToUser(0);//dont show this statement again
                            HamrahBankSinaApplication.getInstance().getDatabase().transactionHistoryStatementDao().update(transactionHistoryStatementRoom);
                            break outer;
                        }
                    }
                }
                AppUtils.dismissDialog(getActivity());
                // Reloading re-queries the database instead of editing displayedStatements in
                // place.
                loadStatements();
            }
        });
    }

    private void onWriteNoteClicked(final TransactionHistoryStatement statement, View view) {
        showNoteDialog(statement);
    }

    /**
     * Displays transaction statements using a RecyclerView.
     * Each group includes a header (e.g. date) followed by individual transactions.
     * Also shows the total income and total expenses.
     * @param transactionHistories List of grouped transaction histories.
     */
    private void showStatements(List<TransactionHistoryWithStatement> transactionHistories) {
        // Cleared first so repeated calls do not stack old entries under new ones.
        displayedStatements.clear();

        //if there are any transaction statement show them
        if (transactionHistories.size() > 0) {
            statementList.setVisibility(View.VISIBLE);
            amountLayout.setVisibility(View.VISIBLE);
            // Both totals come from the first group only. Commas are stripped before the integer
            // part is taken, for example "1,250,000" becomes "1250000".
            String totalAddedAmount = AppUtils.getIntegerPart(transactionHistories.get(0).getTransactionHistory().getTotalAddedAmount().replaceAll(",", ""));
            totalAddedAmount = AppUtils.formatAmount(totalAddedAmount);
            incomeText.setText(totalAddedAmount + " " + "ریال" + " ");
            String totalDeductedAmount = transactionHistories.get(0).getTransactionHistory().getTotalDeductedAmount();

            // A minus sign anywhere in the text is moved to the front. For example, "1,500-"
            // becomes "-1,500", and then "-1500" after the commas are removed.
            if (totalDeductedAmount.contains("-")) {
                totalDeductedAmount = "-" + totalDeductedAmount.replace("-", "");
            }

            totalDeductedAmount = AppUtils.getIntegerPart(totalDeductedAmount.replaceAll(",", ""));
            totalDeductedAmount = AppUtils.normalizeSeparator(totalDeductedAmount);
            costText.setText( totalDeductedAmount + " " + "ریال" + " ");


            for (TransactionHistoryWithStatement transactionHistoryAndStatement : transactionHistories) {

                //check if all the transaction statement in the group transaction statements is empty
                boolean isAllHidden = false;
                // A group counts as hidden when it is empty or when no child has isVisibleToUser
                // == 1. A hidden group gets neither a header nor rows.
                if (transactionHistoryAndStatement.getTransactionHistoryStatements().size() == 0) {
                    isAllHidden = true; //if the group of transaction statements is empty, its hidden!!
                } else {
                    isAllHidden = true;
                    for (TransactionHistoryStatementRoom child : transactionHistoryAndStatement.getTransactionHistoryStatements()) {
                        if (child.getIsVisibleToUser() == 1) {
                            isAllHidden = false;
                            break;
                        }
                    }
                }
                //if it is not hidden, add it to the transaction statement list to be shown to user
                if (!isAllHidden) {
                    String day = transactionHistoryAndStatement.getTransactionHistory().getDay();
                    // If the Persian day name fails, the header keeps the plain day text.
                    try {
                        day = day + ", " + transactionHistoryAndStatement.getTransactionHistory().getDayInPersian() ;
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                    //add the day as the group header before the transaction statements
                    displayedStatements.add(new TransactionHistoryStatement(day, 0));//add group statement first

                    //add the transaction statements of the group that are visible to the user
                    for (TransactionHistoryStatementRoom transactionHistoryStatementRoom : transactionHistoryAndStatement.getTransactionHistoryStatements()) {
                        if (transactionHistoryStatementRoom.getIsVisibleToUser() != 1)
                            continue;
                        // transferAmount must parse as a double. A NumberFormatException is not
                        // caught here and stops the whole rebuild. The date is passed for both the
                        // date and the time arguments.
                        TransactionHistoryStatement statement = new TransactionHistoryStatement(transactionHistoryStatementRoom.getId(),
                                transactionHistoryStatementRoom.getSourceNumber(),             //pass sourceNumber
                                transactionHistoryStatementRoom.getSourceBank(),             //pass source bank
                                transactionHistoryStatementRoom.getSourceOwner(),             //pass source owner
                                Double.parseDouble(transactionHistoryStatementRoom.getTransferAmount()),        //pass transfer amount as double
                                transactionHistoryStatementRoom.getDate(),                 //pass transfer date string
                                transactionHistoryStatementRoom.getDate(),              //pass the date as the time as well
                                transactionHistoryStatementRoom.getReferenceNumber(),      //pass reference number
                                transactionHistoryStatementRoom.getBalance(),              //pass remaining balance
                                transactionHistoryStatementRoom.getDescription(),          //pass the description
                                transactionHistoryStatementRoom.getTransferType(), //pass the transfer type
                                transactionHistoryStatementRoom.getDestinationOwnerName(), //pass the destination name
                                transactionHistoryStatementRoom.getDestinationNumber(),    //pass the destination number
                                transactionHistoryStatementRoom.getDestinationBank(),       //pass the destination bank
                                transactionHistoryStatementRoom.getDayNumber(),  //pass day number
                                "",
                                1,
                                transactionHistoryStatementRoom.getNote(),//pass note
                                transactionHistoryStatementRoom.getDateInMillSecond(),
                                transactionHistoryStatementRoom.getSerial()        //pass serial
                        );

                        displayedStatements.add(statement);           //now all information is ready, pass the statement to be displayed
                    }
                }
            }

            // A new adapter is built on every call. Tapping a row opens its details, and the row
            // action opens the delete confirmation.
            TransactionHistoryAdapter listAdapter = new TransactionHistoryAdapter(getContext(), displayedStatements, new StatementCallback() {
                @Override
                public void onStatementSelected(TransactionHistoryStatement statement) {
                    showStatementDetail(statement);
                }

                @Override
                public void onStatementAction(TransactionHistoryStatement statement) {
                    showDeleteDialog(statement);
                }
            }, false);
            statementList.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
        }
        else {
            // With no data only the summary is hidden. statementList keeps whatever visibility the
            // caller left it with, which is hidden when coming from loadStatements.
            amountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads transactions for the selected month and year.
     * First tries to load data from the local database.
     * If no data is found, fetches the information from the server.
     */
    private void loadStatements() {
        // Both views are hidden before the query so stale totals and rows are not shown while a
        // server fetch runs.
        amountLayout.setVisibility(View.GONE);
        statementList.setVisibility(View.GONE);
        // The query runs on the calling thread. Integer.parseInt throws if selectedYear is null or
        // not numeric.
        transactionHistories = HamrahBankSinaApplication.getInstance().getDatabase().transactionHistoryWithStatementDao().select(selectedMonth, AppUtils.padTwoDigits(Integer.parseInt(selectedYear)));
        // Any local result counts as cached, and reloadStatementsFromDb queries again. A period
        // with no stored rows goes to the server on every load.
        if (transactionHistories.size() > 0) {
            reloadStatementsFromDb();	//if this date's information already exists locally, load it
        } else {
            fetchStatementsFromServer();	//otherwise fetch it from server
        }

    }

    /**
     * When user clicks on a statement item, this method will display the dialog showing the complete details of the statement
     * @param statement instance of clicked statement
     */
    private void showStatementDetail(TransactionHistoryStatement statement) {
        // Both lists are fields shared with the note dialog, so they are emptied before each
        // detail view.
        logItems.clear();
        shareItems.clear();
        boolean sourceIsNotCard = false;
        TransactionLogBean transactionLogItem = new TransactionLogBean(TransactionLogType.TRN_TYPE, statement.getTransferType());
        logItems.add(transactionLogItem);
        shareItems.add(transactionLogItem);
        // Throughout this method "0" marks an absent field, and that field is left out of both
        // lists.
        String from = statement.getSourceNumber();
        //source number
        if (!from.equals("0")) {
            // A source that fails the Luhn check is shown raw on screen but serial-masked for
            // sharing. sourceIsNotCard records which masking the shared description must use below.
            if (!AppUtils.isLuhnValid(from)) {
                sourceIsNotCard = true;//if the source number is not a valid card number, show it as is
                logItems.add(new TransactionLogBean(TransactionLogType.FRM, from));
                shareItems.add(new TransactionLogBean(TransactionLogType.FRM, AppUtils.maskSerialNumber(from)));
            } else {
                // On screen the card is grouped every 5 characters. The shared copy is BIN-masked
                // after its spaces are removed.
                logItems.add(new TransactionLogBean(TransactionLogType.FRM, AppUtils.spaceEvery4(from)));//add source number to the list, to be displayed as a log item
                shareItems.add(new TransactionLogBean(TransactionLogType.FRM, AppUtils.spaceEvery4(AppUtils.maskCardBin(from.replaceAll(" ","")))));
            }
        }
        String sourceOwner = statement.getSourceOwner();
        if (!sourceOwner.equals("0")) {
            TransactionLogBean sonLog = new TransactionLogBean(TransactionLogType.SOURCE_OWNER_NAME, sourceOwner);
            logItems.add(sonLog);//add source owner to the list, to be displayed as a log item
            shareItems.add(sonLog);
        }
        String sourceBank = statement.getSourceBank();
        if (!sourceBank.equals("0")) {
            TransactionLogBean sbnLog = new TransactionLogBean(TransactionLogType.SOURCE_BANK_NAME, sourceBank);
            logItems.add(sbnLog);//add source bank to the list, to be displayed as a log item
            shareItems.add(sbnLog);
        }

        String to = statement.getDestinationNumber();

        //destination number
        if (!to.equals("0")) {
            TransactionLogBean tl;
            // The destination number is not masked. The same entry goes into both lists.
            if (!AppUtils.isLuhnValid(to))
                tl = new TransactionLogBean(TransactionLogType.TO, to);//not a card number, show it as is
            else
                tl = new TransactionLogBean(TransactionLogType.TO, AppUtils.spaceEvery4(to));//card number, make sure we add a space every 4 digits
            logItems.add(tl);//add destination info to the list, to be displayed as a log item
            shareItems.add(tl);
        }
        String destinationOwnder = statement.getDestinationOwnerName();
        if (!destinationOwnder.equals("0")) {
            TransactionLogBean donLog = new TransactionLogBean(TransactionLogType.DESTINATION_OWNER_NAME, destinationOwnder);
            logItems.add(donLog);//add destination owner info to the list, to be displayed as a log item
            shareItems.add(donLog);
        }
        String destinationBank = statement.getDestinationBank();
        if (!destinationBank.equals("0")) {
            TransactionLogBean dbnLog = new TransactionLogBean(TransactionLogType.DESTINATION_BANK_NAME, destinationBank);

            logItems.add(dbnLog);//add destination bank to the list, to be displayed as a log item
            shareItems.add(dbnLog);
        }
        String amount = statement.getTransferAmount();
        TransactionLogBean amountLog = new TransactionLogBean(TransactionLogType.AMOUNT, AppUtils.normalizeSeparator(amount) + " " + "ریال");
        logItems.add(amountLog);//add transaction amount to the list, to be displayed as a log item
        shareItems.add(amountLog);

        // The reference number is shown only when the source owner is absent.
        if (sourceOwner.equals("0")) {
            String ref = statement.getReferenceNumber();
            if (ref != null && !ref.equals("0")) {
                TransactionLogBean refLog = new TransactionLogBean(TransactionLogType.REF, ref);
                logItems.add(refLog);//add reference number to the list, to be displayed as a log item
                shareItems.add(refLog);
            }
        }
        String date = statement.getDate();
        TransactionLogBean dateLog = new TransactionLogBean(TransactionLogType.DATE, date);
        logItems.add(dateLog);//add transfer date to the list, to be displayed as a log item
        shareItems.add(dateLog);

        String description = statement.getDescription();
        TransactionLogBean descriptionLog = new TransactionLogBean(TransactionLogType.DESCRIPTION, description);
        // The description goes on screen as is. shareItems gets its own entry below, which keeps
        // both lists aligned.
        logItems.add(descriptionLog);//add transfer description to the list, to be displayed as a log item

        if (!from.equals("0")) {
            // In the shared copy every occurrence of the source number is replaced by its masked
            // form. U+202A and U+202C (left-to-right embedding and pop) keep the number in
            // left-to-right order inside right-to-left text. replaceAll treats the number as a
            // regex. When sourceIsNotCard, each '-' becomes '.', which matches any one character, so
            // "12-34" also matches "12/34".
            String normalized;

            //replace the source number in the shared description with its masked form
            if (!sourceIsNotCard)
                normalized = description.replaceAll(from, "\u202a" + AppUtils.spaceEvery4(AppUtils.maskCardBin(from)) + "\u202c");
            else
                normalized = description.replaceAll(from.replaceAll("-", "."), "\u202a" + AppUtils.maskSerialNumber(from) + "\u202c");

            shareItems.add(new TransactionLogBean(TransactionLogType.DESCRIPTION, normalized));
        } else
            shareItems.add(descriptionLog);

        String note = statement.getNote();

        // The note is always added last when present. showNoteDialog assumes a NOTE entry can only
        // be the last item.
        if (note != null && !note.equals("")) {
            TransactionLogBean noteLog = new TransactionLogBean(TransactionLogType.NOTE, note);
            logItems.add(noteLog);//add note to the list, to be displayed as a log item
            shareItems.add(noteLog);
        }
        /*
        * a dialog to display transaction details
        */
        reportDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report4, true);
        // The save-contact option appears only when the destination number and owner are both
        // present and hasSavedContactDetail(to) returns false.
        boolean displaySaveCard = false;
        if (!to.equals("0") && !destinationOwnder.equals("0") && !hasSavedContactDetail(to))
            displaySaveCard = true;


        setupReportDialog(getActivity(), reportDialog, logItems, shareItems, displaySaveCard, statement);

        // This returns true for every key, so no key reaches the dialog's default handling. Only
        // back dismisses it.
        reportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK)
                    reportDialog.dismiss();
                return true;
            }
        });

    }

    /**
     * Sends a request to the bank API to fetch transaction statements for the selected month and year.
	 * Once the data is received and saved locally, it reloads the statements from the database
     */
    private void fetchStatementsFromServer() {
        loadingView.setVisibility(View.VISIBLE);
        amountLayout.setVisibility(View.GONE);
        statementList.setVisibility(View.GONE);

        // Runs off the main thread. selectedMonth and selectedYear are read when the task runs, so
        // a spinner change before then changes what is fetched.
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    // If the fragment has no activity, the task ends without fetching or touching
                    // the UI.
                    if (getActivity() == null)
                        return;  // no active screen
                    // Only ConnectionException is caught around this call.
                    BankService.getInstance(getActivity()).fetchStatements(selectedMonth, AppUtils.padTwoDigits(Integer.parseInt(selectedYear)));		// fetch server data!

                    //we got here without any exception: so everything worked and
					//we should update the UI on the  main thread.
					Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                            reloadStatementsFromDb();	//server data has been insterted to database. now load it to the screen!
                            // The month name comes from selectedYear (the month number) and the
                            // year from selectedMonth.
                            String message = "تراکنش های " + AppUtils.getPersianMonthName(Integer.parseInt(selectedYear)) + " ماه " + selectedMonth + " " + "به روز شد.";
                            AppUtils.showMessage(getActivity(), message, 0);
                        }
                    });
                } catch (ConnectionException e) {
                    //a ConnectionException was thrown. we have to let
					//the user know about it. so we update the UI with
					//its respect message.
					Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                            AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                        }
                    });
                }

            }
        });
    }

    /**
     * Posted to the main thread. It edits the note of one statement and then rebinds the open
     * report dialog.
     */
    private void showNoteDialog(final TransactionHistoryStatement statement) {
        Tasks.runOnMainThread(getActivity(), new Runnable() {
            public void run() {
                //dialog for writing a note
                Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_note, true, false);
                final SinaEditTextView edt_note = (SinaEditTextView) dialog.findViewById(R.id.edt_note);
                edt_note.setHint(getString(R.string.note));
                edt_note.setIcon(R.drawable.comment);
                edt_note.applyIconStyle(getContext(), R.color.iconColor1);
                edt_note.setInfoVisible(false);
                edt_note.setText(statement.getNote());

                SinaButton ok = (SinaButton) dialog.findViewById(R.id.ok);
                ok.hideIconAndProgress();
                ok.setText(getString(R.string.save));

                SinaButton close = (SinaButton) dialog.findViewById(R.id.cancel);
                close.hideIconAndProgress();
                close.setBackground(R.drawable.background_rect11);
                close.setText(getString(R.string.cancel));

                //press back key -> cancel
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                        if (i == KeyEvent.KEYCODE_BACK) {
                            AppUtils.dismissDialog(getActivity());
                            return true;//handled here
                        } else {
                            return false;
                        }
                    }
                });

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                    }
                });

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Both the Room row and the displayed statement are updated, so the detail
                        // view shows the new note without reloading.
                        outer:
                        for (TransactionHistoryWithStatement transactionHistoryWithStatement : transactionHistories) {
                            for (TransactionHistoryStatementRoom transactionHistoryStatementRoom : transactionHistoryWithStatement.getTransactionHistoryStatements()) {
                                if (transactionHistoryStatementRoom.getId() == statement.getRoomId()) {
                                    transactionHistoryStatementRoom.setNote(edt_note.getText());//send typed note to database and maintain
                                    statement.setNote(edt_note.getText());//set transaction history statement instance as well
                                    HamrahBankSinaApplication.getInstance().getDatabase().transactionHistoryStatementDao().update(transactionHistoryStatementRoom);
                                    break outer;
                                }
                            }
                        }

                        //if there is log item for note remove it then add new one
                        int lastIndex = logItems.size() - 1;
                        // logItems is never empty here, because showStatementDetail always adds
                        // the type, amount, date and description entries, so lastIndex is at least
                        // 0. shareItems drops the same index because the two lists are aligned.
                        if (logItems.get(lastIndex).type == TransactionLogType.NOTE) {
                            logItems.remove(lastIndex);
                            shareItems.remove(lastIndex);
                        }
                        String note = statement.getNote();
                        //add the new note

                        if (note != null && !note.equals("")) {
                            // A blank note only removes the old entry; nothing is added.
                            TransactionLogBean noteLog = new TransactionLogBean(TransactionLogType.NOTE, edt_note.getText());
                            logItems.add(noteLog);
                            shareItems.add(noteLog);
                        }
                        AppUtils.dismissDialog(getActivity());

                        boolean displaySaveCard = false;
                        String to = statement.getDestinationNumber(), destinationOwnder = statement.getDestinationOwnerName();
                        if (!to.equals("0") && !destinationOwnder.equals("0") && !hasSavedContactDetail(to))
                            displaySaveCard = true;
                        // Rebinds the already open reportDialog rather than creating a new one.
                        // The note dialog can only be opened from it, so it is set.
                        setupReportDialog(getActivity(), reportDialog, logItems, shareItems, displaySaveCard, statement);
                    }
                });
            }
        });
    }
    /**
     * Loads the transactions for the selected year and month from the local database
     * and shows them in the RecyclerView together with the total income and expenses
     */
    private void reloadStatementsFromDb() {
        transactionHistories = HamrahBankSinaApplication.getInstance().getDatabase().transactionHistoryWithStatementDao().select(selectedMonth, AppUtils.padTwoDigits(Integer.parseInt(selectedYear)));
        showStatements(transactionHistories);
    }

    /**
     * Called when the report dialog is created and again after each note edit. The save panels and
     * the checkbox are reset to hidden and unchecked on every call.
     */
    public void setupReportDialog(Activity activity, Dialog reportDialog, List<TransactionLogBean> logItems2, List<TransactionLogBean> shareItems, boolean displaySaveCard, TransactionHistoryStatement statement) {
        //declares
        LinearLayout sharelinearLayout;
        TextView ok = (TextView) reportDialog.findViewById(R.id.ok);
        ok.setTextColor(activity.getResources().getColor(R.color.color8));
        ListView listView = (ListView) reportDialog.findViewById(R.id.transaction_desc);

        LinearLayout saveLayout = (LinearLayout) reportDialog.findViewById(R.id.saveLayout);
        LinearLayout saveCardLayout = (LinearLayout) reportDialog.findViewById(R.id.saveCardLayout);
        saveCardLayout.setVisibility(View.GONE);
        saveLayout.setVisibility(View.GONE);

        final SinaTextView txtSave = (SinaTextView) reportDialog.findViewById(R.id.save_card);
        txtSave.setText(R.string.add_to_contact);

        final CheckBox checkBox = (CheckBox) reportDialog.findViewById(R.id.checkBox);
        checkBox.setChecked(false);

        // A one-element array because the anonymous listener can only capture effectively final
        // locals. Each click flips it.
        final boolean[] autoChargeIsClick = {false};

        if (displaySaveCard)
            saveCardLayout.setVisibility(View.VISIBLE);

        // The checkbox and the save buttons panel follow the toggle.
        saveCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                autoChargeIsClick[0] = !autoChargeIsClick[0];
                checkBox.setChecked(autoChargeIsClick[0]);
                if (autoChargeIsClick[0]) {
                    saveLayout.setVisibility(View.VISIBLE);
                } else {
                    saveLayout.setVisibility(View.GONE);
                }
            }
        });


        // Reassigned on every setup so contactListener always reaches the buttons of the current
        // dialog.
        createContactButton = (SinaButton) reportDialog.findViewById(R.id.create_new_contact);
        createContactButton.setBackground(R.drawable.background_rect9);
        createContactButton.setText(activity.getString(R.string.create_new_contact));
        createContactButton.setTextSize(12);

        createContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on a disabled button are ignored.
                if (!createContactButton.isEnabled())
                    return;

                createContactButton.showLoading();

                String number = statement.getDestinationNumber();
                // CARD is the default, also when the number is "0". Otherwise a Luhn-valid number
                // is saved as CARD and anything else as DEPOSIT.
                ContactDetailRoom.ContactDetailType contactDetailType = ContactDetailRoom.ContactDetailType.CARD;
                if (!number.equals("0")) {
                    if (AppUtils.isLuhnValid(number)) {
                        contactDetailType = ContactDetailRoom.ContactDetailType.CARD;
                    } else {
                        contactDetailType = ContactDetailRoom.ContactDetailType.DEPOSIT;
                    }

                }


                saveContactWithDetail(statement.getDestinationOwnerName(), contactDetailType.name(), statement.getDestinationNumber(), contactListener, new DoneCallback() {
                    @Override
                    public void onDone() {
                        if (createContactButton != null)
                            createContactButton.showText();
                    }
                });

            }
        });

        saveContactButton = (SinaButton) reportDialog.findViewById(R.id.save_in_existing_contact);
        saveContactButton.setText(activity.getString(R.string.save_in_existing_contact));
        saveContactButton.setBackground(R.drawable.background_rect9);
        saveContactButton.setTextSize(12);

        saveContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!saveContactButton.isEnabled())
                    return;


                String number = statement.getDestinationNumber();
                // Same type choice as for a new contact: CARD when "0" or Luhn-valid, DEPOSIT
                // otherwise.
                ContactDetailRoom.ContactDetailType contactDetailType = ContactDetailRoom.ContactDetailType.CARD;
                if (!number.equals("0")) {
                    if (AppUtils.isLuhnValid(number)) {
                        contactDetailType = ContactDetailRoom.ContactDetailType.CARD;
                    } else {
                        contactDetailType = ContactDetailRoom.ContactDetailType.DEPOSIT;
                    }

                }


                chooseContactForDetail(contactDetailType.name(),number, contactListener, new DoneCallback() {
                    @Override
                    public void onDone() {
                        if (saveContactButton != null)
                            saveContactButton.showText();
                    }
                });
            }
        });


        List<TransactionLogType> types = new ArrayList<>();
        types.add(TransactionLogType.TO);
        // The list starts with the unmasked on-screen items.
        final TransactionLogBeanAdapter adapter = new TransactionLogBeanAdapter(activity, R.layout.row_transactionloglist, logItems2, types, getActivity());

        final ImageView closeBtn = (ImageView) reportDialog.findViewById(R.id.close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportDialog.dismiss();
            }
        });
        listView.setAdapter(adapter);
        //========= Share text=============================================
        SinaButton share_text = (SinaButton) reportDialog.findViewById(R.id.share);
        share_text.setText(activity.getString(R.string.share_text));
        share_text.hideIconAndProgress();
        share_text.setBackground(R.drawable.background_rect9);
        share_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text share uses the masked list.
                AppUtils.shareText(activity, activity.getString(R.string.report), AppUtils.buildLogText(shareItems));
                AppUtils.dismissDialog(activity);
            }
        });

        //========= Share image=============================================
        final ImageView watermark = (ImageView) reportDialog.findViewById(R.id.watermark);
        sharelinearLayout = (LinearLayout) reportDialog.findViewById(R.id.shareLayout);

        SinaButton txt_writeNote = (SinaButton) reportDialog.findViewById(R.id.note);
        txt_writeNote.setBackground(R.drawable.background_rect9);
        txt_writeNote.setText(R.string.writeNote);
        txt_writeNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWriteNoteClicked(statement, view);
            }
        });

        SinaButton share_screenshot = (SinaButton) reportDialog.findViewById(R.id.share_screenshot);
        share_screenshot.setText(activity.getString(R.string.share_screenshot));
        share_screenshot.setBackground(R.drawable.background_rect9);
        share_screenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the capture, the close button, share buttons and note button are hidden,
                // the watermark is shown, and the list is switched to the masked items.
                closeBtn.setVisibility(View.GONE);
                sharelinearLayout.setVisibility(View.GONE);
                txt_writeNote.setVisibility(View.GONE);
                watermark.setVisibility(View.VISIBLE);

                adapter.replaceItems(MonthlyTransactionHistoryFragment.this.shareItems);
                adapter.notifyDataSetChanged();

                final Handler handler = new Handler();
                // The 200 ms delay lets the list redraw with the masked items before the dialog is
                // captured. The Handler is created on the click thread, so the capture runs there.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap myImage = AppUtils.captureDialog(activity, reportDialog);
                        Uri uri = AppUtils.saveBitmapToUri(activity, myImage);
                        AppUtils.shareImage(activity, uri);
                        AppUtils.dismissDialog(activity);
                    }
                }, 200);
            }
        });

    }

    @Override
    public void onPositionChanged(int position) {
        // 0 refreshes straight from the server, skipping the local cache. 1 opens the search
        // screen. Any other position is only logged.
        switch (position){
            case 0:
                fetchStatementsFromServer(); //user clicked on the refresh icon, get latest data from server
                break;
            case 1:
                showFragment(new TransactionHistoryFragment(), getString(R.string.search_in_transactions));
                break;
        }
        AppUtils.logDebug("menu id = "+position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up before initSpinners, because the spinner listeners call
        // loadStatements, which uses amountLayout, statementList and loadingView.
        View vg = inflater.inflate(R.layout.fragment_transaction_history, container, false);

        // loading view creation and initialization
        loadingView = vg.findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);

        //create listview and its adapter to show up all transaction history statements
        statementList = vg.findViewById(R.id.transaction_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        statementList.setLayoutManager(layoutManager);

        //statements amount summary view
        amountLayout = vg.findViewById(R.id.amount_layout);
        amountLayout.setVisibility(View.GONE);
        incomeText = (SinaTextView) vg.findViewById(R.id.income);
        costText = (SinaTextView) vg.findViewById(R.id.cost);

        //year and month combo box initializing
        yearSpinner = (SinaSpinnerView) vg.findViewById(R.id.year_spinner);
        monthSpinner = (SinaSpinnerView) vg.findViewById(R.id.month_spinner);
        initSpinners();

        registerScreen(null);
        hideActionMenuIcons();

        showOnlyMenuIcon(R.drawable.ic_refresh);
        showActionMenuIcon2(R.drawable.ic_filter);
        setTabListener(this);

        return vg;
    }

}
