/*
 * Shows the locally stored transaction history as a list of day headers, each followed by that
 * day's visible statements, newest day first, with text search, a detail view, soft delete and
 * notes. loadTransactions reads day records with their statements from the Room database and sorts
 * them. refreshList or filterStatements then flattens them into the statements list, and
 * bindAdapter puts that list behind a fresh adapter whose callbacks open the detail or delete
 * dialog. The detail dialog is built from two parallel lists, one for display and one with masked
 * numbers for sharing. The note dialog edits those lists and reconfigures the same dialog. Deletes
 * and note edits update the database row whose id matches, found by scanning transactionHistories.
 */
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.TransactionHistoryAdapter;
import com.ellevio.mobilebanksina.adapter.TransactionLogBeanAdapter;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.listener.BackCallback;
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
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TransactionHistoryFragment extends BaseTabFragment implements PositionCallback
{
    /**
     * Holds the search input; its text picks between the full list and the filtered list, both
     * here and after a delete.
     */
    private SinaEditTextView searchEditText;
    private RecyclerView transactionList;
    /**
     * Day records as last loaded and sorted by loadTransactions; the delete and note handlers also
     * scan it to find the database row of a statement.
     */
    private List<TransactionHistoryWithStatement> transactionHistories;
    /**
     * Flattened rows shown by the list, day headers mixed with statements; it is cleared and
     * refilled before each bindAdapter call, so it is final and never replaced.
     */
    private final List<TransactionHistoryStatement> statements = new ArrayList<>();
    /**
     * Detail dialog of the statement last opened, kept so that saving a note can reconfigure it in
     * place.
     */
    private Dialog reportDialog;
    /**
     * Rows shown in the detail dialog; shareLogBeans has the same length and order, but some
     * values are masked for sharing.
     */
    private final List<TransactionLogBean> logBeans = new ArrayList<>();
    private final List<TransactionLogBean> shareLogBeans = new ArrayList<>();

    private void loadTransactions()
    {
        // Replaces the whole list with a fresh database read, so rows hidden by a delete are
        // reread with their new visibility flag.
        transactionHistories = HamrahBankSinaApplication.getInstance().getDatabase().transactionHistoryWithStatementDao().select();
        Collections.sort(transactionHistories, new Comparator<TransactionHistoryWithStatement>()
        {
            @Override
            public int compare(TransactionHistoryWithStatement lhs, TransactionHistoryWithStatement rhs)
            {
                // Builds a yyyyMMdd-style integer; for example year "1399", month "7" and day "3"
                // become "13990703", which is 13990703. Non-numeric parts make parseInt throw.
                int val_i = Integer.parseInt(lhs.getTransactionHistory().getYear() + AppUtils.padTwoDigits(Integer.parseInt(lhs.getTransactionHistory().getMonth())) + AppUtils.padTwoDigits(Integer.parseInt(lhs.getTransactionHistory().getDay())));
                int val_j = Integer.parseInt(rhs.getTransactionHistory().getYear() + AppUtils.padTwoDigits(Integer.parseInt(rhs.getTransactionHistory().getMonth())) + AppUtils.padTwoDigits(Integer.parseInt(rhs.getTransactionHistory().getDay())));

                // Puts rhs before lhs, so later dates sort first.
                return Integer.compare(val_j, val_i);
            }
        });
        // Renders every visible statement, whatever the current search text is.
        refreshList();
    }

    /**
     * Asks for confirmation, then hides the chosen statement by clearing its visibility flag; the
     * row itself stays in the database.
     */
    private void showDeleteDialog(final TransactionHistoryStatement item)
    {
        Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
        final SinaTextView title = dialog.findViewById(R.id.delete_title);
        title.setText(getString(R.string.delete_transaction_statement_title));
        title.setTextColor(getResources().getColor(android.R.color.black));
        SinaTextView desc = dialog.findViewById(R.id.delete_desc);
        desc.setText(getString(R.string.delete_transaction_statement_text));
        SinaTextView no_o = dialog.findViewById(R.id.no);
        no_o.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AppUtils.dismissDialog(getActivity());
            }
        });
        SinaTextView yes_o = dialog.findViewById(R.id.yes);
        yes_o.setTextColor(getResources().getColor(R.color.color8));
        yes_o.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The labelled break stops both loops at the first row whose id equals the item's
                // room id; if none matches, nothing is updated.
                outer:
                for (final TransactionHistoryWithStatement h : transactionHistories)
                {
                    for (TransactionHistoryStatementRoom s : h.getTransactionHistoryStatements())
                    {
                        if (s.getId() == item.getRoomId())
                        {
                            // A flag of 0 keeps the statement out of refreshList and
                            // filterStatements, which only show rows with a flag of 1.
                            s.setIsVisibleToUser(0);
                            HamrahBankSinaApplication.getInstance().getDatabase().transactionHistoryStatementDao().update(s);
                            break outer;
                        }
                    }
                }

                AppUtils.dismissDialog(getActivity());
                // loadTransactions renders the full list, so the lines below re-apply the current
                // search with the same two-character threshold as the text watcher.
                loadTransactions();

                String searchText = (String) searchEditText.getText();
                if (searchText.length() < 2)
                    refreshList();
                else
                    filterStatements(searchText);
            }
        });
    }

    /**
     * Converts a database row into a list item; the stored amount string is parsed as a double,
     * and the date is passed for two constructor parameters.
     */
    private void addRoomStatement(TransactionHistoryStatementRoom it)
    {
        statements.add(new TransactionHistoryStatement(it.getId(), it.getSourceNumber(), it.getSourceBank(), it.getSourceOwner(), Double.valueOf(Double.parseDouble(it.getTransferAmount())), it.getDate(), it.getDate(), it.getReferenceNumber(), it.getBalance(), it.getDescription(), it.getTransferType(), it.getDestinationOwnerName(), it.getDestinationNumber(), it.getDestinationBank(), it.getDayNumber(), "", 1, it.getNote(), it.getDateInMillSecond(), it.getSerial()));
    }

    /**
     * Adds a day header row labelled with the day name, day, month name and year.
     */
    private void addDateHeader(TransactionHistoryWithStatement casted)
    {
        String d = "";

        // If reading the day name throws, the exception is logged and the label starts with ", ".
        try
        {
            d += casted.getTransactionHistory().getDayInPersian();
        }
        catch (Exception e){AppUtils.logException(e);}

        d += ", " + casted.getTransactionHistory().getDay() + " ";
        d += AppUtils.getPersianMonthName(Integer.parseInt(casted.getTransactionHistory().getMonth())) + " ";
        d += casted.getTransactionHistory().getYear();
        statements.add(new TransactionHistoryStatement(d, 0));
    }

    /**
     * Rebuilds the list with the visible statements that contain the search text in amount, type,
     * date, description, note or destination owner name, matched case-sensitively.
     */
    private void filterStatements(String searchText)
    {
        statements.clear();

        for (final TransactionHistoryWithStatement it : transactionHistories)
        {
            // Becomes true at the first match of a day, so that day's header is added once, just
            // before its first matching statement.
            boolean shouldAdd = false;

            for (final TransactionHistoryStatementRoom s : it.getTransactionHistoryStatements())
            {
                if (s.getIsVisibleToUser() != 1)
                    continue;

                // Commas are stripped from the amount here and from the search text below; a
                // search for "500" therefore matches an amount of "1,500,000", read as "1500000".
                String transferAmount = s.getTransferAmount() != null ? s.getTransferAmount().replaceAll(",", "") : "";
                String transferType = s.getTransferType() != null ? s.getTransferType() : "";
                String date = s.getDate() != null ? s.getDate() : "";
                // Maps the Arabic forms of yeh and kaf to the Persian forms, so stored text
                // written with either form is compared in one form.
                String description = s.getDescription() != null ? s.getDescription().replace("ي", "ی").replace("ك", "ک") : "";
                String note = s.getNote() != null ? s.getNote().replace("ي", "ی").replace("ك", "ک") : "";
                String destinationOwnerName = s.getDestinationOwnerName() != null ? s.getDestinationOwnerName().replace("ي", "ی").replace("ك", "ک") : "";

                if (transferAmount.contains(searchText.replaceAll(",", "")) ||
                        transferType.contains(searchText) ||
                        date.contains(searchText) ||
                        description.contains(searchText) ||
                        note.contains(searchText) ||
                        destinationOwnerName.contains(searchText))
                {
                    if (!shouldAdd)
                    {
                        shouldAdd = true;
                        addDateHeader(it);
                    }

                    addRoomStatement(s);
                }
            }
        }

        // Runs even when nothing matches, so an empty result shows an empty list.
        bindAdapter();
    }

    /**
     * Rebuilds the list with every visible statement, grouped under day headers in the order of
     * transactionHistories.
     */
    private void refreshList()
    {
        statements.clear();
        // With no day records at all, the statements list is cleared but bindAdapter is not
        // called.
        if (transactionHistories.size() > 0)
        {
            for (final TransactionHistoryWithStatement it : transactionHistories)
            {
                // the date header is added only when at least one statement is visible

                boolean shouldAdd = it.getTransactionHistoryStatements().size() == 0;
                // Here shouldAdd being true means the header is skipped: either the day has no
                // statements, or the loop below finds no statement with a flag of 1.
                if (!shouldAdd)
                {
                    boolean canAdd = true;
                    for (final TransactionHistoryStatementRoom c : it.getTransactionHistoryStatements())
                    {
                        if (c.getIsVisibleToUser() == 1)
                        {
                            canAdd = false;
                            break;
                        }
                    }

                    shouldAdd = canAdd;
                }

                if (!shouldAdd)
                    addDateHeader(it);

                // Only the statements of the day that are visible to the user are added.
                for (final TransactionHistoryStatementRoom s : it.getTransactionHistoryStatements())
                    if (s.getIsVisibleToUser() == 1)
                        addRoomStatement(s);
            }

            bindAdapter();
        }
    }

    /**
     * Builds both row lists for the detail dialog and opens it. A value of "0" marks an absent
     * field, which gets no row. Every row goes into both lists except the description, which has
     * its own share version, so both lists always keep the same length.
     */
    private void showStatementDetail(TransactionHistoryStatement t)
    {
        logBeans.clear();
        shareLogBeans.clear();

        // logList
        TransactionLogBean type = new TransactionLogBean(TransactionLogType.TRN_TYPE, t.getTransferType());
        logBeans.add(type);
        shareLogBeans.add(type);

        boolean isMasked = false;
        // A number failing the Luhn check is treated as an account; it is shown in full, and a
        // form masked by maskSerialNumber goes to the share list.
        String sourceNum = t.getSourceNumber();
        if (!sourceNum.equals("0"))
        {
            if (!AppUtils.isLuhnValid(sourceNum)) // is account
            {
                isMasked = true;
                logBeans.add(new TransactionLogBean(TransactionLogType.FRM, sourceNum));
                shareLogBeans.add(new TransactionLogBean(TransactionLogType.FRM, AppUtils.maskSerialNumber(sourceNum)));
            }
            else
            {
                logBeans.add(new TransactionLogBean(TransactionLogType.FRM, AppUtils.spaceEvery4(sourceNum)));
                // A card number is shown in groups of four; spaces are removed before the BIN is
                // masked for the share copy.
                shareLogBeans.add(new TransactionLogBean(TransactionLogType.FRM, AppUtils.spaceEvery4(AppUtils.maskCardBin(sourceNum.replaceAll(" ", "")))));
            }
        }

        String sourceOwner = t.getSourceOwner();
        if (!sourceOwner.equals("0"))
        {
            TransactionLogBean it = new TransactionLogBean(TransactionLogType.SOURCE_OWNER_NAME, sourceOwner);
            logBeans.add(it);
            shareLogBeans.add(it);
        }

        String sourceBank = t.getSourceBank();
        if (!sourceBank.equals("0"))
        {
            TransactionLogBean it = new TransactionLogBean(TransactionLogType.SOURCE_BANK_NAME, sourceBank);
            logBeans.add(it);
            shareLogBeans.add(it);
        }

        String destinationNumber = t.getDestinationNumber();
        if (!destinationNumber.equals("0"))
        {
            TransactionLogBean it;
            if (!AppUtils.isLuhnValid(destinationNumber))
                it = new TransactionLogBean(TransactionLogType.TO, destinationNumber);
            else
                it = new TransactionLogBean(TransactionLogType.TO, AppUtils.spaceEvery4(destinationNumber));

            logBeans.add(it);
            shareLogBeans.add(it);
        }

        String destinationOwnerName = t.getDestinationOwnerName();
        if (!destinationOwnerName.equals("0"))
        {
            TransactionLogBean it = new TransactionLogBean(TransactionLogType.DESTINATION_OWNER_NAME, destinationOwnerName);
            logBeans.add(it);
            shareLogBeans.add(it);
        }

        String destinationBank = t.getDestinationBank();
        if (!destinationBank.equals("0"))
        {
            TransactionLogBean it = new TransactionLogBean(TransactionLogType.DESTINATION_BANK_NAME, destinationBank);
            logBeans.add(it);
            shareLogBeans.add(it);
        }

        String amount = t.getTransferAmount();
        TransactionLogBean amountTbob = new TransactionLogBean(TransactionLogType.AMOUNT, AppUtils.normalizeSeparator(amount) + " \u0631\u06cc\u0627\u0644");
        logBeans.add(amountTbob);
        shareLogBeans.add(amountTbob);

        // The reference number row is only added when the source owner is absent.
        if (sourceOwner.equals("0"))
        {
            String refNumber = t.getReferenceNumber();
            if (refNumber != null && !refNumber.equals("0"))
            {
                TransactionLogBean it = new TransactionLogBean(TransactionLogType.REF, refNumber);
                logBeans.add(it);
                shareLogBeans.add(it);
            }
        }

        String date = t.getDate();
        TransactionLogBean dateTbob = new TransactionLogBean(TransactionLogType.DATE, date);
        logBeans.add(dateTbob);
        shareLogBeans.add(dateTbob);

        // The description shown on screen is unmasked; the share list gets a copy with the source
        // number masked.
        String description = t.getDescription();
        TransactionLogBean descTbob = new TransactionLogBean(TransactionLogType.DESCRIPTION, description);
        logBeans.add(descTbob);

        if (!sourceNum.equals("0"))
        {
            if (isMasked)
                description = description.replaceAll(sourceNum.replaceAll("-","."), "\u202a" + AppUtils.maskSerialNumber(sourceNum) + "\u202c");
            else
                description = description.replaceAll(sourceNum, "\u202a" + AppUtils.spaceEvery4(AppUtils.maskCardBin(sourceNum)) + "\u202c");

            shareLogBeans.add(new TransactionLogBean(TransactionLogType.DESCRIPTION, description));
        }
        else
            shareLogBeans.add(descTbob);

        // The note, when present, is always the last row of both lists; showNoteDialog relies on
        // this to replace it.
        String note = t.getNote();
        if (note != null && !note.equals(""))
        {
            TransactionLogBean it = new TransactionLogBean(TransactionLogType.NOTE, note);
            logBeans.add(it);
            shareLogBeans.add(it);
        }

        reportDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report4, true);

        // Offering to save a contact needs both a destination number and a destination owner name.
        boolean isSaveable = !destinationNumber.equals("0") && !destinationOwnerName.equals("0");

        setupReportDialog(getActivity(), reportDialog, logBeans, shareLogBeans, isSaveable, t);

        reportDialog.setOnKeyListener(new Dialog.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Returns true for every key, so all keys are consumed and only the back key
                // closes the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    reportDialog.dismiss();

                return true;
            }
        });
    }

    /**
     * A new adapter is created on every refresh around the same statements list; tapping a row
     * opens its details and the row action opens the delete dialog.
     */
    private void bindAdapter()
    {
        TransactionHistoryAdapter adapter = new TransactionHistoryAdapter(getContext(), statements, new StatementCallback()
        {
            @Override
            public void onStatementSelected(TransactionHistoryStatement statement)
            {
                showStatementDetail(statement);
            }

            @Override
            public void onStatementAction(TransactionHistoryStatement statement)
            {
                showDeleteDialog(statement);
            }
        }, false);

        transactionList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Edits the note of a statement from inside its detail dialog, saves it to the database and
     * refreshes the detail rows; the dialog is built on the main thread.
     */
    private void showNoteDialog(final TransactionHistoryStatement item)
    {
        Tasks.runOnMainThread(getActivity(), new Runnable()
        {
            @Override
            public void run()
            {
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_note, true, false);
                final SinaEditTextView noteEditText = dialog.findViewById(R.id.edt_note);
                noteEditText.setHint(getString(R.string.note));
                noteEditText.setIcon(R.drawable.comment);
                noteEditText.applyIconStyle(getContext(), R.color.iconColor1);
                noteEditText.setInfoVisible(false);
                // Pre-fills the field with the current note, so saving unchanged text keeps the
                // note as it was.
                noteEditText.setText(item.getNote());

                SinaButton ok = (SinaButton) dialog.findViewById(R.id.ok);
                ok.hideIconAndProgress();
                ok.setText(getString(R.string.save));

                SinaButton cancel = (SinaButton) dialog.findViewById(R.id.cancel);
                cancel.hideIconAndProgress();
                cancel.setBackground(R.drawable.background_rect11);
                cancel.setText(getString(R.string.cancel));
                dialog.setOnKeyListener(new Dialog.OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event)
                    {
                        if (keyCode == KeyEvent.KEYCODE_BACK)
                        {
                            AppUtils.dismissDialog(getActivity());
                            return true;
                        }
                        return false;
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        AppUtils.dismissDialog(getActivity());
                    }
                });
                ok.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // save note into the statement
                        outer:
                        for (final TransactionHistoryWithStatement h : transactionHistories)
                        {
                            for (TransactionHistoryStatementRoom s : h.getTransactionHistoryStatements())
                            {
                                if (s.getId() == item.getRoomId())
                                {
                                    // The note is set both on the database row and on the
                                    // in-memory item, so the detail view and later edits see the
                                    // new text without a reload.
                                    s.setNote(noteEditText.getText());
                                    item.setNote(noteEditText.getText());
                                    HamrahBankSinaApplication.getInstance().getDatabase().transactionHistoryStatementDao().update(s);
                                    break outer;
                                }
                            }
                        }

                        // remove previous note
                        int lastIndex = logBeans.size() - 1;
                        if (logBeans.get(lastIndex).type == TransactionLogType.NOTE)
                        {
                            logBeans.remove(lastIndex);
                            shareLogBeans.remove(lastIndex);
                        }

                        String note = item.getNote();
                        if (note != null && !note.equals(""))
                        {
                            // The new row takes the editor text, the same value just stored in the
                            // item.
                            TransactionLogBean it = new TransactionLogBean(TransactionLogType.NOTE, noteEditText.getText());
                            logBeans.add(it);
                            shareLogBeans.add(it);
                        }

                        AppUtils.dismissDialog(getActivity());

                        boolean isSaveable = !item.getDestinationNumber().equals("0") && !item.getDestinationOwnerName().equals("0");
                        // Reuses the open reportDialog and gives it the edited lists, so the
                        // updated note appears without opening a new dialog.
                        setupReportDialog(getActivity(), reportDialog, logBeans, shareLogBeans, isSaveable, item);
                    }
                });
            }
        });
    }


    /**
     * Point to the buttons of the dialog configured last; setupReportDialog reassigns them on
     * every call, and contactCallback reads them.
     */
    private SinaButton saveInContactButton;
    private SinaButton createContactButton;

    /**
     * Shared completion callback that puts the text back on both contact buttons once a contact
     * operation ends.
     */
    private DoneCallback contactCallback = new DoneCallback()
    {
        @Override
        public void onDone()
        {
            if (createContactButton != null)
                createContactButton.showText();

            if (saveInContactButton != null)
                saveInContactButton.showText();
        }
    };

    /**
     * Wires every control of a detail dialog; it runs when the dialog is first built and again
     * after a note is saved. It starts by hiding the contact sections, so each call resets them.
     * tlbs feeds the visible list, and shareTlbs feeds the text share.
     */
    public void setupReportDialog(final Activity activity, final Dialog d, List<TransactionLogBean> tlbs, final List<TransactionLogBean> shareTlbs, boolean isSaveable, final TransactionHistoryStatement item)
    {
        final TextView ok = (TextView) d.findViewById(R.id.ok);
        ok.setTextColor(activity.getResources().getColor(R.color.color8));

        final ListView logList = (ListView) d.findViewById(R.id.transaction_desc);
        final LinearLayout saveLayout = (LinearLayout) d.findViewById(R.id.saveLayout);

        final LinearLayout saveCardLayout = (LinearLayout) d.findViewById(R.id.saveCardLayout);
        saveCardLayout.setVisibility(View.GONE);

        saveLayout.setVisibility(View.GONE);
        final SinaTextView saveCard = (SinaTextView) d.findViewById(R.id.save_card);
        saveCard.setText(R.string.add_to_contact);
        final CheckBox checkBox = (CheckBox) d.findViewById(R.id.checkBox);
        checkBox.setChecked(false);

        // A one-element array so the click listener below can flip the state, since an anonymous
        // class can only capture effectively final locals.
        final boolean[] checked = {false};

        if (isSaveable)
            saveCardLayout.setVisibility(View.VISIBLE);

        saveCardLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each tap toggles the checkbox and shows or hides the contact buttons with it.
                checked[0] = !checked[0];
                checkBox.setChecked(checked[0]);
                saveLayout.setVisibility(checked[0] ? View.VISIBLE : View.GONE);
            }
        });

        createContactButton = (SinaButton) d.findViewById(R.id.create_new_contact);
        createContactButton.setBackground(R.drawable.background_rect9);
        createContactButton.setText(activity.getString(R.string.create_new_contact));
        createContactButton.setTextSize(12f);
        createContactButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A disabled button ignores taps, and showLoading runs only when the tap is
                // accepted.
                if (!createContactButton.isEnabled())
                    return;

                createContactButton.showLoading();

                String number = item.getDestinationNumber();
                // CARD is the default when the destination number is "0"; otherwise a Luhn-valid
                // number is saved as CARD and any other number as DEPOSIT.
                ContactDetailRoom.ContactDetailType type = ContactDetailRoom.ContactDetailType.CARD;

                if (!number.equals("0"))
                    type = AppUtils.isLuhnValid(number) ? ContactDetailRoom.ContactDetailType.CARD : ContactDetailRoom.ContactDetailType.DEPOSIT;

                saveContactWithDetail(item.getDestinationOwnerName(), type.name(), item.getDestinationNumber(), contactCallback, new DoneCallback()
                {
                    @Override
                    public void onDone()
                    {
                        if (createContactButton != null)
                            createContactButton.showText();
                    }
                });
            }
        });

        saveInContactButton = (SinaButton) d.findViewById(R.id.save_in_existing_contact);
        saveInContactButton.setText(activity.getString(R.string.save_in_existing_contact));
        saveInContactButton.setBackground(R.drawable.background_rect9);
        saveInContactButton.setTextSize(12f);
        saveInContactButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!saveInContactButton.isEnabled())
                    return;

                String number = item.getDestinationNumber();
                ContactDetailRoom.ContactDetailType type = ContactDetailRoom.ContactDetailType.CARD;

                if (!number.equals("0"))
                    type = AppUtils.isLuhnValid(number) ? ContactDetailRoom.ContactDetailType.CARD : ContactDetailRoom.ContactDetailType.DEPOSIT;

                // Uses the same type rule as the create button, but attaches the number to a
                // contact the user picks; unlike the create button it does not show a loading
                // state first.
                chooseContactForDetail(type.name(), number, contactCallback, new DoneCallback()
                {
                    @Override
                    public void onDone()
                    {
                        if (saveInContactButton != null)
                            saveInContactButton.showText();
                    }
                });
            }
        });

        final List<TransactionLogType> types = new ArrayList<>();
        types.add(TransactionLogType.TO);
        // The adapter starts with the unmasked rows; the screenshot path swaps its items for the
        // share rows.
        final TransactionLogBeanAdapter adapter = new TransactionLogBeanAdapter(activity, R.layout.row_transactionloglist, tlbs, types, getActivity());

        final ImageView closeButton = (ImageView) d.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                d.dismiss();
            }
        });

        logList.setAdapter(adapter);

        final SinaButton share = (SinaButton) d.findViewById(R.id.share);
        share.setText(activity.getString(R.string.share_text));
        share.hideIconAndProgress();
        share.setBackground(R.drawable.background_rect9);
        share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shares shareTlbs, so the text shared has the masked numbers and the masked
                // description.
                AppUtils.shareText(activity, activity.getString(R.string.report), AppUtils.buildLogText(shareTlbs));
                AppUtils.dismissDialog(activity);
            }
        });

        final ImageView watermark = (ImageView) d.findViewById(R.id.watermark);
        final LinearLayout shareLayout = (LinearLayout) d.findViewById(R.id.shareLayout);

        final SinaButton btn_note = (SinaButton) d.findViewById(R.id.note);
        btn_note.setBackground(R.drawable.background_rect9);
        btn_note.setText(R.string.writeNote);
        btn_note.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showNoteDialog(item);
            }
        });

        SinaButton shc = (SinaButton) d.findViewById(R.id.share_screenshot);
        shc.setText(activity.getString(R.string.share_screenshot));
        shc.setBackground(R.drawable.background_rect9);
        shc.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hides the dialog's controls and shows the watermark, so the captured image holds
                // only the report.
                closeButton.setVisibility(View.GONE);
                shareLayout.setVisibility(View.GONE);
                btn_note.setVisibility(View.GONE);
                watermark.setVisibility(View.VISIBLE);

                // Shows the masked rows before capture; shareLogBeans is the same list passed as
                // shareTlbs by both callers.
                adapter.replaceItems(shareLogBeans);
                adapter.notifyDataSetChanged();

                // The 200 ms delay lets the hidden views and the new list rows lay out and draw
                // before the dialog is captured.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Bitmap b = AppUtils.captureDialog(activity, d);
                        Uri uri = AppUtils.saveBitmapToUri(activity, b);

                        AppUtils.shareImage(activity, uri);
                        AppUtils.dismissDialog(activity);
                    }
                }, 200);
            }
        });
    }

    /**
     * Only logs the id it receives.
     */
    @Override
    public void onPositionChanged(int id)
    {
        AppUtils.logDebug("menu id = " + id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Builds the screen and fills the list at once; the progress bar is hidden because the
        // data comes straight from the local database.
        View view = inflater.inflate(R.layout.fragment_transaction_history_filter, container, false);

        CircularProgress cp = view.findViewById(R.id.progressbar);
        cp.setVisibility(View.GONE);

        transactionList = view.findViewById(R.id.transaction_list);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        transactionList.setLayoutManager(llm);

        // Runs before searchEditText is set; the load and the full-list render do not use it.
        loadTransactions();

        searchEditText = (SinaEditTextView) view.findViewById(R.id.search_edittext);
        searchEditText.setHint(getString(R.string.search));
        searchEditText.setIcon(R.drawable.log_search);
        searchEditText.applyIconStyle(getContext(), R.color.iconColor1);
        searchEditText.getEditText().addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Every text change re-renders: fewer than two characters shows the full list, and
                // two or more filter it.
                String searchText = (String) searchEditText.getText();
                if (searchText.length() < 2)
                    refreshList();
                else
                    filterStatements(searchText);

                searchEditText.showKeyboard();
            }
        });

        // Back goes to MonthlyTransactionHistoryFragment.
        registerScreen(new BackCallback()
        {
            @Override
            public void doBack()
            {
                showFragment(new MonthlyTransactionHistoryFragment(), getString(R.string.transaction_history));
            }
        });

        hideActionMenuIcons();
        return view;
    }
}
