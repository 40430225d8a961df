/*
 * Builds and drives a form for scheduling a recurring transfer: the user picks a source deposit, a
 * destination (one of their own deposits or a typed number), an amount, a start date, and an
 * interval made of a length, a period type and a count. setDeposits stores the deposit lists and,
 * after a short delay, onConfirm either prompts for a missing deposit or fills the deposit
 * spinners through setupSpinners. The calculate button expands the schedule into a list of dates
 * held by changeLogAdapter. Submit validates the form, then showConfirmDialog recalculates that
 * list, builds an AutoTransferRequestBean and shows a summary dialog. That dialog's confirm button
 * hands the bean to sendTransferRequest on a background task, and its result or error is posted
 * back to the main thread.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.AutoTransferTypeAdapter;
import com.ellevio.mobilebanksina.adapter.ChangeLogItemAdapter;
import com.ellevio.mobilebanksina.adapter.DepositAdapter;
import com.ellevio.mobilebanksina.adapter.SoodDateSpinnerAdapter;
import com.ellevio.mobilebanksina.listener.ConfirmCallback;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.AutoTransferRequestBean;
import com.ellevio.mobilebanksina.model.AutoTransferType;
import com.ellevio.mobilebanksina.model.ChangeLogBean;
import com.ellevio.mobilebanksina.model.SoodDateBean;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaDepositFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.ellevio.mobilebanksina.widget.calendar.DatePickerDialog;
import com.ellevio.mobilebanksina.widget.calendar.DatePickerDialog.DatePickerCallback;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Tab fragment that also acts as the ConfirmCallback it triggers for itself from setDeposits. Its
 * view fields are only assigned in onCreateView, so the other methods rely on the view having been
 * created first.
 */
public final class AutoTransferFragment extends BaseTabFragment implements ConfirmCallback
{
    private SinaSpinnerView sourceSpinner;
    private SinaSpinnerView lengthSpinner;
    private SinaSpinnerView typeSpinner;
    private SinaSpinnerView countSpinner;
    private SegmentedGroup typeGroup;
    private SinaSpinnerView destSpinner;
    private SinaEditTextView amountEdit;
    private SinaEditTextView fromDateEdit;
    private SinaDepositFavoriteEditTextView destEdit;
    private SinaButton submitButton;
    private SinaButton calculateButton;
    private ListView changeLogList;
    private LinearLayout focusLayout;
    /**
     * Set in onCreateView to the day after the view was created. It is both the default start date
     * and the lower bound the submit handler checks against, and nothing refreshes it later.
     */
    private Calendar calendar;
    /**
     * Confirm and cancel buttons of the current summary dialog, assigned by showConfirmDialog. The
     * failure path of sendTransferRequest restores them, so they are set before any request is
     * sent.
     */
    private SinaButton confirmButton = null;
    private SinaButton cancelButton = null;
    /**
     * Summary dialog built by showConfirmDialog and replaced each time it is rebuilt. Its cancel
     * button dismisses it, and a successful request dismisses it too.
     */
    private Dialog detailDialog = null;
    /**
     * Holds the most recently calculated schedule. showChangeLog replaces it on every calculation,
     * and showConfirmDialog reads its items into the request, so it stays null until a calculation
     * has run.
     */
    private ChangeLogItemAdapter changeLogAdapter;
    /**
     * Private copies made in setDeposits. deposits feeds both spinners, and whether it is empty
     * decides what onConfirm does.
     */
    private List<DepositRoom> deposits;
    private List<String> depositNames;

    /**
     * Attached to both the date field's wrapper and its inner EditText, because typing into the
     * field is disabled and a tap on either one must open the picker.
     */
    private final OnClickListener dateClickListener = new OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            // The picker opens at a fresh PersianDate rather than at the date already in the
            // field. Picking a date writes its string into fromDateEdit, which the calculate and
            // submit handlers later parse and compare.
            final DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), new PersianDate(), new DatePickerCallback()
            {
                @Override
                public void onCancel(final Dialog dialog)
                {
                    dialog.dismiss();
                }

                @Override
                public void onDateSelected(final Dialog dialog, final PersianDate persianDate)
                {
                    dialog.dismiss();
                    fromDateEdit.setText(persianDate.getDateString());
                }
            }, getString(R.string.from_date));

            // The picker is shown only while the fragment has an activity that is not finishing,
            // so no window is opened on an activity being torn down.
            if (getActivity() != null && !getActivity().isFinishing())
            {
                dateDialog.show();
            }
        }
    };

    /**
     * Sends the request built in showConfirmDialog as a high-priority background task, passing
     * imei as given; the confirm button passes null. Both outcomes are handled on the main thread:
     * success resets the form, and failure restores the buttons so the user can retry. Only
     * ConnectionException is caught here.
     */
    private void sendTransferRequest(final AutoTransferRequestBean data, final String imei)
    {
        Tasks.submitHigh(new PriorityTask()
        {
            @Override
            public void run()
            {
                try
                {
                    // response.second is cast to the list of rows for the result dialog;
                    // response.first is not read.
                    final Pair response = BankService.getInstance(getActivity()).requestAutoTransfer(data.getAmount(), data.getDestination(),
                            data.getSource(), data.getDate(), data.getLength(), data.getType(), data.getCount(), imei);

                    Tasks.runOnMainThread(getActivity(), new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            submitButton.showText();

                            if (detailDialog != null)
                            {
                                detailDialog.dismiss();
                            }

                            // The summary dialog is closed first, then a result dialog is created
                            // and filled from the response list.
                            Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                            AppUtils.setupTransactionLogDialog(getActivity(), dialog, (List) response.second);

                            // Resets the amount, all four spinners and the schedule, but leaves
                            // the start date and destination as they were. showChangeLog with an
                            // empty list also replaces changeLogAdapter, so a stale schedule
                            // cannot be resubmitted.
                            amountEdit.setText("");
                            sourceSpinner.setSelection(0);
                            lengthSpinner.setSelection(0);
                            typeSpinner.setSelection(0);
                            countSpinner.setSelection(0);
                            showChangeLog(new ArrayList<ChangeLogBean>());
                        }
                    });
                }
                catch (final ConnectionException ex)
                {
                    Tasks.runOnMainThread(getActivity(), new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // On failure the summary dialog stays open. Its confirm button leaves
                            // its loading state and cancel is re-enabled, along with the form's
                            // submit button, and the exception message is shown as a long toast.
                            submitButton.showText();
                            confirmButton.showText();
                            cancelButton.setEnabled(true);
                            AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });
    }

    /**
     * Replaces changeLogAdapter with a new adapter over data and attaches it to the form's list,
     * so the field always matches what the list shows. The transparent divider and selector hide
     * row separators and the tap highlight. The list is then sized to the height AppUtils measures
     * for it.
     */
    private void showChangeLog(final List<ChangeLogBean> data)
    {
        changeLogAdapter = new ChangeLogItemAdapter(getActivity(), R.layout.row_change_log, R.layout.row_change_log_title, data);
        changeLogList.setAdapter(changeLogAdapter);
        changeLogList.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        changeLogList.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        AppUtils.setListHeight(changeLogList, AppUtils.measureListHeight(changeLogList));
    }

    /**
     * Binds the deposits to the source and destination spinners through one shared DepositAdapter.
     * It then installs the listeners that refresh the source balance and switch between an
     * own-deposit destination and a typed one. It does nothing when the fragment has no activity.
     * Each call builds a new adapter and replaces the earlier listeners.
     */
    private void setupSpinners()
    {
        if (getActivity() != null)
        {
            final DepositAdapter spinnerAdapter = new DepositAdapter(getActivity(), R.layout.row_spinner, deposits, depositNames, null);
            sourceSpinner.setAdapter(spinnerAdapter);
            // Selecting index 0 only makes sense when the adapter has an item, so the first
            // deposit is selected only if one exists.
            if (spinnerAdapter.getCount() > 0)
            {
                sourceSpinner.setSelection(0);
            }

            sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
                {
                    // The item is captured before the background task starts, so the refresh and
                    // the balance text both refer to the deposit selected at this moment.
                    final DepositRoom itemAtPosition = (DepositRoom) parent.getItemAtPosition(position);
                    // The balance is fetched off the main thread at low priority. On
                    // ConnectionException the info line is cleared.
                    Tasks.submitLow(new PriorityTask()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                BankService.getInstance(getActivity()).refreshDepositBalance(itemAtPosition);
                                Tasks.runOnMainThread(getActivity(), new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Runs on the main thread after refreshDepositBalance has
                                        // updated the item. The text joins a fixed label, the
                                        // available balance and a unit suffix, and it is applied
                                        // through a further post on the spinner.
                                        final StringBuilder info = new StringBuilder();
                                        info.append("موجودی قابل برداشت: ");
                                        info.append(itemAtPosition.getAvailableBalance()).append(" ریال");
                                        sourceSpinner.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                sourceSpinner.setInfo(info.toString());
                                            }
                                        });
                                    }
                                });
                            }
                            catch (final ConnectionException ignore)
                            {
                                Tasks.runOnMainThread(getActivity(), new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        sourceSpinner.setInfo("");
                                    }
                                });
                            }
                        }
                    });
                }

                @Override
                public void onNothingSelected(final AdapterView<?> parent)
                {
                }
            });

            // The destination is filled now only if the own-deposit option is already checked.
            // Otherwise the checked-change listener below fills it when that option is picked. The
            // update is posted to the spinner's message queue.
            if (typeGroup.getCheckedRadioButtonId() == R.id.toMe)
            {
                destSpinner.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        destSpinner.setAdapter(spinnerAdapter);
                        // Index 1 is chosen so that, with two or more deposits, the destination
                        // starts on a different deposit from the source at index 0. With a single
                        // deposit nothing is selected here.
                        if (spinnerAdapter.getCount() > 1)
                        {
                            destSpinner.setSelection(1);
                        }
                    }
                });
            }

            typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId)
                {
                    if (checkedId == R.id.toMe)
                    {
                        // For own deposits, the typed field is hidden and the spinner is shown and
                        // refilled with the same adapter. INVISIBLE rather than GONE keeps the
                        // hidden view's space in the layout, so the form does not shift when
                        // switching.
                        destEdit.setVisibility(View.INVISIBLE);
                        destSpinner.setVisibility(View.VISIBLE);
                        if (spinnerAdapter != null)
                        {
                            destSpinner.setAdapter(spinnerAdapter);
                            if (spinnerAdapter.getCount() > 1)
                            {
                                destSpinner.setSelection(1);
                            }
                        }

                    }
                    else if (checkedId == R.id.toOthers)
                    {
                        destEdit.setVisibility(View.VISIBLE);
                        destSpinner.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Collects the form into an AutoTransferRequestBean and shows it in a summary dialog whose
     * confirm button sends it. The submit handler calls it only after validation, with the submit
     * button already in its loading state; cancel restores that button.
     */
    private void showConfirmDialog()
    {
        String dest;
        if (typeGroup.getCheckedRadioButtonId() == R.id.toMe)
        {
            // The destination comes from whichever input the radio group makes visible: the
            // selected own deposit's number or the typed value.
            dest = ((DepositRoom) destSpinner.getSelectedItem()).getNumber();
        }
        else
        {
            dest = destEdit.getValue();
        }

        // Recalculates the transfer dates so the adapter holds the current schedule
        calculateButton.performClick();

        String source = ((DepositRoom) sourceSpinner.getSelectedItem()).getNumber();
        String length = ((SoodDateBean) lengthSpinner.getSelectedItem()).getDay() + "";
        String type = ((AutoTransferType) typeSpinner.getSelectedItem()).name();
        String count = ((SoodDateBean) countSpinner.getSelectedItem()).getDay() + "";

        // Grouping commas are stripped from the amount, so "1,500,000" becomes "1500000". The
        // schedule is read from changeLogAdapter, which the performClick above has just rebuilt,
        // so it is non-null and matches the current fields.
        final AutoTransferRequestBean data = new AutoTransferRequestBean(amountEdit.getText().replaceAll(",", ""), dest, source,
                fromDateEdit.getText(), length, (AutoTransferType) typeSpinner.getSelectedItem(), count, changeLogAdapter.getItems());

        detailDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_auto_transfer_detail, false);
        SinaTextView sourceType = detailDialog.findViewById(R.id.deposit_type);
        SinaTextView sourceCurrency = detailDialog.findViewById(R.id.deposit_currency);
        SinaTextView sourceAmount = detailDialog.findViewById(R.id.deposit_amount);
        SinaTextView description = detailDialog.findViewById(R.id.deposit);

        // The source number goes into the deposit_type view and the destination into
        // deposit_currency. The amount is re-formatted by AppUtils and followed by the currency
        // string.
        sourceType.setText(data.getSource());
        sourceCurrency.setText(data.getDestination());
        sourceAmount.setText(AppUtils.formatAmount(data.getAmount()) + " " + getString(R.string.rial));

        // Builds one sentence from the interval length, the type's toString, the start date and
        // the count, ending with a lead-in to the date list shown below it.
        StringBuilder descBuilder = new StringBuilder();
        descBuilder.append("هر ").append(data.getLength()).append(" ").append(data.getType().toString()).append(" ");
        descBuilder.append("از تاریخ ").append(data.getDate()).append(" ");
        descBuilder.append("به تعداد ").append(data.getCount()).append(" مرتبه");
        descBuilder.append(" در تاریخ\u200cهای:");

        description.setText(descBuilder.toString());

        ListView list = detailDialog.findViewById(R.id.listview);
        // The dialog gets its own adapter over the bean's schedule, styled and sized like the
        // form's list. A later calculation builds a new list, so what the dialog shows stays as it
        // was when submitted.
        list.setAdapter(new ChangeLogItemAdapter(getActivity(), R.layout.row_change_log, R.layout.row_change_log_title, data.getChangeLogBeans()));
        list.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        list.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        AppUtils.setListHeight(list, AppUtils.measureListHeight(list));

        cancelButton = detailDialog.findViewById(R.id.returnButton);
        cancelButton.setBackground(R.drawable.background_rect11);
        cancelButton.setText(getString(R.string.cancel));
        cancelButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Cancel only closes the dialog and restores the submit button; the form values
                // and the schedule stay as they were.
                detailDialog.dismiss();
                submitButton.showText();
            }
        });

        confirmButton = detailDialog.findViewById(R.id.submitButton);
        confirmButton.setIcon(R.drawable.confirm);
        confirmButton.tintIcon(getContext(), R.color.iconColorWhite);
        confirmButton.setText(getString(R.string.confirm));
        confirmButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // A disabled button sends nothing. Otherwise the button switches to its loading
                // state and the bean is sent with no imei.
                if (!confirmButton.isEnabled())
                {
                    return;
                }

                confirmButton.showLoading();
                sendTransferRequest(data, null);
            }
        });
    }

    /**
     * ConfirmCallback entry, reached here through the delayed post in setDeposits. With no
     * deposits it opens a dialog offering to go to the deposits screen; otherwise it binds the
     * deposits to the spinners. deposits must already be set, because its size is read without a
     * null check.
     */
    @Override
    public void onConfirm()
    {
        if (getActivity() != null)
        {
            if (deposits.size() == 0)
            {
                Tasks.runOnMainThread(getActivity(), new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final Dialog confirmDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);

                        final SinaTextView title = confirmDialog.findViewById(R.id.delete_title);
                        title.setText(getString(R.string.no_deposit_title));

                        final SinaTextView desc = confirmDialog.findViewById(R.id.delete_desc);
                        desc.setText(getString(R.string.deposit_select));

                        final SinaTextView yes = confirmDialog.findViewById(R.id.yes);
                        yes.setTextColor(getResources().getColor(R.color.color8));

                        final SinaTextView no = confirmDialog.findViewById(R.id.no);

                        yes.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(final View v)
                            {
                                AppUtils.dismissDialog(getActivity());
                                // Yes closes the dialog and opens DepositsFragment with a position
                                // argument of 2; no only closes the dialog.
                                final DepositsFragment depositsFragment = new DepositsFragment();

                                final Bundle bundle = new Bundle();
                                bundle.putInt("position", 2);
                                depositsFragment.setArguments(bundle);
                                showFragment(depositsFragment, getString(R.string.deposits));
                            }
                        });
                        no.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(final View v)
                            {
                                AppUtils.dismissDialog(getActivity());
                            }
                        });
                    }
                });
            }
            else
            {
                setupSpinners();
            }
        }
    }

    /**
     * Stores copies of both lists, so later additions or removals in the caller's lists do not
     * reach the spinners. It then posts onConfirm to the main looper to run 200 ms later,
     * whichever thread this is called from.
     */
    public void setDeposits(final List<DepositRoom> deposits, final List<String> depositNames)
    {
        this.deposits = new ArrayList<>(deposits);
        this.depositNames = new ArrayList<>(depositNames);
        new Handler(Looper.getMainLooper()).postDelayed(this::onConfirm, 200);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Inflates the form, finds and styles each input, fills the fixed choice lists, sets the
        // default start date and attaches the submit and calculate handlers. The deposit spinners
        // stay empty here; setupSpinners fills them after setDeposits has run.
        final View root = inflater.inflate(R.layout.fragment_auto_transfer_form, container, false);

        focusLayout = root.findViewById(R.id.layoutGetFocus);
        sourceSpinner = root.findViewById(R.id.deposit_spinner);
        destSpinner = root.findViewById(R.id.deposit_dest);
        lengthSpinner = root.findViewById(R.id.length_spinner);
        typeSpinner = root.findViewById(R.id.type_spinner);
        countSpinner = root.findViewById(R.id.count_spinner);
        typeGroup = root.findViewById(R.id.radioType);
        amountEdit = root.findViewById(R.id.amount);
        fromDateEdit = root.findViewById(R.id.from_date);
        submitButton = root.findViewById(R.id.button);
        calculateButton = root.findViewById(R.id.calculate);
        destEdit = root.findViewById(R.id.deposit_dest_edittext);
        changeLogList = root.findViewById(R.id.listview);

        sourceSpinner.setIcon(R.drawable.deposit_detail_number);
        sourceSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        sourceSpinner.setText(getString(R.string.from_deposit));
        sourceSpinner.initAmountListener();

        lengthSpinner.setIcon(R.drawable.date);
        lengthSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        lengthSpinner.setText(getString(R.string.length));
        // Interval lengths 1 to 30. Each SoodDateBean pairs a label with its number, and getDay
        // supplies that number when the schedule and the request are built.
        List<SoodDateBean> data = new ArrayList<>();
        for (int i = 1; i <= 30; i++)
        {
            data.add(new SoodDateBean(i + "", i));
        }
        SoodDateSpinnerAdapter lengthAdapter = new SoodDateSpinnerAdapter(getActivity(), R.layout.row_spinner, data);
        lengthSpinner.setAdapter(lengthAdapter);
        lengthSpinner.setSelection(0);

        typeSpinner.setIcon(R.drawable.date);
        typeSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        typeSpinner.setText(getString(R.string.period));
        // The insertion order fixes the spinner positions, so index 0, the default, is DAILY.
        List<AutoTransferType> typeData = new ArrayList<>();
        typeData.add(AutoTransferType.DAILY);
        typeData.add(AutoTransferType.WEEKLY);
        typeData.add(AutoTransferType.MONTHLY);
        AutoTransferTypeAdapter typeAdapter = new AutoTransferTypeAdapter(getActivity(), R.layout.row_spinner, typeData);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setSelection(0);

        countSpinner.setIcon(R.drawable.date);
        countSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        countSpinner.setText(getString(R.string.count));
        // Repetition counts 1 to 30, read the same way as the lengths.
        List<SoodDateBean> countData = new ArrayList<>();
        for (int i = 1; i <= 30; i++)
        {
            countData.add(new SoodDateBean(i + "", i));
        }
        SoodDateSpinnerAdapter countAdapter = new SoodDateSpinnerAdapter(getActivity(), R.layout.row_spinner, countData);
        countSpinner.setAdapter(countAdapter);
        countSpinner.setSelection(0);

        destEdit.setIcon(R.drawable.deposit_detail_number);
        destEdit.applyIconTint(getContext(), R.color.iconColor1);
        destEdit.setText(getString(R.string.dest_deposit));

        destSpinner.setIcon(R.drawable.deposit_detail_number);
        destSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        destSpinner.setText(getString(R.string.dest_deposit));

        fromDateEdit.setIcon(R.drawable.deposit_detail_date);
        fromDateEdit.applyIconStyle(getContext(), R.color.iconColor1);
        fromDateEdit.setHint(getString(R.string.from_date));

        calendar = Calendar.getInstance();
        // Shifted one day ahead, so the default start date is the day after the form was created.
        calendar.add(Calendar.DATE, 1);
        fromDateEdit.setText(new PersianDate(calendar).getDateString());
        // Typing is disabled, so the text only changes through the picker and stays in
        // PersianDate's own string form, which the calculate handler splits and parses.
        fromDateEdit.disableInput();
        fromDateEdit.setOnClickListener(dateClickListener);
        fromDateEdit.getEditText().setOnClickListener(dateClickListener);
        fromDateEdit.setInfo(getString(R.string.error_must_after_today));

        amountEdit.setIcon(R.drawable.amount);
        amountEdit.applyIconStyle(getContext(), R.color.iconColor1);
        amountEdit.setHint(getString(R.string.amount));
        amountEdit.setupAmountInput();
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountEdit.setHumanReadable(true);

        // After 50 ms the amount is cleared and loses focus, and at 100 ms focus moves to
        // focusLayout, so the form opens with no input focused.
        amountEdit.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                amountEdit.setText("");
                amountEdit.clearFocus();
            }
        }, 50);

        focusLayout.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                focusLayout.requestFocus();
            }
        }, 100);

        submitButton.setIcon(R.drawable.confirm);
        submitButton.tintIcon(getContext(), R.color.iconColorWhite);
        submitButton.setText(getString(R.string.confirm));

        calculateButton.setIcon(R.drawable.calculate);
        calculateButton.tintIcon(getContext(), R.color.iconColorWhite);
        calculateButton.setText(getString(R.string.calculate_dates));

        // The checked-change listener is only attached in setupSpinners, so this first check does
        // not switch the destination views; they start as the layout defines them.
        typeGroup.check(R.id.toOthers);

        // Checks in order: the button is enabled, a source is selected, the destination is
        // non-empty and differs from the source (compared case-insensitively), the amount is
        // non-empty, and the start date is not before calendar's date. The first failure shows its
        // message and stops. Only a full pass sets the loading state and opens the summary.
        submitButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                if (!submitButton.isEnabled())
                {
                    return;
                }

                if (sourceSpinner.getSelectedItem() == null)
                {
                    AppUtils.showMessageRes(getActivity(), R.string.deposit_select, Toast.LENGTH_LONG);
                    return;
                }

                if (typeGroup.getCheckedRadioButtonId() == R.id.toOthers)
                {
                    if (destEdit.getValue() == null || destEdit.getValue().length() <= 0)
                    {
                        AppUtils.showMessage(getActivity(), getString(R.string.error_empty_destination), Toast.LENGTH_LONG);
                        return;
                    }
                    else if (destEdit.getValue().equalsIgnoreCase(((DepositRoom) sourceSpinner.getSelectedItem()).getNumber()))
                    {
                        AppUtils.showMessageRes(getActivity(), R.string.error_dest_host, Toast.LENGTH_LONG);
                        return;
                    }
                }
                else if (typeGroup.getCheckedRadioButtonId() == R.id.toMe)
                {
                    if (((DepositRoom) destSpinner.getSelectedItem()).getNumber().equalsIgnoreCase(((DepositRoom) sourceSpinner.getSelectedItem()).getNumber()))
                    {
                        AppUtils.showMessageRes(getActivity(), R.string.error_dest_host, Toast.LENGTH_LONG);
                        return;
                    }
                }

                if (amountEdit.getText().length() <= 0)
                {
                    amountEdit.setError(getString(R.string.error_empty));
                    return;
                }

                // The day after the screen's creation, from calendar, not the current day. A start
                // date before it is rejected.
                final PersianDate dayAfterCreation = new PersianDate(calendar);
                final String dayAfterCreationString = dayAfterCreation.getDateString();

                if (AppUtils.isDateAfter(dayAfterCreationString, fromDateEdit.getText()))
                {
                    AppUtils.showMessageRes(getActivity(), R.string.error_must_after_today, Toast.LENGTH_LONG);
                    return;
                }

                submitButton.showLoading();
                showConfirmDialog();
            }
        });

        // Expands the start date into count dates, one ChangeLogBean each, and shows them through
        // showChangeLog. The date text is split on "/" into year, month and day; text that is not
        // three integers makes parseInt throw NumberFormatException.
        calculateButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                int length = ((SoodDateBean) lengthSpinner.getSelectedItem()).getDay();
                AutoTransferType type = (AutoTransferType) typeSpinner.getSelectedItem();
                int count = ((SoodDateBean) countSpinner.getSelectedItem()).getDay();
                PersianDate pd = new PersianDate();
                String[] parts = fromDateEdit.getText().split("/");
                int year = Integer.parseInt(parts[0]);
                int month = Integer.parseInt(parts[1]);
                int day = Integer.parseInt(parts[2]);
                pd.setDate(year, month, day);

                List<ChangeLogBean> data = new ArrayList<>();

                AppUtils.logDebug(pd.getDateString());
                data.add(new ChangeLogBean(pd.getDateString()));
                // The start date is already the first entry, so the loop adds count - 1 more; a
                // count of 1 yields a single date.
                for (int i = 0; i < count - 1; i++)
                {
                    switch (type)
                    {
                        case DAILY:
                            // DAILY and WEEKLY only add to the local day and keep the year and
                            // month parsed from the start date. For example, start 1403/01/05 with
                            // DAILY, length 2 and count 3 calls setDate with days 5, 7 and 9 of
                            // month 1.
                            day += length;
                            break;
                        case WEEKLY:
                            day += (length * 7);
                            break;
                        case MONTHLY:
                            // Persian calendar: months 1-6 have 31 days, 7-11 have 30, the last one 29 outside leap years
                            int daysInMonth = 31;
                            // Unlike DAILY and WEEKLY, MONTHLY reloads year, month and day from
                            // pd, so each step is measured from the previously set date: it moves
                            // length months on and keeps the day, capped at that month's length.
                            int monthIndex = pd.getMonth() - 1 + length;
                            // For example, from month 11 with length 3: monthIndex = 10 + 3 = 13,
                            // so month = 13 % 12 + 1 = 2 and the year grows by 13 / 12 = 1.
                            month = monthIndex % 12 + 1;
                            year = pd.getYear() + monthIndex / 12;

                            if (month >= 7 && month <= 12)
                            {
                                daysInMonth = 30;
                            }

                            // For example, from day 30 of month 11 with length 1: month is 12, so
                            // daysInMonth becomes 30, then 29 when isLeapYear(year) returns false,
                            // giving day = min(30, 29) = 29.
                            if (month == 12 && !pd.isLeapYear(year))
                            {
                                daysInMonth = 29;
                            }

                            // The cap starts from pd's current day, so a day cut short by one
                            // month is not restored later. For example, day 31 in month 6 with
                            // length 1 becomes 30 in month 7 and stays 30 in month 8.
                            day = Math.min(pd.getDay(), daysInMonth);
                            break;
                        default:
                            break;
                    }
                    // Every type ends by setting pd from the local year, month and day, and the
                    // string added to the list is whatever pd reports after that call.
                    pd.setDate(year, month, day);
                    AppUtils.logDebug(pd.getDateString());
                    data.add(new ChangeLogBean(pd.getDateString()));
                }
                showChangeLog(data);
            }
        });
        return root;
    }
}
