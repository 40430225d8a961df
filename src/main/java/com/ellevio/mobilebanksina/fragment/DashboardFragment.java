/*
 * Drives the home screen of the banking app. It fills pagers with the chosen deposits, active
 * loans and the host's notices, shows the stored transfer limits, and opens dialogs for mobile
 * top-up, deposit transfer, card-to-card transfer and bill payment. Database reads and BankService
 * calls run in Tasks worker jobs, and each result goes back through Tasks.runOnMainThread before
 * any view is changed. The dialog flows share mutable members such as selectedDeposit,
 * selectedCard, pinField, billAdapter, billInfo, useSecondaryInputs and otpPending; one step sets
 * them and a later button or callback reads them, so the steps must run in order. SMS codes arrive
 * in onText through a receiver that is registered only between onResume and onPause, and scanner
 * and contact results come back through onActivityResult.
 */
package com.ellevio.mobilebanksina.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.BarcodeScannerActivity;
import com.ellevio.mobilebanksina.activity.MainActivity;
import com.ellevio.mobilebanksina.adapter.BillAdapter;
import com.ellevio.mobilebanksina.adapter.CardTypeAdapter;
import com.ellevio.mobilebanksina.adapter.DashboardNotifPagerAdapter;
import com.ellevio.mobilebanksina.adapter.DepositTypeAdapter;
import com.ellevio.mobilebanksina.adapter.DepositPagerAdapter;
import com.ellevio.mobilebanksina.adapter.LoanPagerAdapter;
import com.ellevio.mobilebanksina.adapter.StringSpinnerAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.ActionRegistry;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.listener.DoneCallback;
import com.ellevio.mobilebanksina.listener.PositionCallback;
import com.ellevio.mobilebanksina.listener.TextCallback;
import com.ellevio.mobilebanksina.model.Bill;
import com.ellevio.mobilebanksina.model.BillInfo;
import com.ellevio.mobilebanksina.model.CardOrDepOwnerBean;
import com.ellevio.mobilebanksina.model.DashboardNotifBean;
import com.ellevio.mobilebanksina.model.OTPParameterType;
import com.ellevio.mobilebanksina.model.RecommendBean;
import com.ellevio.mobilebanksina.model.SMSCodeType;
import com.ellevio.mobilebanksina.model.TransferConstranitInfoType;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.model.room.ContactDetailRoom;
import com.ellevio.mobilebanksina.model.room.DashboardSettingRoom;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.model.room.LoanRoom;
import com.ellevio.mobilebanksina.service.PfmReminder;
import com.ellevio.mobilebanksina.service.SMSCodeReceiver;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.Encryptor;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaBillFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaCardFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaDepositFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSettingView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebanksina.widget.dynamicPass.SinaButtonDynamicPass;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements TextCallback so that smsReceiver can hand SMS codes to onText. Implements
 * PositionCallback so that the tab listener set in onCreateView can call onPositionChanged for the
 * refresh and settings actions.
 */
public final class DashboardFragment extends BaseTabFragment implements TextCallback, PositionCallback {

    /**
     * Runs selectChosenExceptLongs on the calling thread, and the deposit choosers call it from
     * click handlers on the main thread. Unlike loadDepositPager, it does not filter the list
     * against the dashboard settings rows, so the chooser can list deposits that the pager does
     * not show.
     */
    private List<DepositRoom> getChosenDeposits() {
        return HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectChosenExceptLongs();
    }

    /**
     * Runs the chosen-cards query on the calling thread, and the card choosers call it from click
     * handlers. The list is not checked against the dashboard settings rows, so it can differ from
     * what findSelectedCard returns.
     */
    private List<CardRoom> getChosenCards() {
        return HamrahBankSinaApplication.getInstance().getDatabase().cardDao().selectChosen();
    }

    /**
     * Matches the platform broadcast for incoming SMS. onResume registers it together with
     * smsReceiver and onPause removes it, so codes are delivered only while the fragment is in the
     * foreground.
     */
    private IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
    /**
     * Created in onCreateView with this fragment as listener and the security-ticket code type.
     * Each dynamic-password button switches it to SMS_OTP just before it requests a code, and the
     * type stays switched for the rest of the fragment's life.
     */
    private SMSCodeReceiver smsReceiver;

    /**
     * Source deposit for the charge, transfer and bill flows. findSelectedDeposit sets it when a
     * dialog opens, and a chooser pick replaces it. Worker tasks and balance refreshes read it
     * later, so changing it while a request is running changes what that request sees.
     */
    private DepositRoom selectedDeposit;
    /**
     * Source card for the card tabs and for card-to-card transfer. findSelectedCard or a chooser
     * pick sets it. The submit workers write the typed CVV2 and expiry into this object before
     * they send it to BankService.
     */
    private CardRoom selectedCard;
    /**
     * Shared by fetchLoans and loadTransferLimits. Each of them shows it and then hides it, so
     * whichever finishes first hides it while the other may still be running.
     */
    private CircularProgress progressBar;
    private PageIndicatorView currencyIndicator;
    private PageIndicatorView notifIndicator;
    /**
     * Deposit cards pager. loadDepositPager binds it, or hides depositsLayout instead when no
     * deposit matches the dashboard settings.
     */
    private ViewPager depositPager;
    /**
     * Loans pager. loadLoanPager binds it, or hides loansLayout instead when no active loan
     * matches the dashboard settings.
     */
    private ViewPager loanPager;
    private ViewPager notifPager;
    private ViewPager currencyPager;
    /**
     * The four service tiles are fields so that the background task in onCreateView can hide those
     * the dashboard settings mark as unselected.
     */
    private SinaSettingView chargeSetting;
    private SinaSettingView cardSetting;
    private SinaSettingView transferSetting;
    private SinaSettingView billSetting;
    private RelativeLayout depositsLayout;
    private RelativeLayout loansLayout;
    /**
     * Made visible only on the fetching path of loadTransferLimits, after the server call returns.
     */
    private LinearLayout footerLayout;
    /**
     * Holds the bills queued for payment. collectBillInfo and collectSecondBillInfo create it with
     * one bill, each tab switch resets it to null, and the confirmation dialogs read its items for
     * the list and the total.
     */
    private BillAdapter billAdapter;
    /**
     * Built once in onCreateView with an empty list. updateNotifications later replaces its
     * content with MainActivity's notice list.
     */
    private DashboardNotifPagerAdapter notifsAdapter;
    /**
     * The bill confirmation widgets are rebound each time a bill confirmation dialog opens. The
     * request callbacks restore these same buttons, so they refer to the latest dialog.
     */
    private SinaButton billCancelButton;
    private SinaButton billConfirmButton;
    private SinaTextView billFromText;
    private SinaTextView billAmountText;

    /**
     * Bill inputs of the deposit tab (billIdField, payIdField) and of the card tab (the second
     * pair). onActivityResult writes a scanned bill into one pair, chosen by useSecondaryInputs.
     */
    private SinaBillFavoriteEditTextView billIdField;
    private SinaBillFavoriteEditTextView secondBillIdField;
    private SinaEditTextView payIdField;
    private SinaEditTextView secondPayIdField;

    /**
     * Mobile inputs of the charge dialog's deposit tab and card tab. A contact pick fills one of
     * them according to useSecondaryInputs.
     */
    private SinaEditTextView chargeMobileField;
    private SinaEditTextView cardChargeMobileField;

    private SinaButton ticketButton;
    /**
     * onText writes SMS codes into this field when no OTP is pending and the field is not null.
     */
    private SinaEditTextView ticketField;

    /**
     * Widgets of the deposit transfer dialog. They are fields because confirmDepositTransfer and
     * submitDepositTransfer read them later, after the form dialog has been dismissed.
     */
    private SinaButton depositSubmitButton;
    private SinaEditTextView sourceField;
    private SinaEditTextView destinationField;
    private SinaDepositFavoriteEditTextView destDepositField;
    private SinaEditTextView institutionField;
    /**
     * Owner name of the destination in the latest confirmation dialog. The save-contact callbacks
     * read it after a successful transfer. It starts empty.
     */
    String recipientName = "";
    /**
     * Once a dynamic password has been requested, onText sends incoming codes to pinField instead
     * of ticketField.
     */
    private boolean otpPending = false;
    /**
     * Set by fetchLoans after the server call and cleared by the next loadLoanPager run. That run
     * builds the pager even if the first loan still reads "0", so fetching does not loop.
     */
    private boolean loansJustFetched = false;

    /**
     * Points at the PIN field of the most recent OTP confirmation dialog. Each card flow rebinds
     * it, and onText writes OTP codes into it.
     */
    private SinaEditTextView pinField;
    /**
     * Result of the last bill collection; null means validation failed. It survives across clicks,
     * so a submit with bills already queued reuses the earlier value instead of reading the fields
     * again.
     */
    private BillInfo billInfo;
    private BillAdapter confirmAdapter;
    private ListView billListView;
    /**
     * Bound by confirmDepositTransfer and used again by submitDepositTransfer's callbacks.
     * confirmDialog is dismissed there after a successful transfer.
     */
    private SinaButton confirmButton;
    private SinaButton cancelButton;
    private Dialog confirmDialog;
    /**
     * Records which inputs opened the contact picker or the barcode scanner: false for the
     * deposit-tab fields, true for the card-tab fields. onActivityResult reads it to decide which
     * fields get the result.
     */
    private boolean useSecondaryInputs;
    /**
     * Starts at 1, which the deposit submit treats as not yet loaded, so it calls
     * fetchMinTicketAmount. Once the server value, truncated to int, is above 1, later submits go
     * straight to confirmDepositTransfer for as long as this fragment instance lives.
     */
    private int minTicketAmount = 1;

    /**
     * Runs PFM setup once, keyed on IS_FIRST_TIME_PFM in the secure preferences. The first call
     * turns PFM on, enables the given deposit with the current time as its start, and reschedules
     * PfmReminder with every PFM-enabled deposit. Later calls change nothing.
     */
    private void initPfm(DepositRoom depositRoom) {
        SharedPreferences preferences = HamrahBankSinaApplication.getInstance().getSecurePreferences();

        // The flag defaults to false, so a fresh preference store enters the block. The block then
        // sets the flag to true, which limits the setup to one run per store.
        if (!preferences.getBoolean("IS_FIRST_TIME_PFM", false)) {
            HamrahBankSinaApplication.getInstance().getSecurePreferences().edit().putBoolean("PFM", true).apply();
            HamrahBankSinaApplication.getInstance().getSecurePreferences().edit().putBoolean("IS_FIRST_TIME_PFM", true).apply();
            depositRoom.setPfmEnabled(1);
            // The start date is stored as the decimal string of epoch milliseconds, for example
            // "1700000000000".
            depositRoom.setPfmStartDate(System.currentTimeMillis() + "");
            // The update comes before selectPfmEnableds so that the deposit just enabled is among
            // the numbers handed to the reminder.
            HamrahBankSinaApplication.getInstance().getDatabase().depositDao().update(depositRoom);
            List<DepositRoom> deposits = HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectPfmEnableds();
            // Copies the deposit numbers into an array of the same size, in query order. An empty
            // query gives an empty array.
            String[] numbers = new String[deposits.size()];
            for (int i = 0; i < deposits.size(); i++) {
                numbers[i] = deposits.get(i).getNumber();
            }
            // Cancelling before checkScheduled rebuilds the reminder from the full current set
            // instead of adding to earlier schedules.
            PfmReminder.getInstance().cancel();
            PfmReminder.getInstance().checkScheduled(numbers);
        }
    }

    /**
     * Inflates the dashboard, wires the pagers, tiles and limit texts, and starts a background job
     * that hides unselected tiles and loads limits, loans and deposits. It also offers fingerprint
     * setup and sets the toolbar icons before it returns the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        // The receiver is fully set up here, and onResume registers it. Until a dynamic password
        // is requested, incoming codes are treated as security tickets.
        smsReceiver = new SMSCodeReceiver();
        smsReceiver.setSmsCodeListener(this);
        smsReceiver.setCodeType(SMSCodeType.SMS_SECURITY_TICKET);

        depositPager = (ViewPager) view.findViewById(R.id.deposit_pager);
        loanPager = (ViewPager) view.findViewById(R.id.loan_pager);
        loansLayout = (RelativeLayout) view.findViewById(R.id.loans_rel);
        depositsLayout = (RelativeLayout) view.findViewById(R.id.deposits_rel);
        notifPager = (ViewPager) view.findViewById(R.id.notif_pager);
        currencyPager = (ViewPager) view.findViewById(R.id.currency_pager);
        currencyIndicator = (PageIndicatorView) view.findViewById(R.id.indicator4);
        notifIndicator = (PageIndicatorView) view.findViewById(R.id.indicator3);

        // The adapter starts with an empty list so that the pager and the indicator can be bound
        // at once. updateNotifications fills it on the main thread.
        notifsAdapter = new DashboardNotifPagerAdapter(getChildFragmentManager(), getActivity(), new ArrayList<>());
        notifPager.setAdapter(notifsAdapter);
        notifIndicator.setViewPager(notifPager);

        // The argument only goes to the debug log. The shown notices come from
        // MainActivity.getDashboardNotifications.
        updateNotifications("features");

        // Each service tile gets an icon, a tint, a label and a click that opens its dialog. The
        // background job below can only hide tiles; it never makes one visible.
        chargeSetting = (SinaSettingView) view.findViewById(R.id.dashboard_charge);
        chargeSetting.setImageResource(R.drawable.dashboard_services_charge);
        chargeSetting.applyIconColor(getContext(), R.color.iconColorMain);
        chargeSetting.setText(getString(R.string.dashboard_charge));
        chargeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChargeDialog();
            }
        });

        transferSetting = (SinaSettingView) view.findViewById(R.id.dashboard_transfer);
        transferSetting.setImageResource(R.drawable.dashboard_services_transfer);
        transferSetting.applyIconColor(getContext(), R.color.iconColorMain);
        transferSetting.setText(getString(R.string.dashboard_transfer));
        transferSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDepositTransferDialog();
            }
        });

        cardSetting = (SinaSettingView) view.findViewById(R.id.dashboard_card);
        cardSetting.setImageResource(R.drawable.dashboard_services_card);
        cardSetting.applyIconColor(getContext(), R.color.iconColorMain);
        cardSetting.setText(getString(R.string.dashboard_card));
        cardSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCardTransferDialog();
            }
        });

        billSetting = (SinaSettingView) view.findViewById(R.id.dashboard_bill);
        billSetting.setImageResource(R.drawable.dashboard_services_bill);
        billSetting.applyIconColor(getContext(), R.color.iconColorMain);
        billSetting.setText(getString(R.string.dashboard_bill));
        billSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBillPaymentDialog();
            }
        });

        ((SinaTextView) view.findViewById(R.id.services_tv)).setTextColor(getResources().getColor(android.R.color.black));
        ((SinaTextView) view.findViewById(R.id.footer_tv)).setTextColor(getResources().getColor(android.R.color.white));

        ((SinaTextView) view.findViewById(R.id.max_tv)).setTextColor(getResources().getColor(R.color.color1));
        ((SinaTextView) view.findViewById(R.id.month_tv)).setTextColor(getResources().getColor(R.color.color1));
        ((SinaTextView) view.findViewById(R.id.day_tv)).setTextColor(getResources().getColor(R.color.color1));

        // The three limit values. loadTransferLimits fills them from the secure preferences, so
        // they stay empty until one of its paths has run.
        maxText = (SinaTextView) view.findViewById(R.id.max);
        monthText = (SinaTextView) view.findViewById(R.id.month);
        dayText = (SinaTextView) view.findViewById(R.id.day);

        maxText.setTextColor(getResources().getColor(android.R.color.white));
        monthText.setTextColor(getResources().getColor(android.R.color.white));
        dayText.setTextColor(getResources().getColor(android.R.color.white));

        // The footer holding the limits. The fetching path of loadTransferLimits makes it visible
        // once the request has finished.
        footerLayout = (LinearLayout) view.findViewById(R.id.footer_lin);
        // Hidden at first. loadTransferLimits and fetchLoans show it only while they wait for the
        // server.
        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        ((SinaTextView) view.findViewById(R.id.notifs_tv)).setTextColor(getResources().getColor(android.R.color.white));

        // Database reads and BankService calls run on a high-priority worker. Only the tile
        // visibility changes and the pager bindings are posted back to the main thread.
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    // Each returned settings row carries a desc from "1" to "4" naming a tile and
                    // a selected flag. A row with any other desc is ignored by the loop below.
                    List<DashboardSettingRoom> checkedServices = HamrahBankSinaApplication.getInstance().getDatabase().dashboardSettingDao().selectServices();
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            // A tile stays visible unless a row for it exists and is unselected,
                            // so a missing row leaves the tile shown. A desc that is null would
                            // throw in equals, and the outer catch would log it.
                            for (DashboardSettingRoom id : checkedServices) {
                                String desc = id.getDesc();

                                if (desc.equals("1")) {
                                    // charge
                                    if (!id.isSelected()) {
                                        chargeSetting.setVisibility(View.GONE);
                                    }
                                }

                                if (desc.equals("2")) {
                                    // transfer
                                    if (!id.isSelected()) {
                                        transferSetting.setVisibility(View.GONE);
                                    }
                                }

                                if (desc.equals("3")) {
                                    // card
                                    if (!id.isSelected()) {
                                        cardSetting.setVisibility(View.GONE);
                                    }
                                }

                                if (desc.equals("4")) {
                                    // bill
                                    if (!id.isSelected()) {
                                        billSetting.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    });

                    // A true "refresh" argument forces server fetches of limits, loans and
                    // deposits and also loads the recommendation. Otherwise loans are fetched,
                    // deposits are taken from the database, and limits are fetched only when none
                    // are stored yet.
                    if (getArguments() != null) {
                        boolean refresh = getArguments().getBoolean("refresh", false);
                        // Clearing the arguments after reading them means a later onCreateView
                        // sees refresh as false and does not repeat the forced fetch.
                        getArguments().clear();
                        if (refresh) {
                            loadTransferLimits(true);
                            loadLoanPager(true);
                            loadDepositPager(true);
                            loadRecommendation();
                        } else {
                            loadLoanPager(true);
                            // An empty stored DAILY_TRANSFER_CONSTRAINT means limits were never
                            // saved, so the server is asked. Any stored value is shown as it is.
                            if (HamrahBankSinaApplication.getInstance().getSecurePreferences().getString("DAILY_TRANSFER_CONSTRAINT", "").equals("")) {
                                loadTransferLimits(true);
                            } else {
                                loadTransferLimits(false);
                            }
                            loadDepositPager(false);
                        }
                    } else {
                        // Without arguments, the same non-refresh path runs: loans are fetched,
                        // limits are fetched only when missing, and deposits are shown from the
                        // database.
                        loadLoanPager(true);
                        if (HamrahBankSinaApplication.getInstance().getSecurePreferences().getString("DAILY_TRANSFER_CONSTRAINT", "").equals("")) {
                            loadTransferLimits(true);
                        } else {
                            loadTransferLimits(false);
                        }
                        loadDepositPager(false);
                    }
                } catch (Exception e) {
                    // Any exception from the queries or the service calls is only logged, so the
                    // pagers and tiles stay in whatever state they had reached.
                    AppUtils.logException(e);
                }
            }
        });

        // Runs on the main thread during view creation and may show the fingerprint dialog on top
        // of the dashboard.
        promptFingerprintSetup();
        // The refresh and settings icons reach onPositionChanged through setTabListener. Position
        // 0 reloads the data and position 1 opens the settings screen.
        showOnlyMenuIcon(R.drawable.ic_refresh);
        showActionMenuIcon2(R.drawable.ic_settings);
        setTabListener(this);
        // The cast picks the BackCallback overload of registerScreen for the null argument,
        // because a bare null could match more than one overload.
        registerScreen((BackCallback) null);

        return view;
    }

    /**
     * Offers to enable fingerprint login at most once per preference store. It stops early if the
     * service reports fingerprint already enabled, the API level is below 23, FINGER_PRINT is
     * stored, or the asked flag is set. It writes the asked flag before the hardware checks, so a
     * failed check still uses up the one offer.
     */
    private void promptFingerprintSetup() {
        boolean hasFinger = false;
        // If the service lookup throws, the method returns before writing the asked flag, so the
        // offer can be tried again on the next view creation.
        try {
            hasFinger = BankService.getInstance(getActivity()).isFingerprintEnabled();
        } catch (ConnectionException e) {
            e.printStackTrace();
            return;
        }
        if (hasFinger) {
            return;
        }

        // FingerprintManager exists only from API 23 (M), so older devices stop here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        String fingerPrintPass = HamrahBankSinaApplication.getInstance().getSecurePreferences().getString("FINGER_PRINT", "");
        if (fingerPrintPass.length() > 0) {
            return;
        }

        // IS_ASK_FOR_FINGERPRINT is the once-only marker. The success callback below writes it
        // again, which has no further effect.
        if (HamrahBankSinaApplication.getInstance().getSecurePreferences().getBoolean("IS_ASK_FOR_FINGERPRINT", false)) {
            return;
        }
        HamrahBankSinaApplication.getInstance().getSecurePreferences().edit().putBoolean("IS_ASK_FOR_FINGERPRINT", true).apply();

        String error = null;

        KeyguardManager keyguardManager = HamrahBankSinaApplication.getInstance().getKeyguardManager();
        FingerprintManager fingerprintManager = HamrahBankSinaApplication.getInstance().getFingerprintManager();

        // When the permission is missing, the request goes out with code 12345, and
        // onRequestPermissionsResult passes the answer to DashboardPermissions. A non-null error
        // makes the method return without a dialog, and the error text is not shown anywhere.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.USE_FINGERPRINT}, 12345);
            error = getString(R.string.error_fingerprint_permission);
        }

        // A null manager skips the whole block, so no dialog appears and nothing else happens.
        if (fingerprintManager != null) {
            // Missing enrolled fingerprints or an unsecured keyguard each set an error, which ends
            // the method at the check below.
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                error = getString(R.string.error_fingerprint_no_fingerprints);
            } else if (!keyguardManager.isKeyguardSecure()) {
                error = getString(R.string.error_fingerprint_keyguard);
            }

            if (error != null) {
                return;
            }

            // The dialog is created through AppUtils, and the no button closes it through
            // AppUtils.dismissDialog.
            Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_fingerprint, true);

            SinaTextView dialogTitle = (SinaTextView) dialog.findViewById(R.id.cleardataTitle);
            dialogTitle.setTextColor(getResources().getColor(android.R.color.black));

            final SinaButton exitYesButton = (SinaButton) dialog.findViewById(R.id.exitYes);
            exitYesButton.setIcon(R.drawable.confirm);
            exitYesButton.setText(getString(R.string.confirm));

            SinaButton exitNoButton = (SinaButton) dialog.findViewById(R.id.exitNo);
            exitNoButton.setBackground(R.drawable.background_rect11);
            exitNoButton.setText(getString(R.string.cancel));
            exitNoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.dismissDialog(getActivity());
                }
            });

            // The user retypes the bank password here. The yes button compares it with the stored
            // password before anything is encrypted.
            final SinaEditTextView passwordField = (SinaEditTextView) dialog.findViewById(R.id.password);
            passwordField.setHint(getString(R.string.bank_password));
            passwordField.setIcon(R.drawable.current_pass);
            passwordField.showPasswordToggle();
            // The visible-password variation with no suggestions keeps the keyboard from learning
            // the typed password while still letting showPasswordToggle reveal it.
            passwordField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

            // On a match with the stored bank password, this encrypts that password with the
            // application's random value appended, on a worker, and stores the result as
            // FINGER_PRINT.
            exitYesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fingerPrintPass.length() > 0) {
                        HamrahBankSinaApplication.getInstance().getSecurePreferences().edit().putString("FINGER_PRINT", "").apply();
                        AppUtils.dismissDialog(getActivity());
                        AppUtils.showMessageRes(getActivity(), R.string.fingerprint_disabled, Toast.LENGTH_SHORT);
                        return;
                    }
                    final String bankPassword;
                    try {
                        // If reading the stored password throws, the error is only logged and the
                        // dialog stays open with no message.
                        bankPassword = BankService.getInstance(getActivity()).getStoredPassword();
                    } catch (ConnectionException e) {
                        AppUtils.logException(e);
                        return;
                    }

                    // Null and empty stored passwords both show password_empty, since there is
                    // nothing to compare the typed text with.
                    if (bankPassword == null) {
                        AppUtils.showMessage(getActivity(), getString(R.string.password_empty), Toast.LENGTH_LONG);
                        return;
                    }
                    if (bankPassword.equals("")) {
                        AppUtils.showMessage(getActivity(), getString(R.string.password_empty), Toast.LENGTH_LONG);
                        return;
                    }
                    // The comparison is exact and case-sensitive. A mismatch marks the field with
                    // an error and keeps the dialog open for another try.
                    if (!passwordField.getText().equals(bankPassword)) {
                        passwordField.setError(getString(R.string.password_error_otp));
                        return;
                    }

                    // Puts the button into its loading state. Both outcomes below call showIcon to
                    // restore it.
                    exitYesButton.showLoadingKeepText();
                    Tasks.submitHigh(new PriorityTask() {
                        @Override
                        public void run() {
                            try {
                                String pass = bankPassword;
                                Encryptor encryption = new Encryptor(getActivity());
                                // The stored value is the bank password with the application's
                                // random() value appended, encrypted by Encryptor. If encryption
                                // throws, the exception is logged and an error is shown instead
                                // of success.
                                String encryptedMsg = encryption.encryptForMigration(pass + HamrahBankSinaApplication.getInstance().random(), null);
                                // FINGER_PRINT is written only after encryption succeeded. The
                                // catch above returns before this point.
                                SharedPreferences.Editor editor = HamrahBankSinaApplication.getInstance().getSecurePreferences().edit();
                                editor.putString("FINGER_PRINT", encryptedMsg);
                                editor.apply();
                            } catch (Exception e) {
                                AppUtils.logException(e);
                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        exitYesButton.showIcon();
                                        AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                    }
                                });
                                return;
                            }

                            // On success the dialog closes, a confirmation toast appears, and the
                            // asked flag is written again.
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    exitYesButton.showIcon();
                                    AppUtils.dismissDialog(getActivity());
                                    AppUtils.showMessageRes(getActivity(), R.string.fingerprint_enabled, Toast.LENGTH_SHORT);
                                    HamrahBankSinaApplication.getInstance().getSecurePreferences().edit().putBoolean("IS_ASK_FOR_FINGERPRINT", true).apply();
                                }
                            });
                        }
                    });
                }
            });

            // With no stored FINGER_PRINT, the title is switched to the enabling text.
            if (fingerPrintPass.length() <= 0) {
                dialogTitle.setText(getString(R.string.fingerprint_enabling));
            }
        }
    }

    /**
     * Registering here and unregistering in onPause keeps the two calls paired over the lifecycle,
     * so codes only reach onText while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(smsReceiver, smsFilter);
    }

    /**
     * The counterpart of onResume. The SMS receiver is removed before the fragment leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(smsReceiver);
    }

    /**
     * Passes each permission result, together with its request code and grant array, to
     * DashboardPermissions after the superclass has handled it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DashboardPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Starts BarcodeScannerActivity with request code 1001, which onActivityResult reads as a bill
     * QR scan. The transition call after the start applies the enter and exit animations to that
     * launch.
     */
    public void openBarcodeScanner() {
        Intent intent = new Intent(getActivity(), BarcodeScannerActivity.class);
        startActivityForResult(intent, 1001);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Receives each code from smsReceiver. While otpPending is set, the code goes into pinField of
     * the current OTP dialog; otherwise it goes into ticketField if that field exists. Both
     * branches log the code at debug level.
     */
    @Override
    public void onText(String text) {
        if (otpPending) {
            assert pinField != null;
            pinField.setText(text);
            AppUtils.logDebug("sms code pin dashboard = " + text);
        } else {
            if (ticketField != null) {
                ticketField.setText(text);
            }
            AppUtils.logDebug("sms code ticket dashboard = " + text);
        }
    }

    /**
     * Public so that code outside this class, such as the permission handling, can show the
     * permission_needed message as a long toast.
     */
    public void showPermissionRationale() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    /**
     * Public counterpart for a refused permission. It delegates to AppUtils.showPermissionDenied
     * with the host activity.
     */
    public void showPermissionDenied() {
        AppUtils.showPermissionDenied(getActivity());
    }

    /**
     * Builds the deposit pager from chosen deposits that also have a dashboard settings row, in
     * the order of the settings rows. The queries run on the calling thread, and only the adapter
     * binding is posted to the main thread. For example, settings rows [B, A] and chosen deposits
     * [A, B, C] give [B, A].
     */
    private void loadDepositPager(boolean fetch) {
        List<DepositRoom> deps;
        List<DepositRoom> depositList = HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectChosen();
        deps = new ArrayList<>();

        List<DashboardSettingRoom> olddashboard = HamrahBankSinaApplication.getInstance().getDatabase().dashboardSettingDao().selectChosenDeposits();
        // For each settings row, the first deposit with an equal number is taken and the inner
        // loop stops. A settings number with no match adds nothing, and two rows with the same
        // number add that deposit twice.
        for (DashboardSettingRoom haveDeposits : olddashboard) {
            for (DepositRoom dep : depositList) {
                if (haveDeposits.getNumber().equals(dep.getNumber())) {
                    deps.add(dep);
                    break;
                }
            }
        }

        // The adapter is built on the calling thread. fetch is handed to DepositPagerAdapter,
        // which decides what to load for each page.
        final DepositPagerAdapter depositAdapter = new DepositPagerAdapter(getChildFragmentManager(), getActivity(), deps, fetch);
        // initPfm receives the first shown deposit. It acts only on the very first run of PFM
        // setup.
        if (deps.size() > 0) {
            initPfm(deps.get(0));
        }

        final List<DepositRoom> finalDeps = deps;
        Tasks.runOnMainThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                // With no matching deposits the whole block is hidden. Otherwise the adapter is
                // attached and one page on each side of the current one is kept alive.
                if (finalDeps.size() == 0) {
                    depositsLayout.setVisibility(View.GONE);
                } else {
                    depositPager.setAdapter(depositAdapter);
                    depositPager.setOffscreenPageLimit(1);
                }
            }
        });
    }

    /**
     * Replaces the notice adapter's data with MainActivity's list on the main thread. The host
     * activity is cast to MainActivity, so a different host would throw ClassCastException when
     * this runs.
     */
    private void updateNotifications(String notifTitle) {
        AppUtils.logDebug("updateNotifs === " + notifTitle);
        Tasks.runOnMainThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                notifsAdapter.setNotifications(((MainActivity) getActivity()).getDashboardNotifications());
            }
        });
    }

    /**
     * Adds the bank's recommendation, when it gives one, to the host's notices as a type-1
     * notice. Same threading rule as loadDepositPager; a failed request adds nothing.
     */
    private void loadRecommendation() {
        try {
            // Makes a network call on the calling thread. onCreateView reaches it only from its
            // worker job, on the refresh path.
            final RecommendBean recommend = BankService.getInstance(getActivity()).getRecommendation();
            if (recommend != null) {
                // The notice is added to the host's list on the main thread. updateNotifications
                // is called after that post is queued, so the adapter reloads the same list
                // instance that holds the new notice.
                Tasks.runOnMainThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        DashboardNotifBean notif = new DashboardNotifBean(1, recommend.getDesc());
                        notif.setRecommend(recommend);
                        ((MainActivity) getActivity()).getDashboardNotifications().add(notif);
                    }
                });
                updateNotifications("recommend");
            }
        } catch (ConnectionException e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Builds the loans pager the same way loadDepositPager builds its pager, matching settings
     * rows on loan number and keeping only ACTIVE loans. The first loan's unpaid fields can
     * trigger a server fetch instead of showing the stored data.
     */
    private void loadLoanPager(boolean fetch) {
        List<LoanRoom> loans;
        List<LoanRoom> loanList = HamrahBankSinaApplication.getInstance().getDatabase().loanDao().selectChosen();
        loans = new ArrayList<>();

        List<DashboardSettingRoom> olddashboard = HamrahBankSinaApplication.getInstance().getDatabase().dashboardSettingDao().selectChosenLoans();
        for (DashboardSettingRoom haveLoans : olddashboard) {
            for (LoanRoom ln : loanList) {
                AppUtils.logDebug("loan_fetch : here 3" + ln.getStatus().name());
                // A matching loan that is not ACTIVE is skipped and the inner loop keeps
                // searching. A later ACTIVE loan with the same number can still be taken.
                if (haveLoans.getNumber().equals(ln.getLoanNumber()) && ln.getStatus() == LoanRoom.Status.ACTIVE) {
                    loans.add(ln);
                    AppUtils.logDebug("loan_fetch : here 4" + ln.getStatus().name());
                    break;
                }
            }
        }

        final List<LoanRoom> finalLoans = loans;
        Tasks.runOnMainThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                // Reads and clears the flag on the main thread, so the value set by fetchLoans
                // applies to exactly this one run. For example, fetchLoans sets it true, this run
                // sees true, builds the adapter even if the unpaid amount is "0", and leaves the
                // flag false.
                final boolean justFetched = loansJustFetched;
                loansJustFetched = false;
                if (finalLoans.size() == 0) {
                    loansLayout.setVisibility(View.GONE);
                } else {
                    AppUtils.logDebug("loan_fetch : " + finalLoans.get(0).getTotalUnpaidAmount() + " --- " + finalLoans.get(0).getCountOfUnpaid());
                    // The comparison is against the exact string "0". If the first loan shows no
                    // unpaid amount or no unpaid installments, loans are requested from the server
                    // and the pager is rebuilt instead of showing that data, unless loans were just
                    // requested.
                    if (!justFetched && (finalLoans.get(0).getTotalUnpaidAmount().equals("0") || finalLoans.get(0).getCountOfUnpaid().equals("0"))) {
                        fetchLoans();
                    } else {
                        // fetch is handed to LoanPagerAdapter. A rebuild after fetchLoans passes
                        // true.
                        final LoanPagerAdapter loanAdapter = new LoanPagerAdapter(getChildFragmentManager(), getActivity(), finalLoans, fetch);
                        loanPager.setAdapter(loanAdapter);
                        loanPager.setOffscreenPageLimit(1);
                    }
                }
            }
        });
    }

    /**
     * Shows the progress bar, asks BankService for loans on a worker with the argument "7" passed
     * unchanged, then sets loansJustFetched and rebuilds the pager. On failure it hides the
     * progress and shows the message without rebuilding.
     */
    private void fetchLoans() {
        // fetchLoans is only called from loadLoanPager's main-thread runnable, so changing the
        // view here is on the main thread.
        progressBar.setVisibility(View.VISIBLE);
        AppUtils.logDebug("loan_fetch : here 1");
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    BankService.getInstance(getActivity()).requestLoans("7");

                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            // Set before loadLoanPager so that the rebuilt pager skips the zero
                            // check once. Without it, a loan whose unpaid fields stay "0" would
                            // trigger fetch after fetch.
                            loansJustFetched = true;
                            // This second run of loadLoanPager queries the database on the main
                            // thread, because it is called from inside this runnable.
                            loadLoanPager(true);
                            AppUtils.logDebug("loan_fetch : here 1");
                        }
                    });
                } catch (ConnectionException e) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            // The failure shows the exception message as a long toast, and the
                            // loans pager keeps its earlier adapter or stays empty.
                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });
    }

    /**
     * The three limit texts are declared here but bound in onCreateView. They are assigned before
     * loadTransferLimits can post its first update.
     */
    private SinaTextView maxText;
    private SinaTextView monthText;
    private SinaTextView dayText;

    /**
     * With false, shows the stored DAILY_TRANSFER_CONSTRAINT, MONTHLY_TRANSFER_CONSTRAINT and
     * DAILY_PAYMENT_CONSTRAINT at once. With true, shows the progress bar, waits 200 ms on a
     * worker, calls fetchTransferLimits, and then shows whatever those keys hold.
     */
    private void loadTransferLimits(boolean noDelay) {
        if (!noDelay) {
            Tasks.runOnMainThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    SharedPreferences preferences = HamrahBankSinaApplication.getInstance().getSecurePreferences();

                    // Missing keys default to an empty string, which goes to formatAmount
                    // unchanged. The texts then show whatever formatAmount makes of an empty
                    // value.
                    String dailyTransferLimit = preferences.getString("DAILY_TRANSFER_CONSTRAINT", "");
                    String monthlyTransferLimit = preferences.getString("MONTHLY_TRANSFER_CONSTRAINT", "");
                    String maxDailyLimit = preferences.getString("DAILY_PAYMENT_CONSTRAINT", "");

                    dayText.setText(AppUtils.formatAmount(dailyTransferLimit));
                    monthText.setText(AppUtils.formatAmount(monthlyTransferLimit));
                    maxText.setText(AppUtils.formatAmount(maxDailyLimit));
                }
            });
        } else {
            Tasks.runOnMainThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            // The 200 ms delay is the last argument of submitDelayed. The progress bar is shown
            // before the delay starts.
            Tasks.submitDelayed(new PriorityTask() {
                @Override
                public void run() {
                    try {
                        // The values shown afterwards are read from preferences. The screen
                        // therefore shows whatever fetchTransferLimits left there, or the older
                        // stored values when it throws.
                        BankService.getInstance(getActivity()).fetchTransferLimits();
                    } catch (ConnectionException e) {
                        // the stored limits are shown below
                    }

                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            // The footer becomes visible only here. The stored-values path changes
                            // the texts but not the footer's visibility.
                            footerLayout.setVisibility(View.VISIBLE);
                            SharedPreferences preferences = HamrahBankSinaApplication.getInstance().getSecurePreferences();

                            String dailyTransferLimit = preferences.getString("DAILY_TRANSFER_CONSTRAINT", "");
                            String monthlyTransferLimit = preferences.getString("MONTHLY_TRANSFER_CONSTRAINT", "");
                            String maxDailyLimit = preferences.getString("DAILY_PAYMENT_CONSTRAINT", "");

                            dayText.setText(AppUtils.formatAmount(dailyTransferLimit));
                            monthText.setText(AppUtils.formatAmount(monthlyTransferLimit));
                            maxText.setText(AppUtils.formatAmount(maxDailyLimit));
                        }
                    });
                }
            }, 200);
        }

    }

    /**
     * Loads the minimum normal-transfer amount, truncates it into minTicketAmount, and then calls
     * confirmDepositTransfer on the main thread whether or not the request succeeded. A value that
     * Double.parseDouble cannot read throws NumberFormatException, which this catch does not
     * handle, so in that case confirmDepositTransfer is not reached.
     */
    private void fetchMinTicketAmount(final String amount) {
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    // The constraint type is the enum constant's name string, NormalTransfer.
                    String minTicketToOthersAmount = BankService.getInstance(getActivity()).getTransferConstraint(TransferConstranitInfoType.NormalTransfer.name());

                    AppUtils.logDebug("minTicketToOthersAmount s = " + minTicketToOthersAmount);
                    // The int cast truncates toward zero: "15000.75" becomes 15000. A value beyond
                    // the int range is clamped to Integer.MAX_VALUE by the narrowing conversion.
                    minTicketAmount = (int) Double.parseDouble(minTicketToOthersAmount);
                    AppUtils.logDebug("minTicketToOthersAmount = " + minTicketAmount);

                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logDebug("minTicketToOthersAmount = " + minTicketAmount);
                            confirmDepositTransfer(amount);
                        }
                    });
                } catch (ConnectionException e) {
                    AppUtils.logException(e);
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            // continue with the current minimum
                            confirmDepositTransfer(amount);
                        }
                    });
                }
            }
        });
    }

    /**
     * Confirms a deposit-to-deposit transfer. It looks up the owner of the
     * destination deposit before showing the confirmation dialog with source, destination, owner
     * name and amount.
     */
    private void confirmDepositTransfer(final String amount) {
        // The owner lookup runs on a worker. Both outcomes return to the main thread, and the
        // form's submit button gets its icon back in either case.
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                // Reads the destination that showDepositTransferDialog bound. The same value is
                // shown in the dialog and passed on to submitDepositTransfer.
                final String destinationNumber = destDepositField.getValue();
                try {
                    // getDepositOwnerName is the only network step before the dialog. When it
                    // throws, the message is shown and the transfer form stays open.
                    final String destinationName = BankService.getInstance(getActivity()).getDepositOwnerName(destinationNumber);

                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            depositSubmitButton.showIcon();
                            // The form dialog is closed through AppUtils before the confirmation
                            // dialog replaces it. confirmDialog is kept in a field so that
                            // submitDepositTransfer can dismiss it after success.
                            AppUtils.dismissDialog(getActivity());

                            confirmDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm_with_name, false);

                            SinaTextView fromTextView = (SinaTextView) confirmDialog.findViewById(R.id.fromTextView);
                            SinaTextView toTextView = (SinaTextView) confirmDialog.findViewById(R.id.toTextView);

                            SinaTextView toName = (SinaTextView) confirmDialog.findViewById(R.id.toNameTextView);

                            SinaTextView amountTextView = (SinaTextView) confirmDialog.findViewById(R.id.amount);

                            SinaTextView saveCard = (SinaTextView) confirmDialog.findViewById(R.id.save_card);
                            saveCard.setText(R.string.add_to_favs);
                            LinearLayout saveCardLayout = (LinearLayout) confirmDialog.findViewById(R.id.saveCardLayout);
                            CheckBox checkBox = (CheckBox) confirmDialog.findViewById(R.id.checkBox);
                            checkBox.setChecked(false);
                            // The add-to-favourites row is hidden for deposit transfers. Saving
                            // the destination is offered later in the report dialog instead.
                            final boolean[] remember = new boolean[1];
                            remember[0] = false;
                            saveCardLayout.setVisibility(View.GONE);

                            fromTextView.setText(selectedDeposit.getNumber());
                            toTextView.setText(destinationNumber);

                            toName.setText(destinationName);
                            // Kept for the createNewContact callback, which runs after the
                            // transfer has finished.
                            recipientName = destinationName;

                            // The amount arrives without commas, and formatAmount adds the display
                            // grouping before the rial label.
                            amountTextView.setText(AppUtils.formatAmount(amount) + " " + getString(R.string.rial));

                            cancelButton = (SinaButton) confirmDialog.findViewById(R.id.returnButton);
                            cancelButton.setBackground(R.drawable.background_rect11);
                            cancelButton.setText(getString(R.string.cancel));
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                }
                            });

                            confirmButton = (SinaButton) confirmDialog.findViewById(R.id.submitButton);
                            confirmButton.setIcon(R.drawable.confirm);
                            confirmButton.tintIcon(getContext(), R.color.iconColorWhite);
                            confirmButton.setText(getString(R.string.confirm));
                            confirmButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Taps on a disabled button are ignored. After a tap the
                                    // button stays in its loading state until
                                    // submitDepositTransfer restores it on failure.
                                    if (!confirmButton.isEnabled()) {
                                        return;
                                    }
                                    confirmButton.showLoadingKeepText();
                                    // Passes the source and destination read back from the dialog
                                    // texts, the owner name, the comma-free amount, the
                                    // institution field's text as payId, and a null description.
                                    submitDepositTransfer(fromTextView.getText().toString(), toTextView.getText().toString(), toName.getText().toString(), amount, institutionField.getText(),null);
                                }
                            });
                        }
                    });
                } catch (ConnectionException e) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                            depositSubmitButton.showIcon();
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the transfer on a worker. The second parameter receives the destination deposit number
     * from confirmDepositTransfer. On success it shows a report dialog that offers to save the
     * destination as a contact, then clears the inputs and closes the confirmation; on failure it
     * restores the confirm button and enables cancel.
     */
    private void submitDepositTransfer(final String sourceNumber, final String institutionNumber,final String name, final String amount, final String payId, final String desc) {
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                final String destinationCard = institutionNumber;
                try {
                    // The two note fields of the transfer form are read on the worker and passed
                    // after the owner name.
                    Pair<String, List<String>> result = BankService.getInstance(getActivity()).transferToDeposit(sourceNumber, destinationCard, amount,name,sourceField.getText(), destinationField.getText(), payId, desc);
                    // The contact is offered for saving only when hasSavedContactDetail reports false for the
                    // destination.
                    final boolean shouldSaveContact = !hasSavedContactDetail(institutionNumber);

                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.dismissDialog(getActivity());
                            // cancelButton belongs to the confirmation dialog, which was closed
                            // just before, so enabling it here has no visible effect.
                            cancelButton.setEnabled(true);
                            Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report_with_contact, true);
                            // result.second goes in through a raw List cast. The two callbacks
                            // save the destination as a DEPOSIT detail, either on a new contact
                            // named recipientName or on a contact the user picks, and then refresh
                            // the destination field's type.
                            AppUtils.setupSaveContactDialog(getActivity(), dialog, (List) result.second, shouldSaveContact, new ActionRegistry() {
                                @Override
                                public void createNewContact(DoneCallback doneCallback) {
                                    saveContactWithDetail(recipientName, ContactDetailRoom.ContactDetailType.DEPOSIT.name(), destinationCard, doneCallback, new DoneCallback() {
                                        @Override
                                        public void onDone() {
                                            destDepositField.applyType();
                                        }
                                    });
                                }

                                @Override
                                public void saveToExistingContact(DoneCallback doneCallback) {
                                    chooseContactForDetail(ContactDetailRoom.ContactDetailType.DEPOSIT.name(), destinationCard, doneCallback, new DoneCallback() {
                                        @Override
                                        public void onDone() {
                                            destDepositField.applyType();
                                        }
                                    });
                                }
                            });

                            // The inputs are cleared only after success. A failure leaves them
                            // filled so the user can try again.
                            destDepositField.setText("");
                            sourceField.setText("");
                            destinationField.setText("");

                            depositSubmitButton.showIcon();
                            // confirmDialog can be null only if no confirmation was ever built.
                            // The null check guards the dismiss call for that case.
                            if (confirmDialog != null)
                                confirmDialog.dismiss();
                        }
                    });
                } catch (ConnectionException e) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                            // On failure the confirmation dialog stays open and its confirm button
                            // is restored, so the same transfer can be confirmed again.
                            confirmButton.showIcon();
                            cancelButton.setEnabled(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Takes the first chosen-deposit settings row, encrypts its number with encryptDbValue and
     * looks it up. Equal numbers must encrypt to equal values for the lookup to match. It returns
     * the deposit only when exactly one row matches; no settings row, or zero or several matches,
     * give null.
     */
    private DepositRoom findSelectedDeposit() {
        List<DashboardSettingRoom> oldDashboard = HamrahBankSinaApplication.getInstance().getDatabase().dashboardSettingDao().selectChosenDeposits();
        AppUtils.logDebug("olddashboardsize = " + oldDashboard.size());
        if (oldDashboard.size() > 0) {
            String depositNumber = oldDashboard.get(0).getNumber();
            AppUtils.logDebug(("number = " + depositNumber));
            List<DepositRoom> deposits = HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectByNumber(AppUtils.encryptDbValue(depositNumber));
            AppUtils.logDebug("deposits size = " + deposits.size());
            if (deposits.size() == 1) {
                return deposits.get(0);
            }
        }
        return null;
    }

    /**
     * Finds the dashboard card the same way, after stripping non-digits from the stored number:
     * "1234 5678" becomes "12345678" before encryption. Exactly one match returns the card, and
     * anything else gives null.
     */
    private CardRoom findSelectedCard() {
        List<DashboardSettingRoom> chosenCards = HamrahBankSinaApplication.getInstance().getDatabase().dashboardSettingDao().selectChosenCards();
        if (chosenCards.size() > 0) {
            String pan = AppUtils.stripNonDigits(chosenCards.get(0).getNumber());
            List<CardRoom> cards = HamrahBankSinaApplication.getInstance().getDatabase().cardDao().selectByPan(AppUtils.encryptDbValue(pan));
            if (cards.size() == 1) {
                return cards.get(0);
            }
        }
        return null;
    }

    /**
     * Looks up the deposit on the main thread, unlike the charge and bill dialogs. Without a
     * dashboard deposit it offers the settings screen. Otherwise it builds the transfer form,
     * refreshes the balance in the background, and on submit checks the destination, the amount
     * and the balance before it moves on to the minimum amount and the confirmation.
     */
    private void showDepositTransferDialog() {
        selectedDeposit = findSelectedDeposit();

        if (selectedDeposit == null) {
            // dashboard settings not initialized
            final Dialog dialog = new Dialog(getContext(), R.style.Theme_Dialog);
            dialog.setContentView(R.layout.dialog_general);
            dialog.setCancelable(true);
            dialog.show();
            dialog.getWindow().setLayout(AppUtils.getDialogWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);

            SinaTextView dialogTitle = (SinaTextView) dialog.findViewById(R.id.delete_title);
            dialogTitle.setText(getString(R.string.no_deposit_title));
            dialogTitle.setTextColor(getContext().getResources().getColor(R.color.color3));
            SinaTextView dialogText = (SinaTextView) dialog.findViewById(R.id.delete_desc);
            dialogText.setText(getString(R.string.error_deposit_not_selected_dashboard2));

            SinaTextView positiveButton = (SinaTextView) dialog.findViewById(R.id.yes);
            positiveButton.setText(getString(R.string.yes));
            final SinaTextView negativeButton = (SinaTextView) dialog.findViewById(R.id.no);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(getString(R.string.no));


            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    DashboardSettingsFragment fragment = new DashboardSettingsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromDashboard", true);
                    fragment.setArguments(bundle);
                    showFragment(fragment, getString(R.string.dashboard_settings));
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            // Created through AppUtils, so the later AppUtils.dismissDialog call in
            // confirmDepositTransfer closes this form.
            Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_dashboard_normal_transfer, true);

            SinaTextView dialogTitle = (SinaTextView) dialog.findViewById(R.id.cleardataTitle);
            dialogTitle.setTextColor(getResources().getColor(android.R.color.black));

            final SinaTextView fromTextView = (SinaTextView) dialog.findViewById(R.id.from);
            fromTextView.setText(selectedDeposit.getNumber());

            final SinaTextView balanceTextView = (SinaTextView) dialog.findViewById(R.id.balance);
            balanceTextView.setTextColor(getResources().getColor(android.R.color.black));
            balanceTextView.setTextColor(getResources().getColor(android.R.color.black));

            // Refreshes the balance at low priority. The text is built from selectedDeposit's
            // available balance afterwards, so it shows whatever the refresh left on that object.
            Tasks.submitLow(new PriorityTask() {
                @Override
                public void run() {
                    try {
                        BankService.getInstance(getActivity()).refreshDepositBalance(selectedDeposit);

                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                String newValue = selectedDeposit.getAvailableBalance() + " ریال";
                                balanceTextView.setText(newValue);
                            }
                        });
                    } catch (ConnectionException e) {
                        // balance is left as shown
                    }
                }
            });

            // Kept in a field, because confirmDepositTransfer and submitDepositTransfer restore
            // its icon after their network calls.
            depositSubmitButton = (SinaButton) dialog.findViewById(R.id.submit);
            depositSubmitButton.setIcon(R.drawable.confirm);
            depositSubmitButton.tintIcon(getContext(), R.color.iconColorWhite);
            depositSubmitButton.setText(getString(R.string.confirm_destination));

            // These fields are stored in members because confirmDepositTransfer and
            // submitDepositTransfer read them later.
            destDepositField = (SinaDepositFavoriteEditTextView) dialog.findViewById(R.id.dest_deposit);
            institutionField = (SinaEditTextView) dialog.findViewById(R.id.txtPayId);
            final SinaEditTextView transferAmountField = (SinaEditTextView) dialog.findViewById(R.id.amount);
            sourceField = (SinaEditTextView) dialog.findViewById(R.id.src);
            destinationField = (SinaEditTextView) dialog.findViewById(R.id.destination);

            destDepositField.setIcon(R.drawable.deposit_detail_number);
            destDepositField.applyIconTint(getContext(), R.color.iconColor1);
            destDepositField.setText(getString(R.string.dest_deposit));

            institutionField.setIcon(R.drawable.payid);
            institutionField.applyIconStyle(getContext(), R.color.iconColor1);
            institutionField.setHint(getString(R.string.institution_number));
            institutionField.setInputType(InputType.TYPE_CLASS_NUMBER);
            institutionField.setInfo(getString(R.string.institution_number_desc));

            transferAmountField.setIcon(R.drawable.amount);
            transferAmountField.applyIconStyle(getContext(), R.color.iconColor1);
            transferAmountField.setHint(getString(R.string.amount));
            // Amount input with grouping. The submit handler strips commas before it compares or
            // sends the amount.
            transferAmountField.setupAmountInput();
            transferAmountField.setInputType(InputType.TYPE_CLASS_NUMBER);
            transferAmountField.setHumanReadable(true);

            sourceField.setIcon(R.drawable.note);
            sourceField.applyIconStyle(getContext(), R.color.iconColor1);
            sourceField.setHint(getString(R.string.src));

            destinationField.setIcon(R.drawable.note);
            destinationField.applyIconStyle(getContext(), R.color.iconColor1);
            destinationField.setHint(getString(R.string.destination));

            // Checks run in order: destination present, destination not equal to the source,
            // amount present, balance enough. The first failure stops with a message.
            depositSubmitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!depositSubmitButton.isEnabled()) {
                        return;
                    }

                    // A null or empty destination shows error_empty_destination. A destination
                    // equal to the source number, ignoring case, shows error_dest_host.
                    if (destDepositField.getValue() == null || destDepositField.getValue().length() <= 0) {
                        AppUtils.showMessage(getActivity(), getString(R.string.error_empty_destination), Toast.LENGTH_LONG);
                        return;
                    } else {
                        if (destDepositField.getValue().equalsIgnoreCase(selectedDeposit.getNumber())) {
                            AppUtils.showMessageRes(getActivity(), R.string.error_dest_host, Toast.LENGTH_LONG);
                            return;
                        }
                    }

                    // An empty amount marks the amount field with error_empty.
                    if (transferAmountField.getText().length() <= 0) {
                        transferAmountField.setError(getString(R.string.error_empty));
                        return;
                    }

                    // The balance is cut at its first '.' (only when the dot is not the first
                    // character), commas are removed, and it is compared as a long with the
                    // comma-free amount. For example, "1,250,000.50" becomes 1250000, so an amount
                    // of "1,300,000" is rejected. A parse failure is logged and skips the check.
                    try {
                        String balance = selectedDeposit.getAvailableBalance();
                        if (balance.indexOf(".") > 0) {
                            balance = balance.substring(0, balance.indexOf("."));
                        }
                        balance = balance.replaceAll(",", "");
                        String amount = transferAmountField.getText();
                        amount = amount.replaceAll(",", "");
                        if (Long.parseLong(balance) < Long.parseLong(amount)) {
                            transferAmountField.setError(getString(R.string.amount_not_available));
                            return;
                        }
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }

                    depositSubmitButton.showLoadingKeepText();
                    // Commas are removed again, because the amount passed on must be plain digits.
                    String amount = transferAmountField.getText().replaceAll(",", "");
                    // A value above 1 means the minimum was loaded earlier by this fragment, so
                    // only the owner lookup is needed.
                    if (minTicketAmount > 1) {
                        confirmDepositTransfer(amount);
                    } else {
                        fetchMinTicketAmount(amount);
                    }
                }
            });

            // Lists deposits from getChosenDeposits. A pick replaces selectedDeposit, updates the
            // source label and refreshes its balance. The inner dialog variable shadows the outer
            // one, so only the chooser is closed.
            TextView chooseButton = (TextView) dialog.findViewById(R.id.choose);
            chooseButton.setText(getString(R.string.choose_deposit));
            chooseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_dashboard_choose, true, false);
                    ListView tv = (ListView) dialog.findViewById(R.id.listview);
                    tv.setAdapter(new DepositTypeAdapter(getActivity(), R.layout.row_spinner2, getChosenDeposits()));
                    tv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            selectedDeposit = (DepositRoom) parent.getItemAtPosition(position);
                            fromTextView.setText(selectedDeposit.getNumber());
                            Tasks.submitLow(new PriorityTask() {
                                @Override
                                public void run() {
                                    try {
                                        BankService.getInstance(getActivity()).refreshDepositBalance(selectedDeposit);

                                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                                            @Override
                                            public void run() {
                                                String newValue = selectedDeposit.getAvailableBalance() + " ریال";
                                                balanceTextView.setText(newValue);
                                            }
                                        });
                                    } catch (ConnectionException e) {
                                        // balance is left as shown
                                    }
                                }
                            });
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * Top-up dialog with a deposit tab and a card tab. The deposit lookup runs on a worker and the
     * dialog is built on the main thread. The deposit tab confirms and calls chargeMobile with the
     * deposit; the card tab asks for CVV2, expiry and a PIN or dynamic password and calls it with
     * the card.
     */
    private void showChargeDialog() {
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                // findSelectedDeposit runs on the worker. Its result decides below whether the
                // fallback or the form is shown.
                selectedDeposit = findSelectedDeposit();

                Tasks.runOnMainThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // The same fallback as in the transfer dialog: it offers the settings
                        // screen when no dashboard deposit is set up.
                        if (selectedDeposit == null) {
                            // dashboard settings not initialized
                            final Dialog dialog = new Dialog(getContext(), R.style.Theme_Dialog);
                            dialog.setContentView(R.layout.dialog_general);
                            dialog.setCancelable(true);
                            dialog.show();
                            dialog.getWindow().setLayout(AppUtils.getDialogWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
                            dialog.getWindow().setGravity(Gravity.CENTER);

                            SinaTextView dialogTitle = (SinaTextView) dialog.findViewById(R.id.delete_title);
                            dialogTitle.setText(getString(R.string.no_deposit_title));
                            dialogTitle.setTextColor(getContext().getResources().getColor(R.color.color3));
                            SinaTextView dialogText = (SinaTextView) dialog.findViewById(R.id.delete_desc);
                            dialogText.setText(getString(R.string.error_deposit_not_selected_dashboard2));

                            SinaTextView positiveButton = (SinaTextView) dialog.findViewById(R.id.yes);
                            positiveButton.setText(getString(R.string.yes));
                            final SinaTextView negativeButton = (SinaTextView) dialog.findViewById(R.id.no);
                            negativeButton.setVisibility(View.VISIBLE);
                            negativeButton.setText(getString(R.string.no));


                            positiveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    DashboardSettingsFragment fragment = new DashboardSettingsFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isFromDashboard", true);
                                    fragment.setArguments(bundle);
                                    showFragment(fragment, getString(R.string.dashboard_settings));
                                }
                            });

                            negativeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_dashboard_charge_deposit_card, true);

                            SinaTextView dialogTitle = (SinaTextView) dialog.findViewById(R.id.cleardataTitle);
                            dialogTitle.setTextColor(getResources().getColor(android.R.color.black));

                            final SinaTextView fromTextView = (SinaTextView) dialog.findViewById(R.id.from);
                            fromTextView.setText(selectedDeposit.getNumber());

                            final SinaTextView balanceTextView = (SinaTextView) dialog.findViewById(R.id.balance);
                            fromTextView.setTextColor(getResources().getColor(android.R.color.black));
                            balanceTextView.setTextColor(getResources().getColor(android.R.color.black));

                            // Refreshes the balance in the background as in the transfer dialog. A
                            // failed refresh leaves the balance text unchanged.
                            Tasks.submitLow(new PriorityTask() {
                                @Override
                                public void run() {
                                    try {
                                        BankService.getInstance(getActivity()).refreshDepositBalance(selectedDeposit);

                                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                                            @Override
                                            public void run() {
                                                String newValue = selectedDeposit.getAvailableBalance() + " ریال";
                                                balanceTextView.setText(newValue);
                                            }
                                        });
                                    } catch (ConnectionException e) {
                                        // balance is left as shown
                                    }
                                }
                            });

                            final SinaButton submitButton = (SinaButton) dialog.findViewById(R.id.submit);
                            SinaButton contactsButton = (SinaButton) dialog.findViewById(R.id.contacts);
                            final SinaSpinnerView amountSpinner = (SinaSpinnerView) dialog.findViewById(R.id.amount_spinner);
                            chargeMobileField = (SinaEditTextView) dialog.findViewById(R.id.mobile);

                            submitButton.setIcon(R.drawable.confirm);
                            submitButton.tintIcon(getContext(), R.color.iconColorWhite);
                            submitButton.setText(getString(R.string.buy));

                            contactsButton.hideIconAndProgress();
                            contactsButton.setText(getString(R.string.contacts));
                            // Opens the phone-number picker with request code 1000, and
                            // useSecondaryInputs false sends the pick to chargeMobileField.
                            // resolveActivity returning null skips the launch when no app can
                            // handle the pick.
                            contactsButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
                                    contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                                    if (contactPickerIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                        useSecondaryInputs = false;
                                        startActivityForResult(contactPickerIntent, 1000);
                                    }
                                }
                            });

                            amountSpinner.setIcon(R.drawable.amount2);
                            amountSpinner.setIconWithContext(getContext(), R.color.iconColor1);
                            amountSpinner.setText(getString(R.string.charge_amount));
                            amountSpinner.initAmountListener();

                            chargeMobileField.setIcon(R.drawable.mobile);
                            chargeMobileField.applyIconStyle(getContext(), R.color.iconColor1);
                            chargeMobileField.setHint(getString(R.string.mobile_number));
                            // Limited to 11 characters and prefilled with "09", the prefix the
                            // submit check requires. The cursor is moved after the prefix.
                            chargeMobileField.setMax(11);
                            chargeMobileField.setInputType(InputType.TYPE_CLASS_NUMBER);
                            chargeMobileField.setText("09");
                            chargeMobileField.setSelection(chargeMobileField.getText().length());
                            chargeMobileField.resetToMobilePrefix();

                            // Fixed top-up amounts as display strings with commas. The selected
                            // text is shown in the confirmation, and the request sends the digits
                            // that stripNonDigits leaves from that label.
                            final List<String> spinnerItems = new ArrayList<>();
                            spinnerItems.add("20,000");
                            spinnerItems.add("50,000");
                            spinnerItems.add("100,000");
                            spinnerItems.add("200,000");
                            spinnerItems.add("500,000");
                            spinnerItems.add("1,000,000");

                            final StringSpinnerAdapter spinnerAdapter = new StringSpinnerAdapter(getActivity(), R.layout.row_spinner, spinnerItems);
                            amountSpinner.setAdapter(spinnerAdapter);
                            // The first amount is preselected, so getSelectedItem has a value even
                            // if the user never opens the spinner.
                            amountSpinner.setSelection(0);

                            final String[] prefixes = new String[]{"0932", "0931", "0934", "092"};

                            submitButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!submitButton.isEnabled()) {
                                        return;
                                    }

                                    // The number must have at least 11 characters and start with
                                    // "09". Failing either check marks the field and keeps the
                                    // form open.
                                    final String mobile = chargeMobileField.getText();
                                    if (mobile.length() < 11) {
                                        chargeMobileField.setError(getString(R.string.error_mobile_num));
                                        return;
                                    }
                                    if (!mobile.startsWith("09")) {
                                        chargeMobileField.setError(getString(R.string.error_mobile_num));
                                        return;
                                    }

                                    // The form is closed and a plain confirmation shows the source
                                    // deposit, the mobile number and the amount. The form's submit
                                    // button stays in its loading state until return or confirm
                                    // restores it.
                                    submitButton.showLoadingKeepText();
                                    AppUtils.dismissDialog(getActivity());
                                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm, false);

                                    SinaTextView fromTextView = (SinaTextView) dialog.findViewById(R.id.fromTextView);
                                    SinaTextView toTextView = (SinaTextView) dialog.findViewById(R.id.toTextView);
                                    SinaTextView amountTextView = (SinaTextView) dialog.findViewById(R.id.amount);

                                    LinearLayout saveCardLayout = (LinearLayout) dialog.findViewById(R.id.saveCardLayout);
                                    saveCardLayout.setVisibility(View.GONE);

                                    fromTextView.setText(selectedDeposit.getNumber());
                                    toTextView.setText(mobile);
                                    amountTextView.setText(amountSpinner.getSelectedItem() + " " + getString(R.string.rial));

                                    final SinaButton returnButton = (SinaButton) dialog.findViewById(R.id.returnButton);
                                    returnButton.setText(getString(R.string.cancel));
                                    returnButton.setBackground(R.drawable.background_rect11);
                                    returnButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppUtils.dismissDialog(getActivity());
                                            submitButton.showIcon();
                                        }
                                    });

                                    final SinaButton submitButton2 = (SinaButton) dialog.findViewById(R.id.submitButton);
                                    submitButton2.setText(getString(R.string.confirm));
                                    submitButton2.setIcon(R.drawable.confirm);
                                    submitButton2.tintIcon(getContext(), R.color.iconColorWhite);
                                    submitButton2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!submitButton2.isEnabled()) {
                                                return;
                                            }
                                            // submitButton belongs to the closed form. Its icon is
                                            // restored before the request starts.
                                            submitButton.showIcon();
                                            submitButton2.showLoadingKeepText();
                                            Tasks.submitHigh(new PriorityTask() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // false selects the deposit path, with the card and
                                                        // PIN null. The mobile number and amount are read
                                                        // back from the confirmation labels on the worker.
                                                        Pair<String, List<String>> payInfo = BankService.getInstance(getActivity()).chargeMobile(false,
                                                                null,
                                                                null,
                                                                selectedDeposit, toTextView.getText().toString(),
                                                                AppUtils.stripNonDigits(amountTextView.getText().toString()));
                                                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                AppUtils.dismissDialog(getActivity());
                                                                submitButton2.showIcon();
                                                                returnButton.setEnabled(true);

                                                                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                                                AppUtils.setupTransactionLogDialog(getActivity(), dialog, (List) payInfo.second);

                                                                // After success only the mobile field is cleared.
                                                                // The chosen amount and source deposit stay
                                                                // selected.
                                                                chargeMobileField.setText("");
                                                            }
                                                        });
                                                    } catch (ConnectionException e) {
                                                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                submitButton2.showIcon();
                                                                returnButton.setEnabled(true);
                                                                AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            });

                            // card payment
                            RelativeLayout bycard = (RelativeLayout) dialog.findViewById(R.id.by_card);
                            final ImageView cardLine = (ImageView) dialog.findViewById(R.id.card_line);

                            final RelativeLayout byDeposit = (RelativeLayout) dialog.findViewById(R.id.by_deposit);
                            final ImageView depositLine = (ImageView) dialog.findViewById(R.id.deposit_line);

                            final RelativeLayout depositLayout = (RelativeLayout) dialog.findViewById(R.id.deposit);
                            final RelativeLayout cardLayout = (RelativeLayout) dialog.findViewById(R.id.card);

                            final TextView chooseButton = (TextView) dialog.findViewById(R.id.choose);

                            final SinaTextView from = (SinaTextView) dialog.findViewById(R.id.from2);
                            final SinaEditTextView cvv2 = (SinaEditTextView) dialog.findViewById(R.id.cvv2);
                            final SinaEditTextView expdate = (SinaEditTextView) dialog.findViewById(R.id.expdate);

                            // Switches to the card tab, loads the dashboard card on a worker, and
                            // fills the source, CVV2 and expiry from the card's stored encrypted
                            // values. Every card-tab widget and listener is set up inside this
                            // click, so selecting the tab again rebinds them.
                            bycard.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    depositLayout.setVisibility(View.GONE);
                                    cardLayout.setVisibility(View.VISIBLE);
                                    cardLine.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                    depositLine.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                                    chooseButton.setText(getString(R.string.choose_card));
                                    AppUtils.hideKeyboard(depositLayout);

                                    Tasks.submitHigh(new PriorityTask() {
                                        @Override
                                        public void run() {
                                            // findSelectedCard runs on the worker. A null result
                                            // shows the card fallback dialog instead of filling
                                            // the fields.
                                            selectedCard = findSelectedCard();
                                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (selectedCard == null) {
                                                        // dashboard settings not initialized
                                                        final Dialog dialog = new Dialog(getContext(), R.style.Theme_Dialog);
                                                        dialog.setContentView(R.layout.dialog_general);
                                                        dialog.setCancelable(true);
                                                        dialog.show();
                                                        dialog.getWindow().setLayout(AppUtils.getDialogWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                                        dialog.getWindow().setGravity(Gravity.CENTER);

                                                        SinaTextView dialogTitle = (SinaTextView) dialog.findViewById(R.id.delete_title);
                                                        dialogTitle.setText(getString(R.string.no_card_title));
                                                        dialogTitle.setTextColor(getContext().getResources().getColor(R.color.color3));
                                                        SinaTextView dialogText = (SinaTextView) dialog.findViewById(R.id.delete_desc);
                                                        dialogText.setText(getString(R.string.error_card_not_selected_dashboard2));

                                                        SinaTextView positiveButton = (SinaTextView) dialog.findViewById(R.id.yes);
                                                        positiveButton.setText(getString(R.string.yes));
                                                        final SinaTextView negativeButton = (SinaTextView) dialog.findViewById(R.id.no);
                                                        negativeButton.setVisibility(View.VISIBLE);
                                                        negativeButton.setText(getString(R.string.no));


                                                        positiveButton.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                dialog.dismiss();
                                                                DashboardSettingsFragment fragment = new DashboardSettingsFragment();
                                                                Bundle bundle = new Bundle();
                                                                bundle.putBoolean("isFromDashboard", true);
                                                                fragment.setArguments(bundle);
                                                                showFragment(fragment, getString(R.string.dashboard_settings));
                                                            }
                                                        });

                                                        negativeButton.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                    } else {
                                                        from.setText(selectedCard.getPan());
                                                        from.setTextColor(getResources().getColor(android.R.color.black));

                                                        // CVV2 and expiry are kept encrypted in the card row
                                                        // and decrypted only to prefill the form.
                                                        cvv2.setText(AppUtils.decryptDbValue(selectedCard.getCvv2()));
                                                        expdate.setText(AppUtils.decryptDbValue(selectedCard.getExpireDate()));
                                                    }
                                                }
                                            });
                                        }
                                    });

                                    final SinaButton submitButton2 = (SinaButton) dialog.findViewById(R.id.submit2);
                                    SinaButton contactsButton2 = (SinaButton) dialog.findViewById(R.id.contacts2);
                                    final SinaSpinnerView amountSpinner2 = (SinaSpinnerView) dialog.findViewById(R.id.amount_spinner2);
                                    // Bound inside the card-tab click. onActivityResult writes
                                    // into it when useSecondaryInputs is true.
                                    cardChargeMobileField = (SinaEditTextView) dialog.findViewById(R.id.mobile2);

                                    submitButton2.setIcon(R.drawable.confirm);
                                    submitButton2.tintIcon(getContext(), R.color.iconColorWhite);
                                    submitButton2.setText(getString(R.string.buy));

                                    contactsButton2.hideIconAndProgress();
                                    contactsButton2.setText(getString(R.string.contacts));
                                    contactsButton2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
                                            contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                                            if (contactPickerIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                                // true sends the picked number to
                                                // cardChargeMobileField when the picker returns.
                                                useSecondaryInputs = true;
                                                startActivityForResult(contactPickerIntent, 1000);
                                            }
                                        }
                                    });

                                    amountSpinner2.setIcon(R.drawable.amount2);
                                    amountSpinner2.setIconWithContext(getContext(), R.color.iconColor1);
                                    amountSpinner2.setText(getString(R.string.charge_amount));
                                    amountSpinner2.initAmountListener();

                                    cardChargeMobileField.setIcon(R.drawable.mobile);
                                    cardChargeMobileField.applyIconStyle(getContext(), R.color.iconColor1);
                                    cardChargeMobileField.setHint(getString(R.string.mobile_number));
                                    cardChargeMobileField.setMax(11);
                                    cardChargeMobileField.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    cardChargeMobileField.setText("09");
                                    cardChargeMobileField.setSelection(cardChargeMobileField.getText().length());
                                    cardChargeMobileField.resetToMobilePrefix();

                                    final List<String> spinnerItems2 = new ArrayList<>();
                                    spinnerItems2.add("20,000");
                                    spinnerItems2.add("50,000");
                                    spinnerItems2.add("100,000");
                                    spinnerItems2.add("200,000");
                                    spinnerItems2.add("500,000");
                                    spinnerItems2.add("1,000,000");

                                    final StringSpinnerAdapter spinnerAdapter2 = new StringSpinnerAdapter(getActivity(), R.layout.row_spinner, spinnerItems2);
                                    amountSpinner2.setAdapter(spinnerAdapter2);
                                    amountSpinner2.setSelection(0);

                                    // CVV2 input: numeric and masked, at most 4 digits. Submit
                                    // requires at least 3 digits.
                                    cvv2.setIcon(R.drawable.cvv2);
                                    cvv2.applyIconStyle(getContext(), R.color.iconColor1);
                                    cvv2.setHint(getString(R.string.cvv2));
                                    cvv2.showPasswordToggle();
                                    cvv2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                    cvv2.setInfo(getString(R.string.cvv2_info));
                                    cvv2.resetInfoTypeface();
                                    cvv2.setMax(4);

                                    expdate.setIcon(R.drawable.expdate);
                                    expdate.applyIconStyle(getContext(), R.color.iconColor1);
                                    expdate.setHint(getString(R.string.expdate));
                                    expdate.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    expdate.setInfo(getString(R.string.expdate_info));
                                    expdate.enableDollarInput();

                                    // Card-tab checks, in order: mobile of at least 11 characters
                                    // starting "09", CVV2 of at least 3 digits, a non-empty
                                    // expiry, and a selected card. Each failure stops before the
                                    // confirmation opens.
                                    submitButton2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!submitButton2.isEnabled()) {
                                                return;
                                            }

                                            final String mobile = cardChargeMobileField.getText();
                                            if (mobile.length() < 11) {
                                                cardChargeMobileField.setError(getString(R.string.error_mobile_num));
                                                return;
                                            }
                                            if (!mobile.startsWith("09")) {
                                                cardChargeMobileField.setError(getString(R.string.error_mobile_num));
                                                return;
                                            }

                                            if (cvv2.getText().length() < 3) {
                                                cvv2.setError(getString(R.string.error_cvv2));
                                                return;
                                            }

                                            if (expdate.getText().length() <= 0) {
                                                expdate.setError(getString(R.string.error_empty));
                                                return;
                                            }

                                            // selectedCard is null when the background lookup
                                            // found no card and the user still pressed submit on
                                            // the card form.
                                            if (selectedCard == null) {
                                                AppUtils.showMessage(getActivity(), getString(R.string.error_card_not_selected_dashboard2), Toast.LENGTH_LONG);
                                                return;
                                            }

                                            submitButton2.showLoadingKeepText();
                                            AppUtils.dismissDialog(getActivity());
                                            // This confirmation has a PIN field and a
                                            // dynamic-password button. The amount label reuses the
                                            // selected spinner text.
                                            final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm_with_otp, false);

                                            SinaTextView fromTextView = (SinaTextView) dialog.findViewById(R.id.fromTextView);
                                            SinaTextView toTextView = (SinaTextView) dialog.findViewById(R.id.toTextView);
                                            SinaTextView amountTextView = (SinaTextView) dialog.findViewById(R.id.amount);

                                            LinearLayout saveCardLayout = (LinearLayout) dialog.findViewById(R.id.saveCardLayout);
                                            saveCardLayout.setVisibility(View.GONE);

                                            fromTextView.setText(selectedCard.getPan());
                                            toTextView.setText(mobile);
                                            amountTextView.setText(amountSpinner2.getSelectedItem() + " " + getString(R.string.rial));

                                            final SinaButton returnButton = (SinaButton) dialog.findViewById(R.id.returnButton);
                                            returnButton.setText(getString(R.string.cancel));
                                            returnButton.setBackground(R.drawable.background_rect11);
                                            returnButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    AppUtils.dismissDialog(getActivity());
                                                    submitButton2.showIcon();
                                                }
                                            });

                                            // pinField now points at this dialog, so an OTP
                                            // arriving by SMS fills this field.
                                            pinField = (SinaEditTextView) dialog.findViewById(R.id.pin);
                                            pinField.setIcon(R.drawable.pin);
                                            pinField.applyIconStyle(getContext(), R.color.iconColor1);
                                            pinField.setHint(getString(R.string.pin));
                                            pinField.showPasswordToggle();
                                            pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                                            final SinaButtonDynamicPass dynamicPass = (SinaButtonDynamicPass) dialog.findViewById(R.id.dynamicPass);
                                            dynamicPass.setText(getString(R.string.get_dynamic_pass));
                                            // Checks the mobile number again, switches the
                                            // receiver to OTP mode and sets otpPending before the
                                            // request, so the code that arrives lands in pinField.
                                            dynamicPass.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (!dynamicPass.isEnabled()) {
                                                        return;
                                                    }
                                                    final String mobile = cardChargeMobileField.getText();
                                                    if (mobile.length() < 11) {
                                                        cardChargeMobileField.setError(getString(R.string.error_mobile_num));
                                                        return;
                                                    }
                                                    if (!mobile.startsWith("09")) {
                                                        cardChargeMobileField.setError(getString(R.string.error_mobile_num));
                                                        return;
                                                    }

                                                    smsReceiver.setCodeType(SMSCodeType.SMS_OTP);
                                                    otpPending = true;
                                                    // The request amount is the selected amount plus 9
                                                    // percent, with integer division. "20,000" gives
                                                    // 20000, 9 × 20000 / 100 = 1800, so 21800 is sent.
                                                    // For "1,000,000", 9 × 1000000 = 9000000 still fits
                                                    // in an int.
                                                    String ami = amountSpinner2.getSelectedItem().toString();
                                                    ami = ami.replaceAll(",", "");
                                                    int amount = Integer.parseInt(ami);
                                                    amount = (9 * amount) / 100;
                                                    amount = Integer.parseInt(ami) + amount;
                                                    // Spaces are removed from the PAN. The request uses
                                                    // type PAYMENT with the MOBILE parameter and the
                                                    // card-tab mobile number, and the final false is
                                                    // passed unchanged.
                                                    dynamicPass.requestDynamicPass(selectedCard.getPan().replaceAll(" ", ""), String.valueOf(amount), DynamicPassType.PAYMENT.toString(), OTPParameterType.MOBILE.name(),cardChargeMobileField.getText(), new DynamicPassCallback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            // Both callbacks post their messages to the main
                                                            // thread through getContext before showing them.
                                                            Tasks.runOnMainThread(getContext(), new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), Toast.LENGTH_LONG);
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onError(final ConnectionException e) {
                                                            Tasks.runOnMainThread(getContext(), new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                                }
                                                            });
                                                        }
                                                    },false);
                                                }
                                            });

                                            final SinaButton submitButton3 = (SinaButton) dialog.findViewById(R.id.submitButton);
                                            submitButton3.setText(getString(R.string.confirm));
                                            submitButton3.setIcon(R.drawable.confirm);
                                            submitButton3.tintIcon(getContext(), R.color.iconColorWhite);
                                            submitButton3.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (!submitButton3.isEnabled()) {
                                                        return;
                                                    }
                                                    // The PIN or dynamic password needs at least 5
                                                    // characters. A shorter entry marks the field and
                                                    // sends nothing.
                                                    if (pinField.getText().length() < 5) {
                                                        pinField.setError(getString(R.string.error_password_length));
                                                        return;
                                                    }
                                                    // Restores the icon of the form's submit button,
                                                    // which stayed loading after the form closed.
                                                    submitButton2.showIcon();
                                                    submitButton3.showLoadingKeepText();
                                                    Tasks.submitHigh(new PriorityTask() {
                                                        @Override
                                                        public void run() {
                                                            // The typed CVV2 and the expiry digits are encrypted
                                                            // into the card object before the request. No DAO
                                                            // update follows here, so only the object passed to
                                                            // chargeMobile carries them.
                                                            selectedCard.setCvv2(AppUtils.encryptDbValue(cvv2.getText()));
                                                            selectedCard.setExpireDate(AppUtils.encryptDbValue(AppUtils.stripNonDigits(expdate.getText())));

                                                            try {
                                                                // true selects the card path, with the card and the
                                                                // PIN text. The deposit argument is null.
                                                                Pair<String, List<String>> payInfo = BankService.getInstance(getActivity()).chargeMobile(true,
                                                                        selectedCard, pinField.getText(),
                                                                        null, toTextView.getText().toString(),
                                                                        AppUtils.stripNonDigits(amountTextView.getText().toString()));

                                                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        AppUtils.dismissDialog(getActivity());
                                                                        submitButton3.showIcon();
                                                                        returnButton.setEnabled(true);

                                                                        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                                                        AppUtils.setupTransactionLogDialog(getActivity(), dialog, (List) payInfo.second);

                                                                        chargeMobileField.setText("");
                                                                        pinField.setText("");
                                                                        cvv2.setText("");
                                                                        expdate.setText("");
                                                                        // dynamicPass.reset prepares the button for the next
                                                                        // request after a successful charge.
                                                                        dynamicPass.reset();
                                                                    }
                                                                });
                                                            } catch (ConnectionException e) {
                                                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // On failure the OTP dialog stays open with its
                                                                        // entries, and confirm can be pressed again.
                                                                        submitButton3.showIcon();
                                                                        returnButton.setEnabled(true);
                                                                        AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });

                                }
                            });

                            // Shows the deposit tab and switches the chooser label. The
                            // deposit-tab widgets were bound once when the dialog was built, so
                            // nothing is rebuilt here.
                            byDeposit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    depositLayout.setVisibility(View.VISIBLE);
                                    cardLayout.setVisibility(View.GONE);
                                    depositLine.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                    cardLine.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                                    chooseButton.setText(getString(R.string.choose_deposit));
                                    AppUtils.hideKeyboard(depositLayout);
                                }
                            });

                            // The visible tab decides whether deposits or cards are listed. A pick
                            // updates the matching source label, and for a deposit it also
                            // refreshes the balance.
                            chooseButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_dashboard_choose, true, false);
                                    ListView tv = (ListView) dialog.findViewById(R.id.listview);
                                    if (depositLayout.getVisibility() == View.VISIBLE) {
                                        tv.setAdapter(new DepositTypeAdapter(getActivity(), R.layout.row_spinner2, getChosenDeposits()));
                                        tv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                selectedDeposit = (DepositRoom) parent.getItemAtPosition(position);
                                                fromTextView.setText(selectedDeposit.getNumber());
                                                Tasks.submitLow(new PriorityTask() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            BankService.getInstance(getActivity()).refreshDepositBalance(selectedDeposit);

                                                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    String newValue = selectedDeposit.getAvailableBalance() + " ریال";
                                                                    balanceTextView.setText(newValue);
                                                                }
                                                            });
                                                        } catch (ConnectionException e) {
                                                            // balance is left as shown
                                                        }
                                                    }
                                                });
                                                dialog.dismiss();
                                            }
                                        });

                                    } else {
                                        tv.setAdapter(new CardTypeAdapter(getActivity(), R.layout.row_spinner2, getChosenCards()));
                                        tv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // A picked card replaces selectedCard and prefills
                                                // CVV2 and expiry from its stored encrypted values.
                                                selectedCard = (CardRoom) parent.getItemAtPosition(position);
                                                from.setText(selectedCard.getPan());
                                                cvv2.setText(AppUtils.decryptDbValue(selectedCard.getCvv2()));
                                                expdate.setText(AppUtils.decryptDbValue(selectedCard.getExpireDate()));
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                }
                            });

                            // The programmatic click applies the deposit tab's colours and chooser
                            // label before the dialog is used.
                            byDeposit.performClick();
                        }
                    }
                });
            }
        });
    }

    /**
     * Card-to-card transfer. It looks up the dashboard card on the main thread and shows the
     * fallback when none exists. Otherwise the form leads to an owner lookup, then a confirmation
     * with PIN and dynamic password, then the transfer and an offer to save the destination as a
     * contact.
     */
    private void showCardTransferDialog() {
        selectedCard = findSelectedCard();

        if (selectedCard == null) {
            // dashboard settings not initialized
            final Dialog dialog = new Dialog(getContext(), R.style.Theme_Dialog);
            dialog.setContentView(R.layout.dialog_general);
            dialog.setCancelable(true);
            dialog.show();
            dialog.getWindow().setLayout(AppUtils.getDialogWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);

            SinaTextView dialogTitle = (SinaTextView) dialog.findViewById(R.id.delete_title);
            dialogTitle.setText(getString(R.string.no_card_title));
            dialogTitle.setTextColor(getContext().getResources().getColor(R.color.color3));
            SinaTextView dialogText = (SinaTextView) dialog.findViewById(R.id.delete_desc);
            dialogText.setText(getString(R.string.error_card_not_selected_dashboard2));

            SinaTextView positiveButton = (SinaTextView) dialog.findViewById(R.id.yes);
            positiveButton.setText(getString(R.string.yes));
            final SinaTextView negativeButton = (SinaTextView) dialog.findViewById(R.id.no);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(getString(R.string.no));


            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    DashboardSettingsFragment fragment = new DashboardSettingsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromDashboard", true);
                    fragment.setArguments(bundle);
                    showFragment(fragment, getString(R.string.dashboard_settings));
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        } else {

            // The form prefills CVV2 and expiry from the selected card. Picking another card in
            // the chooser replaces both values.
            Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_dashboard_card_to_card, true);

            SinaTextView dialogTitle = (SinaTextView) dialog.findViewById(R.id.cleardataTitle);
            dialogTitle.setTextColor(getResources().getColor(android.R.color.black));

            SinaTextView from = (SinaTextView) dialog.findViewById(R.id.from);
            from.setText(selectedCard.getPan());
            from.setTextColor(getResources().getColor(android.R.color.black));

            final SinaButton submitButton = (SinaButton) dialog.findViewById(R.id.submit);
            submitButton.setIcon(R.drawable.confirm);
            submitButton.setText(getString(R.string.confirm_destination));
            submitButton.tintIcon(getContext(), R.color.iconColorWhite);

            final SinaCardFavoriteEditTextView destCard = (SinaCardFavoriteEditTextView) dialog.findViewById(R.id.dest_card);
            final SinaEditTextView cvv2 = (SinaEditTextView) dialog.findViewById(R.id.cvv2);
            final SinaEditTextView expdate = (SinaEditTextView) dialog.findViewById(R.id.expdate);
            final SinaEditTextView amountTextView = (SinaEditTextView) dialog.findViewById(R.id.amount);

            destCard.setIcon(R.drawable.card_detail);
            destCard.tintIcon(getContext(), R.color.iconColor1);
            destCard.setText(getString(R.string.dest_card));
            destCard.enableBankLookup();

            amountTextView.setIcon(R.drawable.amount);
            amountTextView.applyIconStyle(getContext(), R.color.iconColor1);
            amountTextView.setHint(getString(R.string.amount));
            amountTextView.setupAmountInput();
            amountTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
            amountTextView.setHumanReadable(true);

            cvv2.setIcon(R.drawable.cvv2);
            cvv2.applyIconStyle(getContext(), R.color.iconColor1);
            cvv2.setHint(getString(R.string.cvv2));
            cvv2.showPasswordToggle();
            cvv2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            cvv2.setInfo(getString(R.string.cvv2_info));
            cvv2.resetInfoTypeface();
            cvv2.setText(AppUtils.decryptDbValue(selectedCard.getCvv2()));
            cvv2.setMax(4);

            expdate.setIcon(R.drawable.expdate);
            expdate.applyIconStyle(getContext(), R.color.iconColor1);
            expdate.setHint(getString(R.string.expdate));
            expdate.setInputType(InputType.TYPE_CLASS_NUMBER);
            expdate.setInfo(getString(R.string.expdate_info));
            expdate.enableDollarInput();
            expdate.setText(AppUtils.decryptDbValue(selectedCard.getExpireDate()));

            // Checks run in order: CVV2 of at least 3 digits, a non-empty expiry, a non-empty
            // amount, then the destination. The first failure stops with a message.
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!submitButton.isEnabled()) {
                        return;
                    }
                    if (cvv2.getText().length() < 3) {
                        cvv2.setError(getString(R.string.error_cvv2));
                        return;
                    }

                    if (expdate.getText().length() <= 0) {
                        expdate.setError(getString(R.string.error_empty));
                        return;
                    }

                    if (amountTextView.getText().length() <= 0) {
                        amountTextView.setError(getString(R.string.error_empty));
                        return;
                    }

                    // Spaces are removed from the destination, so "1234 5678" becomes "12345678".
                    // It is then compared with the source PAN stripped of non-digits, which
                    // rejects transfers to the same card.
                    final String destinationCard = destCard.getValue().replace(" ", "");

                    if (destinationCard == null || destinationCard.length() <= 0) {
                        AppUtils.showMessage(getActivity(), getString(R.string.error_empty_destination), Toast.LENGTH_LONG);
                        return;
                    } else {
                        if (destinationCard.equalsIgnoreCase(AppUtils.stripNonDigits(selectedCard.getPan()))) {
                            AppUtils.showMessage(getActivity(), getString(R.string.error_dest_host), Toast.LENGTH_LONG);
                            return;
                        }
                    }

                    submitButton.showLoadingKeepText();

                    // The worker writes the typed CVV2 and expiry, encrypted, into selectedCard
                    // and asks for the destination's owner. The second argument, true, is passed
                    // unchanged.
                    Tasks.submitHigh(new PriorityTask() {
                        @Override
                        public void run() {


                            selectedCard.setCvv2(AppUtils.encryptDbValue(cvv2.getText()));
                            selectedCard.setExpireDate(AppUtils.encryptDbValue(AppUtils.stripNonDigits(expdate.getText())));

                            try {
                                final CardOrDepOwnerBean cardOwnerResult = BankService.getInstance(getActivity()).getCardOwner(destinationCard, true);

                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        submitButton.showIcon();
                                        AppUtils.dismissDialog(getActivity());
                                        // The form is closed and the confirmation shows the source
                                        // PAN, the destination with its bank, the owner name and
                                        // the amount as typed.
                                        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm_with_name_and_otp, false);

                                        SinaTextView fromTextView = (SinaTextView) dialog.findViewById(R.id.fromTextView);
                                        SinaTextView toTextView = (SinaTextView) dialog.findViewById(R.id.toTextView);
                                        SinaTextView nameTextView = (SinaTextView) dialog.findViewById(R.id.toNameTextView);
                                        SinaTextView amountLabel = (SinaTextView) dialog.findViewById(R.id.amount);
                                        LinearLayout saveCardLayout = (LinearLayout) dialog.findViewById(R.id.saveCardLayout);
                                        SinaTextView saveCard = (SinaTextView) dialog.findViewById(R.id.save_card);
                                        pinField = (SinaEditTextView) dialog.findViewById(R.id.pin);

                                        final SinaButtonDynamicPass dynamicPass = (SinaButtonDynamicPass) dialog.findViewById(R.id.dynamicPass);
                                        dynamicPass.setText(getString(R.string.get_dynamic_pass));
                                        // Checks the destination and amount again, then switches
                                        // the receiver to OTP mode. It requests a TRANSFER_TO
                                        // password with the PAN parameter and the destination
                                        // card, using the comma-free amount.
                                        dynamicPass.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!dynamicPass.isEnabled()) {
                                                    return;
                                                }
                                                String destinationCard;
                                                destinationCard = destCard.getValue().replace(" ", "");

                                                if (destinationCard == null || destinationCard.length() <= 0) {
                                                    AppUtils.showMessage(getActivity(), getString(R.string.error_empty_destination), Toast.LENGTH_LONG);
                                                    return;
                                                } else {
                                                    if (destinationCard.equalsIgnoreCase(AppUtils.stripNonDigits(selectedCard.getPan()))) {
                                                        AppUtils.showMessage(getActivity(), getString(R.string.error_dest_host), Toast.LENGTH_LONG);
                                                        return;
                                                    }
                                                }

                                                if (amountTextView.getText().length() <= 0) {
                                                    amountTextView.setError(getString(R.string.error_empty));
                                                    return;
                                                }

                                                smsReceiver.setCodeType(SMSCodeType.SMS_OTP);
                                                otpPending = true;
                                                dynamicPass.requestDynamicPass(selectedCard, amountTextView.getText().replaceAll(",",""),DynamicPassType.TRANSFER_TO.toString(), OTPParameterType.PAN.name(),destinationCard, new DynamicPassCallback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), Toast.LENGTH_LONG);
                                                    }

                                                    @Override
                                                    public void onError(final ConnectionException e) {
                                                        Tasks.runOnMainThread(getContext(), new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                            }
                                                        });
                                                    }
                                                },false);
                                            }
                                        });

                                        saveCard.setText(R.string.add_to_favs);
                                        CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkBox);
                                        checkBox.setChecked(false);
                                        final boolean[] remember = new boolean[1];
                                        saveCardLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                remember[0] = !remember[0];
                                                checkBox.setChecked(remember[0]);
                                            }
                                        });

                                        saveCardLayout.setVisibility(View.GONE);

                                        fromTextView.setText(selectedCard.getPan());
                                        // formatAccountLine combines the destination number and
                                        // the owner's bank for display.
                                        toTextView.setText(AppUtils.formatAccountLine(destinationCard, cardOwnerResult.getPanDepOwnerBank()));
                                        nameTextView.setText(cardOwnerResult.getPanDepOwnerName());
                                        // Kept for the createNewContact callback, which runs after
                                        // the transfer.
                                        recipientName = cardOwnerResult.getPanDepOwnerName();

                                        amountLabel.setText(amountTextView.getText() + " " + getString(R.string.rial));

                                        final SinaButton returnButton = (SinaButton) dialog.findViewById(R.id.returnButton);
                                        returnButton.setBackground(R.drawable.background_rect11);
                                        returnButton.setText(getString(R.string.cancel));
                                        returnButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                        });

                                        pinField.setIcon(R.drawable.pin);
                                        pinField.applyIconStyle(getContext(), R.color.iconColor1);
                                        pinField.setHint(getString(R.string.pin));
                                        pinField.showPasswordToggle();
                                        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                                        final SinaButton submitButton2 = (SinaButton) dialog.findViewById(R.id.submitButton);
                                        submitButton2.setIcon(R.drawable.confirm);
                                        submitButton2.tintIcon(getContext(), R.color.iconColorWhite);
                                        submitButton2.setText(getString(R.string.confirm));
                                        submitButton2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!submitButton2.isEnabled()) {
                                                    return;
                                                }
                                                // The PIN or dynamic password needs at least 5
                                                // characters before the transfer is sent.
                                                if (pinField.getText().length() < 5) {
                                                    pinField.setError(getString(R.string.error_password_length));
                                                    return;
                                                }

                                                submitButton2.showLoadingKeepText();

                                                // Both values are read on the main thread before the
                                                // worker starts. The amount is sent without commas.
                                                final String password = pinField.getText();
                                                final String engAmount = amountTextView.getText().replaceAll(",", "");

                                                Tasks.submitHigh(new PriorityTask() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // Sends the card, the destination, the amount and
                                                            // the password. The owner name shown in the
                                                            // confirmation is passed last, and the two boolean
                                                            // flags are passed unchanged.
                                                            Pair<String, List<String>> payInfo = BankService.getInstance(getActivity()).transferToCard(selectedCard, true, destinationCard, engAmount, password, false,
                                                                    nameTextView.getText().toString());

                                                            // The saved-contact check uses the field's value as
                                                            // displayed. The save callbacks below store
                                                            // spaceEvery4 of the digit string.
                                                            final boolean shouldSaveContact = !hasSavedContactDetail(destCard.getValue());

                                                            AppUtils.logDebug("destination 1 = " + destinationCard);
                                                            AppUtils.logDebug("destination 2 = " + destCard.getValue());

                                                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    AppUtils.dismissDialog(getActivity());
                                                                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report_with_contact, true);
                                                                    AppUtils.setupSaveContactDialog(getActivity(), dialog, (List) payInfo.second, shouldSaveContact, new ActionRegistry() {
                                                                        @Override
                                                                        public void createNewContact(DoneCallback doneCallback) {
                                                                            AppUtils.logDebug("destination 4 = " + AppUtils.spaceEvery4(destinationCard));
                                                                            // Cards are saved as contacts in the form
                                                                            // AppUtils.spaceEvery4 produces, not as the plain
                                                                            // digit string.
                                                                            saveContactWithDetail(recipientName, ContactDetailRoom.ContactDetailType.CARD.name(), AppUtils.spaceEvery4(destinationCard), doneCallback, new DoneCallback() {
                                                                                @Override
                                                                                public void onDone() {
                                                                                    destCard.applyType();
                                                                                }
                                                                            });
                                                                        }

                                                                        @Override
                                                                        public void saveToExistingContact(DoneCallback doneCallback) {
                                                                            AppUtils.logDebug("destination 3 = " +  AppUtils.spaceEvery4(destinationCard));
                                                                            chooseContactForDetail(ContactDetailRoom.ContactDetailType.CARD.name(), AppUtils.spaceEvery4(destinationCard), doneCallback, new DoneCallback() {
                                                                                @Override
                                                                                public void onDone() {
                                                                                    destCard.applyType();
                                                                                }
                                                                            });
                                                                        }
                                                                    });

                                                                    // After success the form inputs and the PIN are
                                                                    // cleared and the dynamic-password button is reset,
                                                                    // ready for the next transfer.
                                                                    destCard.clearText();
                                                                    pinField.setText("");
                                                                    cvv2.setText("");
                                                                    expdate.setText("");
                                                                    amountTextView.setText("");
                                                                    dynamicPass.reset();
                                                                }
                                                            });
                                                        } catch (ConnectionException e) {
                                                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // On failure the confirmation stays open, its button
                                                                    // is restored and return is enabled, so the same
                                                                    // transfer can be tried again.
                                                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                                    submitButton2.showIcon();
                                                                    returnButton.setEnabled(true);
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            } catch (ConnectionException e) {
                                // A failed owner lookup keeps the form open and restores its
                                // submit button.
                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        submitButton.showIcon();
                                        AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        }
                    });
                }
            });

            // A picked card replaces selectedCard and prefills CVV2 and expiry. The destination
            // and amount fields are left as they are.
            TextView chooseButton = (TextView) dialog.findViewById(R.id.choose);
            chooseButton.setText(getString(R.string.choose_card));
            chooseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_dashboard_choose, true, false);
                    ListView tv = (ListView) dialog.findViewById(R.id.listview);
                    tv.setAdapter(new CardTypeAdapter(getActivity(), R.layout.row_spinner2, getChosenCards()));
                    tv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            selectedCard = (CardRoom) parent.getItemAtPosition(position);
                            from.setText(selectedCard.getPan());
                            cvv2.setText(AppUtils.decryptDbValue(selectedCard.getCvv2()));
                            expdate.setText(AppUtils.decryptDbValue(selectedCard.getExpireDate()));
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * Bill payment with a deposit tab and a card tab. Each tab validates one bill, stores it in
     * billAdapter, and opens a confirmation that lists the bills and their total. The deposit
     * lookup runs on a worker, and the dialog is built on the main thread.
     */
    private void showBillPaymentDialog() {
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                selectedDeposit = findSelectedDeposit();

                Tasks.runOnMainThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // The same settings fallback as the other deposit flows. It appears when
                        // no dashboard deposit is configured.
                        if (selectedDeposit == null) {
                            // dashboard settings not initialized
                            final Dialog dialog = new Dialog(getContext(), R.style.Theme_Dialog);
                            dialog.setContentView(R.layout.dialog_general);
                            dialog.setCancelable(true);
                            dialog.show();
                            dialog.getWindow().setLayout(AppUtils.getDialogWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
                            dialog.getWindow().setGravity(Gravity.CENTER);

                            SinaTextView dialogTitle = (SinaTextView) dialog.findViewById(R.id.delete_title);
                            dialogTitle.setText(getString(R.string.no_deposit_title));
                            dialogTitle.setTextColor(getContext().getResources().getColor(R.color.color3));
                            SinaTextView dialogText = (SinaTextView) dialog.findViewById(R.id.delete_desc);
                            dialogText.setText(getString(R.string.error_deposit_not_selected_dashboard2));

                            SinaTextView positiveButton = (SinaTextView) dialog.findViewById(R.id.yes);
                            positiveButton.setText(getString(R.string.yes));
                            final SinaTextView negativeButton = (SinaTextView) dialog.findViewById(R.id.no);
                            negativeButton.setVisibility(View.VISIBLE);
                            negativeButton.setText(getString(R.string.no));


                            positiveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    DashboardSettingsFragment fragment = new DashboardSettingsFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isFromDashboard", true);
                                    fragment.setArguments(bundle);
                                    showFragment(fragment, getString(R.string.dashboard_settings));
                                }
                            });

                            negativeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_dashboard_bill_deposit, true);
                            SinaTextView dialogTitle = (SinaTextView) dialog.findViewById(R.id.cleardataTitle);
                            dialogTitle.setTextColor(getResources().getColor(android.R.color.black));

                            final SinaButton submitButton = (SinaButton) dialog.findViewById(R.id.submit);
                            submitButton.setIcon(R.drawable.confirm);
                            submitButton.tintIcon(getContext(), R.color.iconColorWhite);
                            submitButton.setText(getString(R.string.pay));

                            final SinaTextView fromTextView = (SinaTextView) dialog.findViewById(R.id.from);
                            fromTextView.setText(selectedDeposit.getNumber());

                            final SinaTextView balanceTextView = (SinaTextView) dialog.findViewById(R.id.balance);
                            fromTextView.setTextColor(getResources().getColor(android.R.color.black));
                            balanceTextView.setTextColor(getResources().getColor(android.R.color.black));

                            // Refreshes the balance in the background. A failure leaves the
                            // current text in place.
                            Tasks.submitLow(new PriorityTask() {
                                @Override
                                public void run() {
                                    try {
                                        BankService.getInstance(getActivity()).refreshDepositBalance(selectedDeposit);

                                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                                            @Override
                                            public void run() {
                                                String newValue = selectedDeposit.getAvailableBalance() + " ریال";
                                                balanceTextView.setText(newValue);
                                            }
                                        });
                                    } catch (ConnectionException e) {
                                        // balance is left as shown
                                    }
                                }
                            });

                            payIdField = (SinaEditTextView) dialog.findViewById(R.id.payid);
                            ImageView camera = (ImageView) dialog.findViewById(R.id.camera);

                            billIdField = (SinaBillFavoriteEditTextView) dialog.findViewById(R.id.billid);
                            billIdField.setIcon(R.drawable.billid);
                            billIdField.tintIcon(getContext(), R.color.iconColor1);
                            billIdField.setHint(getString(R.string.billid));
                            billIdField.setInputType(InputType.TYPE_CLASS_NUMBER);
                            // The bill id field takes at most 13 digits, the length that
                            // collectBillInfo pads shorter ids to.
                            billIdField.setMax(13);
                            billIdField.setType(4);

                            payIdField.setIcon(R.drawable.payid);
                            payIdField.applyIconStyle(getContext(), R.color.iconColor1);
                            payIdField.setHint(getString(R.string.payid));
                            payIdField.setInputType(InputType.TYPE_CLASS_NUMBER);
                            payIdField.setMax(13);

                            // useSecondaryInputs false makes a scan fill the deposit-tab pair. The
                            // permission request goes through DashboardPermissions, which is
                            // passed this fragment.
                            camera.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    useSecondaryInputs = false;
                                    DashboardPermissions.requestCameraPermission(DashboardFragment.this);
                                }
                            });

                            submitButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!submitButton.isEnabled()) {
                                        return;
                                    }
                                    // A bill is read from the fields only when none is queued.
                                    // Otherwise the earlier billInfo is reused together with the
                                    // queued bills.
                                    if (billAdapter == null || billAdapter.getCount() <= 0) {
                                        billInfo = collectBillInfo();
                                    }

                                    // Null means a field failed validation. That field already
                                    // shows its error, and the no-bills message is added on top.
                                    if (billInfo == null) {
                                        AppUtils.showMessageRes(getActivity(), R.string.error_no_bills_added, Toast.LENGTH_LONG);
                                        return;
                                    }

                                    AppUtils.dismissDialog(getActivity());
                                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_bill_confirm, false);

                                    billCancelButton = (SinaButton) dialog.findViewById(R.id.returnButton);
                                    billConfirmButton = (SinaButton) dialog.findViewById(R.id.submitButton);
                                    billFromText = (SinaTextView) dialog.findViewById(R.id.fromTextView);
                                    billAmountText = (SinaTextView) dialog.findViewById(R.id.amount);

                                    LinearLayout saveCardLayout = (LinearLayout) dialog.findViewById(R.id.saveCardLayout);
                                    saveCardLayout.setVisibility(View.GONE);

                                    billListView = (ListView) dialog.findViewById(R.id.confirmListView);

                                    billCancelButton.setText(getString(R.string.cancel));
                                    billCancelButton.setBackground(R.drawable.background_rect11);

                                    billConfirmButton.setText(getString(R.string.confirm));
                                    billConfirmButton.setIcon(R.drawable.confirm);
                                    billConfirmButton.tintIcon(getContext(), R.color.iconColorWhite);

                                    billFromText.setText(selectedDeposit.getNumber());
                                    // The confirmation list shows the same Bill objects that
                                    // billAdapter holds, with the row_bill2 layout.
                                    confirmAdapter = new BillAdapter(getActivity(), R.layout.row_bill2, billAdapter.getItems(), billListView);
                                    billListView.setAdapter(confirmAdapter);

                                    // Amounts are parsed as longs and added into an int. For
                                    // example, bills of "120000" and "35000" total 155000. A
                                    // non-numeric amount shows error_input and returns before the
                                    // buttons get their handlers.
                                    List<Bill> bList = billAdapter.getItems();
                                    int amount = 0;
                                    for (int i = 0; i < bList.size(); i++) {
                                        try {
                                            amount += Long.parseLong(bList.get(i).getAmount());
                                        } catch (Exception e) {
                                            AppUtils.logException(e);
                                            AppUtils.showMessageRes(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                                            return;
                                        }
                                    }

                                    billAmountText.setText(AppUtils.formatAmount(amount + "") + " ریال");

                                    // The form's submit button stays loading while the
                                    // confirmation is open. Cancel restores it.
                                    submitButton.showLoadingKeepText();

                                    billCancelButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppUtils.dismissDialog(getActivity());
                                            submitButton.showIcon();
                                        }
                                    });

                                    billConfirmButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!billConfirmButton.isEnabled()) {
                                                return;
                                            }
                                            billConfirmButton.showLoadingKeepText();

                                            Tasks.submitHigh(new PriorityTask() {
                                                @Override
                                                public void run() {
                                                    // The deposit number and the bills are read on the
                                                    // worker, at the moment confirm is pressed.
                                                    final String deposit = selectedDeposit.getNumber();
                                                    List<Bill> spinnerItems = billAdapter.getItems();

                                                    if (spinnerItems.size() != 1) {
                                                        // only a single bill is paid here
                                                    } else {
                                                        // A single bill is sent as one-element arrays of
                                                        // bill id, pay id, type and amount, the shape
                                                        // payBills takes.
                                                        String[] billIds = new String[]{spinnerItems.get(0).getBillId()};
                                                        String[] payIds = new String[]{spinnerItems.get(0).getPayId()};
                                                        String[] types = new String[]{spinnerItems.get(0).getType()};
                                                        String[] amounts = new String[]{spinnerItems.get(0).getAmount()};

                                                        try {
                                                            Pair<String, List<String>> result = BankService.getInstance(getActivity()).payBills(billIds, payIds, deposit, types, amounts);
                                                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    AppUtils.dismissDialog(getActivity());

                                                                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                                                    // After success the report shows result.second, and
                                                                    // the deposit-tab bill fields are cleared.
                                                                    AppUtils.setupTransactionLogDialog(getActivity(), dialog, (List) result.second);
                                                                    billIdField.setText("");
                                                                    payIdField.setText("");

                                                                    // save id automatically
                                                                    List<FavoriteRoom> favorite = new ArrayList<>();
                                                                    // A failed favourite lookup is only logged. The
                                                                    // empty list then leads to an insert attempt.
                                                                    try {
                                                                        favorite = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectBillById(billIds[0]);
                                                                    } catch (Exception e) {
                                                                        AppUtils.logException(e);
                                                                    }
                                                                    // The bill id is added as a BILL favourite with its
                                                                    // type and an empty third argument, only when no
                                                                    // entry with that id was found.
                                                                    if (favorite.size() == 0) {
                                                                        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().insert(new FavoriteRoom(billIds[0], types[0], "", FavoriteRoom.Type.BILL.name()));
                                                                    }
                                                                }
                                                            });
                                                        } catch (ConnectionException e) {
                                                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // On failure the confirmation stays open with its
                                                                    // button restored, so payment can be tried again.
                                                                    billConfirmButton.showIcon();
                                                                    billCancelButton.setEnabled(true);
                                                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            });

                            // card payment
                            RelativeLayout bycard = (RelativeLayout) dialog.findViewById(R.id.by_card);
                            final ImageView cardLine = (ImageView) dialog.findViewById(R.id.card_line);

                            final RelativeLayout byDeposit = (RelativeLayout) dialog.findViewById(R.id.by_deposit);
                            final ImageView depositLine = (ImageView) dialog.findViewById(R.id.deposit_line);

                            final RelativeLayout depositLayout = (RelativeLayout) dialog.findViewById(R.id.deposit);
                            final RelativeLayout cardLayout = (RelativeLayout) dialog.findViewById(R.id.card);

                            final TextView chooseButton = (TextView) dialog.findViewById(R.id.choose);

                            final SinaEditTextView cvv2 = (SinaEditTextView) dialog.findViewById(R.id.cvv2);
                            final SinaEditTextView expdate = (SinaEditTextView) dialog.findViewById(R.id.expdate);
                            final SinaTextView from = (SinaTextView) dialog.findViewById(R.id.from2);

                            // Clears billAdapter so the card tab starts without the deposit tab's
                            // bill. It then loads the dashboard card and binds every card-tab
                            // widget and listener again on each selection.
                            bycard.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    billAdapter = null;
                                    depositLayout.setVisibility(View.GONE);
                                    cardLayout.setVisibility(View.VISIBLE);
                                    cardLine.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                    depositLine.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                                    chooseButton.setText(getString(R.string.choose_card));
                                    AppUtils.hideKeyboard(depositLayout);

                                    Tasks.submitHigh(new PriorityTask() {
                                        @Override
                                        public void run() {
                                            selectedCard = findSelectedCard();
                                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (selectedCard == null) {
                                                        // dashboard settings not initialized
                                                        final Dialog dialog = new Dialog(getContext(), R.style.Theme_Dialog);
                                                        dialog.setContentView(R.layout.dialog_general);
                                                        dialog.setCancelable(true);
                                                        dialog.show();
                                                        dialog.getWindow().setLayout(AppUtils.getDialogWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
                                                        dialog.getWindow().setGravity(Gravity.CENTER);

                                                        SinaTextView dialogTitle = (SinaTextView) dialog.findViewById(R.id.delete_title);
                                                        dialogTitle.setText(getString(R.string.no_card_title));
                                                        dialogTitle.setTextColor(getContext().getResources().getColor(R.color.color3));
                                                        SinaTextView dialogText = (SinaTextView) dialog.findViewById(R.id.delete_desc);
                                                        dialogText.setText(getString(R.string.error_card_not_selected_dashboard2));

                                                        SinaTextView positiveButton = (SinaTextView) dialog.findViewById(R.id.yes);
                                                        positiveButton.setText(getString(R.string.yes));
                                                        final SinaTextView negativeButton = (SinaTextView) dialog.findViewById(R.id.no);
                                                        negativeButton.setVisibility(View.VISIBLE);
                                                        negativeButton.setText(getString(R.string.no));


                                                        positiveButton.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                dialog.dismiss();
                                                                DashboardSettingsFragment fragment = new DashboardSettingsFragment();
                                                                Bundle bundle = new Bundle();
                                                                bundle.putBoolean("isFromDashboard", true);
                                                                fragment.setArguments(bundle);
                                                                showFragment(fragment, getString(R.string.dashboard_settings));
                                                            }
                                                        });

                                                        negativeButton.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                    } else {
                                                        from.setText(selectedCard.getPan());
                                                        from.setTextColor(getResources().getColor(android.R.color.black));

                                                        cvv2.setText(AppUtils.decryptDbValue(selectedCard.getCvv2()));
                                                        expdate.setText(AppUtils.decryptDbValue(selectedCard.getExpireDate()));
                                                    }
                                                }
                                            });
                                        }
                                    });


                                    final SinaButton submitButton2 = (SinaButton) dialog.findViewById(R.id.submit2);
                                    submitButton2.setIcon(R.drawable.confirm);
                                    submitButton2.tintIcon(getContext(), R.color.iconColorWhite);
                                    submitButton2.setText(getString(R.string.pay));

                                    // The card tab's own bill inputs. collectSecondBillInfo reads
                                    // them, and a scan fills them when useSecondaryInputs is true.
                                    secondBillIdField = (SinaBillFavoriteEditTextView) dialog.findViewById(R.id.billid2);
                                    secondPayIdField = (SinaEditTextView) dialog.findViewById(R.id.payid2);
                                    ImageView secondCamera = (ImageView) dialog.findViewById(R.id.camera2);

                                    secondBillIdField.setIcon(R.drawable.billid);
                                    secondBillIdField.tintIcon(getContext(), R.color.iconColor1);
                                    secondBillIdField.setHint(getString(R.string.billid));
                                    secondBillIdField.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    secondBillIdField.setMax(13);
                                    secondBillIdField.setType(4);

                                    secondPayIdField.setIcon(R.drawable.payid);
                                    secondPayIdField.applyIconStyle(getContext(), R.color.iconColor1);
                                    secondPayIdField.setHint(getString(R.string.payid));
                                    secondPayIdField.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    secondPayIdField.setMax(13);

                                    // true sends a scanned bill to the second pair of fields.
                                    secondCamera.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            useSecondaryInputs = true;
                                            DashboardPermissions.requestCameraPermission(DashboardFragment.this);
                                        }
                                    });

                                    cvv2.setIcon(R.drawable.cvv2);
                                    cvv2.applyIconStyle(getContext(), R.color.iconColor1);
                                    cvv2.setHint(getString(R.string.cvv2));
                                    cvv2.showPasswordToggle();
                                    cvv2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                    cvv2.setInfo(getString(R.string.cvv2_info));
                                    cvv2.resetInfoTypeface();
                                    cvv2.setMax(4);

                                    expdate.setIcon(R.drawable.expdate);
                                    expdate.applyIconStyle(getContext(), R.color.iconColor1);
                                    expdate.setHint(getString(R.string.expdate));
                                    expdate.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    expdate.setInfo(getString(R.string.expdate_info));
                                    expdate.enableDollarInput();

                                    // Checks run in order: CVV2 of at least 3 digits, a non-empty
                                    // expiry, a collected bill and a selected card. The first
                                    // failure stops before the confirmation opens.
                                    submitButton2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!submitButton2.isEnabled()) {
                                                return;
                                            }
                                            if (cvv2.getText().length() < 3) {
                                                cvv2.setError(getString(R.string.error_cvv2));
                                                return;
                                            }

                                            if (expdate.getText().length() <= 0) {
                                                expdate.setError(getString(R.string.error_empty));
                                                return;
                                            }

                                            if (billAdapter == null || billAdapter.getCount() <= 0) {
                                                billInfo = collectSecondBillInfo();
                                            }

                                            if (billInfo == null) {
                                                AppUtils.showMessageRes(getActivity(), R.string.error_no_bills_added, Toast.LENGTH_LONG);
                                                return;
                                            }

                                            if (selectedCard == null) {
                                                AppUtils.showMessage(getActivity(), getString(R.string.error_card_not_selected_dashboard2), Toast.LENGTH_LONG);
                                                return;
                                            }

                                            AppUtils.dismissDialog(getActivity());
                                            // This confirmation adds a PIN field and a
                                            // dynamic-password button to the bill list.
                                            final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_bill_confirm_with_otp, false);

                                            billCancelButton = (SinaButton) dialog.findViewById(R.id.returnButton);
                                            billConfirmButton = (SinaButton) dialog.findViewById(R.id.submitButton);
                                            billFromText = (SinaTextView) dialog.findViewById(R.id.fromTextView);
                                            billAmountText = (SinaTextView) dialog.findViewById(R.id.amount);

                                            LinearLayout saveCardLayout = (LinearLayout) dialog.findViewById(R.id.saveCardLayout);
                                            saveCardLayout.setVisibility(View.GONE);

                                            billListView = (ListView) dialog.findViewById(R.id.confirmListView);

                                            billCancelButton.setText(getString(R.string.cancel));
                                            billCancelButton.setBackground(R.drawable.background_rect11);

                                            billConfirmButton.setText(getString(R.string.confirm));
                                            billConfirmButton.setIcon(R.drawable.confirm);
                                            billConfirmButton.tintIcon(getContext(), R.color.iconColorWhite);

                                            // The source shown is the card PAN, and the bill list
                                            // reuses billAdapter's items.
                                            billFromText.setText(selectedCard.getPan());
                                            confirmAdapter = new BillAdapter(getActivity(), R.layout.row_bill2, billAdapter.getItems(), billListView);
                                            billListView.setAdapter(confirmAdapter);

                                            pinField = (SinaEditTextView) dialog.findViewById(R.id.pin);
                                            pinField.setIcon(R.drawable.pin);
                                            pinField.applyIconStyle(getContext(), R.color.iconColor1);
                                            pinField.setHint(getString(R.string.pin));
                                            pinField.showPasswordToggle();
                                            pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                                            SinaButtonDynamicPass dynamicPass = (SinaButtonDynamicPass) dialog.findViewById(R.id.dynamicPass);
                                            dynamicPass.setText(getString(R.string.get_dynamic_pass));
                                            // Collects the bill again if none is queued and totals
                                            // the amounts. The local billId holds the first bill's
                                            // type string, which is passed as the TEXT parameter
                                            // of a PAYMENT password request.
                                            dynamicPass.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (!dynamicPass.isEnabled()) {
                                                        return;
                                                    }

                                                    if (billAdapter == null || billAdapter.getCount() <= 0) {
                                                        billInfo = collectSecondBillInfo();
                                                    }

                                                    if (billInfo == null) {
                                                        AppUtils.showMessageRes(getActivity(), R.string.error_no_bills_added, Toast.LENGTH_LONG);
                                                        return;
                                                    }

                                                    List<Bill> bList = billAdapter.getItems();
                                                    int amount = 0;
                                                    for (int i = 0; i < bList.size(); i++) {
                                                        try {
                                                            // The same long-into-int total as the confirmation
                                                            // label. A non-numeric amount shows error_input and
                                                            // sends no request.
                                                            amount += Long.parseLong(bList.get(i).getAmount());
                                                        } catch (Exception e) {
                                                            AppUtils.logException(e);
                                                            AppUtils.showMessageRes(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                                                            return;
                                                        }
                                                    }
                                                    String billId = "";
                                                    if(billAdapter.getItems().size()!=0) {
                                                        if (billAdapter.getItems().get(0).getType()!=null) {
                                                            billId  = billAdapter.getItems().get(0).getType();
                                                        }
                                                    }

                                                    // OTP mode must be set before the request so that
                                                    // the incoming code goes to pinField.
                                                    smsReceiver.setCodeType(SMSCodeType.SMS_OTP);
                                                    otpPending = true;
                                                    // The total goes as a decimal string, for example
                                                    // 155000 becomes "155000".
                                                    dynamicPass.requestDynamicPass(selectedCard, amount+"",DynamicPassType.PAYMENT.toString(), OTPParameterType.TEXT.name(),billId, new DynamicPassCallback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), Toast.LENGTH_LONG);
                                                        }

                                                        @Override
                                                        public void onError(final ConnectionException e) {
                                                            Tasks.runOnMainThread(getContext(), new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                                }
                                                            });
                                                        }
                                                    },false);
                                                }
                                            });

                                            List<Bill> bList = billAdapter.getItems();
                                            int amount = 0;
                                            for (int i = 0; i < bList.size(); i++) {
                                                try {
                                                    amount += Long.parseLong(bList.get(i).getAmount());
                                                } catch (Exception e) {
                                                    AppUtils.logException(e);
                                                    AppUtils.showMessageRes(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                                                    return;
                                                }
                                            }

                                            // The label shows the formatted total with the rial
                                            // resource string.
                                            billAmountText.setText(AppUtils.formatAmount(amount + "") + " " + getString(R.string.rial));


                                            submitButton.showLoadingKeepText();

                                            billCancelButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    AppUtils.dismissDialog(getActivity());
                                                    submitButton.showIcon();
                                                }
                                            });

                                            billConfirmButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (!billConfirmButton.isEnabled()) {
                                                        return;
                                                    }

                                                    // The PIN or dynamic password needs at least 5
                                                    // characters before payment.
                                                    if (pinField.getText().length() < 5) {
                                                        pinField.setError(getString(R.string.error_password_length));
                                                        return;
                                                    }

                                                    billConfirmButton.showLoadingKeepText();

                                                    Tasks.submitHigh(new PriorityTask() {
                                                        @Override
                                                        public void run() {
                                                            String billId;
                                                            String payId;
                                                            String type;
                                                            List<Bill> spinnerItems = billAdapter.getItems();

                                                            if (spinnerItems.size() != 1) {
                                                                // only a single bill is paid here
                                                            } else {

                                                                // The typed CVV2 and the expiry digits are encrypted
                                                                // into the card object for this request only. No DAO
                                                                // update follows.
                                                                selectedCard.setCvv2(AppUtils.encryptDbValue(cvv2.getText()));
                                                                selectedCard.setExpireDate(AppUtils.encryptDbValue(AppUtils.stripNonDigits(expdate.getText())));

                                                                billId = spinnerItems.get(0).getBillId();
                                                                payId = spinnerItems.get(0).getPayId();
                                                                type = spinnerItems.get(0).getType();

                                                                String otp = pinField.getText();
                                                                try {
                                                                    // Pays one bill by card with its id, pay id, the
                                                                    // card, the typed password and the billInfo
                                                                    // collected earlier.
                                                                    Pair<String, List<String>> result = BankService.getInstance(getActivity()).payBillByCard(billId, payId, selectedCard, otp, billInfo
                                                                    );
                                                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            AppUtils.dismissDialog(getActivity());

                                                                            final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                                                            AppUtils.setupTransactionLogDialog(getActivity(), dialog, (List) result.second);
                                                                            // save id automatically
                                                                            List<FavoriteRoom> favorite = new ArrayList<>();
                                                                            try {
                                                                                favorite = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectBillById(billId);
                                                                            } catch (Exception e) {
                                                                                AppUtils.logException(e);
                                                                            }
                                                                            // Adds the paid bill to favourites as BILL only when
                                                                            // no entry with that id exists, as on the deposit
                                                                            // path.
                                                                            if (favorite.size() == 0) {
                                                                                HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().insert(new FavoriteRoom(billId, type, "", FavoriteRoom.Type.BILL.name()));
                                                                            }

                                                                            billIdField.setText("");
                                                                            payIdField.setText("");
                                                                            pinField.setText("");
                                                                            cvv2.setText("");
                                                                            expdate.setText("");
                                                                            dynamicPass.reset();


                                                                        }
                                                                    });
                                                                } catch (ConnectionException e) {
                                                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            // On failure the confirmation stays open with its
                                                                            // button restored and cancel enabled.
                                                                            billConfirmButton.showIcon();
                                                                            billCancelButton.setEnabled(true);
                                                                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });
                                }
                            });

                            // Clears billAdapter when the deposit tab is chosen, so a bill
                            // collected on the card tab is not paid from the deposit.
                            byDeposit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    billAdapter = null;
                                    depositLayout.setVisibility(View.VISIBLE);
                                    cardLayout.setVisibility(View.GONE);
                                    depositLine.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                    cardLine.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                                    chooseButton.setText(getString(R.string.choose_deposit));
                                    AppUtils.hideKeyboard(depositLayout);
                                }
                            });

                            // The visible tab decides whether deposits or cards are listed. A
                            // deposit pick refreshes the balance, and a card pick prefills CVV2
                            // and expiry.
                            chooseButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_dashboard_choose, true, false);
                                    ListView tv = (ListView) dialog.findViewById(R.id.listview);
                                    if (depositLayout.getVisibility() == View.VISIBLE) {
                                        tv.setAdapter(new DepositTypeAdapter(getActivity(), R.layout.row_spinner2, getChosenDeposits()));
                                        tv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                selectedDeposit = (DepositRoom) parent.getItemAtPosition(position);
                                                fromTextView.setText(selectedDeposit.getNumber());

                                                Tasks.submitLow(new PriorityTask() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            BankService.getInstance(getActivity()).refreshDepositBalance(selectedDeposit);

                                                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    String newValue = selectedDeposit.getAvailableBalance() + " ریال";
                                                                    balanceTextView.setText(newValue);
                                                                }
                                                            });
                                                        } catch (ConnectionException e) {
                                                            // balance is left as shown
                                                        }
                                                    }
                                                });

                                                dialog.dismiss();
                                            }
                                        });
                                    } else {
                                        tv.setAdapter(new CardTypeAdapter(getActivity(), R.layout.row_spinner2, getChosenCards()));
                                        tv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                selectedCard = (CardRoom) parent.getItemAtPosition(position);
                                                from.setText(selectedCard.getPan());
                                                cvv2.setText(AppUtils.decryptDbValue(selectedCard.getCvv2()));
                                                expdate.setText(AppUtils.decryptDbValue(selectedCard.getExpireDate()));

                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                }
                            });

                            // The programmatic click also sets billAdapter to null, which drops
                            // any bills left queued from an earlier bill dialog.
                            byDeposit.performClick();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null after marking the failing field, or a BillInfo holding the bill type name and
     * amount. When billAdapter already holds bills, it returns an empty type and amount without
     * reading the fields. Otherwise it validates the fields and replaces billAdapter with an
     * adapter holding the one new bill.
     */
    private BillInfo collectBillInfo() {
        BillAdapter adapter = this.billAdapter;
        String type = "";
        String amount;
        if (adapter != null && adapter.getCount() > 0) {
            amount = "";
        } else {
            List<Bill> bills = new ArrayList<>();
            // An empty bill id marks the field with error_bill_empty, and no other check runs.
            if (billIdField.getValue().length() <= 0) {
                billIdField.setError(getString(R.string.error_bill_empty));
                return null;
            }
            // Bill ids shorter than 13 characters are padded by AppUtils.padToLength13 and written
            // back into the field. The checks below therefore validate the padded value, which is
            // also the value that gets paid.
            if (billIdField.getValue().length() < 13) {
                billIdField.setText(AppUtils.padToLength13(billIdField.getValue()));
            }
            // isBillIdValid checks the bill id after the padding step above.
            if (!AppUtils.isBillIdValid(billIdField.getValue())) {
                billIdField.setError(getString(R.string.error_billId));
                return null;
            }
            // The pay id needs at least 5 characters. validateCheckDigit then checks it against
            // the bill id.
            if (payIdField.getText().length() < 5) {
                payIdField.setError(getString(R.string.error_payId));
                return null;
            }
            if (!AppUtils.validateCheckDigit(billIdField.getValue(), payIdField.getText())) {
                payIdField.setError(getString(R.string.error_payId));
                return null;
            }
            // The type name is derived from the bill id for the given context. The amount comes
            // from the pay id.
            type = AppUtils.getBillTypeName(billIdField.getValue(), getContext());
            long billAmount = AppUtils.billAmountFromPayId(payIdField.getText());
            // A derived amount of zero counts as invalid input and shows error_input.
            if (billAmount == 0L) {
                AppUtils.showMessageRes(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                return null;
            }
            amount = "" + billAmount;
            // The bill goes first in a new list. The adapter has no list view, so it only carries
            // the bill to the confirmation step.
            bills.add(0, new Bill(billIdField.getValue(), payIdField.getText(), type, amount));
            this.billAdapter = new BillAdapter(getActivity(), R.layout.row_bill, bills, null);
        }
        return new BillInfo(type, amount);
    }

    /**
     * The same steps as collectBillInfo, applied to the card-tab fields. Both methods write the
     * shared billAdapter and return null on the first failure.
     */
    private BillInfo collectSecondBillInfo() {
        BillAdapter adapter = this.billAdapter;
        String type = "";
        String amount;
        if (adapter != null && adapter.getCount() > 0) {
            amount = "";
        } else {
            List<Bill> bills = new ArrayList<>();
            if (secondBillIdField.getValue().length() <= 0) {
                secondBillIdField.setError(getString(R.string.error_bill_empty));
                return null;
            }
            if (secondBillIdField.getValue().length() < 13) {
                secondBillIdField.setText(AppUtils.padToLength13(secondBillIdField.getValue()));
            }
            if (!AppUtils.isBillIdValid(secondBillIdField.getValue())) {
                secondBillIdField.setError(getString(R.string.error_billId));
                return null;
            }
            if (secondPayIdField.getText().length() < 5) {
                secondPayIdField.setError(getString(R.string.error_payId));
                return null;
            }
            if (!AppUtils.validateCheckDigit(secondBillIdField.getValue(), secondPayIdField.getText())) {
                secondPayIdField.setError(getString(R.string.error_payId));
                return null;
            }
            type = AppUtils.getBillTypeName(secondBillIdField.getValue(), getContext());
            long billAmount = AppUtils.billAmountFromPayId(secondPayIdField.getText());
            if (billAmount == 0L) {
                AppUtils.showMessageRes(getActivity(), R.string.error_input, Toast.LENGTH_LONG);
                return null;
            }
            amount = "" + billAmount;
            bills.add(0, new Bill(secondBillIdField.getValue(), secondPayIdField.getText(), type, amount));
            this.billAdapter = new BillAdapter(getActivity(), R.layout.row_bill, bills, null);
        }
        return new BillInfo(type, amount);
    }

    /**
     * Position 0 reloads deposits, loans and limits on a worker, forcing server fetches but not
     * the recommendation. Position 1 opens DashboardSettingsFragment flagged isFromDashboard. Any
     * other position does nothing.
     */
    @Override
    public void onPositionChanged(int position) {
        if (position == 0) {
            Tasks.submitHigh(new PriorityTask() {
                @Override
                public void run() {
                    loadDepositPager(true);
                    loadLoanPager(true);
                    loadTransferLimits(true);
                }
            });
        } else if (position == 1) {
            // settings page
            DashboardSettingsFragment fragment = new DashboardSettingsFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromDashboard", true);
            fragment.setArguments(bundle);
            showFragment(fragment, getString(R.string.dashboard_settings));
        }
    }

    /**
     * Handles only RESULT_OK. Code 1001 is a bill QR scan started by openBarcodeScanner, and code
     * 1000 is a phone contact pick started from a charge dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                // Returns when the bill dialog's fields were never bound, because there is nowhere
                // to put the scan.
                if (billIdField == null || payIdField == null) {
                    return;
                }
                String qr = data.getStringExtra("SCAN_RESULT");
                // The scan must have at least 26 characters: the first 13 are the bill id and the
                // rest is the pay id. A 30-character scan gives a 13-character bill id and a
                // 17-character pay id. A shorter scan is ignored without a message.
                if (qr.length() >= 26) {
                    AppUtils.logDebug("onActivityResult ok");
                    String billId = qr.substring(0, 13);
                    String payId = qr.substring(13);

                    // Both checks must pass before any field changes. Otherwise error_bill_scan is
                    // shown and both pairs stay as they were.
                    if (AppUtils.isBillIdValid(billId) && AppUtils.validateCheckDigit(billId, payId)) {
                        if(useSecondaryInputs){
                            secondBillIdField.setText(billId);
                            secondPayIdField.setText(payId);
                        } else {
                            billIdField.setText(billId);
                            payIdField.setText(payId);
                        }
                    } else {
                        AppUtils.showMessage(getActivity(), getString(R.string.error_bill_scan), Toast.LENGTH_LONG);
                    }
                }
            } else if (requestCode == 1000) {
                if (data != null && data.getData() != null) {
                    // Returns when the charge dialog was never opened. The card-tab field is
                    // written only when useSecondaryInputs is true, and that field is bound once
                    // the card tab has been selected.
                    if (chargeMobileField == null) {
                        return;
                    }

                    Uri contactUri = data.getData();
                    String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                    Cursor cursor = getActivity().getContentResolver()
                            .query(contactUri, projection, null, null, null);
                    try {
                    // Only the first row's NUMBER column is read. An empty result leaves both
                    // mobile fields unchanged.
                    if (cursor != null && cursor.moveToFirst()) {
                        int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String number = cursor.getString(numberIndex);
                        // Non-digits are removed, and a leading "989" becomes "09". For example,
                        // "+98 900 000 0000" becomes "989000000000" and then "09000000000", which
                        // has 11 digits and is accepted.
                        number = number.replaceAll("[^\\d]", "");
                        if (number.startsWith("09") || number.startsWith("989")) {
                            if (number.startsWith("989")) {
                                number = "09" + number.substring(3);
                            }
                            // Only exactly 11 digits are accepted. Any other length, or a number
                            // that starts with neither prefix, shows error_mobile_num and resets
                            // the target field to "09".
                            if (number.length() == 11) {
                                if(useSecondaryInputs){
                                    cardChargeMobileField.setText(number);
                                } else {
                                    chargeMobileField.setText(number);
                                }
                            } else {
                                AppUtils.showMessageRes(getActivity(), R.string.error_mobile_num, Toast.LENGTH_SHORT);
                                if(useSecondaryInputs){
                                    cardChargeMobileField.setText("09");
                                } else {
                                    chargeMobileField.setText("09");
                                }
                            }
                        } else {
                            AppUtils.showMessageRes(getActivity(), R.string.error_mobile_num, Toast.LENGTH_SHORT);
                            if(useSecondaryInputs){
                                cardChargeMobileField.setText("09");
                            } else {
                                chargeMobileField.setText("09");
                            }
                        }
                    }
                    } finally {
                        // The cursor is closed in finally whether or not a row was read, and the
                        // null check covers a failed query.
                        if (cursor != null)
                            cursor.close();
                    }
                }
            }
        }
    }

}
