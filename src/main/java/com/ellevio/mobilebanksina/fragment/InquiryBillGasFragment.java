/*
 * Keeps a locally stored list of gas-bill subscription numbers and lets the user add, edit, delete
 * and look up each one. onCreateView binds the list and the floating button, then calls loadBills,
 * which reads the gas-bill favorites from the app database and attaches a new adapter whose
 * callbacks drive the rest. A tap runs a remote inquiry in a submitted task, then on the main
 * thread either reports no debt or shows a details dialog whose confirm button opens
 * PayBillActivity with a BillNotification. A long tap opens an edit dialog that updates or deletes
 * the row, and the floating button opens an add dialog. Each successful change ends by calling
 * loadBills again, so the list always reflects the database.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.PayBillActivity;
import com.ellevio.mobilebanksina.adapter.FavoriteRoomAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.listener.ExpandCallback;
import com.ellevio.mobilebanksina.listener.FavoriteClickCallback;
import com.ellevio.mobilebanksina.model.BillNotification;
import com.ellevio.mobilebanksina.model.GasBillInquiryResponse;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Gas bill favorites screen; showMessage, goBack, handleResult and openFragment are inherited from
 * the base class and used below.
 */
public class InquiryBillGasFragment extends BillInquiryBaseFragment {

    /**
     * Assigned in onCreateView; loadBills sets its adapter, so loadBills must not run before this
     * field is set.
     */
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Read by the scroll listener to hide and show the button.
     */
    private FloatingActionButton fab;
    /**
     * Set by both the tap and long-tap handlers to the callback of the row most recently touched.
     */
    private ExpandCallback progressController;

    /**
     * Queries the gas-bill favorites synchronously and installs a freshly built adapter, so every
     * call discards the previous adapter and its callbacks. It runs on first view creation and
     * after each insert, update or delete.
     */
    private void loadBills() {

        List<FavoriteRoom> list = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectGasBills();

        // Each row reports taps through the callback below, along with the row's own
        // ExpandCallback.
        FavoriteRoomAdapter adapter = new FavoriteRoomAdapter(getActivity(), R.layout.row_inquiry_bill, list, new FavoriteClickCallback() {
            @Override
            public void onFavoriteClick(View view, final FavoriteRoom room, ExpandCallback progressCallback) {

                // This field holds the progress callback of the most recently clicked row. Both
                // the success and failure paths below end progress through this row's own
                // callback on the main thread.
                progressController = progressCallback;

                // The inquiry runs inside a high-priority task, and both the result and the error
                // are posted back through Tasks.runOnMainThread before any view, dialog or toast
                // is touched.
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        try {

                            // Looks the bill up by the tapped row's saved subscription number; a
                            // ConnectionException here skips the whole success block and lands in
                            // the catch below.
                            final GasBillInquiryResponse response = BankService.getInstance(getActivity()).inquireGasBill(room.getNumber());

                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {

                                    progressCallback.onExpand();

                                    // Plain string comparison: an amount of exactly "0" counts as
                                    // no debt and shows a message instead of a dialog, while any
                                    // other text, for example "185000", opens the details dialog.
                                    if (response.getAmount().equals("0")) {
                                        AppUtils.showMessage(getActivity(), getString(R.string.biil_not_debt), Toast.LENGTH_LONG);
                                    } else {
                                        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_gas_bill_inquiry_confirm, false);
                                        ((SinaTextView) dialog.findViewById(R.id.title)).setText(getString(R.string.gas_bill_info));

                                        final SinaTextView txtSubscriptionNumberTextView = (SinaTextView) dialog.findViewById(R.id.txtSubscriptionNumber);
                                        final SinaTextView txtAmountTextView = (SinaTextView) dialog.findViewById(R.id.amount);
                                        final SinaTextView txtOwnerNameTextView = (SinaTextView) dialog.findViewById(R.id.txtOwnerName);
                                        final SinaTextView txtGasConsumptionAmountTextView = (SinaTextView) dialog.findViewById(R.id.txtGasConsumptionAmount);
                                        final SinaTextView txtDateTextView = (SinaTextView) dialog.findViewById(R.id.txtDate);
                                        final SinaTextView txtUseTypeTextView = (SinaTextView) dialog.findViewById(R.id.txtUseType);
                                        final SinaTextView txtCityTextView = (SinaTextView) dialog.findViewById(R.id.txtCity);
                                        final SinaTextView txtMeterSerialTextView = (SinaTextView) dialog.findViewById(R.id.txtMeterSerial);
                                        final SinaTextView txtOtherDebtTextView = (SinaTextView) dialog.findViewById(R.id.txtOtherDebt);
                                        final SinaTextView txtRemainingDebtTextView = (SinaTextView) dialog.findViewById(R.id.txtRemainingDebt);
                                        final SinaTextView txtRemainingPreviousInvoiceTextView = (SinaTextView) dialog.findViewById(R.id.txtRemainingPreviousInvoice);
                                        final SinaTextView txtPreviousDateTextView = (SinaTextView) dialog.findViewById(R.id.txtPreviousDate);
                                        final SinaTextView txtCurrentDateTextView = (SinaTextView) dialog.findViewById(R.id.txtCurrentDate);
                                        final ExpandableLayout expandable_layout = (ExpandableLayout) dialog.findViewById(R.id.expandable_layout);

                                        // Every field goes through setTextWithDefaultValue; money
                                        // fields are formatted by formatAmount with the currency
                                        // label appended, and date fields go through
                                        // formatPersianDate.
                                        txtSubscriptionNumberTextView.setTextWithDefaultValue(response.getSubscription_number());

                                        txtAmountTextView.setTextWithDefaultValue(AppUtils.formatAmount(response.getAmount()) + " ریال ");

                                        txtOwnerNameTextView.setTextWithDefaultValue(response.getOwner_name());

                                        txtGasConsumptionAmountTextView.setTextWithDefaultValue(AppUtils.formatAmount(response.getGas_consumption_amount()) + " ریال ");

                                        txtDateTextView.setTextWithDefaultValue(AppUtils.formatPersianDate(response.getDate()));

                                        txtUseTypeTextView.setTextWithDefaultValue(response.getUse_type());

                                        txtCityTextView.setTextWithDefaultValue(response.getCity());

                                        txtMeterSerialTextView.setTextWithDefaultValue(response.getMeter_serial());

                                        txtOtherDebtTextView.setTextWithDefaultValue(AppUtils.formatAmount(response.getOther_debt()) + " ریال ");

                                        txtRemainingDebtTextView.setTextWithDefaultValue(AppUtils.formatAmount(response.getRemaining_debt()) + " ریال ");

                                        txtRemainingPreviousInvoiceTextView.setTextWithDefaultValue(AppUtils.formatAmount(response.getRemaining_previous_invoice()) + " ریال ");

                                        txtPreviousDateTextView.setTextWithDefaultValue(AppUtils.formatPersianDate(response.getPrevious_reading_date()));

                                        txtCurrentDateTextView.setTextWithDefaultValue(AppUtils.formatPersianDate(response.getCurrent_reading_date()));

                                        // Cancel closes the dialog through AppUtils.dismissDialog
                                        // with the activity rather than through the local dialog
                                        // reference.
                                        final SinaButton returnButton = (SinaButton) dialog.findViewById(R.id.returnButton);
                                        returnButton.setText(getString(R.string.cancel));
                                        returnButton.setBackground(R.drawable.background_rect11);
                                        returnButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                        });

                                        final SinaButton submitButton = (SinaButton) dialog.findViewById(R.id.submitButton);
                                        submitButton.setText(getString(R.string.confirm));
                                        submitButton.setIcon(R.drawable.confirm);
                                        submitButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // Ignores taps while the button is disabled.
                                                if (!submitButton.isEnabled()) {
                                                    return;
                                                }

                                                // short bill ids are padded before resolving the bill type
                                                String bill_id = response.getBill_id();
                                                // An id shorter than 13 characters is passed through
                                                // padToLength13, and ids of 13 or more are used
                                                // unchanged; only the getBillTypeName lookup uses
                                                // this value, and the notification is built from the
                                                // id as returned.
                                                if (response.getBill_id().length() < 13)
                                                    bill_id = AppUtils.padToLength13(response.getBill_id());

                                                // The notification carries the bill id, pay id,
                                                // resolved type name and amount to PayBillActivity
                                                // under the extra key "bill".
                                                BillNotification billNotification = new BillNotification(getContext(), "", "",response.getBill_id(), response.getPay_id(), AppUtils.getBillTypeName(bill_id, getContext()), String.valueOf(response.getAmount()));
                                                Intent intent = new Intent(getActivity(), PayBillActivity.class);
                                                intent.putExtra("bill", billNotification);
                                                AppUtils.startActivitySafely(getActivity(), intent);
                                                // Applies the enter and exit animations to the
                                                // activity transition just requested.
                                                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);

                                                AppUtils.dismissDialog(getActivity());
                                            }
                                        });

                                        final ImageView imgShowDetailsIcon = (ImageView) dialog.findViewById(R.id.imgShowDetailsIcon);
                                        final SinaTextView showDetails = (SinaTextView) dialog.findViewById(R.id.showDetails);

                                        showDetails.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // When the details are expanded, a tap collapses
                                                // them and shows the down arrow; otherwise it
                                                // expands them and shows the up arrow, so the arrow
                                                // always matches the state the tap produces.
                                                if (expandable_layout.isExpanded()) {
                                                    imgShowDetailsIcon.setImageResource(R.drawable.arrow_down);
                                                    expandable_layout.collapse();
                                                } else {
                                                    imgShowDetailsIcon.setImageResource(R.drawable.arrow_up);
                                                    expandable_layout.expand();
                                                }

                                            }
                                        });

                                    }
                                }
                            });
                        } catch (final ConnectionException exception) {
                            // Only ConnectionException is caught here; it is logged, and its
                            // message is what the user sees in the toast.
                            AppUtils.logError(exception);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {

                                    // Ends the row's progress first, as the success path does.
                                    progressCallback.onExpand();

                                    AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });
            }

            // A long tap opens an edit dialog filled from the room; that same room object is then
            // changed and written back, or deleted.
            @Override
            public void onFavoriteLongClick(View view, final FavoriteRoom room, ExpandCallback progressCallback) {

                progressController = progressCallback;

                // Uses dialog_edit_bill, the same layout the add dialog uses, with number, title
                // and description fields.
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);

                ((SinaTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.edit_bill_title));

                final SinaEditTextView card_number = (SinaEditTextView) dialog.findViewById(R.id.card_number);
                card_number.setIcon(R.drawable.billid);
                card_number.setHint(getString(R.string.subscription_number));
                card_number.setInputType(InputType.TYPE_CLASS_NUMBER);
                // The subscription number is limited to 20 and the title to 30, the same limits
                // the add dialog sets.
                card_number.setMax(20);
                card_number.setText(room.getNumber());

                final SinaEditTextView card_name = (SinaEditTextView) dialog.findViewById(R.id.card_name);
                card_name.setIcon(R.drawable.current_username);
                card_name.setMax(30);
                card_name.applyIconStyle(getContext(), R.color.iconColor1);
                card_name.setHint(getString(R.string.title));
                card_name.setText(room.getTitle());

                final SinaEditTextView card_desc = (SinaEditTextView) dialog.findViewById(R.id.card_desc);
                card_desc.setIcon(R.drawable.comment);
                card_desc.applyIconStyle(getContext(), R.color.iconColor1);
                card_desc.setHint(getString(R.string.score_desc));
                card_desc.setText(room.getDescription());

                SinaButton save = (SinaButton) dialog.findViewById(R.id.edit);
                save.setText(getString(R.string.save));
                save.setIcon(R.drawable.confirm);
                save.setOnClickListener(v -> {

                    // Checks run in order: an empty title is flagged first, then a null number
                    // returns silently, then an empty number is flagged. Nothing is written until
                    // all three pass.
                    if (card_name.getText().length() <= 0) {
                        card_name.setError(getString(R.string.error_empty));
                        return;
                    }

                    if (card_number.getText() == null)
                        return;

                    if (card_number.getText().length() <= 0) {
                        card_number.setError(getString(R.string.error_empty));
                        return;
                    }

                    // Name and type are rewritten to the same fixed values the add dialog gives
                    // new rows, and the update is issued on the room instance the adapter handed
                    // in.
                    room.setNumber(card_number.getText());
                    room.setName("قبض گاز");
                    room.setDescription(card_desc.getText());
                    room.setType(FavoriteRoom.Type.BILL_GAS.name());
                    room.setTitle(card_name.getText());
                    HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().update(room);

                    AppUtils.dismissDialog(getActivity());

                    // Rebuilds the list from the database so the edited row shows its new values.
                    loadBills();

                });

                final SinaButton delete = (SinaButton) dialog.findViewById(R.id.delete);
                delete.setText(getString(R.string.delete));
                delete.setBackground(R.drawable.background_rect7);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the room at once, with no confirmation step, then rebuilds the
                        // list.
                        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().delete(room);
                        AppUtils.dismissDialog(getActivity());

                        loadBills();
                    }
                });
            }
        });

        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }


    /**
     * Posts the message on a Handler bound to the calling thread's looper, so it appears 100 ms
     * later, after onCreateView has returned.
     */
    private void showTitleDelayed(final String title) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showMessage(title);
            }
        }, 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is not attached to the container here; the returned view is what the fragment
        // displays.
        View view = inflater.inflate(R.layout.fragment_inquiry_bill_gas, container, false);

        showTitleDelayed(getString(R.string.bill_gas_inquiry));

        // Both views must be assigned before loadBills runs at the end of this method, since
        // loadBills sets the adapter on recyclerView.
        recyclerView = (RecyclerView) view.findViewById(R.id.listview);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View fabView) {

                // Opens an empty dialog_edit_bill dialog for adding a new subscription number.
                final Dialog subscriptionNumberDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);
                ((SinaTextView) subscriptionNumberDialog.findViewById(R.id.delete_title)).setText(getString(R.string.add_subscription_number));

                final SinaEditTextView card_number = (SinaEditTextView) subscriptionNumberDialog.findViewById(R.id.card_number);

                final ImageView imageView45 = (ImageView) subscriptionNumberDialog.findViewById(R.id.imageView45);
                // The info icon is made visible in this add dialog; tapping it shows a notice
                // about gas bills with the no option hidden, so confirm is its only button.
                imageView45.setVisibility(View.VISIBLE);
                imageView45.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true, false);
                        ((SinaTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.comment2));
                        ((SinaTextView) dialog.findViewById(R.id.delete_desc)).setText(getString(R.string.gas_bill_notif));

                        SinaTextView yesTextView = (SinaTextView) dialog.findViewById(R.id.yes);

                        yesTextView.setText(getString(R.string.confirm));
                        ((SinaTextView) dialog.findViewById(R.id.no)).setVisibility(View.GONE);

                        yesTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });


                    }
                });


                card_number.setIcon(R.drawable.billid);
                card_number.setHint(getString(R.string.subscription_number));
                card_number.setInputType(InputType.TYPE_CLASS_NUMBER);
                card_number.setMax(20);

                final SinaEditTextView title = (SinaEditTextView) subscriptionNumberDialog.findViewById(R.id.card_name);
                title.setIcon(R.drawable.current_username);
                title.setMax(30);
                title.applyIconStyle(getContext(), R.color.iconColor1);
                title.setHint(getString(R.string.title));

                final SinaEditTextView desc = (SinaEditTextView) subscriptionNumberDialog.findViewById(R.id.card_desc);
                desc.setIcon(R.drawable.comment);
                desc.applyIconStyle(getContext(), R.color.iconColor1);
                desc.setHint(getString(R.string.score_desc));

                // The layout's delete button serves as cancel here and just dismisses this dialog.
                SinaButton noButton = (SinaButton) subscriptionNumberDialog.findViewById(R.id.delete);
                noButton.setBackground(R.drawable.background_rect11);
                noButton.setText(getString(R.string.cancel));
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        subscriptionNumberDialog.dismiss();
                    }
                });

                SinaButton yesButton = (SinaButton) subscriptionNumberDialog.findViewById(R.id.edit);
                yesButton.setText(getString(R.string.confirm));
                yesButton.setIcon(R.drawable.confirm);
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Same checks, in the same order, as the edit dialog: empty title, null
                        // number, then empty number.
                        if (title.getText().length() <= 0) {
                            title.setError(getString(R.string.error_empty));
                            return;
                        }

                        if (card_number.getText() == null)
                            return;

                        if (card_number.getText().length() <= 0) {
                            card_number.setError(getString(R.string.error_empty));
                            return;
                        }

                        // reject a subscription number that is already saved
                        List<FavoriteRoom> list = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectGasBills();
                        // With a saved number "12345", entering "12345" again sets the
                        // repeated-number error and nothing is inserted; the comparison ignores
                        // case.
                        for (FavoriteRoom room : list) {
                            if (room.getNumber().equalsIgnoreCase(card_number.getText())) {
                                card_number.setError(getString(R.string.error_repeated_subscription_number));
                                return;
                            }
                        }

                        // New rows get the fixed name and the BILL_GAS type, with the title set
                        // separately; the row is then inserted and the list rebuilt.
                        FavoriteRoom room = new FavoriteRoom(card_number.getText(), "قبض گاز", desc.getText(), FavoriteRoom.Type.BILL_GAS.name());
                        room.setTitle(title.getText());
                        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().insert(room);

                        AppUtils.dismissDialog(getActivity());

                        loadBills();
                    }
                });
            }
        });

        // hide the add button while scrolling, show it again when scrolling stops
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fab.show();
                }

                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Since && binds tighter than ||, this reads dy > 0 || (dy < 0 && fab.isShown()).
                // Any positive dy hides the button, a negative dy hides it only while it is shown,
                // and a dy of 0 leaves it as it is.
                if (dy > 0 || dy < 0 && fab.isShown()) {
                    fab.hide();
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        // The list loads only after recyclerView and its layout manager are in place.
        loadBills();
        goBack();
        // The BackCallback passed to handleResult opens BillServiceListFragment under the bills
        // title.
        handleResult(new BackCallback() {
            @Override
            public void doBack() {
                openFragment(new BillServiceListFragment(), getString(R.string.card_services_bills));
            }
        });

        return view;
    }
}
