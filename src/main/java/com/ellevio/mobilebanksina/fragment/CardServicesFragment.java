/*
 * Shows the card services menu as a list whose rows each open a fragment, and requires device
 * activation before it is used. onCreateView fills the list, then checks the secure preferences
 * for a stored card service token. Without one, a dialog asks for a mobile number and registers it
 * in a background task, then the same dialog is rebuilt to take a six-digit code that is exchanged
 * for the token and saved. With a token, the fragment arguments may open a bill, toll or favorites
 * screen directly, or select a list row by a voice id, while a background fetch shows any
 * non-empty public service string.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.LoginActivity;
import com.ellevio.mobilebanksina.adapter.CardServiceAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.listener.PositionCallback;
import com.ellevio.mobilebanksina.model.BillNotification;
import com.ellevio.mobilebanksina.model.CardServiceBean;
import com.ellevio.mobilebanksina.model.CardServiceGetTokenBean;
import com.ellevio.mobilebanksina.model.CardServiceRegisterBean;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;

/**
 * Implements PositionCallback so that, once registered through setTabListener in onCreateView, tab
 * position 0 reopens the activation dialog.
 */
public final class CardServicesFragment extends BaseFragment implements PositionCallback {
    /**
     * Set in onCreateView; clickItemAt and openServiceByVoiceId read its adapter, so they need
     * onCreateView to have run first.
     */
    private ListView listView;
    /**
     * Progress bar and empty view come from the shared list layout; both are hidden at creation
     * because the list here is built locally.
     */
    private CircularProgress progressBar;
    private RelativeLayout noDataView;

    /**
     * Picks at most one start screen, in priority order: a bill parcel wins over the toll flag,
     * which wins over the destination flag, and voice_id is read only when none is set. Missing
     * booleans read as false and a missing voice_id as -1, which the id > 0 test skips, so empty
     * arguments open nothing.
     */
    private void showStartupScreen() {
        if (getArguments() == null) return;
        BillNotification billNotification = getArguments().getParcelable("bill");
        boolean isPayToll = getArguments().getBoolean("isPayToll");
        boolean isDestination = getArguments().getBoolean("isDestination");
        if (billNotification != null) {
            // The bill is passed on under the same "bill" key it arrived under.
            Fragment fragment = new CardServiceBillFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("bill", billNotification);
            fragment.setArguments(bundle);
            showFragment(fragment, getString(R.string.card_services_tab4));
        } else if (isPayToll) {
            Fragment fragment = new PayTollTabsFragment();
            showFragment(fragment, getString(R.string.card_services_tab17));
        } else if (isDestination) {
            Fragment fragment = new FavoriteDestinationsFragment();
            showFragment(fragment, getString(R.string.selected_destinations));
        } else {
            int id = getArguments().getInt("voice_id", -1);
            if (id > 0) {
                openServiceByVoiceId(id);
            }
        }
    }

    /**
     * Builds a fresh row view only to hand performItemClick a view; the item listener set in
     * onCreateView looks the bean up by position, so the result matches a real tap on that row.
     */
    private void clickItemAt(int index) {
        View view = listView.getAdapter().getView(index, null, null);
        listView.performItemClick(view, index, listView.getAdapter().getItemId(index));
    }

    /**
     * Second activation step, built by rewriting the first step's dialog rather than creating a
     * new one; code carries the mobile number entered in that step. The field is cleared and
     * limited to six digits, replacing the 09 prefix.
     */
    private void setupVerifyDialog(final Dialog dialog, final String code) {
        SinaTextView securityDesc = dialog.findViewById(R.id.security_desc);
        securityDesc.setText(getString(R.string.verify_device_desc));
        final SinaEditTextView mobile = dialog.findViewById(R.id.mobile);
        mobile.setHint(getString(R.string.activation_code));
        mobile.setInfoVisible(false);
        mobile.setMax(6);
        mobile.setIcon(R.drawable.activation);
        mobile.applyIconStyle(getContext(), R.color.iconColor1);
        mobile.setText("");
        mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Replaces the first step's key listener: Back closes this dialog and opens a fresh
        // activation dialog, so the number can be re-entered; returning true consumes the key.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    AppUtils.dismissDialog(getActivity());
                    showActivateDeviceDialog();
                    return true;
                }
                return false;
            }
        });
        final SinaButton sendCode = dialog.findViewById(R.id.exitYes);
        sendCode.showIcon();
        sendCode.setText(getString(R.string.enter));
        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while disabled are ignored; the checks run in order, so an empty field
                // reports error_empty, while a five-digit code reports the invalid code error.
                if (!sendCode.isEnabled()) return;
                final String text = mobile.getText();
                if (text.length() == 0) {
                    mobile.setError(getString(R.string.error_empty));
                    return;
                }
                if (text.length() != 6) {
                    mobile.setError(getString(R.string.error_invalid_validation_code));
                    return;
                }
                // The loading state lasts until a main-thread callback restores the icon, on
                // success or on failure.
                sendCode.showLoadingKeepText();
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            // The request pairs the mobile number with the typed code; this
                            // network call runs in the high-priority background task, off the main
                            // thread.
                            CardServiceGetTokenBean getTokenRequest = new CardServiceGetTokenBean(code, text);
                            String token = BankService.getInstance(getActivity()).getToken(getTokenRequest);
                            SharedPreferences.Editor editor = HamrahBankSinaApplication.getInstance().getSecurePreferences().edit();
                            editor.putString("CARD_SERVICE_TOKEN3", token);
                            // commit writes synchronously, so the token is stored before the
                            // dismiss is posted and a later hasCardServiceToken check finds it.
                            editor.commit();
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    sendCode.showIcon();
                                    AppUtils.dismissDialog(getActivity());
                                    showMessage(getString(R.string.card_services) + " - " + code);
                                }
                            });
                        } catch (final ConnectionException e) {
                            AppUtils.logException(e);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                    sendCode.showIcon();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * An absent token reads back as the empty default, so length zero counts as not activated. In
     * that case the activation dialog is shown here as a side effect, and false tells onCreateView
     * to skip the start screen.
     */
    private boolean hasCardServiceToken() {
        if (HamrahBankSinaApplication.getInstance().getSecurePreferences().getString("CARD_SERVICE_TOKEN3", "").length() == 0) {
            showActivateDeviceDialog();
            return false;
        }
        return true;
    }

    /**
     * First activation step: asks for a mobile number, registers it, and on success hands the same
     * dialog to setupVerifyDialog for the code step.
     */
    private void showActivateDeviceDialog() {
        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_activate_device, false);
        SinaTextView title = dialog.findViewById(R.id.cleardataTitle);
        title.setTextColor(getResources().getColor(android.R.color.black));
        SinaTextView securityDesc = dialog.findViewById(R.id.security_desc);
        securityDesc.setText(getString(R.string.login_desc));
        final SinaEditTextView mobile = dialog.findViewById(R.id.mobile);
        mobile.setHint(getString(R.string.mobile_number));
        mobile.setIcon(R.drawable.mobile);
        mobile.applyIconStyle(getContext(), R.color.iconColor1);
        mobile.setInfoVisible(false);
        mobile.setMax(11);
        // Prefills 09 and moves the cursor after it, so only the remaining digits within the
        // 11-character limit need typing.
        mobile.setText("09");
        mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
        mobile.setSelection(mobile.getText().length());
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes the dialog and leaves the screen: a true main argument finishes the
                // activity, otherwise the login fragment is shown. A missing arguments bundle
                // counts as not main.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    AppUtils.dismissDialog(getActivity());
                    if (getArguments() != null && getArguments().getBoolean("main"))
                        getActivity().finish();
                    else
                        showFragment(new LoginFragment(), "");
                    return true;
                }
                return false;
            }
        });
        final SinaButton sendCode = dialog.findViewById(R.id.exitYes);
        sendCode.setIcon(R.drawable.confirm);
        sendCode.tintIcon(getContext(), R.color.iconColorWhite);
        sendCode.setText(getString(R.string.send_activation));
        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sendCode.isEnabled()) return;
                final String text = mobile.getText();
                if (text.length() == 0) {
                    mobile.setError(getString(R.string.error_empty));
                    return;
                } else if (text.length() != 11 || !text.startsWith("09")) {
                    mobile.setError(getString(R.string.error_mobile_num));
                    return;
                }
                sendCode.showLoadingKeepText();
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            // register runs in the background task; a ConnectionException from it
                            // is handled by the catch below.
                            CardServiceRegisterBean registerRequest = new CardServiceRegisterBean(text);
                            BankService.getInstance(getActivity()).register(registerRequest);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    sendCode.showIcon();
                                    AppUtils.showMessageRes(getActivity(), R.string.success_sent_activation_code, Toast.LENGTH_SHORT);
                                    // activate runs inside its own try, so any exception from it
                                    // is only logged and the dialog still moves on to the code
                                    // step.
                                    try {
                                        BankService.getInstance(getActivity()).activate(text);
                                    } catch (Exception e) {
                                        AppUtils.logException(e);
                                    }
                                    // Passes the same dialog and number; the number later travels
                                    // with the code in the token request.
                                    setupVerifyDialog(dialog, text);
                                }
                            });
                        } catch (final ConnectionException e) {
                            AppUtils.logException(e);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the button is restored and the dialog stays on
                                    // the number step for another try.
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                    sendCode.showIcon();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    // Maps a voice command id to the list position of its service
    private void openServiceByVoiceId(int id) {
        int index = -1;
        // Example: id 12 gives index 3, the fourth row added in onCreateView; the bound check
        // below uses the live adapter count, which is 13 for the rows built there.
        switch (id) {
            case 7:
                index = 0;
                break;
            case 8:
                index = 1;
                break;
            case 9:
                index = 2;
                break;
            case 12:
                index = 3;
                break;
            case 13:
                index = 4;
                break;
            case 10:
                index = 5;
                break;
            case 11:
                index = 6;
                break;
            case 18:
                index = 7;
                break;
            case 20:
                index = 8;
                break;
            case 19:
                index = 9;
                break;
            case 16:
                index = 10;
                break;
            case 17:
                index = 11;
                break;
            case 6:
                index = 12;
                break;
            case 21:
                index = 13;
                break;
            case 14:
                index = 14;
                break;
        }
        // Ids not listed above leave index at -1, and nothing is clicked; neither is an index past
        // the end of the list.
        if (index != -1 && index < listView.getAdapter().getCount()) {
            clickItemAt(index);
        }
    }

    /**
     * Only position 0 is handled; any other position does nothing.
     */
    @Override
    public void onPositionChanged(int position) {
        switch (position) {
            case 0:
                showActivateDeviceDialog();
                break;
        }
    }

    /**
     * Order matters: the adapter and item listener are set before the token check, because
     * showStartupScreen may click a row by voice id, and voiceEnabled is set before the back
     * callback can read it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showToolbar();
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = view.findViewById(R.id.listview);
        progressBar = view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        noDataView = view.findViewById(R.id.no_data);
        noDataView.setVisibility(View.GONE);

        // Rows appear in insertion order, which fixes the positions openServiceByVoiceId maps to;
        // the first constructor argument is not the position, e.g. the bean built with 7 sits at
        // index 3.
        ArrayList<CardServiceBean> cardServiceDataList = new ArrayList<>();
        cardServiceDataList.add(new CardServiceBean(1, getString(R.string.card_services_tab10), R.drawable.card_cardtransfer, CardToCardFragment.class));
        cardServiceDataList.add(new CardServiceBean(2, getString(R.string.card_services_tab3), R.drawable.card_simcard, CardServiceChargeTopupFragment.class));
        cardServiceDataList.add(new CardServiceBean(3, getString(R.string.card_services_tab4), R.drawable.card_bill, CardServiceBillFragment.class));
        cardServiceDataList.add(new CardServiceBean(7, getString(R.string.card_services_tab13), R.drawable.card_data, CardChargeDataFragment.class));
        cardServiceDataList.add(new CardServiceBean(5, getString(R.string.card_services_tab11), R.drawable.card_loan, CardServiceLoanPayFragment.class));
        cardServiceDataList.add(new CardServiceBean(12, getString(R.string.card_services_tab17), R.drawable.card_freeway_new, PayTollTabsFragment.class));
        cardServiceDataList.add(new CardServiceBean(11, getString(R.string.card_services_tab15), R.drawable.card_charity, CharityPaymentFragment.class));
        cardServiceDataList.add(new CardServiceBean(14, getString(R.string.get_dynamic_pass), R.drawable.menu_otp, GetOtpFragment.class));
        cardServiceDataList.add(new CardServiceBean(10, getString(R.string.card_services_tab16), R.drawable.menu_card_block, BlockCardFragment.class));
        cardServiceDataList.add(new CardServiceBean(0, getString(R.string.card_services_tab12), R.drawable.card_cards, CardServiceCardFragment.class));
        cardServiceDataList.add(new CardServiceBean(15, getString(R.string.selected_destinations), R.drawable.menu_favorite, FavoriteDestinationsFragment.class));
        cardServiceDataList.add(new CardServiceBean(8, getString(R.string.card_services_tab9), R.drawable.card_logs, CardServiceTransactionLogFragment.class));
        cardServiceDataList.add(new CardServiceBean(20, getString(R.string.card_services_tab20), R.drawable.comment, ChatBotFragment.class));

        CardServiceAdapter adapter = new CardServiceAdapter(getActivity(), R.layout.row_card_service, cardServiceDataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The fragment class is instantiated by reflection, so each listed class needs an
                // accessible no-argument constructor; any failure, including the cast, is logged
                // and the tap opens nothing.
                CardServiceBean selectedService = (CardServiceBean) parent.getItemAtPosition(position);
                try {
                    Class<?> className = selectedService.getFragment();
                    Fragment fragment = (Fragment) className.newInstance();
                    // Only the chat bot gets arguments, with main set to false; other fragments
                    // are shown without any.
                    if (fragment instanceof ChatBotFragment) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("main", false);
                        fragment.setArguments(bundle);
                        showFragment(fragment, selectedService.getTitle());
                    } else {
                        showFragment(fragment, selectedService.getTitle());
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        });
        // Copies the main flag into the host activity, which the cast requires to be a
        // LoginActivity; without arguments the flag is left as it was.
        if (getArguments() != null) {
            ((LoginActivity) getActivity()).voiceEnabled = getArguments().getBoolean("main");
        }
        showOnlyMenuIcon(R.drawable.mobile3);
        setTabListener(this);
        // Back from the list finishes the activity when voiceEnabled is true, and otherwise
        // returns to the login fragment.
        setScreenListener(new BackCallback() {
            @Override
            public void doBack() {
                if (((LoginActivity) getActivity()).voiceEnabled)
                    getActivity().finish();
                else
                    showFragment(new LoginFragment(), "");
            }
        });
        // Start screens open only when a token was already stored at view creation; otherwise the
        // activation dialog is shown instead.
        if (hasCardServiceToken()) {
            showStartupScreen();
        }

        // Runs on every view creation whether or not the device is activated; a non-empty result
        // is shown on the main thread, and a ConnectionException is only logged.
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    final String publicService = BankService.getInstance(getActivity()).getPublicService();
                    AppUtils.logDebug("publicservice = " + publicService);
                    if (!publicService.equals("")) {
                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                showMessage(getString(R.string.card_services) + " - " + publicService);
                            }
                        });
                    }
                } catch (ConnectionException e) {
                    AppUtils.logException(e);
                }
            }
        });
        // The view is returned while the public service request may still be running; its message
        // is posted through Tasks.runOnMainThread when the result arrives.
        return view;
    }
}
