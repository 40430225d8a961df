/*
 * Builds the settings screen and wires every setting row to its action. Toggle rows read and write
 * flags in the application's secure preferences (SHOW_USERNAME, FINGER_PRINT, SMS_CODE_READER,
 * SMS_READER, PFM, SCREEN_TIMEOUT) and relabel the row to show the action the next tap will take.
 * Several bank and database operations run through Tasks.submitHigh and come back through
 * Tasks.runOnMainThread, where button icons are restored and dialogs dismissed. Loan and cheque
 * reminders are scheduled through LoanReminder and ChequeReminder, and the returned job ids are
 * kept as JSON on the matching database rows so a later confirm or delete can cancel them.
 * Permission results are forwarded to SettingsPermissions, and the smsCodeReaderPending flag tells
 * toggleSmsReader which of the two SMS settings to enable.
 */
package com.ellevio.mobilebanksina.fragment;

import android.Manifest;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.CardAdapter;
import com.ellevio.mobilebanksina.adapter.ChequeBookAdapter;
import com.ellevio.mobilebanksina.adapter.ChequePageAdapter;
import com.ellevio.mobilebanksina.adapter.DepositAdapter;
import com.ellevio.mobilebanksina.adapter.StringSpinnerAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.exception.PassesLoader;
import com.ellevio.mobilebanksina.model.ChequeReminderBean;
import com.ellevio.mobilebanksina.model.MobileTransferBean;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.model.room.ChequeBookRoom;
import com.ellevio.mobilebanksina.model.room.ChequePageRoom;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.model.room.LoanInstallmentRoom;
import com.ellevio.mobilebanksina.model.room.LoanRoom;
import com.ellevio.mobilebanksina.service.ChequeReminder;
import com.ellevio.mobilebanksina.service.LoanReminder;
import com.ellevio.mobilebanksina.service.PfmReminder;
import com.ellevio.mobilebanksina.utils.Encryptor;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSettingView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.ellevio.mobilebanksina.widget.calendar.DatePickerDialog;
import com.nulabinc.zxcvbn.Zxcvbn;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Settings tab fragment. Toggle rows re-read their preference each time they are tapped rather
 * than caching it, so the row labels are the only copy of setting state held in views, and they
 * must be kept in step with every preference write.
 */
public final class SettingsFragment extends BaseTabFragment {

    /**
     * Row views assigned once in onCreateView and relabelled after each change by the click
     * listeners and by toggleSmsReader, so they must be assigned before any listener or permission
     * callback can run.
     */
    private SinaSettingView dashboardSetting, timeoutSetting, changeUsernameSetting, changePasswordSetting,
            clearDataSetting, showUsernameSetting, fingerPrintSetting, smsReaderSetting, pfmSetting,
            mobileTransferSetting, loanReminderSetting, chequeReminderSetting, smsCodeReaderSetting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself; every findViewById below searches this inflated tree.
        final View v = inflater.inflate(R.layout.fragment_settings, container, false);

        dashboardSetting = (SinaSettingView) v.findViewById(R.id.dashboard);
        timeoutSetting = (SinaSettingView) v.findViewById(R.id.timout);
        changeUsernameSetting = (SinaSettingView) v.findViewById(R.id.change_username);
        changePasswordSetting = (SinaSettingView) v.findViewById(R.id.change_pass);
        clearDataSetting = (SinaSettingView) v.findViewById(R.id.clear);
        showUsernameSetting = (SinaSettingView) v.findViewById(R.id.showUsername);
        fingerPrintSetting = (SinaSettingView) v.findViewById(R.id.fingerPrint);
        smsReaderSetting = (SinaSettingView) v.findViewById(R.id.sms_reader);
        pfmSetting = (SinaSettingView) v.findViewById(R.id.pfm);
        mobileTransferSetting = (SinaSettingView) v.findViewById(R.id.mobileTransfer);
        // The mobile transfer row is hidden at creation; its click listener is still wired further
        // down, but the row cannot be tapped while it stays GONE.
        mobileTransferSetting.setVisibility(View.GONE);
        loanReminderSetting = (SinaSettingView) v.findViewById(R.id.loan_reminder);
        chequeReminderSetting = (SinaSettingView) v.findViewById(R.id.cheque_reminder);
        smsCodeReaderSetting = (SinaSettingView) v.findViewById(R.id.sms_code_reader);


        // Each row gets its icon and a default label here; the fingerprint, SMS reader, SMS code
        // reader and PFM labels are replaced further down once their stored state has been read.
        dashboardSetting.setImageResource(R.drawable.menu_setting2);
        dashboardSetting.setText(getString(R.string.dashboard_settings));

        timeoutSetting.setImageResource(R.drawable.timeout);
        timeoutSetting.setText(getString(R.string.timeout));

        changeUsernameSetting.setImageResource(R.drawable.change_username);
        changeUsernameSetting.setText(getString(R.string.change_username));


        changePasswordSetting.setImageResource(R.drawable.change_pass);
        changePasswordSetting.setText(getString(R.string.change_pass));

        clearDataSetting.setImageResource(R.drawable.clear);
        clearDataSetting.setText(getString(R.string.clear));

        // This generic label is overwritten below with the enabling or disabling text chosen from
        // the FINGER_PRINT preference.
        fingerPrintSetting.setImageResource(R.drawable.fingerprint);
        fingerPrintSetting.setText(getString(R.string.fingerprint));

        smsReaderSetting.setImageResource(R.drawable.sms2);
        smsReaderSetting.setText(getString(R.string.sms_reader_enabling));

        pfmSetting.setImageResource(R.drawable.menu_pfm);
        pfmSetting.setText(getString(R.string.pfm_enabling));

        mobileTransferSetting.setImageResource(R.drawable.mobile_transfer);
        mobileTransferSetting.setText(getString(R.string.mobile_transfer));

        loanReminderSetting.setImageResource(R.drawable.add_alarm);
        loanReminderSetting.setText(getString(R.string.loan_reminder));

        chequeReminderSetting.setImageResource(R.drawable.add_alarm);
        chequeReminderSetting.setText(getString(R.string.cheque_reminder));

        smsCodeReaderSetting.setImageResource(R.drawable.sms2);
        smsCodeReaderSetting.setText(getString(R.string.sms_code_reader_enabling));

        // SHOW_USERNAME defaults to true, so on a fresh install the row starts in its show state
        // until the user toggles it once.
        if (HamrahBankSinaApplication.getInstance().getSecurePreferences().getBoolean("SHOW_USERNAME", true)) {
            showUsernameState();
        } else {
            hideUsernameState();
        }

        // Reads SHOW_USERNAME at tap time and writes the opposite, then relabels the row and shows
        // a short message. apply() writes to disk asynchronously, but later reads through the same
        // SharedPreferences instance see the new value at once, so a quick second tap flips it
        // back correctly.
        showUsernameSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HamrahBankSinaApplication.getInstance().getSecurePreferences().getBoolean("SHOW_USERNAME", true)) {
                    HamrahBankSinaApplication.getInstance().getSecurePreferences().edit().putBoolean("SHOW_USERNAME", false).apply();
                    hideUsernameState();
                    AppUtils.showMessageRes(getActivity(), R.string.hideUsername_set, Toast.LENGTH_SHORT);
                } else {
                    HamrahBankSinaApplication.getInstance().getSecurePreferences().edit().putBoolean("SHOW_USERNAME", true).apply();
                    showUsernameState();
                    AppUtils.showMessageRes(getActivity(), R.string.showUsername_set, Toast.LENGTH_SHORT);
                }
            }
        });


        // Decides whether the fingerprint row is visible. On API 23 and above it stays only when
        // USE_FINGERPRINT is already granted and a fingerprint manager with detected hardware
        // exists; when the permission is missing it is requested with code 12345 and the row is
        // hidden for this view. Below API 23 the row is always hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = HamrahBankSinaApplication.getInstance().getFingerprintManager();
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                // The result of this request arrives in onRequestPermissionsResult with code
                // 12345; the row stays hidden until the view is created again.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.USE_FINGERPRINT}, 12345);
                fingerPrintSetting.setVisibility(View.GONE);
            } else if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                fingerPrintSetting.setVisibility(View.GONE);
            }
        } else {
            fingerPrintSetting.setVisibility(View.GONE);
        }

        // A non-empty FINGER_PRINT value means fingerprint login is on, so the row offers
        // disabling; an empty or missing value (default "") offers enabling.
        if (HamrahBankSinaApplication.getInstance().getSecurePreferences().getString("FINGER_PRINT", "").length() > 0) {
            fingerPrintSetting.setText(getString(R.string.fingerprint_disabling));
        } else {
            fingerPrintSetting.setText(getString(R.string.fingerprint_enabling));
        }

        // Fingerprint dialog. With a stored value, confirming clears it. Without one, the user
        // must retype the bank password, which is compared with the one from BankService and then
        // encrypted in the background into FINGER_PRINT.
        fingerPrintSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns without any message below API 23, where FingerprintManager is
                // unavailable; the row is already hidden there, so this only stops a click that
                // should not happen.
                if (Build.VERSION.SDK_INT < 23) {
                    return;
                }

                KeyguardManager keyguardManager = HamrahBankSinaApplication.getInstance().getKeyguardManager();
                FingerprintManager fingerprintManager = HamrahBankSinaApplication.getInstance().getFingerprintManager();
                String errorText = null;

                // Checks run in a fixed order and only the first failing one sets errorText:
                // permission, then a manager being present, then enrolled fingerprints, then a
                // secure lock screen. For example, with the permission granted but no fingerprints
                // enrolled, the no-fingerprints message is shown and the method returns before any
                // dialog is built.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.USE_FINGERPRINT}, 12345);
                    errorText = getString(R.string.error_fingerprint_permission);
                } else if (fingerprintManager == null) {
                    errorText = getString(R.string.error_fingerprint_not_supported);
                } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                    errorText = getString(R.string.error_fingerprint_no_fingerprints);
                } else if (!keyguardManager.isKeyguardSecure()) {
                    errorText = getString(R.string.error_fingerprint_keyguard);
                }

                if (errorText != null) {
                    AppUtils.showMessage(getActivity(), errorText, Toast.LENGTH_LONG);
                    return;
                }

                // Captured once when the dialog opens; the confirm handler branches on this
                // snapshot, not on the preference at confirm time, so the dialog's mode stays
                // fixed while it is shown.
                final String storedEncryptedPassword = HamrahBankSinaApplication.getInstance().getSecurePreferences().getString("FINGER_PRINT", "");

                // The true argument is passed to createDialog here as in the other toggle dialogs;
                // the clear data dialog below passes false.
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_fingerprint, true);
                SinaTextView cleardataTitle = (SinaTextView) dialog.findViewById(R.id.cleardataTitle);
                cleardataTitle.setTextColor(getResources().getColor(android.R.color.black));
                final SinaButton exitYes = (SinaButton) dialog.findViewById(R.id.exitYes);
                exitYes.setIcon(R.drawable.confirm);
                exitYes.setText(getString(R.string.confirm));
                SinaButton exitNo = (SinaButton) dialog.findViewById(R.id.exitNo);
                exitNo.setBackground(R.drawable.background_rect11);
                exitNo.setText(getString(R.string.cancel));
                exitNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                    }
                });
                // The password field is used only in enable mode; it is hidden further down when a
                // value is already stored, matching the confirm branch that ignores it.
                final SinaEditTextView password = (SinaEditTextView) dialog.findViewById(R.id.password);
                password.setHint(getString(R.string.bank_password));
                password.setIcon(R.drawable.current_pass);
                password.showPasswordToggle();
                // Combines the visible-password variation with the no-suggestions flag so the
                // keyboard offers no suggestions for the typed password.
                password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

                exitYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disable path. An empty string is written instead of removing the key,
                        // and every check in this class treats a zero-length FINGER_PRINT as off,
                        // so the row label switches to enabling.
                        if (storedEncryptedPassword.length() > 0) {
                            HamrahBankSinaApplication.getInstance().getSecurePreferences().edit().putString("FINGER_PRINT", "").apply();
                            AppUtils.dismissDialog(getActivity());
                            fingerPrintSetting.setText(getString(R.string.fingerprint_enabling));
                            AppUtils.showMessageRes(getActivity(), R.string.fingerprint_disabled, Toast.LENGTH_SHORT);
                        } else {
                            // Enable path. The stored bank password is fetched first; a
                            // ConnectionException, a null or an empty password each stop here with
                            // a message and leave FINGER_PRINT unchanged and the dialog open.
                            String currentPassword = null;
                            try {
                                currentPassword = BankService.getInstance(getActivity()).getPassword();
                            } catch (ConnectionException e) {
                                AppUtils.logException(e);
                                AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                return;
                            }

                            if (currentPassword == null) {
                                AppUtils.showMessage(getActivity(), getString(R.string.password_empty), Toast.LENGTH_LONG);
                                return;
                            }

                            if (currentPassword.equals("")) {
                                AppUtils.showMessage(getActivity(), getString(R.string.password_empty), Toast.LENGTH_LONG);
                                return;
                            }

                            // The typed text must equal the stored password exactly; a mismatch
                            // marks the field with an error and keeps the dialog open for another
                            // try.
                            if (!password.getText().equals(currentPassword)) {
                                password.setError(getString(R.string.password_error_otp));
                                return;
                            }

                            // Copies the password into a final local so the background task can
                            // capture it; inside the task this local shadows the password view of
                            // the same name.
                            final String password = currentPassword;
                            // The confirm button shows a loading state while encryption runs; both
                            // the success and failure paths below call showIcon to restore it.
                            exitYes.showLoadingKeepText();
                            Tasks.submitHigh(new PriorityTask() {
                                @Override
                                public void run() {
                                    try {
                                        // The value encrypted is the password with the
                                        // application's random() result appended, passed to
                                        // Encryptor.encryptForMigration with a null second
                                        // argument; whatever that returns is what gets stored
                                        // under FINGER_PRINT.
                                        String securePassword = password + HamrahBankSinaApplication.getInstance().random();
                                        String encryptedPassword = new Encryptor(getActivity()).encryptForMigration(securePassword, null);
                                        SharedPreferences.Editor editor = HamrahBankSinaApplication.getInstance().getSecurePreferences().edit();
                                        editor.putString("FINGER_PRINT", encryptedPassword);
                                        editor.apply();
                                    } catch (final Exception e) {
                                        AppUtils.logException(e);
                                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                                            @Override
                                            public void run() {
                                                exitYes.showIcon();
                                                AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                            }
                                        });
                                        return;
                                    }

                                    // Success: the row switches to its disabling label, matching
                                    // the now non-empty FINGER_PRINT value that onCreateView
                                    // checks on the next visit.
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            exitYes.showIcon();
                                            AppUtils.dismissDialog(getActivity());
                                            AppUtils.showMessageRes(getActivity(), R.string.fingerprint_enabled, Toast.LENGTH_SHORT);
                                            fingerPrintSetting.setText(getString(R.string.fingerprint_disabling));
                                        }
                                    });
                                }
                            });
                        }
                    }
                });

                // Sets the dialog's texts for its mode after the listeners are attached: disable
                // mode changes the title and description and hides the password field, enable mode
                // only changes the title.
                if (storedEncryptedPassword.length() > 0) {
                    SinaTextView clearDataTitle = (SinaTextView) dialog.findViewById(R.id.cleardataTitle);
                    clearDataTitle.setText(getString(R.string.fingerprint_disabling));
                    SinaTextView securityDesc = (SinaTextView) dialog.findViewById(R.id.security_desc);
                    securityDesc.setText(getString(R.string.fingerprint_desc2));

                    password.setVisibility(View.GONE);
                } else {
                    SinaTextView cleardataTitle2 = (SinaTextView) dialog.findViewById(R.id.cleardataTitle);
                    cleardataTitle2.setText(getString(R.string.fingerprint_enabling));
                }
            }
        });

        // SMS_CODE_READER defaults to false; the label shows the action the next tap will take.
        if (HamrahBankSinaApplication.getInstance().getSecurePreferences().getBoolean("SMS_CODE_READER", false)) {
            smsCodeReaderSetting.setText(getString(R.string.sms_code_reader_disabling));
        } else {
            smsCodeReaderSetting.setText(getString(R.string.sms_code_reader_enabling));
        }

        // SMS code reader dialog. Disabling writes false straight away. Enabling only sets
        // smsCodeReaderPending and asks SettingsPermissions for the SMS permission; the preference
        // itself is written later in toggleSmsReader.
        smsCodeReaderSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read once per dialog; like the fingerprint dialog, the confirm branch uses this
                // snapshot rather than a fresh read.
                final boolean smsReaderEnabled = HamrahBankSinaApplication.getInstance()
                        .getSecurePreferences().getBoolean("SMS_CODE_READER", false);
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_sms_reader, true);
                SinaTextView cleardataTitle = (SinaTextView) dialog.findViewById(R.id.cleardataTitle);
                cleardataTitle.setTextColor(getResources().getColor(android.R.color.black));
                ((SinaTextView) dialog.findViewById(R.id.cleardataTitle)).setText(R.string.sms_code_reader_dialog_title);
                ((SinaTextView) dialog.findViewById(R.id.security_desc)).setText(R.string.sms_code_reader_dialog_text);

                final SinaButton exitYes = (SinaButton) dialog.findViewById(R.id.exitYes);
                exitYes.setIcon(R.drawable.confirm);
                exitYes.setText(getString(R.string.activate2));
                SinaButton exitNo = (SinaButton) dialog.findViewById(R.id.exitNo);
                exitNo.setBackground(R.drawable.background_rect11);
                exitNo.setText(getString(R.string.cancel));
                exitNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.dismissDialog(getActivity());
                    }
                });

                exitYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (smsReaderEnabled) {
                            HamrahBankSinaApplication.getInstance().getSecurePreferences()
                                    .edit().putBoolean("SMS_CODE_READER", false).apply();
                            AppUtils.dismissDialog(getActivity());
                            smsCodeReaderSetting.setText(getString(R.string.sms_code_reader_enabling));
                            AppUtils.showMessageRes(getActivity(), R.string.sms_code_reader_disabled, Toast.LENGTH_SHORT);
                        } else {
                            // The pending flag is set before the permission request so that
                            // toggleSmsReader can tell this request apart from the plain SMS
                            // reader one, which leaves the flag false.
                            smsCodeReaderPending = true;
                            AppUtils.dismissDialog(getActivity());
                            // The dialog is dismissed before the request so the system permission
                            // prompt is not shown over it.
                            SettingsPermissions.requestSmsPermission(SettingsFragment.this);
                        }
                    }
                });

                // In disable mode the confirm button drops its icon and progress and uses the
                // generic confirm text in place of the activate text set above.
                if (smsReaderEnabled) {
                    SinaTextView cleardataTitle2 = (SinaTextView) dialog.findViewById(R.id.cleardataTitle);
                    cleardataTitle2.setText(getString(R.string.sms_code_reader_disabling));
                    SinaTextView securityDesc = (SinaTextView) dialog.findViewById(R.id.security_desc);
                    securityDesc.setText(getString(R.string.sms_code_reader_dialog_text2));
                    exitYes.hideIconAndProgress();
                    exitYes.setText(getString(R.string.confirm));
                } else {
                    SinaTextView cleardataTitle2 = (SinaTextView) dialog.findViewById(R.id.cleardataTitle);
                    cleardataTitle2.setText(getString(R.string.sms_code_reader_enabling));
                    SinaTextView securityDesc = (SinaTextView) dialog.findViewById(R.id.security_desc);
                    securityDesc.setText(getString(R.string.sms_code_reader_dialog_text));
                }
            }
        });

        // SMS_READER defaults to false; its label mirrors the stored flag the same way as the code
        // reader row.
        if (HamrahBankSinaApplication.getInstance().getSecurePreferences().getBoolean("SMS_READER", false)) {
            smsReaderSetting.setText(getString(R.string.sms_reader_disabling));
        } else {
            smsReaderSetting.setText(getString(R.string.sms_reader_enabling));
        }

        // Same shape as the code reader dialog, but enabling requests the permission without
        // setting smsCodeReaderPending, so toggleSmsReader takes its else branch and turns on
        // SMS_READER.
        smsReaderSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final boolean smsReaderEnabled = HamrahBankSinaApplication.getInstance()
                        .getSecurePreferences().getBoolean("SMS_READER", false);
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_sms_reader, true);
                SinaTextView cleardataTitle = (SinaTextView) dialog.findViewById(R.id.cleardataTitle);
                cleardataTitle.setTextColor(getResources().getColor(android.R.color.black));

                final SinaButton exitYes = (SinaButton) dialog.findViewById(R.id.exitYes);
                exitYes.setIcon(R.drawable.confirm);
                exitYes.setText(getString(R.string.confirm));
                SinaButton exitNo = (SinaButton) dialog.findViewById(R.id.exitNo);
                exitNo.setBackground(R.drawable.background_rect11);
                exitNo.setText(getString(R.string.cancel));
                exitNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.dismissDialog(getActivity());
                    }
                });

                exitYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (smsReaderEnabled) {
                            // Disabling needs no permission, so the flag is written and the row
                            // relabelled at once.
                            HamrahBankSinaApplication.getInstance().getSecurePreferences().edit().putBoolean("SMS_READER", false).apply();
                            AppUtils.dismissDialog(getActivity());
                            smsReaderSetting.setText(getString(R.string.sms_reader_enabling));
                            AppUtils.showMessageRes(getActivity(), R.string.sms_reader_disabled, Toast.LENGTH_SHORT);
                        } else {
                            AppUtils.dismissDialog(getActivity());
                            SettingsPermissions.requestSmsPermission(SettingsFragment.this);
                        }
                    }
                });

                if (smsReaderEnabled) {
                    SinaTextView cleardataTitle2 = (SinaTextView) dialog.findViewById(R.id.cleardataTitle);
                    cleardataTitle2.setText(getString(R.string.sms_reader_disabling));
                    SinaTextView securityDesc = (SinaTextView) dialog.findViewById(R.id.security_desc);
                    securityDesc.setText(getString(R.string.sms_reader_desc2));
                } else {
                    SinaTextView cleardataTitle2 = (SinaTextView) dialog.findViewById(R.id.cleardataTitle);
                    cleardataTitle2.setText(getString(R.string.sms_reader_enabling));
                    SinaTextView securityDesc = (SinaTextView) dialog.findViewById(R.id.security_desc);
                    securityDesc.setText(getString(R.string.sms_reader_desc));
                }
            }
        });

        // PFM defaults to false.
        if (HamrahBankSinaApplication.getInstance().getSecurePreferences().getBoolean("PFM", false)) {
            pfmSetting.setText(getString(R.string.pfm_disabling));
        } else {
            pfmSetting.setText(getString(R.string.pfm_enabling));
        }

        // Toggles PFM at tap time. Disabling calls PfmReminder.cancel. Enabling collects the
        // numbers of deposits returned by selectPfmEnableds and calls cancel before checkScheduled
        // with them, so scheduling is requested from the current deposit list.
        pfmSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (HamrahBankSinaApplication.getInstance().getSecurePreferences().getBoolean("PFM", false)) {
                    HamrahBankSinaApplication.getInstance().getSecurePreferences().edit().putBoolean("PFM", false).apply();

                    pfmSetting.setText(getString(R.string.pfm_enabling));
                    PfmReminder.getInstance().cancel();
                    AppUtils.showMessageRes(getActivity(), R.string.pfm_disabled, Toast.LENGTH_SHORT);
                } else {

                    HamrahBankSinaApplication.getInstance().getSecurePreferences().edit().putBoolean("PFM", true).apply();

                    pfmSetting.setText(getString(R.string.pfm_disabling));

                    // The database query runs on the click thread; an empty result gives a
                    // zero-length array, which is still passed to checkScheduled.
                    List<DepositRoom> depositRooms = HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectPfmEnableds();
                    String[] deposits = new String[depositRooms.size()];
                    for (int i = 0; i < depositRooms.size(); i++) {
                        deposits[i] = depositRooms.get(i).getNumber();
                    }
                    PfmReminder.getInstance().cancel();
                    PfmReminder.getInstance().checkScheduled(deposits);

                    AppUtils.showMessageRes(getActivity(), R.string.pfm_enabled, Toast.LENGTH_SHORT);
                }
            }
        });

        // Loan reminder dialog. The user picks 0 to 5 days; confirm sends the choice to the bank
        // and schedules local reminders for unpaid installments of chosen active loans, while
        // delete cancels every stored installment reminder.
        loanReminderSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_reminder_loan, true);
                final SinaSpinnerView spinnerView = (SinaSpinnerView) dialog.findViewById(R.id.spinnerview);
                spinnerView.setIcon(R.drawable.date);
                spinnerView.setText(getString(R.string.reminder_days));
                // Items are the strings "0" to "5", so each position equals the number it shows;
                // both the parse on confirm and the restore of the selection from a stored id
                // count rely on that.
                List<String> items = new ArrayList<String>();
                items.add("0");
                items.add("1");
                items.add("2");
                items.add("3");
                items.add("4");
                items.add("5");
                StringSpinnerAdapter adapter = new StringSpinnerAdapter(getActivity(), R.layout.row_spinner, items);
                spinnerView.setAdapter(adapter);

                final SinaButton exitYes = (SinaButton) dialog.findViewById(R.id.exitYes);
                exitYes.setText(getString(R.string.confirm));
                exitYes.setIcon(R.drawable.confirm);
                exitYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returns when the button is not enabled, so a tap on a disabled button
                        // starts no request.
                        if (!exitYes.isEnabled())
                            return;

                        exitYes.showLoadingKeepText();

                        // The selection is read on the main thread before the task starts so the
                        // background task never touches the spinner.
                        final String selected = (String) spinnerView.getSelectedItem();
                        Tasks.submitHigh(new PriorityTask() {
                            @Override
                            public void run() {

                                // Always 0 to 5 given the fixed item list.
                                final int selectedDay = Integer.parseInt(selected);

                                // A failure to save the day count at the bank aborts before any
                                // local reminder is touched and restores the button; the dialog
                                // stays open.
                                try {
                                    BankService.getInstance(getActivity()).setReminderDays(String.valueOf(selectedDay));
                                } catch (final ConnectionException e) {
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            exitYes.showIcon();
                                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                        }
                                    });
                                    return;
                                }


                                // Only loans marked as chosen are considered; with none, the
                                // dialog closes with an error even though the day count has
                                // already been sent to the bank.
                                List<LoanRoom> loanRooms = HamrahBankSinaApplication.getInstance().getDatabase().loanDao().selectChosen();
                                if (loanRooms.size() == 0) {
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.dismissDialog(getActivity());
                                            exitYes.showIcon();
                                            AppUtils.showMessageRes(getActivity(), R.string.error_no_loan_reminder, Toast.LENGTH_SHORT);
                                        }
                                    });
                                    return;
                                }

                                // Each ConnectionException is caught per loan, so a failure in one
                                // loan skips the rest of that loan's work and the loop goes on
                                // with the next loan.
                                for (LoanRoom loanRoom : loanRooms) {
                                    try {
                                        // Only ACTIVE loans get reminders, and within them only
                                        // installments whose status is NOT_PAID_BEFORE_MATURITY.
                                        if (loanRoom.getStatus() == LoanRoom.Status.ACTIVE) {

                                            BankService.getInstance(getActivity()).enableLoanReminder(loanRoom.getLoanNumber());

                                            // The bank call to enable the loan's reminder comes
                                            // first, so when it throws, none of that loan's
                                            // installments are rescheduled.
                                            List<LoanInstallmentRoom> roomList = HamrahBankSinaApplication.getInstance().getDatabase().loanInstallmentDao().selectByLoanNumber(loanRoom.getLoanNumber());
                                            for (LoanInstallmentRoom installmentRoom : roomList) {
                                                if (installmentRoom.getPay_status() == LoanInstallmentRoom.Status.NOT_PAID_BEFORE_MATURITY) {
                                                    // The due time in milliseconds comes from the
                                                    // installment's Persian pay date converted to a
                                                    // Calendar.
                                                    PersianDate persianDate = installmentRoom.getPayCalendar();
                                                    Calendar calendar = persianDate.getCalendar();
                                                    long time = calendar.getTimeInMillis();
                                                    Gson gson = new Gson();
                                                    // Gson reads the stored job ids back as Double values
                                                    ArrayList<Double> ret = gson.fromJson(installmentRoom.getReminder_job_ids(), ArrayList.class);
                                                    // Old job ids are cancelled first so repeated
                                                    // confirms replace reminders instead of stacking
                                                    // them; the null check covers installments that have
                                                    // never had reminders.
                                                    if (ret != null && ret.size() > 0) {
                                                        AppUtils.logDebug(ret.toString());
                                                        for (int i = 0; i < ret.size(); i++) {
                                                            // Each stored id comes back as a Double and is
                                                            // turned into the int that cancelReminder takes.
                                                            LoanReminder.getInstance().cancelReminder(ret.get(i).intValue());
                                                        }
                                                    }
                                                    // The new ids replace the old list entirely when
                                                    // saved below.
                                                    List<Integer> job_ids = new ArrayList<Integer>();
                                                    // one reminder for each day from the due date back to the chosen number of days
                                                    for (int i = 0; i <= selectedDay; i++) {
                                                        // The offset is i whole days in milliseconds in int
                                                        // arithmetic; with i at most 5 the largest value is
                                                        // 5 * 86,400,000 = 432,000,000, which fits in an
                                                        // int. For selectedDay 2 this creates three
                                                        // reminders: at the due time, one day before and two
                                                        // days before.
                                                        long reminderTime = time - (1000 * 60 * 60 * 24 * i);
                                                        job_ids.add(LoanReminder.getInstance().createNewReminder(installmentRoom.getId(), reminderTime));
                                                    }

                                                    // The stored reminder_time label spans from the
                                                    // first reminder date to the due date, joined by a
                                                    // fixed separator; for due date D and 2 days it
                                                    // shows D minus two days, then D.
                                                    long gadgetTime = persianDate.getCalendar().getTimeInMillis() - (selectedDay * 1000 * 60 * 60 * 24);
                                                    Calendar calendar1 = Calendar.getInstance();
                                                    calendar1.setTimeInMillis(gadgetTime);
                                                    String s = new PersianDate(calendar1).format();
                                                    // The same Calendar is reused for the second date by
                                                    // resetting its time to the due time.
                                                    calendar1.setTimeInMillis(persianDate.getCalendar().getTimeInMillis());
                                                    s += " الی " + new PersianDate(calendar1).format();
                                                    installmentRoom.setReminder_time(s);
                                                    // Stored as a JSON array of ints, which the cancel
                                                    // loops read back through Gson and convert with
                                                    // intValue.
                                                    installmentRoom.setReminder_job_ids(new Gson().toJson(job_ids));
                                                    HamrahBankSinaApplication.getInstance().getDatabase().loanInstallmentDao().update(installmentRoom);
                                                }
                                            }
                                        }
                                    } catch (ConnectionException e) {
                                        AppUtils.logException(e);
                                    }

                                }

                                // Runs after all loans are processed, including ones that failed,
                                // so the success message appears even when some loans were
                                // skipped.
                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.dismissDialog(getActivity());
                                        exitYes.showIcon();
                                        AppUtils.showMessageRes(getActivity(), R.string.loan_reminder_set, Toast.LENGTH_SHORT);

                                    }
                                });
                            }
                        });
                    }
                });

                // Installments are loaded on the main thread when the dialog opens; the delete
                // task and the selection restore below both use this snapshot.
                final List<LoanInstallmentRoom> installments = HamrahBankSinaApplication.getInstance().getDatabase().loanInstallmentDao().select();
                final SinaButton exitNo = (SinaButton) dialog.findViewById(R.id.exitNo);
                exitNo.setText(getString(R.string.delete));
                exitNo.setBackground(R.drawable.background_rect11);

                // Delete cancels the stored reminder ids of every installment in the snapshot, not
                // only those of chosen loans, and clears reminder_time and the job ids with empty
                // strings before saving each row.
                exitNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exitNo.showLoadingKeepText();
                        Tasks.submitHigh(new PriorityTask() {
                            @Override
                            public void run() {
                                for (LoanInstallmentRoom installment : installments) {
                                    Gson gson = new Gson();
                                    ArrayList<Double> ret = gson.fromJson(installment.getReminder_job_ids(), ArrayList.class);
                                    if (ret != null && ret.size() > 0) {
                                        AppUtils.logDebug(ret.toString());
                                        for (int i = 0; i < ret.size(); i++) {
                                            LoanReminder.getInstance().cancelReminder(ret.get(i).intValue());
                                        }
                                    }
                                    // Empty strings here are what the visibility check below
                                    // treats as having no reminder.
                                    installment.setReminder_time("");
                                    installment.setReminder_job_ids("");
                                    HamrahBankSinaApplication.getInstance().getDatabase().loanInstallmentDao().update(installment);
                                }

                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showMessageRes(getActivity(), R.string.loan_reminder_deleted, Toast.LENGTH_SHORT);
                                        AppUtils.dismissDialog(getActivity());
                                    }
                                });

                            }
                        });
                    }
                });

                // Delete is hidden by default and shown only when at least one installment has
                // stored ids.
                exitNo.setVisibility(View.GONE);

                // Only the first installment with stored ids is used: its id count minus one
                // becomes the spinner position, so three stored ids select "2". A count above the
                // adapter size leaves the default selection.
                for (LoanInstallmentRoom roomsss : installments) {
                    if (roomsss.getReminder_job_ids() != null && roomsss.getReminder_job_ids().length() > 0) {
                        Gson gson = new Gson();
                        List<Double> ret = gson.fromJson(roomsss.getReminder_job_ids(), ArrayList.class);
                        if (ret != null && ret.size() > 0 && ret.size() <= adapter.getCount())
                            spinnerView.setSelection(ret.size() - 1);

                        exitNo.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        });

        // Cheque reminder dialog. A background task collects the cheque pages of chosen books, the
        // two spinners let the user pick a book and then a page, and confirm schedules day-based
        // reminders for that page and stores the details on its database row.
        chequeReminderSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_reminder_cheque, true);
                final SinaSpinnerView chequeBook = (SinaSpinnerView) dialog.findViewById(R.id.cheque_book_spinner);
                chequeBook.setIcon(R.drawable.cheque_number);
                chequeBook.setText(getString(R.string.cheque_book));

                final SinaSpinnerView chequePage = (SinaSpinnerView) dialog.findViewById(R.id.cheque_page_spinner);
                chequePage.setIcon(R.drawable.cheque_number);
                chequePage.setText(getString(R.string.cheque_page));
                // Hidden here, shown again just before the page-loading task starts, and hidden
                // when its results reach the main thread.
                final CircularProgress progress = (CircularProgress) dialog.findViewById(R.id.progress);
                progress.setVisibility(View.GONE);


                final SinaEditTextView amount = (SinaEditTextView) dialog.findViewById(R.id.amount);
                amount.setIcon(R.drawable.amount);
                amount.setHint(getString(R.string.amount));
                // Set up for numeric amount input shown in human-readable form; commas in the text
                // are removed before the amount is stored.
                amount.setupAmountInput();
                amount.setInputType(InputType.TYPE_CLASS_NUMBER);
                amount.setHumanReadable(true);

                final SinaEditTextView desc = (SinaEditTextView) dialog.findViewById(R.id.desc);
                desc.setIcon(R.drawable.note);
                desc.setHint(getString(R.string.desc));

                final SinaEditTextView date = (SinaEditTextView) dialog.findViewById(R.id.date);
                date.disableFocus();
                date.setIcon(R.drawable.date);
                date.setHint(getString(R.string.cheque_date));

                // chequeDate starts at today and is the single mutable date shared by the picker,
                // the page selection handler and the confirm handler.
                final PersianDate chequeDate = new PersianDate();
                date.setText(chequeDate.format());

                // The same listener is set on the wrapper and on its inner EditText, since focus
                // is disabled and a tap may land on either.
                final View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final DatePickerDialog myDatePickerDialog = new DatePickerDialog(getActivity(), chequeDate, new DatePickerDialog.DatePickerCallback() {
                            @Override
                            public void onCancel(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onDateSelected(Dialog dialog, PersianDate date1) {
                                dialog.dismiss();
                                // Copies year, month and day into the shared chequeDate instead of
                                // replacing it, because the other handlers hold a reference to
                                // this same object.
                                chequeDate.setDate(date1.getYear(), date1.getMonth(), date1.getDay());
                                date.setText(date1.format());
                            }
                        }, getString(R.string.cheque_date));

                        // The picker is shown only while the activity exists and is not finishing,
                        // so a late tap does not open a dialog on a closing screen.
                        if (getActivity() != null && !getActivity().isFinishing())
                            myDatePickerDialog.show();
                    }
                };

                date.setOnClickListener(onClickListener);
                date.getEditText().setOnClickListener(onClickListener);

                final SinaSpinnerView spinnerView = (SinaSpinnerView) dialog.findViewById(R.id.spinnerview);
                spinnerView.setIcon(R.drawable.date);
                spinnerView.setText(getString(R.string.reminder_days));
                List<String> items = new ArrayList<String>();
                items.add("0");
                items.add("1");
                items.add("2");
                items.add("3");
                items.add("4");
                items.add("5");
                // Same 0 to 5 list as the loan dialog; the position equals the day count, and the
                // page handler reads its size through getCount.
                final StringSpinnerAdapter daysSpinner = new StringSpinnerAdapter(getActivity(), R.layout.row_spinner, items);
                spinnerView.setAdapter(daysSpinner);

                progress.setVisibility(View.VISIBLE);
                // Loading runs in the background because fetchChequePages calls the bank once per
                // chosen book before the local page rows are read.
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {

                        final List<ChequeReminderBean> chequeReminderBean = new ArrayList<>();
                        try {


                            // For each chosen book, pages are fetched from the bank, then read
                            // from the database by book serial, and the pages whose status is USED
                            // are kept; books with none kept are left out of the list.
                            List<ChequeBookRoom> chequeBookRooms = HamrahBankSinaApplication.getInstance().getDatabase().chequeBookDao().selectChosen();
                            for (ChequeBookRoom chequeBookRoom : chequeBookRooms) {
                                BankService.getInstance(getActivity()).fetchChequePages(chequeBookRoom.getDeposite_number(), chequeBookRoom.getNumber());

                                List<ChequePageRoom> chequePageRooms = HamrahBankSinaApplication.getInstance().getDatabase().chequePageDao().selectByBookSerial(chequeBookRoom.getNumber());
                                List<ChequePageRoom> unUsedChequeBookRooms = new ArrayList<>();
                                for (ChequePageRoom chequePageRoom : chequePageRooms) {
                                    if (chequePageRoom.getStatus() == ChequePageRoom.Status.USED) {
                                        unUsedChequeBookRooms.add(chequePageRoom);
                                    }
                                }
                                if (unUsedChequeBookRooms.size() > 0) {
                                    ChequeReminderBean reminderBean = new ChequeReminderBean();
                                    reminderBean.setChequeBook(chequeBookRoom);
                                    reminderBean.setCheques(unUsedChequeBookRooms);
                                    chequeReminderBean.add(reminderBean);
                                }

                            }

                        } catch (Exception e) {
                            // Any exception ends the loop; books handled before it stay in the
                            // list, so a partial result can still be shown.
                            AppUtils.logException(e);
                        }

                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                                // With no books to offer, the user gets the no unused cheque
                                // message and the dialog closes.
                                if (chequeReminderBean.size() > 0) {

                                    List<ChequeBookRoom> temp = new ArrayList<>();
                                    for (ChequeReminderBean cc : chequeReminderBean) {
                                        temp.add(cc.getChequeBook());
                                    }

                                    // The book spinner lists only books that produced at least one
                                    // page in the loading step, in the order they were processed.
                                    final ChequeBookAdapter chequeBookAdapter = new ChequeBookAdapter(getActivity(), R.layout.row_spinner, temp);
                                    chequeBook.setAdapter(chequeBookAdapter);
                                    chequeBook.setSelection(0);
                                    chequeBook.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                                            // Finds the bean whose book number equals the selected
                                            // book's and takes its pages; the break stops at the
                                            // first match.
                                            ChequeBookRoom selectedBook = (ChequeBookRoom) adapterView.getItemAtPosition(i);
                                            List<ChequePageRoom> pageRooms = new ArrayList<>();
                                            for (ChequeReminderBean chequeReminder : chequeReminderBean) {
                                                if (chequeReminder.getChequeBook().getNumber().equals(selectedBook.getNumber())) {
                                                    pageRooms.addAll(chequeReminder.getCheques());
                                                    break;
                                                }
                                            }

                                            if (pageRooms.size() > 0) {
                                                // A new page adapter and listener are installed on
                                                // every book change, replacing those of the previous
                                                // book.
                                                final ChequePageAdapter chequePageAdapter = new ChequePageAdapter(getActivity(), R.layout.row_spinner, pageRooms, null);
                                                chequePage.setAdapter(chequePageAdapter);
                                                chequePage.setSelection(0);

                                                chequePage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                                        ChequePageRoom pageRoom = (ChequePageRoom) adapterView.getItemAtPosition(i);
                                                        // A page with stored job ids has a reminder: the
                                                        // form is filled from the row and the delete button
                                                        // appears. Otherwise the form resets to 0 days,
                                                        // empty texts and today's date, and delete is
                                                        // hidden.
                                                        if (pageRoom.getReminder_job_ids() != null && pageRoom.getReminder_job_ids().length() > 0) {
                                                            Gson gson = new Gson();
                                                            List<Double> ret = gson.fromJson(pageRoom.getReminder_job_ids(), ArrayList.class);
                                                            // Restores the day count from the number of stored
                                                            // ids minus one, e.g. two stored ids select "1"; a
                                                            // count above the adapter size leaves the selection
                                                            // as it is.
                                                            if (ret != null && ret.size() > 0 && ret.size() <= daysSpinner.getCount())
                                                                spinnerView.setSelection(ret.size() - 1);

                                                            // Keeps only the digits of the stored amount; a
                                                            // stored "0" is shown as an empty field.
                                                            String amo = AppUtils.stripNonDigits(pageRoom.getReminder_amount());
                                                            if (amo.equals("0"))
                                                                amo = "";
                                                            amount.setText(amo);
                                                            desc.setText(pageRoom.getReminder_desc());
                                                            try {
                                                                // The stored cheque date is split on slashes into
                                                                // year, month and day; any failure, such as fewer
                                                                // than three parts or a part that is not a number,
                                                                // is logged and the date field keeps its previous
                                                                // value.
                                                                String[] split = pageRoom.getReminder_cheque_time().split("/");
                                                                chequeDate.setDate(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
                                                                date.setText(chequeDate.format());
                                                            } catch (Exception e2) {
                                                                AppUtils.logException(e2);
                                                            }

                                                            SinaButton exitNo = (SinaButton) dialog.findViewById(R.id.exitNo);
                                                            exitNo.setVisibility(View.VISIBLE);
                                                            exitNo.setText(getString(R.string.delete));
                                                            exitNo.setBackground(R.drawable.background_rect11);
                                                            // Delete cancels each stored ChequeReminder id,
                                                            // empties the five reminder fields, writes the row
                                                            // through the page DAO on the main thread and closes
                                                            // the dialog.
                                                            exitNo.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    Gson gson = new Gson();
                                                                    ArrayList<Double> ret = gson.fromJson(pageRoom.getReminder_job_ids(), ArrayList.class);
                                                                    if (ret != null && ret.size() > 0) {
                                                                        AppUtils.logDebug(ret.toString());
                                                                        for (int i = 0; i < ret.size(); i++) {
                                                                            ChequeReminder.getInstance().cancelReminder(ret.get(i).intValue());
                                                                        }
                                                                    }
                                                                    pageRoom.setReminder_cheque_time("");
                                                                    pageRoom.setReminder_time("");
                                                                    pageRoom.setReminder_amount("");
                                                                    pageRoom.setReminder_desc("");
                                                                    pageRoom.setReminder_job_ids("");

                                                                    AppUtils.showMessageRes(getActivity(), R.string.cheque_reminder_deleted, Toast.LENGTH_SHORT);
                                                                    HamrahBankSinaApplication.getInstance().getDatabase().chequePageDao().update(pageRoom);
                                                                    AppUtils.dismissDialog(getActivity());

                                                                }
                                                            });

                                                        } else {
                                                            spinnerView.setSelection(0);
                                                            amount.setText("");
                                                            desc.setText("");
                                                            // Resetting copies today into the shared chequeDate
                                                            // so the confirm handler starts from today again.
                                                            PersianDate today = new PersianDate();
                                                            chequeDate.setDate(today.getYear(), today.getMonth(), today.getDay());
                                                            date.setText(chequeDate.format());
                                                            SinaButton exitNo = (SinaButton) dialog.findViewById(R.id.exitNo);
                                                            exitNo.setVisibility(View.GONE);

                                                        }

                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                                    }
                                                });


                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                } else {
                                    AppUtils.showMessage(getActivity(), getString(R.string.error_no_unused_cheque), Toast.LENGTH_LONG);
                                    AppUtils.dismissDialog(getActivity());
                                }
                            }
                        });
                    }
                });


                final SinaButton exitYes = (SinaButton) dialog.findViewById(R.id.exitYes);
                exitYes.setText(getString(R.string.confirm));
                exitYes.setIcon(R.drawable.confirm);
                exitYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Amount and description must be non-empty, the date must pass the
                        // isDateAfter check against today, and a cheque page must be selected
                        // before anything is scheduled.
                        if (amount.getText().length() == 0) {
                            amount.setError(getString(R.string.error_empty));
                            return;
                        }

                        if (desc.getText().length() == 0) {
                            desc.setError(getString(R.string.error_empty));
                            return;
                        }

                        if (AppUtils.isDateAfter(new PersianDate().format(), chequeDate.format())) {
                            AppUtils.showMessageRes(getActivity(), R.string.error_must_after_today, Toast.LENGTH_LONG);
                            return;
                        }


                        // Day count 0 to 5, parsed from the selected item's text.
                        final int day = Integer.parseInt((String) spinnerView.getSelectedItem());

                        // Null when no page has been selected, which covers the case where the
                        // page spinner has no adapter yet.
                        final ChequePageRoom chequePageRoom = (ChequePageRoom) chequePage.getSelectedItem();
                        if (chequePageRoom == null) {
                            AppUtils.showMessageRes(getActivity(), R.string.error_cheque_not_selected, Toast.LENGTH_LONG);
                            return;
                        }
                        // The page's previous ids are cancelled before new ones are made, so
                        // confirming twice does not double the reminders.
                        Gson gson = new Gson();
                        ArrayList<Double> ret = gson.fromJson(chequePageRoom.getReminder_job_ids(), ArrayList.class);
                        if (ret != null && ret.size() > 0) {
                            AppUtils.logDebug(ret.toString());
                            for (int i = 0; i < ret.size(); i++) {
                                ChequeReminder.getInstance().cancelReminder(ret.get(i).intValue());
                            }
                        }

                        List<Integer> job_ids = new ArrayList<Integer>();
                        // Creates up to day + 1 reminders, from the cheque date back by whole
                        // days. For example, with the date one day ahead and 3 days chosen,
                        // offsets 2 and 3 land before now and are skipped, so at most two ids are
                        // stored.
                        for (int i = 0; i <= day; i++) {
                            long time = chequeDate.getCalendar().getTimeInMillis() - (1000 * 60 * 60 * 24 * i);
                            // skip reminders that would fall in the past
                            if (time < (new PersianDate().getCalendar().getTimeInMillis() - 10000)) {
                                // A time up to 10,000 ms before now still passes the check and is
                                // scheduled; only earlier times reach this continue.
                                continue;
                            }
                            int job_id = ChequeReminder.getInstance().createNewReminder(chequePageRoom.getId(), time);
                            AppUtils.logDebug("job_id = " + job_id);
                            job_ids.add(job_id);
                        }
                        // Stored as chequeDate.format(), which the page handler later splits on
                        // slashes when the page is selected again.
                        chequePageRoom.setReminder_cheque_time(chequeDate.format());

                        // The label's start is the cheque date minus the full day count even when
                        // some of those reminders were skipped above; with day 5 the int product
                        // is 432,000,000 ms.
                        long gadgetTime = chequeDate.getCalendar().getTimeInMillis() - (day * 1000 * 60 * 60 * 24);
                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.setTimeInMillis(gadgetTime);
                        String s = new PersianDate(calendar1).format();
                        calendar1.setTimeInMillis(chequeDate.getCalendar().getTimeInMillis());
                        s += " الی " + new PersianDate(calendar1).format();

                        chequePageRoom.setReminder_time(s);
                        // Commas are stripped so only the digits and any other characters of the
                        // amount are kept on the row.
                        chequePageRoom.setReminder_amount(amount.getText().replaceAll(",", ""));
                        chequePageRoom.setReminder_desc(desc.getText());
                        chequePageRoom.setReminder_job_ids(new Gson().toJson(job_ids));
                        // The row is written on the main thread; the message is shown and the
                        // dialog closed afterwards.
                        HamrahBankSinaApplication.getInstance().getDatabase().chequePageDao().update(chequePageRoom);
                        AppUtils.showMessageRes(getActivity(), R.string.cheque_reminder_set, Toast.LENGTH_SHORT);

                        AppUtils.dismissDialog(getActivity());
                    }
                });

                SinaButton exitNo = (SinaButton) dialog.findViewById(R.id.exitNo);
                exitNo.setVisibility(View.GONE);
            }
        });

        // Mobile transfer dialog. Shows the customer's mobile, loads its current deposit and card
        // from the bank, lets either be cleared, and saves a new deposit and card picked from the
        // chosen lists.
        mobileTransferSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_mobile_transfer, true);
                ((SinaTextView) dialog.findViewById(R.id.cleardataTitle)).setTextColor(getResources().getColor(android.R.color.black));

                final SinaTextView mobileText = (SinaTextView) dialog.findViewById(R.id.mobile);

                // A failed mobile lookup is logged and leaves an empty mobile, which is still used
                // for the bank request below.
                String mobile;
                try {
                    mobile = BankService.getInstance(getActivity()).getCustomerMobile();
                } catch (ConnectionException e) {
                    AppUtils.logException(e);
                    mobile = "";
                }
                mobileText.setText(mobile);

                final SinaTextView depositText = (SinaTextView) dialog.findViewById(R.id.deposit);
                final SinaTextView cardText = (SinaTextView) dialog.findViewById(R.id.card);
                final SinaTextView cancelDeposit = (SinaTextView) dialog.findViewById(R.id.cancelDeposit);
                final SinaTextView cancelCard = (SinaTextView) dialog.findViewById(R.id.cancelCard);

                cancelDeposit.setVisibility(View.GONE);
                cancelCard.setVisibility(View.GONE);

                // transfer holds the values currently shown in the dialog; the clear handlers
                // update it and send its other field unchanged.
                final MobileTransferBean transfer = new MobileTransferBean();

                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            final MobileTransferBean bean = BankService.getInstance(getActivity()).getMobileTransfer(mobileText.getText().toString());
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // The bank's literal "null" text becomes "-". Any value of
                                    // length 1 or less, such as "-", counts as not set: deposit
                                    // "null" shows not_set and hides its clear link.
                                    transfer.setDeposit(bean.getDeposit().equals("null") ? "-" : bean.getDeposit());
                                    transfer.setCard(bean.getCard().equals("null") ? "-" : bean.getCard());
                                    transfer.setMobile(bean.getMobile().equals("null") ? "-" : bean.getMobile());
                                    transfer.setIban(bean.getIban().equals("null") ? "-" : bean.getIban());

                                    if (transfer.getDeposit().length() > 1) {
                                        depositText.setText(transfer.getDeposit());
                                        cancelDeposit.setVisibility(View.VISIBLE);
                                    } else {
                                        depositText.setText(getString(R.string.not_set));
                                        cancelDeposit.setVisibility(View.GONE);
                                    }

                                    if (transfer.getCard().length() > 1) {
                                        // Card numbers are shown in groups of four via
                                        // spaceEvery4.
                                        cardText.setText(AppUtils.spaceEvery4(transfer.getCard()));
                                        cancelCard.setVisibility(View.VISIBLE);
                                    } else {
                                        cardText.setText(getString(R.string.not_set));
                                        cancelCard.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } catch (final ConnectionException e) {
                            AppUtils.logException(e);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });

                // Clear deposit asks for confirmation, then saves the mobile with "-" for the
                // deposit and the current card. On success transfer's deposit becomes "-" as well,
                // so a later card clear also sends "-" for the deposit.
                cancelDeposit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        final Dialog dialog1 = AppUtils.createDialog(getActivity(), R.layout.dialog_general, false);
                        ((SinaTextView) dialog1.findViewById(R.id.delete_title)).setText(getString(R.string.mobile_transfer_deposit_delete));
                        ((SinaTextView) dialog1.findViewById(R.id.delete_desc)).setText(getString(R.string.mobile_transfer_deposit_delete_desc));
                        final SinaTextView yes = (SinaTextView) dialog1.findViewById(R.id.yes);
                        yes.setText(getString(R.string.confirm));

                        ((SinaTextView) dialog1.findViewById(R.id.no)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog1.dismiss();
                            }
                        });

                        // The progress spinner inside the confirmation dialog is shown only while
                        // the save request runs.
                        final CircularProgress progress = (CircularProgress) dialog1.findViewById(R.id.progressbar);
                        progress.setVisibility(View.GONE);

                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                progress.setVisibility(View.VISIBLE);
                                Tasks.submitHigh(new PriorityTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            BankService.getInstance(getActivity()).saveMobileTransfer(new MobileTransferBean(transfer.getMobile(), "-", "-", transfer.getCard()));
                                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog1.dismiss();
                                                    depositText.setText(getString(R.string.not_set));
                                                    cancelDeposit.setVisibility(View.GONE);
                                                    transfer.setDeposit("-");
                                                    AppUtils.showMessageRes(getActivity(), R.string.mobile_transfer_updated, Toast.LENGTH_SHORT);
                                                }
                                            });
                                        } catch (final ConnectionException e) {
                                            // On failure only the progress is hidden; the
                                            // confirmation dialog stays open for another try.
                                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                @Override
                                                public void run() {
                                                    progress.setVisibility(View.GONE);
                                                    AppUtils.logException(e);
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

                // Clear card mirrors clear deposit: it keeps transfer's deposit and sends "-" in
                // the last two positions.
                cancelCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Dialog dialog1 = AppUtils.createDialog(getActivity(), R.layout.dialog_general, false);
                        ((SinaTextView) dialog1.findViewById(R.id.delete_title)).setText(getString(R.string.mobile_transfer_card_delete));
                        ((SinaTextView) dialog1.findViewById(R.id.delete_desc)).setText(getString(R.string.mobile_transfer_card_delete_desc));
                        final SinaTextView yes = (SinaTextView) dialog1.findViewById(R.id.yes);
                        yes.setText(getString(R.string.confirm));

                        ((SinaTextView) dialog1.findViewById(R.id.no)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog1.dismiss();
                            }
                        });


                        final CircularProgress progress = (CircularProgress) dialog1.findViewById(R.id.progressbar);
                        progress.setVisibility(View.GONE);
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                progress.setVisibility(View.VISIBLE);
                                Tasks.submitHigh(new PriorityTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            BankService.getInstance(getActivity()).saveMobileTransfer(new MobileTransferBean(transfer.getMobile(), transfer.getDeposit(), "-", "-"));
                                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog1.dismiss();
                                                    cardText.setText(getString(R.string.not_set));
                                                    cancelCard.setVisibility(View.GONE);
                                                    transfer.setCard("-");
                                                    AppUtils.showMessageRes(getActivity(), R.string.mobile_transfer_updated, Toast.LENGTH_SHORT);
                                                }
                                            });
                                        } catch (final ConnectionException e) {
                                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                @Override
                                                public void run() {
                                                    progress.setVisibility(View.GONE);
                                                    AppUtils.logException(e);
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

                final SinaSpinnerView depositSpinner = (SinaSpinnerView) dialog.findViewById(R.id.deposit_spinnerview);
                depositSpinner.setIcon(R.drawable.deposit_detail_number);
                depositSpinner.setText(getString(R.string.mobile_transfer_to_deposit));

                // Chosen deposits are loaded on the main thread. With none, a second dialog offers
                // to open DepositsFragment with position 2 in its arguments; the adapter is still
                // built from the empty list and no selection is made.
                List<DepositRoom> rooms = HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectChosen();
                if (rooms.size() == 0) {
                    if (getActivity() != null) {
                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                final Dialog dialog1 = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                                ((SinaTextView) dialog1.findViewById(R.id.delete_title)).setText(getString(R.string.no_deposit_title));
                                ((SinaTextView) dialog1.findViewById(R.id.delete_desc)).setText(getString(R.string.deposit_select));
                                final SinaTextView yes = (SinaTextView) dialog1.findViewById(R.id.yes);
                                yes.setTextColor(getResources().getColor(R.color.color8));

                                final SinaTextView no = (SinaTextView) dialog1.findViewById(R.id.no);
                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog1.dismiss();
                                        DepositsFragment fragment = new DepositsFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("position", 2);
                                        fragment.setArguments(bundle);
                                        showFragment(fragment, getString(R.string.deposits));
                                    }
                                });

                                no.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog1.dismiss();
                                    }
                                });
                            }
                        });
                    }
                }

                final DepositAdapter adapter = new DepositAdapter(getActivity(), R.layout.row_spinner, rooms, null);
                depositSpinner.setAdapter(adapter);
                if (adapter.getCount() > 0)
                    depositSpinner.setSelection(0);


                final SinaSpinnerView cardSpinner = (SinaSpinnerView) dialog.findViewById(R.id.card_spinnerview);
                cardSpinner.setIcon(R.drawable.card_detail);
                cardSpinner.setText(getString(R.string.mobile_transfer_to_card));

                // Same handling for cards: with none, a second dialog offers to open CardsFragment
                // with position 1 in its arguments.
                final List<CardRoom> cards = HamrahBankSinaApplication.getInstance().getDatabase().cardDao().selectChosen();
                if (cards.size() == 0) {
                    if (getActivity() != null) {
                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                final Dialog dialog1 = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                                ((SinaTextView) dialog1.findViewById(R.id.delete_title)).setText(getString(R.string.no_card_title));
                                ((SinaTextView) dialog1.findViewById(R.id.delete_desc)).setText(getString(R.string.card_select));
                                final SinaTextView yes = (SinaTextView) dialog1.findViewById(R.id.yes);
                                yes.setTextColor(getResources().getColor(R.color.color8));

                                final SinaTextView no = (SinaTextView) dialog1.findViewById(R.id.no);
                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog1.dismiss();
                                        CardsFragment fragment = new CardsFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("position", 1);
                                        fragment.setArguments(bundle);
                                        showFragment(fragment, getString(R.string.cards));
                                    }
                                });

                                no.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog1.dismiss();
                                    }
                                });
                            }
                        });
                    }
                }


                final CardAdapter cardAdapter = new CardAdapter(getActivity(), R.layout.row_spinner, cards);
                cardSpinner.setAdapter(cardAdapter);

                cardSpinner.setAdapter(cardAdapter);
                if (cardAdapter.getCount() > 0)
                    cardSpinner.setSelection(0);


                final SinaButton exitYes = (SinaButton) dialog.findViewById(R.id.exitYes);
                exitYes.setIcon(R.drawable.confirm);
                exitYes.setText(getString(R.string.confirm));


                // Confirm takes the selected deposit's number and the selected card's PAN reduced
                // to digits, then saves them with the shown mobile in the background; the dialog
                // closes only on success.
                exitYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!exitYes.isEnabled())
                            return;

                        DepositRoom selectedDeposit = (DepositRoom) depositSpinner.getSelectedItem();
                        CardRoom selectedCard = (CardRoom) cardSpinner.getSelectedItem();

                        final String deposit = selectedDeposit.getNumber();
                        // stripNonDigits removes separators so only the card digits are sent.
                        final String card = AppUtils.stripNonDigits(selectedCard.getPan());

                        exitYes.showLoadingKeepText();
                        Tasks.submitHigh(new PriorityTask() {
                            @Override
                            public void run() {
                                try {
                                    BankService.getInstance(getActivity()).saveMobileTransfer(new MobileTransferBean(mobileText.getText().toString(), deposit, "-", card));
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            exitYes.showIcon();
                                            dialog.dismiss();
                                            AppUtils.showMessageRes(getActivity(), R.string.mobile_transfer_updated, Toast.LENGTH_SHORT);
                                        }
                                    });
                                } catch (final ConnectionException e) {
                                    AppUtils.logException(e);
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            exitYes.showIcon();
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


        // Opens the dashboard settings screen with isFromDashboard set to false in its arguments.
        dashboardSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DashboardSettingsFragment fragment = new DashboardSettingsFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromDashboard", false);
                fragment.setArguments(bundle);
                showFragment(fragment, getString(R.string.dashboard_settings));
            }
        });

        // Timeout dialog. The seek bar position is the stored SCREEN_TIMEOUT step, default 0,
        // shown as step * 15 + 180 seconds; confirm stores the step, not the seconds.
        timeoutSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_timeout, true);
                final SharedPreferences sharedPreferences = HamrahBankSinaApplication.getInstance().getSecurePreferences();
                int timeout = sharedPreferences.getInt("SCREEN_TIMEOUT", 0);

                SinaTextView cleardataTitle = (SinaTextView) dialog.findViewById(R.id.cleardataTitle);
                cleardataTitle.setTextColor(getResources().getColor(android.R.color.black));
                final SinaButton exitYes = (SinaButton) dialog.findViewById(R.id.exitYes);
                exitYes.setText(getString(R.string.confirm));
                exitYes.setIcon(R.drawable.confirm);

                final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
                seekBar.setProgress(timeout);

                final SinaTextView tt = (SinaTextView) dialog.findViewById(R.id.timeout_time);
                SinaTextView desc = (SinaTextView) dialog.findViewById(R.id.timeout_desc);
                desc.setTextColor(getResources().getColor(android.R.color.black));
                // each seek bar step adds 15 seconds to a 180 second base
                tt.setText((timeout * 15 + 180) + " ثانیه");
                tt.setTextColor(getResources().getColor(R.color.color8));

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                        // Live label while dragging: step 4 shows 240 and step 19 shows 465.
                        tt.setText((progress * 15 + 180) + " ثانیه");
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                exitYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The step is clamped to 0..19 before saving, so the largest stored step
                        // is 19, or 465 seconds, whatever the seek bar's maximum is.
                        int to = seekBar.getProgress();
                        if (to < 0) to = 0;
                        if (to > 19) to = 19;
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("SCREEN_TIMEOUT", to);
                        editor.apply();
                        AppUtils.showMessageRes(getActivity(), R.string.timeout_set, Toast.LENGTH_SHORT);
                        AppUtils.dismissDialog(getActivity());
                    }
                });
            }
        });

        // Username change. The typed current name must equal the one from BankService, the new one
        // must be at least 6 characters and differ from it, and the change request then runs in
        // the background.
        changeUsernameSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_change_username, true);
                ((SinaTextView) dialog.findViewById(R.id.cleardataTitle)).setTextColor(getResources().getColor(android.R.color.black));
                final SinaButton exitYes = (SinaButton) dialog.findViewById(R.id.exitYes);
                exitYes.setIcon(R.drawable.confirm);
                exitYes.setText(getString(R.string.confirm));
                final SinaEditTextView currentUser = (SinaEditTextView) dialog.findViewById(R.id.current_user);
                currentUser.setHint(getString(R.string.current_username));
                currentUser.setIcon(R.drawable.current_username);
                final SinaEditTextView newUser = (SinaEditTextView) dialog.findViewById(R.id.new_user);
                newUser.setHint(getString(R.string.new_username));
                newUser.setIcon(R.drawable.new_username);

                exitYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String username = "";
                        // Any exception while reading the stored username, not only
                        // ConnectionException, is reported as a wrong current username.
                        try {
                            username = BankService.getInstance(getActivity()).getUsername();
                            if (!currentUser.getText().equals(username)) {
                                currentUser.setError(getString(R.string.error_username));
                                return;
                            }
                        } catch (Exception e) {
                            AppUtils.logException(e);
                            currentUser.setError(getString(R.string.error_username));
                            return;
                        }

                        if (newUser.getText().length() < 6) {
                            newUser.setError(getString(R.string.error_less_than_6));
                            return;
                        }

                        // Comparison is exact and case-sensitive, so a new name differing only in
                        // letter case is accepted.
                        if (newUser.getText().equals(username)) {
                            newUser.setError(getString(R.string.error_repeated_username));
                            return;
                        }

                        final String newUsernameText = newUser.getText();

                        // The dialog cannot be cancelled while the request runs; both outcomes
                        // below make it cancelable again.
                        dialog.setCancelable(false);
                        exitYes.showLoadingKeepText();
                        final String oldUsername = username;
                        Tasks.submitHigh(new PriorityTask() {
                            @Override
                            public void run() {
                                try {
                                    // Stops without touching the UI when the fragment is no longer
                                    // attached.
                                    if (getActivity() == null)
                                        return;

                                    // The third argument is "0" here and "1" in the password
                                    // change; otherwise both changeCredential calls take the old
                                    // value and the new value.
                                    BankService.getInstance(getActivity()).changeCredential(oldUsername, newUsernameText, "0");

                                    // A failed local update is only logged; the change already
                                    // accepted by the bank is still reported as successful.
                                    try {
                                        BankService.getInstance(getActivity()).updateUsername(newUsernameText);
                                    } catch (Exception e) {
                                        AppUtils.logException(e);
                                    }

                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            exitYes.showIcon();
                                            dialog.setCancelable(true);
                                            AppUtils.showMessageRes(getActivity(), R.string.username_updated, Toast.LENGTH_SHORT);
                                            AppUtils.dismissDialog(getActivity());
                                        }
                                    });
                                } catch (final ConnectionException e) {
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            exitYes.showIcon();
                                            dialog.setCancelable(true);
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


        // Password change. Validation runs in this order and the first failure stops: current
        // password, length of at least 6, differs from the old one, not in PassesLoader's list,
        // zxcvbn score of at least 2, and the repeat matches.
        changePasswordSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_change_password, true);
                ((SinaTextView) dialog.findViewById(R.id.cleardataTitle)).setTextColor(getResources().getColor(android.R.color.black));
                final SinaButton exitYes = (SinaButton) dialog.findViewById(R.id.exitYes);
                exitYes.setIcon(R.drawable.confirm);
                exitYes.setText(getString(R.string.confirm));
                final SinaEditTextView currentPass = (SinaEditTextView) dialog.findViewById(R.id.current_pass);
                currentPass.setHint(getString(R.string.current_pass));
                currentPass.setIcon(R.drawable.current_pass);
                currentPass.showPasswordToggle();
                final SinaEditTextView newPass = (SinaEditTextView) dialog.findViewById(R.id.new_pass);
                newPass.setHint(getString(R.string.new_pass));
                newPass.setIcon(R.drawable.new_pass);
                newPass.showPasswordToggle();

                final SinaEditTextView repeatedPass = (SinaEditTextView) dialog.findViewById(R.id.repeated_pass);
                repeatedPass.setHint(getString(R.string.repeated_pass));
                repeatedPass.setIcon(R.drawable.new_pass);
                repeatedPass.showPasswordToggle();

                exitYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String oldPass = "";
                        try {
                            // When the account still has its default password, the current
                            // password is not checked and oldPass stays empty, which is then sent
                            // as the old credential.
                            if (!BankService.getInstance(getActivity()).isDefaultPassword()) {
                                oldPass = BankService.getInstance(getActivity()).getPassword();
                                if (!currentPass.getText().equals(oldPass)) {
                                    currentPass.setError(getString(R.string.error_password));
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            AppUtils.logException(e);
                            currentPass.setError(getString(R.string.error_password));
                            return;
                        }

                        if (newPass.getText().length() < 6) {
                            newPass.setError(getString(R.string.error_less_than_6));
                            return;
                        }

                        if (newPass.getText().equals(oldPass)) {
                            newPass.setError(getString(R.string.error_repeate_pass2));
                            return;
                        }

                        // Rejects any password contained in the list PassesLoader provides.
                        if (PassesLoader.getInstance(getActivity()).getPasses().contains(newPass.getText())) {
                            newPass.setError(getString(R.string.error_weak_pass));
                            return;
                        }


                        try {
                            // zxcvbn scores range from 0 to 4; scores 0 and 1 are rejected. An
                            // exception from the estimator is logged and the strength check is
                            // skipped.
                            if (new Zxcvbn().measure(newPass.getText()).getScore() < 2) {
                                newPass.setError(getString(R.string.error_weak_pass));
                                return;
                            }
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }

                        if (!repeatedPass.getText().equals(newPass.getText())) {
                            repeatedPass.setError(getString(R.string.error_repeate_pass));
                            return;
                        }

                        final String newPasswordText = newPass.getText();

                        // Same locking as the username change: not cancelable during the request,
                        // cancelable again on either outcome.
                        dialog.setCancelable(false);
                        exitYes.showLoadingKeepText();

                        final String finalOldPass = oldPass;
                        Tasks.submitHigh(new PriorityTask() {
                            @Override
                            public void run() {
                                try {
                                    if (getActivity() == null)
                                        return;

                                    // After the change, if the account no longer uses its default
                                    // password and fingerprint login is on, FINGER_PRINT is
                                    // rebuilt from the new password the same way as in the
                                    // fingerprint dialog so it follows the new password; a failure
                                    // there is only logged.
                                    BankService.getInstance(getActivity()).changeCredential(finalOldPass, newPasswordText, "1");
                                    boolean isdefaultPAss = BankService.getInstance(getActivity()).isDefaultPassword();
                                    if (!isdefaultPAss && HamrahBankSinaApplication.getInstance().getSecurePreferences().getString("FINGER_PRINT", "").length() > 0) {
                                        try {
                                            String securePassword = newPasswordText + HamrahBankSinaApplication.getInstance().random();
                                            String encryptedPassword = new Encryptor(getActivity()).encryptForMigration(securePassword, null);
                                            SharedPreferences.Editor editor = HamrahBankSinaApplication.getInstance().getSecurePreferences().edit();
                                            editor.putString("FINGER_PRINT", encryptedPassword);
                                            editor.apply();
                                        } catch (Exception e) {
                                            AppUtils.logException(e);
                                        }
                                    }


                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            exitYes.showIcon();
                                            dialog.setCancelable(true);
                                            AppUtils.showMessageRes(getActivity(), R.string.password_updated, Toast.LENGTH_SHORT);
                                            AppUtils.dismissDialog(getActivity());
                                        }
                                    });
                                } catch (final ConnectionException e) {
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            exitYes.showIcon();
                                            dialog.setCancelable(true);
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

        clearDataSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear data dialog, created with false where the other dialogs pass true.
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_clear_data, false);
                final SinaButton exitYes = (SinaButton) dialog.findViewById(R.id.exitYes);
                final SinaButton exitNo = (SinaButton) dialog.findViewById(R.id.exitNo);
                exitYes.setIcon(R.drawable.confirm);
                exitYes.setText(getString(R.string.confirm));
                exitNo.setBackground(R.drawable.background_rect11);
                exitNo.setText(getString(R.string.cancel));

                exitYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // The database is cleaned before logout, so a ConnectionException from
                            // logout leaves the data cleared while the dialog stays open and the
                            // activity keeps running; the exception is only logged.
                            HamrahBankSinaApplication.getInstance().getDatabase().cleanAll();
                            BankService.getInstance(getActivity()).logout();

                            AppUtils.dismissDialog(getActivity());
                            // Finishing the activity follows a successful logout, after the dialog
                            // has been dismissed.
                            getActivity().finish();

                        } catch (ConnectionException e) {
                            AppUtils.logException(e);
                        }
                    }
                });

                exitNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                    }
                });
            }
        });

        // Called after every listener is wired and just before the view is returned.
        registerScreen(null);
        hideActionMenuIcons();
        return v;
    }

    /**
     * Icon and label for the show state; called from onCreateView and from the row's click
     * listener.
     */
    private void showUsernameState() {
        showUsernameSetting.setImageResource(R.drawable.username_show);
        showUsernameSetting.setText(getString(R.string.showUsername));
    }

    /**
     * Icon and label for the hide state; the counterpart of showUsernameState.
     */
    private void hideUsernameState() {
        showUsernameSetting.setImageResource(R.drawable.username_hide);
        showUsernameSetting.setText(getString(R.string.hideUsername));
    }

    /**
     * Set by the SMS code reader dialog just before it asks for the permission; toggleSmsReader
     * reads it to choose which setting to enable and resets it. It starts false, so a call with no
     * code reader request pending enables SMS_READER.
     */
    private boolean smsCodeReaderPending = false;

    /**
     * Turns on one of the two SMS settings and relabels its row: SMS_CODE_READER when a code
     * reader request is pending, else SMS_READER. Neither branch turns a setting off.
     */
    public void toggleSmsReader() {
        if (smsCodeReaderPending) {
            HamrahBankSinaApplication.getInstance().getSecurePreferences()
                    .edit().putBoolean("SMS_CODE_READER", true).apply();
            smsCodeReaderSetting.setText(getString(R.string.sms_code_reader_disabling));
            AppUtils.showMessageRes(getActivity(), R.string.sms_code_reader_enabled, Toast.LENGTH_SHORT);
            smsCodeReaderPending = false;
        } else {
            HamrahBankSinaApplication.getInstance().getSecurePreferences().edit()
                    .putBoolean("SMS_READER", true).apply();
            smsReaderSetting.setText(getString(R.string.sms_reader_disabling));
            AppUtils.showMessageRes(getActivity(), R.string.sms_reader_enabled, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Long message asking for the needed permission.
     */
    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    /**
     * Passes the permission denial on to AppUtils.showPermissionDenied with the host activity.
     */
    public void showPermissionDenied() {
        AppUtils.showPermissionDenied(getActivity());
    }

    /**
     * All permission results, including the fingerprint request with code 12345, are passed to
     * SettingsPermissions with the request code unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        SettingsPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
