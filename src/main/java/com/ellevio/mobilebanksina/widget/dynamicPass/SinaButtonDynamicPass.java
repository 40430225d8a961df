/*
 * Sends a one-time password request for a card on a background task and moves the button through
 * three states: ready, loading (spinner shown, label hidden) and a 120-second countdown, after
 * which reset makes it ready again. The private enabled flag gates requestDynamicPass, and
 * isEnabled reports that flag. It is set false by showLoading and true only by reset.
 * onFinishInflate must have run before any other method, because each of them uses the views it
 * looks up.
 */
package com.ellevio.mobilebanksina.widget.dynamicPass;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaTextView;

/**
 * Button that asks the bank to send a one-time (dynamic) password for a card, then counts down
 * before another may be asked for. isEnabled is false while the request runs and during the
 * countdown.
 */
public final class SinaButtonDynamicPass extends RelativeLayout {

    /**
     * Seconds before another password may be asked for.
     */
    private static final int WAIT_SECONDS = 120;

    private final Context context;
    private RelativeLayout background;
    private ImageView icon;
    private SinaTextView valueText;
    private CircularProgress progressBar;
    /**
     * This flag is separate from View's own enabled state, so setEnabled on this view does not
     * change it.
     */
    private boolean enabled = true;
    /**
     * The label that reset restores after a countdown; it stays empty until setText is called.
     */
    private String text = "";
    /**
     * Non-null only while a countdown runs after a successful request; reset cancels it and clears
     * it.
     */
    private CountDownTimer countDown;

    public SinaButtonDynamicPass(Context context) {
        super(context);
        this.context = context;
    }

    public SinaButtonDynamicPass(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Attaching to this layout makes the inflated views its children, so the lookups below
        // find them.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_button, this, true);
        icon = view.findViewById(R.id.image);
        icon.setVisibility(GONE);
        valueText = view.findViewById(R.id.value);
        valueText.setTextColor(getResources().getColor(android.R.color.white));
        background = view.findViewById(R.id.background);
        progressBar = view.findViewById(R.id.progressbar);
        progressBar.setVisibility(GONE);
    }

    public void requestDynamicPass(CardRoom card, String amount, String type, String parameterType, String parameterValue,
                                   DynamicPassCallback callback, boolean cardService) {
        // Only the card's PAN is passed on, so card must be non-null.
        requestDynamicPass(card.getPan(), amount, type, parameterType, parameterValue, callback, cardService);
    }

    /**
     * Asks the bank for a password for the card, for a payment of amount (may be empty) of the
     * given DynamicPassType name, described by the OTPParameterType name and its value. cardService
     * is true for a card of any bank used through the card services.
     */
    public void requestDynamicPass(final String pan, final String amount, final String type, final String parameterType,
                                   final String parameterValue, final DynamicPassCallback callback, final boolean cardService) {
        // A call made while loading or counting down is dropped, and its callback never runs.
        if (!enabled) {
            return;
        }
        // Runs before the task is submitted, so a fast second tap already finds enabled false.
        showLoading();
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    BankService.getInstance(context).requestDynamicPass(pan, amount, type, parameterType, parameterValue, cardService);
                    // A CountDownTimer delivers its ticks on the looper of the thread that creates
                    // it. Building it here, on the main thread, keeps onTick and onFinish on that
                    // thread, where they can update the views.
                    Tasks.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            startCountDown();
                            callback.onSuccess();
                        }
                    });
                } catch (ConnectionException e) {
                    AppUtils.logException(e);
                    Tasks.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            reset();
                        }
                    });
                    // reset is only posted, so when onError runs the button may still show loading
                    // and isEnabled may still return false.
                    callback.onError(e);
                }
            }
        });
    }

    private void showLoading() {
        enabled = false;
        background.setBackgroundResource(R.drawable.background_disable);
        progressBar.setVisibility(VISIBLE);
        valueText.setVisibility(GONE);
    }

    private void startCountDown() {
        progressBar.setVisibility(GONE);
        valueText.setVisibility(VISIBLE);
        // 120 * 1000L = 120,000 ms with one tick per 1,000 ms; the long literal keeps the product
        // a long.
        countDown = new CountDownTimer(WAIT_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates: 119,600 ms left is shown as 119, converted through
                // AppUtils.englishToPersianDigits.
                valueText.setText(AppUtils.englishToPersianDigits(String.valueOf(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                // The same reset runs after a failed request, so both paths end in the ready
                // state.
                reset();
            }
        }.start();
    }

    /**
     * Stops the countdown and makes the button ready for a new request.
     */
    public void reset() {
        // When no countdown is running, only the view and flag updates below take effect.
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }
        enabled = true;
        background.setBackgroundResource(R.drawable.background_rect18);
        progressBar.setVisibility(GONE);
        valueText.setVisibility(VISIBLE);
        // Replaces any countdown digits with the label stored by setText.
        valueText.setText(text);
    }

    public void hideIconAndProgress() {
        icon.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setText(String text) {
        this.text = text;
        // During a countdown the next tick overwrites this text, and reset shows it again
        // afterwards.
        valueText.setText(text);
    }
}
