/*
 * Shows the result of a plate inquiry as a list and lets the user pay one listed item by card.
 * onCreate reads a serialized PayWayDetailListBean and a plate string from the extras, then
 * showPayWayList binds the list to a TollSelectionAdapter whose row callback opens a payment
 * dialog for the chosen PayWayDetailBean. From that dialog the user can request a one-time
 * password for the card. After local checks pass, the payment is submitted on a background task,
 * the returned transaction log is shown, and the card is stored as a favourite. The cardSpinner
 * and dynamicPassButton fields are reassigned each time a dialog opens, so they refer to the
 * newest dialog.
 */
package com.ellevio.mobilebanksina.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.TollSelectionAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.ExpandCallback;
import com.ellevio.mobilebanksina.listener.PayWaySelectCallback;
import com.ellevio.mobilebanksina.model.CardServicePayWayChargeWithIdBean;
import com.ellevio.mobilebanksina.model.OTPParameterType;
import com.ellevio.mobilebanksina.model.PayWayDetailBean;
import com.ellevio.mobilebanksina.model.PayWayDetailListBean;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaCardFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaPlateTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebanksina.widget.dynamicPass.SinaButtonDynamicPass;

import java.util.List;

public class PlateInquityDetailActivity extends SpeechInputActivity {
    private Toolbar toolbar;
    private ViewGroup actionBarView;
    private ImageView actionBarMenu;
    private ImageView actionBarMenu2;
    private ImageView actionBarMenu3;
    private SinaTextView subtitleView;
    private PayWayDetailListBean payWayDetails;
    private String plateNumber;
    private ListView detailList;
    private SinaCardFavoriteEditTextView cardSpinner;
    private SinaButtonDynamicPass dynamicPassButton;
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.5f);


    // Saves the card to the favorites if it is not stored yet
    private void saveCardToFavorites(String cardNumber){
        // Returns early if a card-service favourite with this number already exists. Because of
        // this check, the second call for the same card (from the report dialog's back key)
        // inserts nothing.
        if (HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectCardServiceCardsByNumber(cardNumber).size() > 0)
            return;
        FavoriteRoom favoriteRoom = new FavoriteRoom(cardNumber, "", "", FavoriteRoom.Type.CARDSERVICE_CARD.name());
        favoriteRoom.setSrc(true);
        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().insert(favoriteRoom);
        // Re-applies the same type value the dialog sets when it is built, after the new favourite
        // row has been inserted.
        cardSpinner.setType(3);
    }

    private void showPayWayList() {
        // Each row's callback receives that row's PayWayDetailBean and an ExpandCallback. All the
        // dialog setup is posted to the main thread, and the callback closes over both values, so
        // pay and cancel act on that row.
        TollSelectionAdapter listAdapter = new TollSelectionAdapter(this, R.layout.row_toll_selection, payWayDetails.getPayWayDetailBeans(), (PayWayDetailBean payWayDetail, ExpandCallback expandCallback) -> {
            Tasks.runOnMainThread(getBaseContext(), () -> {
                // Clears the current dialog through AppUtils before the payment dialog is created;
                // the cancel and success paths call the same helper.
                AppUtils.dismissDialog(this);
                Dialog dialog = AppUtils.createDialog(this, R.layout.dialog_pay_plate_toll, false);

                cardSpinner = dialog.findViewById(R.id.card_spinner);
                SinaEditTextView amountInput = dialog.findViewById(R.id.amount);
                SinaEditTextView pinInput = dialog.findViewById(R.id.pin);
                SinaEditTextView cvv2Input = dialog.findViewById(R.id.cvv2);
                SinaEditTextView expdateInput = dialog.findViewById(R.id.expdate);
                dynamicPassButton = dialog.findViewById(R.id.dynamicPass);
                LinearLayout saveCardLayout = dialog.findViewById(R.id.saveCardLayout);
                // The save-card option stays hidden because a card that pays successfully is
                // stored by saveCardToFavorites anyway.
                saveCardLayout.setVisibility(View.GONE);
                cardSpinner.setIcon(R.drawable.card_detail);
                cardSpinner.setText(getString(R.string.from_card));
                cardSpinner.enableBankLookup();
                cardSpinner.setType(3);
                amountInput.setIcon(R.drawable.amount);
                amountInput.setHint(getString(R.string.amount));
                amountInput.setupAmountInput();
                amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                amountInput.setHumanReadable(true);
                // The amount field is filled from the detail and cannot take focus. The submitted
                // bean also takes the amount from payWayDetail, not from this field.
                amountInput.disableFocus();
                amountInput.setText(payWayDetail.getAmount());

                pinInput.setIcon(R.drawable.pin);
                pinInput.setHint(getString(R.string.pin));
                pinInput.showPasswordToggle();
                pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

                cvv2Input.setIcon(R.drawable.cvv2);
                cvv2Input.setHint(getString(R.string.cvv2));
                cvv2Input.showPasswordToggle();
                cvv2Input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                cvv2Input.setInfo(getString(R.string.cvv2_info));
                cvv2Input.resetInfoTypeface();
                // Together with the submit check of at least 3 characters, this allows a CVV2 of 3
                // or 4 characters.
                cvv2Input.setMax(4);

                expdateInput.setIcon(R.drawable.expdate);
                expdateInput.setHint(getString(R.string.expdate));
                expdateInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                expdateInput.setInfo(getString(R.string.expdate_info));
                expdateInput.enableDollarInput();
                expdateInput.setText("0000");

                dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
                dynamicPassButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!dynamicPassButton.isEnabled())
                            return;

                        // The card value is checked with its spaces still in it. Nineteen
                        // characters means sixteen digits in four groups, e.g. "1111 2222 3333
                        // 4444", which becomes "1111222233334444" after the spaces are stripped.
                        if (cardSpinner.getValue().length() <= 0) {
                            cardSpinner.setError(getString(R.string.error_empty));
                        } else if (cardSpinner.getValue().length() != 19) {
                            cardSpinner.setError(getString(R.string.error_invalid_card_number));
                        } else {
                            String cardNo = cardSpinner.getValue().replaceAll(" ", "");

                            // The grouping commas are removed from the displayed amount, so
                            // "1,250,000" is sent as "1250000", along with the payment type and
                            // the text OTP parameter type.
                            dynamicPassButton.requestDynamicPass(cardNo, amountInput.getText().replaceAll(",", ""), DynamicPassType.PAYMENT.toString(), OTPParameterType.TEXT.name(), getString(R.string.trafic_office), new DynamicPassCallback() {
                                @Override
                                public void onSuccess() {
                                    AppUtils.showTitledMessage(PlateInquityDetailActivity.this, getString(R.string.success), getString(R.string.success_get_otp), Toast.LENGTH_LONG);
                                }

                                @Override
                                public void onError(ConnectionException exception) {
                                    // This error callback posts to the main thread before showing
                                    // the connection error's message.
                                    Tasks.runOnMainThread(getBaseContext(), new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.showMessage(PlateInquityDetailActivity.this, exception.getMessage(), Toast.LENGTH_LONG);
                                        }
                                    });
                                }
                            }, true);
                        }
                    }
                });


                SinaButton submitButton = dialog.findViewById(R.id.submitButton);
                submitButton.setIcon(R.drawable.confirm);
                submitButton.setText(getString(R.string.pay));
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!submitButton.isEnabled())
                            return;

                        // The checks run in order and only the first failing one sets an error.
                        // For example, with a valid card and the CVV2 "12", only error_cvv2 is
                        // shown and the expiry and PIN are not checked.
                        if (cardSpinner.getValue().length() <= 0) {
                            cardSpinner.setError(getString(R.string.error_empty));
                        } else if (cardSpinner.getValue().length() != 19) {
                            cardSpinner.setError(getString(R.string.error_invalid_card_number));
                        } else if (cvv2Input.getText().length() < 3) {
                            cvv2Input.setError(getString(R.string.error_cvv2));
                        } else if (expdateInput.getText().length() <= 0) {
                            expdateInput.setError(getString(R.string.error_empty));
                        } else if (pinInput.getText().length() < 5) {
                            pinInput.setError(getString(R.string.error_password_length));
                        } else {
                            // The button keeps its text while loading, and the network call runs
                            // as a high-priority task, not on the main thread.
                            submitButton.showLoadingKeepText();
                            Tasks.submitHigh(new PriorityTask() {
                                @Override
                                public void run() {
                                    try {
                                        String cardNo = cardSpinner.getValue().replaceAll(" ", "");
                                        // Spaces are removed from the card, and every non-digit is
                                        // removed from the CVV2 and expiry. The PIN is sent as
                                        // typed, and the bill id and amount come from the selected
                                        // detail.
                                        CardServicePayWayChargeWithIdBean payWayChargeBean = new CardServicePayWayChargeWithIdBean(cardNo, pinInput.getText(), cvv2Input.getText().replaceAll("[^\\d]", ""),
                                                expdateInput.getText().replaceAll("[^\\d]", ""), payWayDetail.getBillId(), payWayDetail.getAmount());
                                        // The Pair's second element is later cast to a raw List
                                        // for the transaction log dialog. plateNumber is null if
                                        // the intent carried no extras.
                                        Pair transaction = BankService.getInstance(getBaseContext()).submitCardServicePayWay(payWayChargeBean, plateNumber);
                                        // Reached only when submitCardServicePayWay returns
                                        // without a ConnectionException, so only cards used in a
                                        // completed submission are saved. This runs on the
                                        // background task thread.
                                        saveCardToFavorites(cardNo);
                                        Tasks.runOnMainThread(getBaseContext(), new Runnable() {
                                            @Override
                                            public void run() {
                                                AppUtils.dismissDialog(PlateInquityDetailActivity.this);
                                                Dialog reportDialog = AppUtils.createDialog(PlateInquityDetailActivity.this, R.layout.dialog_report3, true);
                                                AppUtils.setupTransactionLogDialog(PlateInquityDetailActivity.this, reportDialog, (List) transaction.second);
                                                reportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                    @Override
                                                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                                                        // Every key is consumed because this returns true.
                                                        // Only back dismisses the report, and it also calls
                                                        // saveCardToFavorites again.
                                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                            AppUtils.dismissDialog(PlateInquityDetailActivity.this);
                                                            saveCardToFavorites(cardNo);
                                                        }
                                                        return true;
                                                    }
                                                });
                                                // A successful payment collapses the row, while the
                                                // cancel button expands it.
                                                expandCallback.onCollapse();
                                            }
                                        });
                                    } catch (ConnectionException exception) {
                                        Tasks.runOnMainThread(getBaseContext(), new Runnable() {
                                            @Override
                                            public void run() {
                                                submitButton.showIcon();
                                                AppUtils.showMessage(PlateInquityDetailActivity.this, exception.getMessage(), Toast.LENGTH_LONG);
                                            }
                                        });
                                    }
                                }
                            });
                        }

                    }
                });

                SinaButton cancelButton = dialog.findViewById(R.id.returnButton);
                cancelButton.setBackground(R.drawable.background_rect11);
                cancelButton.setText(getString(R.string.cancel));
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(PlateInquityDetailActivity.this);
                        // Cancelling closes the dialog and calls onExpand on the row that opened
                        // it.
                        expandCallback.onExpand();
                    }
                });
            });
        });
        detailList.setAdapter(listAdapter);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the closing uses the enter/exit animations instead of
        // the default transition.
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field is already set while the superclass's
        // onCreate runs.
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plate_inquity_detail);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // The extras are read before any view is built. Without them payWayDetails and plateNumber
        // stay null, and the plate widget and list are left unfilled further down.
        final Bundle bundleExtras = getIntent().getExtras();
        if (null != bundleExtras) {
            payWayDetails = (PayWayDetailListBean) bundleExtras.getSerializable("payWayDetails");
            plateNumber = bundleExtras.getString("plateNumber");
        }

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);

        actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar_child, null);
        // لشخصی سازی عنوان و زیر عنوان و وضعیت
        SinaTextView text = actionBarView.findViewById(R.id.actionbar_title);
        text.setText(getString(R.string.app_name));
        text.setTypeface(AppUtils.getBtitrTypeface(this));
        subtitleView = actionBarView.findViewById(R.id.actionbar_subtitle);
        subtitleView.setText(getString(R.string.inquiry_result));

        // ست کردن آیتم های منوی سفارشی
        actionBar.setCustomView(actionBarView);
        ImageView actionbar_up = actionBarView.findViewById(R.id.actionbar_up);
        actionbar_up.setImageResource(R.drawable.logo2);
        actionbar_up.setPadding(8, 8, 8, 8);
        actionBarMenu = actionBarView.findViewById(R.id.actionbar_menu);
        actionBarMenu2 = actionBarView.findViewById(R.id.actionbar_menu2);
        actionBarMenu3 = actionBarView.findViewById(R.id.actionbar_menu3);

        SinaPlateTextView plate = findViewById(R.id.plate_number);
        if (plateNumber != null)
            plate.setData(plateNumber);

        detailList = findViewById(R.id.detailList);

        // With no details the list gets no adapter and stays empty, so no payment dialog can be
        // opened.
        if (payWayDetails != null)
            showPayWayList();
        hideMenuButtons();
    }

    // Hides the custom action bar menu items
    public void hideMenuButtons() {
        assert actionBarMenu != null;
        actionBarMenu.setVisibility(View.GONE);
        assert actionBarMenu2 != null;
        actionBarMenu2.setVisibility(View.GONE);
        assert actionBarMenu3 != null;
        actionBarMenu3.setVisibility(View.GONE);


    }
}
