/*
 * Activity that adds voice input and device-safety checks to an AppCompatActivity. Voice input
 * runs from startVoiceInput through AudioPermissionHelper to startListening. That step builds a
 * SpeechRecognizer on the Google recognition service the first time and sends its results to the
 * VoiceCommandManager stored as recognitionListener. onStart registers a local-broadcast receiver
 * and starts VpnDetectorService so that onVpnDetected can raise a VPN warning; onStop unregisters
 * it and closes the app session. onResume runs the security checks, rewrites a clipboard that
 * holds a card-number-like value, and warns about an active VPN.
 */
package com.ellevio.mobilebanksina.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.service.VpnDetectorReceiver;
import com.ellevio.mobilebanksina.service.VpnDetectorService;
import com.ellevio.mobilebanksina.service.VpnStateListener;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.SecurityChecker;
import com.ellevio.mobilebanksina.utils.VoiceCommandManager;
import com.ellevio.mobilebanksina.widget.SinaTextView;

public class SpeechInputActivity extends AppCompatActivity implements VpnStateListener {


    /**
     * Passed to closeAppSession in onStop; being protected, subclasses can assign it.
     */
    protected Activity activity;
    /**
     * Created by the first startListening call that finds the service, reused by later calls, and
     * destroyed in onDestroy.
     */
    private SpeechRecognizer speechRecognizer;
    /**
     * The VoiceCommandManager from the latest startVoiceInput call; it is attached to the
     * recognizer each time listening starts.
     */
    private RecognitionListener recognitionListener;
    public boolean listening = false;
    private Integer attempts = 0;
    /**
     * Only stored and returned through setTrackedDialog and getTrackedDialog; this class never
     * shows or dismisses it.
     */
    private Dialog trackedDialog;
    /**
     * A new receiver is made on each onStart and unregistered in the matching onStop.
     */
    private VpnDetectorReceiver vpnDetectorReceiver;

    /**
     * Called by vpnDetectorReceiver, on the main thread, when VpnDetectorService finds a VPN.
     */
    @Override
    public void onVpnDetected() {
        showVpnWarning();
    }

    /**
     * Fills the general dialog layout from AppUtils.createDialog with an error title and the given
     * message. It keeps a single confirm button, which dismisses the dialog and then finishes this
     * screen.
     */
    private void showErrorDialog(String message) {
        final Dialog dialog = AppUtils.createDialog(SpeechInputActivity.this, R.layout.dialog_general, false);
        ((SinaTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.error_title));
        ((SinaTextView) dialog.findViewById(R.id.delete_desc)).setText(message);
        SinaTextView yes = (SinaTextView) dialog.findViewById(R.id.yes);
        yes.setText(getString(R.string.confirm));
        // GONE takes the second button out of the layout, while the VPN warning uses INVISIBLE and
        // keeps its space.
        dialog.findViewById(R.id.no).setVisibility(View.GONE);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    // Probes the Google recognition service by binding to it once
    private boolean hasVoiceRecognitionService() {
        PackageManager pm = getPackageManager();
        boolean hasService = false;
        // When there is no PackageManager or the platform reports no recognizer at all, the bind
        // probe is skipped and the method returns false.
        boolean recognitionAvailable = pm != null && SpeechRecognizer.isRecognitionAvailable(SpeechInputActivity.this);

        if (recognitionAvailable) {
            // Both callbacks are empty because the bind only tests whether the service can be
            // reached; the connection is not kept.
            ServiceConnection serviceConnection = new ServiceConnection() {
                public void onServiceConnected(ComponentName className,
                                               IBinder service) {
                }

                public void onServiceDisconnected(ComponentName className) {
                }
            };
            Intent serviceIntent = new Intent(
                    RecognitionService.SERVICE_INTERFACE);
            // unflattenFromString returns null for a string without a package/class separator; in
            // that case no bind is tried and the result stays false.
            ComponentName comp = ComponentName.unflattenFromString(
                    "com.google.android.googlequicksearchbox" +
                            "/com.google.android.voicesearch.serviceapi.GoogleRecognitionService");
            if (comp != null) {
                serviceIntent.setComponent(comp);
                hasService = bindService(serviceIntent, serviceConnection,
                        Context.BIND_AUTO_CREATE);
                // Unbinding happens only after a successful bind, because unbindService throws for
                // a connection that was never bound.
                if (hasService) {
                    unbindService(serviceConnection);
                }
            }

        }
        return hasService;
    }

    /**
     * Warns that a VPN is on. Its confirm button calls finishAffinity, which closes this activity
     * and those below it in the task that share its affinity, not just this screen.
     */
    private void showVpnWarning() {
        final Dialog dialog = AppUtils.createDialog(SpeechInputActivity.this, R.layout.dialog_general, false);
        ((SinaTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.vpn_detected));
        ((SinaTextView) dialog.findViewById(R.id.delete_desc)).setText(getString(R.string.turn_off_vpn));
        SinaTextView yes = (SinaTextView) dialog.findViewById(R.id.yes);
        yes.setText(R.string.confirm);
        dialog.findViewById(R.id.no).setVisibility(View.INVISIBLE);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finishAffinity();
            }
        });

    }

    public void setTrackedDialog(Dialog trackedDialog) {
        this.trackedDialog = trackedDialog;
    }

    /**
     * Returns at once while the application session is closed. Otherwise the manager gets this
     * activity and becomes the listener before the permission step, because startListening may run
     * during requestAudioPermission itself and attaches recognitionListener.
     */
    public void startVoiceInput(VoiceCommandManager voiceCommandManager) {
        if (!HamrahBankSinaApplication.getInstance().sessionOpen) {
            return;
        }

        voiceCommandManager.setActivity(this);
        recognitionListener = voiceCommandManager;
        AudioPermissionHelper.requestAudioPermission(this);

    }

    public Dialog getTrackedDialog() {
        return trackedDialog;
    }

    /**
     * The recognizer is built only after hasVoiceRecognitionService confirms the Google service
     * can be bound. If it cannot, the session flag is cleared and an error is shown. Later
     * startVoiceInput calls then return early until something reopens the session.
     */
    public void startListening() {
        if (speechRecognizer == null) {
            if (!hasVoiceRecognitionService()) {
                HamrahBankSinaApplication.getInstance().sessionOpen = false;
                AppUtils.showMessageRes(SpeechInputActivity.this, R.string.error_speech_recognizer_not_found, 1);
                return;
            }
            ComponentName cn = ComponentName.unflattenFromString("com.google.android.googlequicksearchbox/com.google.android.voicesearch.serviceapi.GoogleRecognitionService");
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(SpeechInputActivity.this, cn);
        }

        // Set on every call so that a newer VoiceCommandManager from startVoiceInput replaces the
        // previous listener.
        speechRecognizer.setRecognitionListener(recognitionListener);

        final Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Asks for free-form speech in Persian (Iran), with up to five candidate transcriptions
        // handed to the listener.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                getApplicationInfo().packageName);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa_IR");

        // Recognition runs asynchronously; partial and final results and errors arrive through
        // recognitionListener.
        speechRecognizer.startListening(recognizerIntent);

    }

    /**
     * Stops audio capture, and speech heard so far is still recognized. Nothing happens before a
     * recognizer exists.
     */
    public void stopListening() {
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
    }

    /**
     * Called by AudioPermissionHelper after a denial when a rationale may still be shown.
     */
    public void showPermissionNeeded() {
        AppUtils.showMessageRes(SpeechInputActivity.this, R.string.permission_needed, 1);
    }

    /**
     * Called by AudioPermissionHelper after a denial without a rationale, so the user is sent
     * toward the permission settings.
     */
    public void showPermissionSettings() {
        AppUtils.showPermissionDenied(SpeechInputActivity.this);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Releases the recognizer's connection to the recognition service; without destroy the
        // bound service connection outlives this activity.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true consumes the key-up event, so the default menu handling never runs; every
        // other key goes to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU://disable menu button
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards every result; the helper itself ignores any code other than 0.
        AudioPermissionHelper.handleAudioPermissionResult(this, requestCode, grantResults);

    }

    @Override
    protected void onResume() {
        super.onResume();


        // The callback posts its work to the main thread because it builds and changes dialog
        // views.
        SecurityChecker.runAllChecks(this, new SecurityChecker.SecurityCheckCallback() {
            @Override
            public void onCheckResult(final SecurityChecker.SecurityErrorType errorType) {
                Tasks.runOnMainThread(SpeechInputActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.logDebug("SecurityHelper error type =" + errorType.name());
                        int messageResId;
                        SpeechInputActivity targetActivity = SpeechInputActivity.this;
                        // EMULATOR and ROOTED each get their own message; every other error type
                        // gets the generic device message.
                        switch (errorType) {
                            case EMULATOR:
                                messageResId = R.string.error_device_emulator;
                                break;
                            case ROOTED:
                                messageResId = R.string.error_device_rooted;
                                break;
                            default:
                                messageResId = R.string.error_device_other;
                        }
                        String message = targetActivity.getString(messageResId);
                        // Confirming this error dialog finishes the screen, so a failed check ends
                        // the screen after the user acknowledges it.
                        showErrorDialog(message);

                    }
                });
            }
        });

        // Spaces are removed only for the Luhn test. For example, "7992 7398 713" is tested as
        // "79927398713". If it passes, the text is written back with Persian digits changed to
        // English ones and its spaces kept.
        String clipboardText = AppUtils.getClipboardText(this);
        if (AppUtils.isLuhnValid(clipboardText.replace(" ", ""))) {
            AppUtils.copyToClipboard(AppUtils.persianToEnglishDigits(clipboardText));
        }

        // Checked on each resume, in addition to the broadcast, so a VPN that is already active
        // when the screen returns is reported at once.
        if (AppUtils.isVpnUsing()) {
            showVpnWarning();
        }


    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent serviceIntent = new Intent(this, VpnDetectorService.class);
        // The service reports a VPN through a local broadcast, which reaches onVpnDetected while
        // this screen is started.
        vpnDetectorReceiver = new VpnDetectorReceiver(this);
        // Registered before startService, so a broadcast the service sends right after it starts
        // already finds the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(vpnDetectorReceiver,
                new IntentFilter(VpnDetectorService.VPN_BROADCAST_ACTION));
        startService(serviceIntent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so at most one receiver is registered while the
        // screen is started.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(vpnDetectorReceiver);
        // Runs at every stop, including when another activity covers this one or the screen is
        // recreated on rotation.
        HamrahBankSinaApplication.getInstance().closeAppSession(activity);
    }

}
