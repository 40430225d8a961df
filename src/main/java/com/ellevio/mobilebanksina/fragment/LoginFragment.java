/*
 * Runs the login screen: it reads a username and a password of one of two types, sends the login
 * on a high-priority background task and then leads the user through follow-up dialogs before
 * opening MainActivity. Until a verified login succeeds, a verifyShahkar dialog and an SMS
 * activation dialog run first and set shahkarVerified. Between onResume and onPause an
 * SMSCodeReceiver passes codes to onText, which fills the activation or the security-ticket dialog
 * depending on awaitingSmsCode. After login, verifyLogin sends device details, a first-time login
 * needs a security ticket, and handleLoginResult either forces a password change or goes to the
 * contact-sync dialog and then openMainActivity. Fingerprint login is set up on each resume; it
 * decrypts a stored password and presses the login button, and the finished flag and
 * fingerprintCancel silence it once the screen is left.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gata.gatatts.CGataTTS;
import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.LoginActivity;
import com.ellevio.mobilebanksina.activity.MainActivity;
import com.ellevio.mobilebanksina.adapter.StringSpinnerAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.exception.PassesLoader;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.listener.TextCallback;
import com.ellevio.mobilebanksina.model.BillNotification;
import com.ellevio.mobilebanksina.model.SMSCodeType;
import com.ellevio.mobilebanksina.service.ConnectionReceiver;
import com.ellevio.mobilebanksina.service.SMSCodeReceiver;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.ContactsBackgroundSyncUtils;
import com.ellevio.mobilebanksina.utils.DeviceInfo;
import com.ellevio.mobilebanksina.utils.Encryptor;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.nulabinc.zxcvbn.Strength;
import com.nulabinc.zxcvbn.Zxcvbn;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements TextCallback so the SMSCodeReceiver created in onCreateView can hand received codes
 * to onText. Network calls in this class run inside Tasks.submitHigh and return to the UI through
 * Tasks.runOnMainThread, so views are only touched on the main thread.
 */
public final class LoginFragment extends BaseFragment implements TextCallback {


    /**
     * Set only when the verifyShahkar call succeeds and then sent with activateSmsCode;
     * nationalCode is also passed to every login call, so a user who skipped that dialog logs in
     * with an empty string here.
     */
    private String mobileNumber = "";
    private String nationalCode = "";
    /**
     * Fingerprint failures left before the stored fingerprint password is wiped.
     * onAuthenticationFailed decrements it and setupFingerprint never resets it, so the count
     * spans every resume of this fragment instance.
     */
    private int fingerprintAttempts = 5;
    private ImageView fingerprintIcon;
    /**
     * Text shown when the fingerprint icon is tapped while fingerprint login cannot run.
     * setupFingerprint overwrites it at each failed check, so the last check that fails decides
     * the message.
     */
    private String fingerprintMessage;
    /**
     * Replaced by a new signal each time setupFingerprint starts authentication; onPause,
     * showInformation, openMainActivity and the last allowed failure cancel it to stop the sensor
     * listening.
     */
    private CancellationSignal fingerprintCancel;
    /**
     * Kept as fields, with smsCodeButton, because onText must fill this field and click the button
     * from outside showActivationDialog.
     */
    private SinaEditTextView smsCodeField;
    private SinaButton smsCodeButton;
    private SinaSpinnerView passwordTypeSpinner;
    private SinaEditTextView passwordField;
    /**
     * Created once in onCreateView, registered in onResume and unregistered in onPause; its code
     * type tells it which kind of SMS code to pass to onText.
     */
    private SMSCodeReceiver smsCodeReceiver;
    private SinaButton loginButton;
    /**
     * True when a username is stored under BANK_USERNAME; onCreateView uses it to prefill the
     * username field, and the clear-data confirmation resets it.
     */
    private boolean hasSavedUsername = false;
    /**
     * Despite its name this holds the code input of the security-ticket dialog; onText writes into
     * it whenever no activation code is awaited, with ticketButton as its submit button.
     */
    private SinaEditTextView mobileField = null;
    private SinaButton ticketButton = null;
    /**
     * Broadcast filter for incoming SMS messages, used when onResume registers smsCodeReceiver.
     */
    private IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
    /**
     * Parcelable read from the "bill" argument in onCreateView and passed on to MainActivity as
     * its "bill" extra.
     */
    private BillNotification pendingBill;
    /**
     * Set when the user leaves the screen (onPause, showInformation, openMainActivity) and cleared
     * in onResume; fingerprint callbacks check it so no toasts appear after leaving.
     */
    private boolean finished = false;
    /**
     * True once the activation code has been accepted, or right away when FIRST_TIME_FOR_SHAHKAR
     * is already false. Fingerprint success does nothing without it, and a login with it set
     * stores FIRST_TIME_FOR_SHAHKAR as false.
     */
    private boolean shahkarVerified = false;
    /**
     * Chooses where onText sends a received code: true from a successful verifyShahkar until the
     * activation code is accepted or auto-submitted, false otherwise.
     */
    private boolean awaitingSmsCode = false;


    /**
     * Last step of every successful login path, called from the contact-sync callback; it stores
     * the username, launches MainActivity and finishes the login activity, so this fragment does
     * not stay on the back stack.
     */
    private void openMainActivity(Dialog dialog, String username, String lastLogin, boolean firstTime) {
        AppUtils.logDebug("contacts end");
        // The one-second delay keeps the sync dialog visible before it is dismissed and the next
        // activity starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                try {
                    BankService.getInstance(getActivity()).setLastUsername(username);
                } catch (Exception ex) {
                    AppUtils.logException(ex);
                }
                final Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("last_login", lastLogin);
                intent.putExtra("first_time", firstTime);
                // The bill is handed over once and the field is cleared, so a later launch from
                // this fragment carries no stale bill.
                intent.putExtra("bill", pendingBill);
                pendingBill = null;

                // Stopping fingerprint authentication and setting finished before leaving keeps
                // the sensor from listening or its callbacks from showing toasts over
                // MainActivity.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                        fingerprintCancel != null) {
                    fingerprintCancel.cancel();
                }

                finished = true;

                // startActivitySafely runs before finish() so the new activity is already on its
                // way when the login activity closes.
                AppUtils.startActivitySafely(getActivity(), intent);
                getActivity().finish();
            }
        }, 1000);
    }

    /**
     * Shows the contact-sync dialog and starts the contact conversion; openMainActivity runs from
     * its completion callback, so MainActivity opens only after that call reports back.
     */
    private void showSyncContactsDialog(String lastLogin, String username) {

        // FIRST_TIME defaults to true when unset and is read here, before the conversion starts,
        // so MainActivity receives the value as it stood at login.
        final boolean firstTime = HamrahBankSinaApplication.getInstance().
                getSecurePreferences().getBoolean("FIRST_TIME",true);

        Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_sync_contacts, false);

        ContactsBackgroundSyncUtils.INSTANCE.convertFavoritesToContacts(() ->
            openMainActivity(dialog, username, lastLogin, firstTime));


    }


    /**
     * Builds the dialog for a one-time security code sent to the customer's phone. A 59-second
     * countdown gates the resend label, the confirm button checks the code with
     * verifySecurityTicket, and success continues to handleLoginResult with the same login result.
     */
    private void showSecurityTicketDialog(final String lastLogin, final String status, final String username) {

        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_security_ticket, false, false);

        String mobileee = "";
        try {
            // The stored mobile is shown in local form: a leading "98" becomes "0", so
            // "98XXXXXXXXXX" turns into "0XXXXXXXXXX". A ConnectionException leaves mobileee
            // empty.
            String mobile = BankService.getInstance(getActivity()).getCustomerMobile();
            if (mobile.startsWith("98")) {
                mobile = mobile.replaceFirst("98", "0");
            }
            mobileee = mobile;
        } catch (ConnectionException ex) {
            AppUtils.logException(ex);
        }

        String mobileee2 = "";

        try {
            // The local number goes through maskCardNumber before display; if that throws,
            // mobileee2 stays empty and the description shows no number.
            mobileee2 = AppUtils.maskCardNumber(mobileee);
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }

        AppUtils.logDebug("mobileee = " + mobileee);
        AppUtils.logDebug("mobileee 2 = " + mobileee2);

        ticketButton = dialog.findViewById(R.id.exitYes);
        ticketButton.showText();
        ticketButton.setText(getString(R.string.confirm));
        ticketButton.hideIconAndProgress();


        // The masked number is wrapped in U+202A and U+202C, the Unicode left-to-right embedding
        // and pop marks, so its digits keep their order inside the surrounding resource text.
        final String mobileee3 = getString(R.string.ticket_desc1) + "\u202A" + mobileee2 + "\u202C" + getString(R.string.ticket_desc2);

        AppUtils.logDebug(" mobileee  = " + mobileee3);

        ((SinaTextView) dialog.findViewById(R.id.cleardataTitle)).setText(getString(R.string.Authentication));
        ((SinaTextView) dialog.findViewById(R.id.security_desc)).setText(mobileee3);

        final CircularProgress progress = dialog.findViewById(R.id.progressbar);
        progress.setVisibility(View.INVISIBLE);

        final SinaTextView countText = dialog.findViewById(R.id.count_down_text);
        final SinaTextView countLabel = dialog.findViewById(R.id.count_down_label);
        countText.setText("00:00");
        countLabel.setText(getString(R.string.get_ticket));

        countText.setTextColor(getContext().getResources().getColor(android.R.color.black));
        countLabel.setTextColor(getContext().getResources().getColor(R.color.color36));

        // One-element final arrays let the anonymous timer and click listeners below change these
        // values, which plain local variables would not allow.
        final boolean[] timeup = {false};

        final int[] remainingSeconds = {59};

        // Counts down 59 seconds in one-second ticks; while it runs, the resend label ignores
        // clicks, and onFinish swaps the two text colours to show the label is active.
        final CountDownTimer countDown = new CountDownTimer(59000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The counter is decremented before display, so it starts at 59 and the first tick
                // shows "00:" followed by padTwoDigits(58).
                remainingSeconds[0]--;
                String time = String.format(Locale.US, "%s%s", "00:", AppUtils.padTwoDigits(remainingSeconds[0]));
                countText.setText(time);

                AppUtils.logDebug(time);
            }

            @Override
            public void onFinish() {
                // Only after this flag turns true does a click on the resend label request a new
                // ticket.
                timeup[0] = true;
                countText.setText("00:00");
                countText.setTextColor(getContext().getResources().getColor(R.color.color36));
                countLabel.setTextColor(getContext().getResources().getColor(android.R.color.black));

            }
        }.start();

        countLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks before the countdown ends are ignored, so a new ticket can be requested
                // at most once per 59-second period.
                if (!timeup[0]) {
                    return;
                }

                progress.setVisibility(View.VISIBLE);
                countLabel.setVisibility(View.INVISIBLE);

                // Requests a new ticket in the background; the spinner replaces the label until
                // the result comes back on the main thread.
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {

                        try {
                            BankService.getInstance(getActivity()).requestSecurityTicket();

                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessageRes(getActivity(), R.string.success_sent_security_ticket, Toast.LENGTH_SHORT);

                                    // The counter is reset before the timer restarts so the
                                    // display again starts from 00:58, and timeup is cleared so
                                    // the label locks until the next finish.
                                    remainingSeconds[0] = 59;

                                    countDown.start();
                                    timeup[0] = false;

                                    progress.setVisibility(View.INVISIBLE);
                                    countLabel.setVisibility(View.VISIBLE);

                                    countText.setTextColor(getContext().getResources().getColor(android.R.color.black));
                                    countLabel.setTextColor(getContext().getResources().getColor(R.color.color36));

                                }
                            });

                        } catch (ConnectionException ex) {
                            AppUtils.logException(ex);

                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);

                                    // On failure the label is shown again and coloured as active,
                                    // so the user can retry at once without waiting for another
                                    // countdown.
                                    loginButton.showIcon();

                                    progress.setVisibility(View.INVISIBLE);
                                    countLabel.setVisibility(View.VISIBLE);

                                    countText.setTextColor(getContext().getResources().getColor(R.color.color36));
                                    countLabel.setTextColor(getContext().getResources().getColor(android.R.color.black));
                                }
                            });


                        }

                    }
                });

            }
        });


        // This field takes the security code, not a mobile number; it is numeric and starts empty,
        // and onText can fill it and then press ticketButton.
        mobileField = dialog.findViewById(R.id.mobile);
        mobileField.setHint(getString(R.string.security_ticket));
        mobileField.setInfoVisible(false);
        mobileField.setIcon(R.drawable.activation);
        mobileField.applyIconStyle(getContext(), R.color.iconColor1);
        mobileField.setText("");
        mobileField.setInputType(InputType.TYPE_CLASS_NUMBER);


        ticketButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking isEnabled drops clicks while the button is disabled, which also covers
                // the performClick made from onText.
                if (!ticketButton.isEnabled()) {
                    return;
                }

                final String ticket = mobileField.getText();

                // An empty code is rejected locally without a network call.
                if (ticket.length() == 0) {
                    mobileField.setError(getString(R.string.error_empty));
                    return;
                }
                // Both this button and the main login button show progress until
                // verifySecurityTicket returns.
                ticketButton.showLoadingKeepText();
                loginButton.showLoadingKeepText();
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            BankService.getInstance(getActivity()).verifySecurityTicket(ticket);

                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    ticketButton.showText();
                                    // On success the timer is cancelled so its ticks stop changing
                                    // the now-dismissed dialog, and then handleLoginResult
                                    // continues with the lastLogin, status and username captured
                                    // from the login.
                                    AppUtils.dismissDialog(getActivity());
                                    loginButton.showIcon();


                                    countDown.cancel();

                                    handleLoginResult(lastLogin, status, username);
                                }
                            });
                        } catch (ConnectionException ex) {
                            AppUtils.logException(ex);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    ticketButton.showText();
                                    loginButton.showIcon();
                                    AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                                }
                            });

                        }
                    }
                });

            }
        });

        final SinaButton close = dialog.findViewById(R.id.exitNo);
        close.setBackground(R.drawable.background_rect11);
        close.setText(getString(R.string.cancel));
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the timer and restoring the login button's icon returns the screen to
                // a state where the user can log in again.
                countDown.cancel();

                loginButton.showIcon();
                AppUtils.dismissDialog(getActivity());
            }
        });
    }

    /**
     * Runs after a login call succeeds: sends the device details, then either continues to
     * handleLoginResult or, when the server marked this as a first-time login, requests a security
     * ticket and opens showSecurityTicketDialog. Every failure shows the exception text and
     * restores the login button.
     */
    private void verifyLogin(final String username, final String lastLogin, final String status, final boolean firstTime) {

        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {

                    // sendDeviceInfo throws ConnectionException, so a failure to send device
                    // details stops the login flow at the catch below.
                    sendDeviceInfo();

                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                                // firstTime comes from the login response (ret.second); when it is
                                // false the flow skips the security-ticket step entirely.
                                if (!firstTime) {
                                    loginButton.showIcon();
                                    handleLoginResult(lastLogin, status, username);
                                } else {
                                    Tasks.submitHigh(new PriorityTask() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The ticket request is a second background task
                                                // started from the main thread; the dialog opens
                                                // only after it succeeds, so the user already has a
                                                // code on the way.
                                                BankService.getInstance(getActivity()).requestSecurityTicket();

                                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                    @Override
                                                    public void run() {


                                                        AppUtils.showMessageRes(getActivity(), R.string.success_sent_security_ticket, Toast.LENGTH_SHORT);
                                                        showSecurityTicketDialog(lastLogin, status, username);
                                                    }
                                                });


                                            } catch (ConnectionException ex) {
                                                AppUtils.logException(ex);
                                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);

                                                        loginButton.showIcon();
                                                    }
                                                });


                                            }
                                        }
                                    });

                                }
                        }
                    });


                } catch (ConnectionException ex) {
                    // Reached when sendDeviceInfo fails; the login button is restored so the user
                    // can try again.
                    AppUtils.logException(ex);
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);

                            loginButton.showIcon();
                        }
                    });

                }

            }
        });


    }


    /**
     * Routes by the status string from the login response: "0" goes to the contact-sync dialog,
     * "1" and "2" force a password change first. Any other value, null aside, leaves login at -1,
     * which matches no case, so the method only saves the username.
     */
    private void handleLoginResult(final String lastLogin, final String status, final String username) {



        try {
            // The username is stored before branching, so it is saved whichever path follows.
            BankService.getInstance(getActivity()).setLastUsername(username);
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }

        // Mapping the string to an int lets the switch below share one branch for "1" and "2".
        int login = -1;
        switch (status){
            case "0":
                login=0;
                break;
            case "1":
                login=1;
                break;
            case "2":
                login=2;
                break;
        }

        // "1" and "2" require a password change before continuing
        switch (login) {

            // IS_FIRST_LOGIN is written as false on this path as well as on the password-change
            // path, so both routes leave it cleared.
            case 0:
                HamrahBankSinaApplication.
                        getInstance().getSecurePreferences().edit().putBoolean("IS_FIRST_LOGIN", false).apply();

                showSyncContactsDialog(lastLogin, username);
                break;

            // Falls through to case 2 on purpose, so status "1" and "2" take the same
            // password-change path.
            case 1:

            case 2:
                // Posted to the main thread because this method can be reached from threads other
                // than the UI thread.
                Tasks.runOnMainThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        HamrahBankSinaApplication.getInstance().getSecurePreferences().edit().
                                putBoolean("IS_FIRST_LOGIN", false).apply();

                        // First shows an information dialog with a single OK button; its OK opens
                        // the change-password dialog, so the user must pass through both before
                        // the sync step.
                        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, false);

                        ((SinaTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.change_pass_title));
                        ((SinaTextView) dialog.findViewById(R.id.delete_desc)).setText(getString(R.string.change_pass_desc));

                        SinaTextView okay = dialog.findViewById(R.id.yes);
                        okay.setTextColor(getResources().getColor(R.color.color8));
                        okay.setText(getString(R.string.ok));

                        SinaTextView cancel = dialog.findViewById(R.id.no);
                        cancel.setVisibility(View.GONE);


                        okay.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The information dialog is made non-cancelable and dismissed
                                // before the password dialog is posted, so only one dialog is on
                                // screen at a time.
                                dialog.setCancelable(false);

                                AppUtils.dismissDialog(getActivity());

                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        // The change-password dialog checks the input in a fixed
                                        // order: the current password when required, length of at
                                        // least 6, difference from the old password, absence from
                                        // PassesLoader's list, a zxcvbn score of at least 2, and a
                                        // matching repeat. The first failing check sets an error
                                        // and stops the click.
                                        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_change_password, false, true);

                                        ((SinaTextView) dialog.findViewById(R.id.cleardataTitle)).setTextColor(getResources().getColor(android.R.color.black));

                                        final SinaButton confirm = (SinaButton) dialog.findViewById(R.id.exitYes);
                                        confirm.setIcon(R.drawable.confirm);
                                        confirm.setText(getString(R.string.confirm));


                                        final SinaEditTextView currentPassField = dialog.findViewById(R.id.current_pass);
                                        currentPassField.setHint(getString(R.string.current_pass));
                                        currentPassField.setIcon(R.drawable.current_pass);
                                        currentPassField.showPasswordToggle();

                                        final SinaEditTextView newPassField = dialog.findViewById(R.id.new_pass);
                                        newPassField.setHint(getString(R.string.new_pass));
                                        newPassField.setIcon(R.drawable.new_pass);
                                        newPassField.showPasswordToggle();

                                        final SinaEditTextView repeatedPassField = dialog.findViewById(R.id.repeated_pass);
                                        repeatedPassField.setHint(getString(R.string.repeated_pass));
                                        repeatedPassField.setIcon(R.drawable.new_pass);
                                        repeatedPassField.showPasswordToggle();

                                        confirm.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {


                                                String oldPass = "";

                                                try {
                                                    // When hasPassword() is false the current password
                                                    // must match getSavedPassword(); otherwise oldPass
                                                    // stays empty and the current-password field is not
                                                    // checked.
                                                    if (!(BankService.getInstance(getActivity()).hasPassword())) {
                                                        // oldPass keeps the saved password so the later
                                                        // "same as old" check and the changePassword call
                                                        // can use it.
                                                        oldPass = BankService.getInstance(getActivity()).getSavedPassword();

                                                        if (!(currentPassField.getText().equals(oldPass))) {
                                                            currentPassField.setError(getString(R.string.error_password));
                                                            return;
                                                        }
                                                    }
                                                } catch (final Exception ex) {
                                                    AppUtils.logException(ex);
                                                }


                                                // Minimum length is 6 characters; for example
                                                // "12345" is rejected here before any other check
                                                // runs.
                                                if (newPassField.getText().length() < 6) {
                                                    newPassField.setError(getString(R.string.error_less_than_6));
                                                    return;
                                                }

                                                // With oldPass empty this check only rejects an
                                                // empty new password, which the length check has
                                                // already caught.
                                                if (newPassField.getText().equals(oldPass)) {
                                                    newPassField.setError(getString(R.string.error_repeate_pass2));
                                                    return;
                                                }

                                                // Any new password found in PassesLoader's list is
                                                // rejected as weak, whatever its length.
                                                if (PassesLoader.getInstance(getActivity()).getPasses().contains(newPassField.getText())) {
                                                    newPassField.setError(getString(R.string.error_weak_pass));
                                                    return;
                                                }

                                                try {
                                                    // zxcvbn scores passwords from 0 to 4; scores 0 and
                                                    // 1 are rejected. If measuring throws, the exception
                                                    // is logged and the remaining checks still run.
                                                    final Zxcvbn zxcvbn = new Zxcvbn();
                                                    Strength strength = zxcvbn.measure(newPassField.getText());

                                                    if (strength.getScore() < 2) {
                                                        newPassField.setError(getString(R.string.error_weak_pass));
                                                        return;
                                                    }

                                                } catch (Exception ex) {
                                                    AppUtils.logException(ex);
                                                }


                                                // The repeat check comes last, so a weak password is
                                                // reported on the new-password field before any
                                                // mismatch.
                                                if (!repeatedPassField.getText().equals(newPassField.getText())) {
                                                    repeatedPassField.setError(getString(R.string.error_repeate_pass));
                                                    return;
                                                }

                                                final String newPass = newPassField.getText();


                                                // The dialog is locked while the request runs so it
                                                // cannot be dismissed with a call still in flight;
                                                // success makes it cancelable again.
                                                dialog.setCancelable(false);

                                                confirm.showLoadingKeepText();

                                                // Copied into a final local because the background
                                                // task below must capture it.
                                                final String finalOldPass = oldPass;
                                                Tasks.submitHigh(new PriorityTask() {
                                                    @Override
                                                    public void run() {
                                                        try {


                                                            // If the fragment has lost its activity by the time
                                                            // the task runs, the change is skipped and no UI
                                                            // update is posted.
                                                            if (getActivity() == null) {
                                                                return;
                                                            }

                                                            // The third argument is the literal "1"; its meaning
                                                            // is decided by changePassword.
                                                            BankService.getInstance(getActivity()).changePassword(finalOldPass, newPass, "1");


                                                            // After a successful change, an existing fingerprint
                                                            // password is re-encrypted with the new password
                                                            // plus random(), so a later fingerprint login sends
                                                            // the new password. When no fingerprint password is
                                                            // stored, nothing is written.
                                                            if (!(BankService.getInstance(getActivity()).hasPassword())) {
                                                                String fingerPrintPass = HamrahBankSinaApplication.getInstance().
                                                                        getSecurePreferences().getString("FINGER_PRINT", "");
                                                                if (fingerPrintPass.length() > 0) {
                                                                    try {
                                                                        Encryptor enc = new Encryptor(getActivity());
                                                                        final String encPassword = enc.encryptForMigration(newPass + HamrahBankSinaApplication.getInstance().random(), null);
                                                                        SharedPreferences.Editor editor = HamrahBankSinaApplication.getInstance().getSecurePreferences().edit();
                                                                        editor.putString("FINGER_PRINT", encPassword);

                                                                        editor.apply();
                                                                    } catch (Exception ex) {
                                                                        AppUtils.logException(ex);
                                                                    }
                                                                }
                                                            }


                                                            // On success the dialog is dismissed and the flow
                                                            // continues to the contact-sync step with the
                                                            // original lastLogin and username.
                                                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    confirm.showIcon();
                                                                    dialog.setCancelable(true);
                                                                    AppUtils.showMessageRes(getActivity(), R.string.password_updated, Toast.LENGTH_SHORT);
                                                                    AppUtils.dismissDialog(getActivity());

                                                                    showSyncContactsDialog(lastLogin, username);

                                                                }
                                                            });

                                                        } catch (ConnectionException ex) {
                                                            // On failure the dialog stays open and keeps its
                                                            // input, so the user can correct it and confirm
                                                            // again.
                                                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    confirm.showIcon();
                                                                    AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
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

                        // Consumes every key on the information dialog; Back dismisses it and
                        // finishAffinity closes the task's activities, so the forced password
                        // change cannot be skipped by going back.
                        dialog.setOnKeyListener(new OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    dialog.dismiss();
                                    getActivity().finishAffinity();
                                }
                                return true;
                            }
                        });
                    }
                });
                break;

        }

    }

    /**
     * Prepares fingerprint login on each resume. It checks the API level, permission, hardware,
     * enrolment and a secure keyguard, each failure setting fingerprintMessage for the icon, and
     * when a FINGER_PRINT value is stored it starts authentication, whose success decrypts that
     * value and presses loginButton.
     */
    private void setupFingerprint() {
        // These views are assigned in onCreateView; until then the method does nothing.
        if (fingerprintIcon != null && passwordField != null && loginButton != null) {
            // FingerprintManager needs API 23 (M); below that, or while the activity is finishing,
            // the else branch at the end hides the icon.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !getActivity().isFinishing()) {


                final KeyguardManager keyguardManager = HamrahBankSinaApplication.getInstance().getKeyguardManager();
                final FingerprintManager fingerprintManager = HamrahBankSinaApplication.getInstance().getFingerprintManager();

                // Without the permission it only requests it with code 12345 and returns without
                // setting anything up; the next resume tries again.
                if (ActivityCompat.checkSelfPermission(getActivity(), "android.permission.USE_FINGERPRINT") !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.USE_FINGERPRINT"}, 12345);
                } else {
                    // A missing manager or missing hardware hides the icon; the later "not set"
                    // branch can still replace the message.
                    if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                        fingerprintMessage = getString(R.string.error_fingerprint_not_supported);
                        fingerprintIcon.setVisibility(View.GONE);
                    } else {
                        if (ActivityCompat.checkSelfPermission(getActivity(), "android.permission.USE_FINGERPRINT")
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.USE_FINGERPRINT"}, 12345);
                            fingerprintMessage = getString(R.string.error_fingerprint_permission);
                        } else {
                            // No enrolled fingerprints and an insecure keyguard only set the
                            // message; the code below still runs and may start authentication.
                            if (!fingerprintManager.hasEnrolledFingerprints()) {
                                fingerprintMessage = getString(R.string.error_fingerprint_no_fingerprints);
                            } else {
                                if (!keyguardManager.isKeyguardSecure()) {
                                    fingerprintMessage = getString(R.string.error_fingerprint_keyguard);
                                }
                            }
                        }
                    }

                    // This listener is replaced below in both branches, so the icon's final
                    // behaviour depends on whether a fingerprint password is stored.
                    fingerprintIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.showMessage(getActivity(), fingerprintMessage, Toast.LENGTH_LONG);
                        }
                    });

                    String fingerPrintPass = HamrahBankSinaApplication.getInstance().
                            getSecurePreferences().getString("FINGER_PRINT", "");
                    // An empty FINGER_PRINT value means no fingerprint password is stored, so the
                    // icon only explains that fingerprint login is not set.
                    if (fingerPrintPass.length() == 0) {
                        fingerprintMessage = getString(R.string.error_fingerprint_not_set);

                        fingerprintIcon.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.showMessage(getActivity(), fingerprintMessage, Toast.LENGTH_LONG);
                            }
                        });
                    } else {
                        // A new CancellationSignal is needed for each authenticate call because a
                        // cancelled signal cannot start another authentication.
                        fingerprintCancel = new CancellationSignal();
                        if (ActivityCompat.checkSelfPermission(getActivity(), "android.permission.USE_FINGERPRINT")
                                != PackageManager.PERMISSION_GRANTED) {

                            return;
                        }
                        fingerprintIcon.setImageResource(R.drawable.fingerprint);
                        fingerprintIcon.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!getActivity().isFinishing()) {
                                    AppUtils.showMessage(getActivity(), getString(R.string.fingerprint_enable), Toast.LENGTH_SHORT);
                                }
                            }
                        });

                        // Guards the case where a stored password exists but the device returned
                        // no FingerprintManager.
                        if (fingerprintManager == null) {
                            return;
                        }
                        // Authenticates without a crypto object and with flags 0; passing a null
                        // handler makes the callbacks arrive on the main thread's looper.
                        fingerprintManager.authenticate(null, fingerprintCancel, 0,
                                new FingerprintManager.AuthenticationCallback() {
                                    @Override
                                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                                        AppUtils.logDebug("errorcode = " + errorCode);
                                        AppUtils.logDebug("errString = " + errString);

                                        // Errors and help events show one generic retry toast; the
                                        // codes are only logged.
                                        if (!getActivity().isFinishing() && !finished) {
                                            AppUtils.showMessage(getActivity(), getString(R.string.error_fingerprint_try), Toast.LENGTH_SHORT);
                                        }
                                    }

                                    @Override
                                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                                        AppUtils.logDebug("helpCode = " + helpCode);
                                        AppUtils.logDebug("helpString = " + helpString);
                                        if (!getActivity().isFinishing() && !finished) {
                                            AppUtils.showMessage(getActivity(), getString(R.string.error_fingerprint_try), Toast.LENGTH_SHORT);
                                        }
                                    }

                                    @Override
                                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

                                        AppUtils.logDebug("success");

                                        // A successful scan does nothing until the activation step
                                        // has passed, so fingerprint cannot bypass it.
                                        if (shahkarVerified) {
                                            if (ConnectionReceiver.isWifiOrMobileConnected()) {
                                                Tasks.submitHigh(new PriorityTask() {
                                                    @Override
                                                    public void run() {

                                                        try {
                                                            String fingerPrintPass = HamrahBankSinaApplication.getInstance().
                                                                    getSecurePreferences().getString("FINGER_PRINT", "");

                                                            Encryptor enc = new Encryptor(getActivity());
                                                            // Decryption runs on a background task;
                                                            // stripRandomKey removes what was appended by
                                                            // random() when the password was stored, leaving the
                                                            // plain password.
                                                            final String decPassword = enc.decryptBankData(fingerPrintPass, null);


                                                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Position 0 is the normal password type, so the
                                                                    // login click sends this as a normal password, not a
                                                                    // one-time code.
                                                                    passwordTypeSpinner.setSelection(0);

                                                                    passwordField.setText(AppUtils.stripRandomKey(decPassword));
                                                                    // performClick runs the same checks and login as a
                                                                    // manual tap, including the empty-field checks.
                                                                    loginButton.performClick();
                                                                }
                                                            });


                                                        } catch (Exception ex) {
                                                            AppUtils.logException(ex);
                                                        }
                                                    }
                                                });
                                            } else {
                                                // Without a connection no login is tried and the
                                                // scan is not counted as a failure.
                                                AppUtils.showMessage(getActivity(), getString(R.string.connection_error), Toast.LENGTH_LONG);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onAuthenticationFailed() {
                                        if (!getActivity().isFinishing() && !finished) {
                                            // With 5 attempts, the first failure leaves 4 and the
                                            // toast reports 4; the fifth failure reaches 0 and
                                            // takes the else branch.
                                            fingerprintAttempts--;
                                            if (fingerprintAttempts > 0) {
                                                final String msg = String.format(Locale.US, "%s %d %s",
                                                        getString(R.string.fingerprint_attempt1),
                                                        fingerprintAttempts,
                                                        getString(R.string.fingerprint_attempt2));
                                                AppUtils.showMessage(getActivity(), msg, Toast.LENGTH_SHORT);
                                            } else {
                                                // After the last failure authentication is cancelled
                                                // and FINGER_PRINT is cleared with commit(), which
                                                // writes synchronously, so fingerprint login stays
                                                // off until a new value is stored.
                                                if (fingerprintCancel != null) {
                                                    fingerprintCancel.cancel();
                                                }
                                                SharedPreferences.Editor editor = HamrahBankSinaApplication.getInstance().getSecurePreferences().edit();
                                                editor.putString("FINGER_PRINT", "");
                                                editor.commit();
                                                AppUtils.showMessage(getActivity(), getString(R.string.fingerprint_attempt_disabled), Toast.LENGTH_LONG);

                                                fingerprintMessage = getString(R.string.error_fingerprint_not_set);
                                                fingerprintIcon.setImageResource(R.drawable.fingerprint_disabled);
                                                fingerprintIcon.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        AppUtils.showMessage(getActivity(), fingerprintMessage, Toast.LENGTH_LONG);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }, null);
                    }

                }
            } else {
                // Reached below API 23 or when the activity is finishing; the icon is hidden so
                // fingerprint login is not offered.
                fingerprintMessage = getString(R.string.error_fingerprint_not_supported);
                fingerprintIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the mobile-number and national-code dialog while FIRST_TIME_FOR_SHAHKAR is true;
     * success stores both values, switches the SMS receiver to activation codes and opens
     * showActivationDialog. When the flag is false the step is skipped and shahkarVerified is set
     * directly.
     */
    private void showShahkarDialog() {


        // Missing means true, so a fresh install always shows the dialog; the flag is only cleared
        // after a login with shahkarVerified set.
        if (HamrahBankSinaApplication.getInstance().
                getSecurePreferences().getBoolean("FIRST_TIME_FOR_SHAHKAR", true)) {

            Tasks.runOnMainThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = AppUtils.createDialog(getActivity(),
                            R.layout.dialog_shahkar, false, false);

                    final SinaEditTextView mobileNumber = dialog.findViewById(R.id.mobile_number);
                    mobileNumber.setHint(getString(R.string.mobile_number));
                    mobileNumber.setIcon(R.drawable.mobile);
                    mobileNumber.applyIconStyle(getContext(), R.color.iconColor1);
                    mobileNumber.setInfoVisible(false);
                    mobileNumber.setMax(11);
                    // The mobile field is prefilled with "09" and the cursor moved to its end, so
                    // the user types only the remaining digits.
                    mobileNumber.setText("09");
                    mobileNumber.setInputType(InputType.TYPE_CLASS_NUMBER);

                    mobileNumber.setSelection(mobileNumber.getText().length());


                    final SinaEditTextView nationalCode = dialog.findViewById(R.id.national_code);
                    nationalCode.setHint(getString(R.string.national_code));
                    nationalCode.setIcon(R.drawable.login_username);
                    nationalCode.applyIconStyle(getContext(), R.color.iconColor1);
                    nationalCode.setInfoVisible(false);
                    nationalCode.setMax(10);
                    nationalCode.setInputType(InputType.TYPE_CLASS_NUMBER);


                    final SinaTextView info = dialog.findViewById(R.id.desc);
                    final SinaButton submit = dialog.findViewById(R.id.yes);
                    submit.hideIconAndProgress();
                    submit.setText(getString(R.string.confirm));

                    final LinearLayout layout = dialog.findViewById(R.id.saveCardLayout);
                    final CheckBox checkBox = dialog.findViewById(R.id.checkBox);
                    checkBox.setChecked(false);

                    // Toggled by taps on the checkbox row; it switches the hint, the info text and
                    // the field maximum between a national code (10) and a foreign ID (13).
                    final boolean[] foreigner = {false};

                    layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            foreigner[0] = !foreigner[0];
                            checkBox.setChecked(foreigner[0]);
                            if (foreigner[0]) {
                                nationalCode.setHint(getString(R.string.foreigners_id));
                                info.setVisibility(View.GONE);
                                nationalCode.setMax(13);
                            } else {
                                nationalCode.setHint(getString(R.string.national_code));
                                info.setVisibility(View.VISIBLE);
                                nationalCode.setMax(10);
                            }
                        }
                    });

                    // Back on this dialog dismisses it and closes the task's activities with
                    // finishAffinity; other keys pass through by returning false.
                    dialog.setOnKeyListener(new OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                AppUtils.dismissDialog(getActivity());
                                getActivity().finishAffinity();
                                return true;
                            }
                            return false;
                        }
                    });

                    submit.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            final String mobile = mobileNumber.getText();
                            // The mobile must have at least 11 characters and start with "09"; for
                            // example "0912345678" (10 digits) fails here.
                            if (mobile.length() < 11) {
                                mobileNumber.setError(getString(R.string.error_mobile_num));
                                return;
                            }

                            if (!mobile.startsWith("09")) {
                                mobileNumber.setError(getString(R.string.error_mobile_num));
                                return;
                            }


                            final String code = nationalCode.getText();
                            // A foreign ID must be 7 to 13 characters inclusive, so 6 fails and 13
                            // passes; a national code must be exactly 10.
                            if (foreigner[0]) {
                                if (code.length() < 7 || code.length() > 13) {
                                    nationalCode.setError(getString(R.string.foreigners_id_national_code));
                                    return;
                                }
                            } else {
                                if (code.length() != 10) {
                                    nationalCode.setError(getString(R.string.error_national_code));
                                    return;
                                }
                            }

                            submit.showLoadingKeepText();
                            Tasks.submitHigh(new PriorityTask() {
                                @Override
                                public void run() {
                                    try {
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        // The foreigner flag is sent with the call so the server
                                        // can read code as either kind of ID.
                                        BankService.getInstance(getActivity()).verifyShahkar(mobile, code, foreigner[0]);
                                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                                            @Override
                                            public void run() {
                                                submit.showIcon();
                                                dialog.dismiss();
                                                // The values are stored only after the server
                                                // accepts them, then the receiver switches to
                                                // SMS_SHAHKAR codes and awaitingSmsCode routes the
                                                // next SMS to the activation dialog.
                                                LoginFragment.this.nationalCode = code;
                                                LoginFragment.this.mobileNumber = mobile;

                                                smsCodeReceiver.setCodeType(SMSCodeType.SMS_SHAHKAR);
                                                awaitingSmsCode = true;
                                                showActivationDialog();

                                            }
                                        });


                                    } catch (final Exception ex) {

                                        // Any exception, not just ConnectionException, shows its
                                        // message and keeps the dialog open for another try.
                                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                                            @Override
                                            public void run() {
                                                submit.showIcon();
                                                AppUtils.logException(ex);
                                                AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                                            }
                                        });

                                    }
                                }
                            });
                        }
                    });

                }
            });

        } else {
            // Verification was finished in an earlier session, so fingerprint login is allowed
            // right away.
            shahkarVerified = true;
        }

    }

    /**
     * Shows the dialog for the SMS activation code that follows verifyShahkar; the code is sent
     * with the stored mobileNumber and nationalCode, and success ends the activation step for this
     * session.
     */
    private void showActivationDialog() {
        Tasks.runOnMainThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = AppUtils.createDialog(getActivity(),
                        R.layout.dialog_activate_rahyab, false);

                smsCodeField = dialog.findViewById(R.id.sms_code);
                smsCodeField.setHint(getString(R.string.sms_code));
                smsCodeField.setIcon(R.drawable.mobile);
                smsCodeField.applyIconStyle(getContext(), R.color.iconColor1);
                smsCodeField.setInfoVisible(false);

                smsCodeButton = dialog.findViewById(R.id.yes);
                smsCodeButton.hideIconAndProgress();
                smsCodeButton.setText(getString(R.string.confirm));

                // Back returns to the mobile and national-code dialog instead of leaving, so the
                // user can re-enter them; showShahkarDialog still checks its flag first.
                dialog.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            AppUtils.dismissDialog(getActivity());
                            showShahkarDialog();
                            return true;
                        }
                        return false;
                    }
                });

                smsCodeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String code = smsCodeField.getText();
                        // An empty code is rejected locally; onText's performClick goes through
                        // this same check.
                        if (code.length() == 0) {
                            smsCodeField.setError(getString(R.string.error_empty));
                            return;
                        }

                        smsCodeButton.showLoadingKeepText();
                        Tasks.submitHigh(new PriorityTask() {
                            @Override
                            public void run() {
                                try {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // mobileNumber and nationalCode are the fields set when
                                    // verifyShahkar succeeded, so this must follow that call.
                                    BankService.getInstance(getActivity()).
                                            activateSmsCode(mobileNumber, nationalCode, code);
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            smsCodeButton.showIcon();
                                            dialog.dismiss();

                                            // On success fingerprint login is unlocked, SMS
                                            // routing returns to the security-ticket dialog and
                                            // the receiver goes back to ticket codes.
                                            shahkarVerified = true;
                                            awaitingSmsCode = false;
                                            smsCodeReceiver.setCodeType(SMSCodeType.SMS_SECURITY_TICKET);

                                            loginButton.showIcon();
                                        }
                                    });
                                } catch (final Exception ex) {

                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            smsCodeButton.showIcon();
                                            AppUtils.logException(ex);
                                            AppUtils.showMessage(getActivity(),
                                                    ex.getMessage(), Toast.LENGTH_LONG);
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

    /**
     * Collects device and app details and sends them in one sendDeviceInfo call; any
     * ConnectionException goes to the caller, verifyLogin, which shows it.
     */
    private void sendDeviceInfo() throws ConnectionException {


        final String appVersion = HamrahBankSinaApplication.getInstance().getVersionName();
        final String serialNumber = DeviceInfo.getSerialNumber();
        final String androidId = DeviceInfo.getAndroidId(getActivity());
        final String deviceModel = DeviceInfo.getManufacturer();
        final String deviceOS = DeviceInfo.getOsVersion();
        final String deviceName = DeviceInfo.getBrand();
        final String hardwareAddress = DeviceInfo.getMacAddress(getActivity());
        final String deviceOperator = DeviceInfo.getNetworkOperator(getActivity());

        // Both strings go through replaceInvalidChars with the same "DEVICE_MODEL" argument before
        // sending.
        final String safeModel = AppUtils.replaceInvalidChars(deviceModel, "DEVICE_MODEL");
        final String safeName = AppUtils.replaceInvalidChars(deviceName, "DEVICE_MODEL");

        final SharedPreferences sp = HamrahBankSinaApplication.getInstance().getSecurePreferences();
        // Any value under the older DEVICE_ID key is removed; only DEVICE_ID_NEW is used from here
        // on.
        if (sp.contains("DEVICE_ID")) {
            sp.edit().remove("DEVICE_ID").apply();
        }
        // "-" marks "not created yet": the first call stores getInstallId's result and later calls
        // reuse it, so the device id stays the same across logins.
        String deviceId = sp.getString("DEVICE_ID_NEW", "-");
        if (deviceId.equals("-")) {
            deviceId = DeviceInfo.getInstallId(getActivity());
            sp.edit().putString("DEVICE_ID_NEW", deviceId).apply();
        }


            // The fixed first argument "a" is passed unchanged; the remaining values are in the
            // order sendDeviceInfo expects.
            BankService.getInstance(getActivity()).sendDeviceInfo(
            "a",
            appVersion, serialNumber, androidId,
            hardwareAddress, deviceOS, safeName, deviceOperator, deviceId, safeModel);
    }


    /**
     * Offers the SMS code reader only while IS_ASK_FOR_SMS_CODE_READER is true (default true) and
     * SMS_CODE_READER is still false; disableSmsCodeReaderAsk clears the first flag and
     * enableSmsCodeReader sets the second, and either one stops the prompt.
     */
    private void askSmsCodeReader() {
        if (HamrahBankSinaApplication.getInstance().
                getSecurePreferences().getBoolean("IS_ASK_FOR_SMS_CODE_READER", true)) {
            if (!(HamrahBankSinaApplication.getInstance().
                    getSecurePreferences().getBoolean("SMS_CODE_READER", false))) {

                Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_sms_reader, true, false);


                ((SinaTextView) dialog.findViewById(R.id.cleardataTitle)).setTextColor(getResources().getColor(android.R.color.black));
                ((SinaTextView) dialog.findViewById(R.id.cleardataTitle)).setText(R.string.sms_code_reader_dialog_title2);
                ((SinaTextView) dialog.findViewById(R.id.security_desc)).setText(R.string.sms_code_reader_dialog_text3);


                SinaButton yesButton = dialog.findViewById(R.id.exitYes);
                yesButton.setIcon(R.drawable.confirm);
                yesButton.setText(getString(R.string.activate2));


                SinaButton nobutton = dialog.findViewById(R.id.exitNo);
                nobutton.setBackground(R.drawable.background_rect11);
                nobutton.setText(getString(R.string.cancel));

                nobutton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                    }
                });
                yesButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                        // The dialog is dismissed before the permission request; the result comes
                        // back through onRequestPermissionsResult to SmsPermissionHelper.
                        SmsPermissionHelper.requestSmsPermission(LoginFragment.this);
                    }
                });


            }
        }
    }

    /**
     * Before opening the information screen it stops fingerprint authentication and sets finished,
     * so no fingerprint toast appears over the new fragment.
     */
    public void showInformation() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && fingerprintCancel != null) {
            fingerprintCancel.cancel();
        }

        finished = true;

        showFragment(new InformationTabsFragment(), getString(R.string.information));
    }

    /**
     * Called with a code read from an SMS: while an activation code is awaited it fills and
     * submits the activation dialog, otherwise it fills and submits the security-ticket dialog.
     * awaitingSmsCode is cleared after the auto-submit so later codes go to the ticket dialog.
     */
    @Override
    public void onText(String text) {
        AppUtils.logDebug("sms code login received");
        if(awaitingSmsCode){
            assert smsCodeField != null;
            smsCodeField.setText(text);
            assert smsCodeButton != null;
            smsCodeButton.performClick();
            awaitingSmsCode = false;
        }else{
            assert mobileField != null;
            mobileField.setText(text);
            assert ticketButton != null;
            ticketButton.performClick();
        }
    }

    /**
     * Sets both SMS_CODE_READER and SMS_READER true; the first also stops askSmsCodeReader from
     * showing its prompt again.
     */
    public void enableSmsCodeReader() {
        HamrahBankSinaApplication.getInstance().
                getSecurePreferences().edit().putBoolean("SMS_CODE_READER", true).apply();


        HamrahBankSinaApplication.getInstance().
                getSecurePreferences().edit().putBoolean("SMS_READER", true).apply();

        AppUtils.showMessageRes(getActivity(), R.string.sms_code_reader_enabled, Toast.LENGTH_SHORT);
    }

    /**
     * Stores IS_ASK_FOR_SMS_CODE_READER as false after a denied permission, so askSmsCodeReader no
     * longer shows its prompt.
     */
    public void disableSmsCodeReaderAsk() {
        AppUtils.showPermissionDenied(getActivity());

        HamrahBankSinaApplication.getInstance().
                getSecurePreferences().edit().putBoolean("IS_ASK_FOR_SMS_CODE_READER", false).apply();

    }

    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    /**
     * Builds the login form and wires its listeners, reads a pending bill from the arguments,
     * creates the SMS receiver and then starts the first dialogs. The receiver must exist here
     * because onResume registers it right after this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_login, container, false);


        hideToolbar();

        // IS_FIRST_LOGIN is cleared each time the login screen is built, not only after a
        // successful login.
        HamrahBankSinaApplication.getInstance().
                getSecurePreferences().edit().putBoolean("IS_FIRST_LOGIN", false).apply();


        // A non-empty BANK_USERNAME means a username is saved; the actual text is read from
        // BankService below.
        hasSavedUsername = HamrahBankSinaApplication.getInstance().getSecurePreferences().getString("BANK_USERNAME", "").length() > 0;


        final TextView forgotpass = (TextView) view.findViewById(R.id.forgotpass);
        AppUtils.underlineText(forgotpass);
        forgotpass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the sign-up web page in whatever app handles ACTION_VIEW for that address.
                Intent viewIntent = new Intent("android.intent.action.VIEW",
                        Uri.parse("https://ib.bank.example/webbank/login/userAccountPage.action?strategy=SIGN_UP&lang=fa"));
                startActivity(viewIntent);
            }
        });

        TextView version = view.findViewById(R.id.version);
        // The version name is wrapped in U+202A and U+202C so it keeps left-to-right order inside
        // the surrounding text.
        version.setText(getString(R.string.app_name) + " " + getString(R.string.version) + " \u202A" + HamrahBankSinaApplication.getInstance().getVersionName() + "\u202C");
        version.setTextColor(getResources().getColor(android.R.color.black));

        final SinaButton information = view.findViewById(R.id.information);
        information.setText(getString(R.string.information));
        information.setIcon(R.drawable.info_icon);
        information.tintIcon(getContext(), R.color.iconColorWhite);
        information.setBackground(R.drawable.background_rect9);
        information.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showInformation();
            }
        });


        final SinaEditTextView username = (SinaEditTextView) view.findViewById(R.id.usernameEdittext);

        passwordField = (SinaEditTextView) view.findViewById(R.id.passwordEdittext);
        username.setHint(getString(R.string.username));
        username.setIcon(R.drawable.login_username);
        username.resetEditTypeface();
        username.setInfoVisible(false);
        username.applyIconStyle(getContext(), R.color.iconColorMain);

        // When SHOW_USERNAME is false the username field gets the same show/hide toggle as the
        // password field.
        if (!(HamrahBankSinaApplication.getInstance().getSecurePreferences().getBoolean("SHOW_USERNAME", true))) {
            username.showPasswordToggle();
        }

        passwordField.setIcon(R.drawable.login_password);
        passwordField.showPasswordToggle();
        passwordField.setHint(getString(R.string.password));
        passwordField.resetEditTypeface();
        passwordField.setInfoVisible(false);
        passwordField.applyIconStyle(getContext(), R.color.iconColorMain);


        passwordTypeSpinner = (SinaSpinnerView) view.findViewById(R.id.password_type);


        passwordTypeSpinner.setIcon(R.drawable.pin2);
        passwordTypeSpinner.setTextVisible(false);
        passwordTypeSpinner.setIconWithContext(getContext(), R.color.iconColorMain);
        // Position 0 is the normal password and position 1 the one-time password; both the input
        // type and the otp flag depend on this order.
        ArrayList<String> array_spinner = new ArrayList<String>();
        array_spinner.add(getString(R.string.password_type_normal));
        array_spinner.add(getString(R.string.password_type_otp));

        StringSpinnerAdapter adapter = new StringSpinnerAdapter(getActivity(), R.layout.row_spinner, array_spinner);


        passwordTypeSpinner.setAdapter(adapter);

        passwordTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The field is cleared on every selection so text typed for one password type
                // never carries over to the other.
                passwordField.setText("");
                String selectedItem = (String) parent.getItemAtPosition(position);
                // The selected label is passed to CGataTTS.speak each time the selection changes.
                CGataTTS.getInstance().speak(selectedItem);
                // Normal password: visible text without suggestions; OTP: numeric password
                int inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

                // Any position other than 0 switches to a numeric password field; loginButton
                // reads the same position to set its otp flag.
                if (position != 0) {
                    inputType = InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER;
                }
                passwordField.setInputType(inputType);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        // Starts on the normal password type, which also sets the matching input type through the
        // listener.
        passwordTypeSpinner.setSelection(0);




        try {
            // Reading the saved username can throw; the error is logged and the field stays empty.
            if (hasSavedUsername) {
                username.setText(BankService.getInstance(getActivity()).getSavedUsername());
            }
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }


        loginButton = view.findViewById(R.id.loginButton);
        loginButton.setText(getString(R.string.enter));
        loginButton.setIcon(R.drawable.login);
        loginButton.tintIcon(getContext(), R.color.iconColorWhite);

        final ImageView infoIcon = (ImageView) view.findViewById(R.id.info_image);
        final RelativeLayout infoRel = (RelativeLayout) view.findViewById(R.id.info_rel);


        // The info panel starts hidden; each tap on the info icon toggles it and gives it focus
        // when shown.
        infoRel.setVisibility(View.GONE);

        infoIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoRel.getVisibility() == View.GONE) {
                    infoRel.setVisibility(View.VISIBLE);
                    infoRel.requestFocus();
                } else {
                    infoRel.setVisibility(View.GONE);
                }
            }
        });
        final ImageView mic = (ImageView) view.findViewById(R.id.mic);
        mic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets sessionOpen and calls onUpdate on the host, which assumes the host activity
                // is a LoginActivity.
                HamrahBankSinaApplication.getInstance().sessionOpen = true;
                ((LoginActivity) getActivity()).onUpdate();
            }
        });

        // Only looked up here; setupFingerprint, called from onResume, sets its image and click
        // behaviour.
        fingerprintIcon = (ImageView) view.findViewById(R.id.fingerprint);


        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops clicks while the button is disabled, including the performClick from a
                // fingerprint success.
                if (!loginButton.isEnabled()) {
                    return;
                }
                final String username2 = username.getText();
                final String password = passwordField.getText();

                // Any spinner position other than 0 sends the password as a one-time code and
                // skips the fingerprint update below.
                final boolean otp = passwordTypeSpinner.getSelectedItemPosition() != 0;

                // Empty username or password is rejected locally; the username is checked first.
                if (username2.length() == 0) {
                    username.setError(getString(R.string.error_empty));
                    return;
                }

                if (password.length() == 0) {
                    passwordField.setError(getString(R.string.error_empty));
                    return;
                }

                // The button shows progress until every path restores it with showIcon.
                loginButton.showLoadingKeepText();

                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        try {

                            // The password is handed to BankService with savePassword before
                            // login, and login itself is called without it.
                            BankService.getInstance(getActivity()).savePassword(password);

                            // The result holds the last login text in first[0], the status in
                            // first[1] and the first-time flag in second; all three are passed to
                            // verifyLogin.
                            Pair<String[], Boolean> ret = BankService.getInstance(getActivity()).login(username2, otp, nationalCode);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    String savedUsername = "";
                                    try {
                                        savedUsername = BankService.getInstance(getActivity()).getSavedUsername();
                                    } catch (Exception ex) {
                                        AppUtils.logException(ex);
                                    }

                                    // For a normal password, a stored fingerprint password that no
                                    // longer matches is replaced with the typed one plus random(),
                                    // encrypted, so the next fingerprint login uses the current
                                    // password. An empty FINGER_PRINT stays empty.
                                    if (!otp) {
                                        try {
                                            String fingerPrintPass = HamrahBankSinaApplication.getInstance().
                                                    getSecurePreferences().getString("FINGER_PRINT", "");

                                            if (fingerPrintPass.length() > 0) {

                                                Encryptor dec = new Encryptor(getActivity());
                                                final String decPassword = dec.decryptBankData(fingerPrintPass, null);


                                                if (!(password.equals(AppUtils.stripRandomKey(decPassword)))) {
                                                    Encryptor enc = new Encryptor(getActivity());
                                                    final String encPassword = enc.encryptForMigration(password + HamrahBankSinaApplication.getInstance().random(), null);


                                                    SharedPreferences.Editor editor = HamrahBankSinaApplication.getInstance().getSecurePreferences().edit();
                                                    editor.putString("FINGER_PRINT", encPassword);

                                                    editor.apply();
                                                }
                                            }
                                        } catch (Exception ex) {
                                            AppUtils.logException(ex);
                                        }
                                    }


                                    // After a successful login with verification done, the
                                    // verifyShahkar dialog is no longer shown on later launches.
                                    if (shahkarVerified) {
                                        HamrahBankSinaApplication.getInstance().getSecurePreferences().
                                                edit().putBoolean("FIRST_TIME_FOR_SHAHKAR", false).apply();
                                    }


                                    // A different username from the saved one (when one is saved)
                                    // asks before continuing; confirming clears the local database
                                    // and user data and restarts the verifyShahkar step. With no
                                    // saved username the login goes straight to verifyLogin.
                                    if (!username2.equals(savedUsername) && savedUsername.length() > 0) {
                                        final Dialog dialog = AppUtils.createDialog(getActivity(),
                                                R.layout.dialog_login_changed_username_clear_data, false);
                                        ((SinaTextView) dialog.findViewById(R.id.cleardataTitle)).
                                                setTextColor(getResources().getColor(android.R.color.black));
                                        ((SinaTextView) dialog.findViewById(R.id.clear_all)).
                                                setTextColor(getResources().getColor(android.R.color.black));
                                        ((SinaTextView) dialog.findViewById(R.id.clear_all2)).
                                                setTextColor(getResources().getColor(android.R.color.black));
                                        ((SinaTextView) dialog.findViewById(R.id.clear_data_1)).
                                                setTextColor(getResources().getColor(android.R.color.black));
                                        ((SinaTextView) dialog.findViewById(R.id.clear_data_2)).
                                                setTextColor(getResources().getColor(android.R.color.black));
                                        ((SinaTextView) dialog.findViewById(R.id.clear_data_3)).
                                                setTextColor(getResources().getColor(android.R.color.black));
                                        ((SinaTextView) dialog.findViewById(R.id.clear_data_4)).
                                                setTextColor(getResources().getColor(android.R.color.black));
                                        ((SinaTextView) dialog.findViewById(R.id.clear_data_5)).
                                                setTextColor(getResources().getColor(android.R.color.black));
                                        ((SinaTextView) dialog.findViewById(R.id.clear_data_6)).
                                                setTextColor(getResources().getColor(android.R.color.black));


                                        SinaButton confirm = dialog.findViewById(R.id.exitYes);
                                        SinaButton cancel = dialog.findViewById(R.id.exitNo);

                                        confirm.setIcon(R.drawable.confirm);
                                        confirm.tintIcon(getContext(), R.color.iconColorWhite);
                                        confirm.setText(getString(R.string.confirm));


                                        cancel.setBackground(R.drawable.background_rect11);
                                        cancel.setText(getString(R.string.cancel));

                                        confirm.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    // The 500 ms delay lets this dialog close before
                                                    // showShahkarDialog opens its own, and that method
                                                    // checks its flag again first.
                                                    hasSavedUsername = false;

                                                    HamrahBankSinaApplication.getInstance().getDatabase().cleanAll();
                                                    BankService.getInstance(getActivity()).clearUserData();
                                                    dialog.dismiss();

                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            showShahkarDialog();
                                                        }
                                                    }, 500);
                                                } catch (ConnectionException ex) {
                                                    AppUtils.logException(ex);
                                                }
                                            }
                                        });

                                        // Cancel stops this login without clearing data and
                                        // restores the login button.
                                        cancel.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                loginButton.showIcon();
                                                dialog.dismiss();
                                            }
                                        });

                                    } else {
                                        // A matching or first saved username continues to the
                                        // device-info and status steps.
                                        verifyLogin(username2, ret.first[0], ret.first[1], ret.second);
                                    }

                                }
                            });

                        } catch (final ConnectionException ex) {
                            // A failed login restores the button and shows the server or
                            // connection message.
                            AppUtils.logException(ex);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    loginButton.showIcon();
                                    AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                                }
                            });

                        }
                    }
                });


            }
        });

        // The bill argument is read once and the arguments are cleared, so building this view
        // again for the same instance finds no bill.
        if (getArguments() != null) {
            pendingBill = getArguments().getParcelable("bill");
            getArguments().clear();
        }


        // Starts in security-ticket mode; showShahkarDialog switches it to SMS_SHAHKAR codes only
        // while an activation code is expected.
        smsCodeReceiver = new SMSCodeReceiver();
        smsCodeReceiver.setSmsCodeListener(this);
        smsCodeReceiver.setCodeType(SMSCodeType.SMS_SECURITY_TICKET);

        // The verifyShahkar dialog is queued first; the SMS reader prompt follows 500 ms later, so
        // the two do not open in the same frame.
        showShahkarDialog();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                askSmsCodeReader();
            }
        }, 500);


        // Passing null clears any back-key callback for this screen.
        setScreenListener((BackCallback) null);
        return view;
    }

    /**
     * Marks the screen as left and stops fingerprint authentication before unregistering the SMS
     * receiver that onResume registered.
     */
    @Override
    public void onPause() {
        super.onPause();

        finished = true;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && fingerprintCancel != null) {
            fingerprintCancel.cancel();
        }

        getActivity().unregisterReceiver(smsCodeReceiver);
    }

    /**
     * The permission result is passed to SmsPermissionHelper after the superclass handles it.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] PERMISSIONS, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, PERMISSIONS, grantResults);
        SmsPermissionHelper.onSmsPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Clears finished before setupFingerprint starts a new authentication, so its callbacks can
     * show toasts again, and registers the SMS receiver for as long as the screen is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        finished = false;
        setupFingerprint();

        getActivity().registerReceiver(smsCodeReceiver, smsFilter);

    }
}
