/*
 * Lets the user buy a mobile data package with a card. onCreate reads the package details from the
 * intent extras, shows them, and wires the mobile, card, CVV2, expiry and PIN fields to three
 * buttons. The contacts button opens a phone picker, and onActivityResult normalises the picked
 * number into the mobile field. The dynamic-password button checks the card and mobile, then asks
 * SinaButtonDynamicPass for a one-time password. The pay button repeats those checks, builds a
 * CardServiceBuyDataBean and calls BankService.purchase on a high-priority task; on success it
 * saves the card as a favourite, shows the transaction report on the main thread and clears the
 * card and secret fields.
 */
package com.ellevio.mobilebanksina.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.CardServiceBuyDataBean;
import com.ellevio.mobilebanksina.model.DataConfigBean;
import com.ellevio.mobilebanksina.model.OTPParameterType;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaCardFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaMobileFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebanksina.widget.dynamicPass.SinaButtonDynamicPass;

import java.util.List;

public class CardServiceChargeDataActivity extends SpeechInputActivity {
    private ViewGroup actionBarView;
    private ImageView menuIcon2;
    private ImageView menuIcon3;
    private ImageView menuIcon;
    private Toolbar toolbar;
    private SinaTextView subtitleView;
    /**
     * The package fields below are filled from intent extras in onCreate and stay null if the
     * intent has no extras; price and operatorName also feed the one-time password request and the
     * purchase bean.
     */
    private String durationInHour;
    private String symTypeId;
    private String serviceName;
    private SinaMobileFavoriteEditTextView mobileEditText;
    private SinaCardFavoriteEditTextView cardEditText;
    private SinaEditTextView cvv2EditText;
    private SinaEditTextView expDateEditText;
    private SinaEditTextView pinEditText;
    private SinaButton payButton;
    private SinaButton contactsButton;
    private SinaButtonDynamicPass dynamicPassButton;
    private String price;
    private String operatorName;
    private String dataConfigJson;
    /**
     * Sent to the purchase as a decimal string via itemId + ""; Bundle.getLong yields 0 when the
     * "id" extra is missing.
     */
    private long itemId;
    /**
     * Parsed with Gson from the dataConfigBean extra, which yields null when that extra is absent;
     * when null, both mobile validators skip the prefix check.
     */
    private DataConfigBean dataConfig;
    private SinaTextView timeView;
    private SinaTextView serviceNameView;
    private SinaTextView typeView;
    private SinaTextView operatorNameView;
    private SinaTextView amountView;


    private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.5f);

    private DataConfigBean[] dataConfigs = new DataConfigBean[0];

    private Gson gson = new GsonBuilder().serializeNulls().create();

    // Stores the card as a favorite unless it is already saved
    private void saveCardToFavorites(String card) {
        // Any existing favourite with this number makes the method return, so repeated purchases
        // with one card store it only once.
        List<FavoriteRoom> favoriteRooms = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectCardServiceCardsByNumber(card);
        if (favoriteRooms.size() > 0)
            return;

        // New entries get empty second and third fields and the CARDSERVICE_CARD type name, and
        // are flagged with setSrc(true) before insertion.
        FavoriteRoom favoriteRoom = new FavoriteRoom(card, "", "", FavoriteRoom.Type.CARDSERVICE_CARD.name());
        favoriteRoom.setSrc(true);
        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().insert(favoriteRoom);
        // Re-applies type 3, the same type onCreate gives the card field; this method is reached
        // from the purchase task after a successful payment.
        cardEditText.setType(3);
    }

    // Validates the mobile number and requests a dynamic password for the selected card
    private void requestDynamicPassword() {
        // Does nothing while the pay button is disabled, even though the dynamic-password button
        // started this call.
        if (!payButton.isEnabled())
            return;

        String mobile = mobileEditText.getText();
        // The field is capped at 11 characters in onCreate, so this length check in effect demands
        // exactly 11.
        if (mobile.length() < 11) {
            mobileEditText.setError(getString(R.string.error_mobile_num));
            return;
        }
        if (dataConfig != null) {
            // Prefixes are a comma-separated list, e.g. "0912,0935" accepts "09351234567" because
            // it starts with "0935"; a number matching none is rejected with the same error as a
            // short one.
            String[] split = dataConfig.getPreNumber().split(",");
            boolean valid = false;
            for (String pre : split) {
                if (mobile.startsWith(pre)) {
                    valid = true;
                    break;
                }
            }
            if (!valid) {
                mobileEditText.setError(getString(R.string.error_mobile_num));
                return;
            }
        }

        // Spaces are removed from the card value before sending, so a 19-character grouped value
        // such as "1111 2222 3333 4444" goes out as 16 digits, together with the price, operator
        // name, PAYMENT type and TEXT parameter type.
        dynamicPassButton.requestDynamicPass(cardEditText.getValue().replaceAll(" ", ""), price, DynamicPassType.PAYMENT.toString(), OTPParameterType.TEXT.name(), operatorName, new DynamicPassCallback() {
            @Override
            public void onSuccess() {
                AppUtils.showTitledMessage(activity, getString(R.string.success), getString(R.string.success_get_otp), Toast.LENGTH_LONG);
            }

            @Override
            public void onError(final ConnectionException exception) {
                // The error toast is posted to the main thread through Tasks.runOnMainThread,
                // while onSuccess shows its message directly.
                Tasks.runOnMainThread(getBaseContext(), new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showMessage(activity, exception.getMessage(), Toast.LENGTH_LONG);
                    }
                });
            }
        }, true);
    }

    @Override
    public void finish() {
        super.finish();
        // Adds the enter/exit animation pair after every finish, including the one triggered by
        // the report dialog's back key.
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    //region Contacts
    private static final int PICK_PHONE_NUMBER_REQUEST_CODE = 1000;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the phone picker's successful result that carries a contact URI is handled;
        // cancelled picks and other request codes leave the mobile field unchanged.
        if (requestCode == PICK_PHONE_NUMBER_REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Get the URI and query the content provider for the phone number
            Uri contactUri = data.getData();
            String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
            // Only the phone-number column is requested from the picked contact's URI.
            Cursor cursor = activity.getContentResolver().query(contactUri, projection,
                    null, null, null);

            // If the cursor returned is valid, get the phone number
            try {
            // An empty cursor leaves the field unchanged and shows no error.
            if (cursor != null && cursor.moveToFirst()) {
                int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                // All non-digits are stripped and the 98 country form is rewritten to a leading
                // zero, e.g. "+98 912 000 0000" becomes "989120000000" and then "09120000000",
                // which has 11 digits and is accepted.
                String mobileNumber = cursor.getString(numberIndex).replaceAll("[^\\d]", "");
                if (mobileNumber.startsWith("09") || mobileNumber.startsWith("989")) {
                    if (mobileNumber.startsWith("989")) {
                        mobileNumber = "09" + mobileNumber.substring(3);
                    }
                    if (mobileNumber.length() == 11)
                        mobileEditText.setText(mobileNumber);
                    else {
                        AppUtils.showMessageRes(activity, R.string.error_mobile_num, Toast.LENGTH_LONG);
                        // A rejected number resets the field to the same "09" prefix it starts
                        // with in onCreate.
                        mobileEditText.setText("09");
                    }
                } else {
                    AppUtils.showMessageRes(activity, R.string.error_mobile_num, Toast.LENGTH_LONG);
                    mobileEditText.setText("09");
                }
            }
            } finally {
                // The cursor is closed in finally, so it is released even when reading the number
                // throws.
                if (cursor != null)
                    cursor.close();
            }
        }
    }
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The inherited activity reference is assigned before super.onCreate runs, so it is
        // already set during the superclass's setup and in every callback below.
        activity = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_service_charge_data);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayShowCustomEnabled(true);

        LayoutInflater inflater = getLayoutInflater();
        actionBarView = (ViewGroup) inflater.inflate(R.layout.custom_actionbar_child, null);
        SinaTextView titleView = (SinaTextView) actionBarView.findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.app_name));
        titleView.setTypeface(AppUtils.getBtitrTypeface(this));
        subtitleView = (SinaTextView) actionBarView.findViewById(R.id.actionbar_subtitle);
        subtitleView.setText(getString(R.string.card_services_tab13));
        supportActionBar.setCustomView(actionBarView);
        ImageView imageView = (ImageView) actionBarView.findViewById(R.id.actionbar_up);
        imageView.setImageResource(R.drawable.logo2);
        imageView.setPadding(8, 8, 8, 8);
        menuIcon = (ImageView) actionBarView.findViewById(R.id.actionbar_menu);
        menuIcon2 = (ImageView) actionBarView.findViewById(R.id.actionbar_menu2);
        menuIcon3 = (ImageView) actionBarView.findViewById(R.id.actionbar_menu3);

        // Must run after the three menu icons are looked up above, since hideMenuButtons
        // dereferences them.
        hideMenuButtons();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            durationInHour = extras.getString("durationInHour");
            symTypeId = extras.getString("symTypeId");
            serviceName = extras.getString("name");
            price = extras.getString("price");
            operatorName = extras.getString("operatorName");
            dataConfigJson = extras.getString("dataConfigBean");
            dataConfig = gson.fromJson(dataConfigJson, DataConfigBean.class);
            itemId = extras.getLong("id");
        }

        timeView = (SinaTextView) findViewById(R.id.time);
        typeView = (SinaTextView) findViewById(R.id.type);
        operatorNameView = (SinaTextView) findViewById(R.id.operator_name);
        serviceNameView = (SinaTextView) findViewById(R.id.name);
        amountView = (SinaTextView) findViewById(R.id.amount);

        timeView.setText(durationInHour);
        typeView.setText(symTypeId);
        operatorNameView.setText(operatorName);
        // Only the text before the first "/" is shown, e.g. "5GB/30 days" shows "5GB"; a name made
        // only of slashes splits into an empty array and is shown unchanged.
        String[] split = serviceName.split("/");
        if (split != null && split.length != 0) {
            serviceNameView.setText(split[0]);
        } else {
            serviceNameView.setText(serviceName);
        }
        // The formatted price is followed by the rial unit label.
        amountView.setText(AppUtils.formatAmount(price) + " ریال ");

        cardEditText = (SinaCardFavoriteEditTextView) findViewById(R.id.card_spinner);
        pinEditText = (SinaEditTextView) findViewById(R.id.pin);
        payButton = (SinaButton) findViewById(R.id.button);
        cvv2EditText = (SinaEditTextView) findViewById(R.id.cvv2);
        expDateEditText = (SinaEditTextView) findViewById(R.id.expdate);
        mobileEditText = (SinaMobileFavoriteEditTextView) findViewById(R.id.mobile);
        contactsButton = (SinaButton) findViewById(R.id.contacts);
        dynamicPassButton = (SinaButtonDynamicPass) findViewById(R.id.dynamicPass);

        mobileEditText.setIcon(R.drawable.mobile);
        mobileEditText.setHint(getString(R.string.mobile_number));
        // The cap of 11 matches the length checks in requestDynamicPassword and the pay handler. The text
        // starts as "09".
        mobileEditText.setMax(11);
        mobileEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The mobile field starts with the "09" prefix, and the cursor is then placed after it so
        // typing continues the number.
        mobileEditText.setText("09");
        mobileEditText.setupFavorites();
        mobileEditText.setSelection(mobileEditText.getText().length());

        cardEditText.setIcon(R.drawable.card_detail);
        cardEditText.setText(getString(R.string.from_card));
        cardEditText.enableBankLookup();
        cardEditText.setType(3);

        cvv2EditText.setIcon(R.drawable.cvv2);
        cvv2EditText.setHint(getString(R.string.cvv2));
        cvv2EditText.showPasswordToggle();
        cvv2EditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cvv2EditText.setInfo(getString(R.string.cvv2_info));
        cvv2EditText.resetInfoTypeface();
        // With this cap and the pay check for at least 3, a CVV2 of 3 or 4 characters is accepted.
        cvv2EditText.setMax(4);

        expDateEditText.setIcon(R.drawable.expdate);
        expDateEditText.setHint(getString(R.string.expdate));
        expDateEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        expDateEditText.setInfo(getString(R.string.expdate_info));
        expDateEditText.enableDollarInput();
        // Prefilled with "0000", so the pay handler's non-empty check passes unless the user
        // clears the field.
        expDateEditText.setText("0000");

        pinEditText.setIcon(R.drawable.pin);
        pinEditText.setHint(getString(R.string.pin));
        pinEditText.showPasswordToggle();
        pinEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        payButton.setIcon(R.drawable.card);
        payButton.setText(getString(R.string.pay));

        contactsButton.hideIconAndProgress();
        contactsButton.setText(getString(R.string.contacts));
        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // The picker starts only if some app can handle the pick intent; otherwise the tap
                // does nothing.
                if (intent.resolveActivity(activity.getPackageManager()) != null)
                    startActivityForResult(intent, PICK_PHONE_NUMBER_REQUEST_CODE);
            }
        });
        dynamicPassButton.setText(getString(R.string.get_dynamic_pass));
        dynamicPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!dynamicPassButton.isEnabled())
                    return;

                // A card value must be exactly 19 characters, e.g. four groups of four digits with
                // three spaces; an empty value and a wrong length get different errors.
                if (cardEditText.getValue().length() <= 0) {
                    cardEditText.setError(getString(R.string.error_empty));
                    return;
                } else if (cardEditText.getValue().length() != 19) {
                    cardEditText.setError(getString(R.string.error_invalid_card_number));
                    return;
                }
                requestDynamicPassword();
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!payButton.isEnabled())
                    return;

                // These mobile checks duplicate the ones in requestDynamicPassword, and both must change
                // together.
                final String mobile = mobileEditText.getText();
                if (mobile.length() < 11) {
                    mobileEditText.setError(getString(R.string.error_mobile_num));
                    return;
                }
                if (dataConfig != null) {
                    String[] split = dataConfig.getPreNumber().split(",");
                    boolean valid = false;
                    for (String pre : split) {
                        if (mobile.startsWith(pre)) {
                            valid = true;
                            break;
                        }
                    }
                    if (!valid) {
                        mobileEditText.setError(getString(R.string.error_mobile_num));
                        return;
                    }
                }

                // Same card rules as the dynamic-password button: empty and wrong-length values
                // are rejected separately.
                if (cardEditText.getValue().length() <= 0) {
                    cardEditText.setError(getString(R.string.error_empty));
                    return;
                } else if (cardEditText.getValue().length() != 19) {
                    cardEditText.setError(getString(R.string.error_invalid_card_number));
                    return;
                }

                // CVV2 must have at least 3 characters.
                if (cvv2EditText.getText().length() < 3) {
                    cvv2EditText.setError(getString(R.string.error_cvv2));
                    return;
                }

                // The expiry date only has to be non-empty here; its digits are extracted later
                // when the bean is built.
                if (expDateEditText.getText().length() <= 0) {
                    expDateEditText.setError(getString(R.string.error_empty));
                    return;
                }

                // The PIN must have at least 5 characters.
                if (pinEditText.getText().length() < 5) {
                    pinEditText.setError(getString(R.string.error_password_length));
                    return;
                }

                // The button stays in its loading state until showIcon runs on either the success
                // or the failure path below.
                payButton.showLoadingKeepText();

                // The purchase runs as a high-priority task, away from the click handler; the
                // field values are read inside the task when it runs, not at click time.
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        String cardNumber = cardEditText.getValue().replaceAll(" ", "");
                        try {
                            // Only digits are kept from the CVV2 and expiry fields, the card
                            // number has its spaces removed, and the mobile and PIN are sent as
                            // typed.
                            CardServiceBuyDataBean bean = new CardServiceBuyDataBean(cardNumber,
                                    pinEditText.getText(),
                                    cvv2EditText.getText().replaceAll("[^\\d]", ""),
                                    expDateEditText.getText().replaceAll("[^\\d]", ""),
                                    mobileEditText.getText(),
                                    itemId + "",
                                    serviceName,
                                    price);
                            // A ConnectionException thrown here skips the favourite save and the
                            // report dialog and goes to the catch block.
                            final Pair result = BankService.getInstance(activity).purchase(bean);
                            // The card is saved only after the purchase call returns without a
                            // ConnectionException.
                            saveCardToFavorites(cardNumber);
                            Tasks.runOnMainThread(activity, new Runnable() {
                                @Override
                                public void run() {
                                    // Any dialog that is already showing is dismissed before the
                                    // report dialog is built.
                                    AppUtils.dismissDialog(activity);
                                    final Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_report3, true);

                                    // The second element of the purchase result is passed as the
                                    // list of transaction entries for the report.
                                    AppUtils.setupTransactionLogDialog(activity, dialog, (List) result.second);

                                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            // Returning true for every key makes the dialog
                                            // consume all key events; only the back key closes
                                            // both the dialog and this screen.
                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                dialog.dismiss();
                                                CardServiceChargeDataActivity.this.finish();

                                            }
                                            return true;
                                        }
                                    });
                                    // Clears the PIN, card, CVV2 and expiry fields and resets the
                                    // one-time password button; the mobile number is kept for
                                    // another purchase.
                                    pinEditText.setText("");
                                    cardEditText.clearText();
                                    cvv2EditText.setText("");
                                    expDateEditText.setText("");
                                    dynamicPassButton.reset();
                                    payButton.showIcon();
                                }
                            });


                        } catch (final ConnectionException exception) {
                            Tasks.runOnMainThread(activity, new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(activity, exception.getMessage(), Toast.LENGTH_LONG);
                                    payButton.showIcon();
                                }
                            });
                            // The exception is logged from the background task after the message
                            // is posted to the main thread.
                            AppUtils.logException(exception);

                        }
                    }
                });
            }
        });
    }

    // Hides the action bar menu icons
    public void hideMenuButtons() {
        // The assertions only fire when Java assertions are enabled; otherwise a missing icon
        // fails at the setVisibility call.
        assert menuIcon != null;
        menuIcon.setVisibility(View.GONE);
        assert menuIcon2 != null;
        menuIcon2.setVisibility(View.GONE);
        assert menuIcon3 != null;
        menuIcon3.setVisibility(View.GONE);
    }
}
