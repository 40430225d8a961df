/*
 * Keeps a list of saved bill favorites whose ids classify as water bills, lets the user add, edit
 * or delete them, and inquires a tapped bill on a background task. loadBills reads every saved
 * bill from the database, filters it by bill type and installs a fresh adapter whose callbacks
 * drive both the inquiry on tap and the edit or delete dialog on long press. Each insert, update
 * or delete calls loadBills again, so the list is always rebuilt from the database. Inquiry
 * results come back on the main thread: a zero amount shows a message, otherwise a confirmation
 * dialog can start PayBillActivity. onCreateView must set recyclerView before the first loadBills,
 * because loadBills sets the adapter on it.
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
import com.ellevio.mobilebanksina.model.BillType;
import com.ellevio.mobilebanksina.model.WaterBillInquiryResponse;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Fragment for the water bill inquiry screen, built on BillInquiryBaseFragment, which supplies
 * showMessage, goBack, handleResult and openFragment.
 */
public class WaterBillInquiryFragment extends BillInquiryBaseFragment {

    /**
     * Assigned in onCreateView before loadBills runs; loadBills sets a new adapter on it each
     * time.
     */
    private RecyclerView  recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Add button; it opens the new bill dialog, and the scroll listener hides or shows it.
     */
    private FloatingActionButton fab;

    /**
     * Set from the row callback of the most recent tap or long press on a row.
     */
    private ExpandCallback expandCallback;

    /**
     * Rebuilds the whole list from the database; called once from onCreateView and again after
     * each add, edit or delete, so the rows always match the stored favorites.
     */
    private void loadBills(){
        // selectBills returns saved bills of every kind, so the loop below must filter out the
        // ones that are not water bills.
        List<FavoriteRoom> list = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectBills();
        List<FavoriteRoom> list1 = new ArrayList<>();
        for (FavoriteRoom r : list) {
            // The padded id is used only to classify the bill; r keeps its stored number, and that
            // unpadded number is what the inquiry later sends.
            String id = r.getNumber();
            // Short bill ids are padded to 13 digits before the type check
            if (id.length() < 13) {
                id = AppUtils.padToLength13(id);
            }
            // Only WATER bills are kept; for example, a stored 10-digit id is first padded to 13
            // digits and shown only if its type comes out as WATER.
            if (AppUtils.getBillType(id) == BillType.WATER) {
                list1.add(r);
            }
        }
        // A new adapter is built on every call, replacing the old one along with its callbacks;
        // each row uses row_inquiry_bill.
        FavoriteRoomAdapter adapter = new FavoriteRoomAdapter(getActivity(), R.layout.row_inquiry_bill, list1, new FavoriteClickCallback() {
            @Override
            public void onFavoriteClick(View convertView, final FavoriteRoom r, ExpandCallback expandCallback) {
                // The callback is kept in a field, and the background task uses a local copy so a
                // reply to an earlier tap still reaches the row that was tapped.
                WaterBillInquiryFragment.this.expandCallback = expandCallback;
                final ExpandCallback rowCallback = expandCallback;
                // The network inquiry runs on a high-priority background task so the main thread
                // is not blocked; all UI work is posted back through Tasks.runOnMainThread.
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            BankService service = BankService.getInstance(getActivity());
                            // Sends the number as stored in r; a ConnectionException skips the
                            // success path and lands in the catch block below.
                            final WaterBillInquiryResponse response = service.inquireWaterBill(r.getNumber());
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // onExpand is called on the row first, on both the success
                                    // path and the failure path, before any message or dialog
                                    // appears.
                                    rowCallback.onExpand();
                                    // The amount is compared as text against exactly "0"; only
                                    // that string counts as no debt, and any other value opens the
                                    // details dialog.
                                    if (response.getAmount().equals("0")) {
                                        AppUtils.showMessage(getActivity(), getString(R.string.biil_not_debt), Toast.LENGTH_LONG);
                                    } else {
                                        // Builds the confirmation dialog from
                                        // dialog_water_bill_inquiry_confirm; all the views below
                                        // are looked up in that dialog.
                                        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_water_bill_inquiry_confirm, false);

                                        ((SinaTextView) dialog.findViewById(R.id.title)).setText(getString(R.string.water_bill_info));

                                        SinaTextView billId = (SinaTextView) dialog.findViewById(R.id.billId);
                                        SinaTextView payId = (SinaTextView) dialog.findViewById(R.id.payId);
                                        SinaTextView amount = (SinaTextView) dialog.findViewById(R.id.amount);
                                        SinaTextView txtPreviousDebt = (SinaTextView) dialog.findViewById(R.id.txtPreviousDebt);
                                        SinaTextView txtPreviousDate = (SinaTextView) dialog.findViewById(R.id.txtPreviousDate);
                                        SinaTextView txtCurrentDate = (SinaTextView) dialog.findViewById(R.id.txtCurrentDate);
                                        SinaTextView txtBillExportationDate = (SinaTextView) dialog.findViewById(R.id.txtBillExportationDate);
                                        SinaTextView txtProvinceName = (SinaTextView) dialog.findViewById(R.id.txtProvinceName);
                                        final ExpandableLayout expandableLayout = (ExpandableLayout) dialog.findViewById(R.id.expandable_layout);
                                        // Each field is filled straight from the inquiry response
                                        // through setTextWithDefaultValue.
                                        billId.setTextWithDefaultValue(response.getBill_id());
                                        payId.setTextWithDefaultValue(response.getPay_id());
                                        // Both money amounts go through AppUtils.formatAmount and
                                        // then get the same fixed suffix string.
                                        amount.setTextWithDefaultValue(AppUtils.formatAmount(response.getAmount()) + " \u0631\u06cc\u0627\u0644 ");
                                        txtPreviousDebt.setTextWithDefaultValue(AppUtils.formatAmount(response.getPrevious_debt()) + " \u0631\u06cc\u0627\u0644 ");
                                        // The three response dates are formatted with
                                        // AppUtils.formatPersianDate before they are shown.
                                        txtPreviousDate.setTextWithDefaultValue(AppUtils.formatPersianDate(response.getPrevious_date()));
                                        txtCurrentDate.setTextWithDefaultValue(AppUtils.formatPersianDate(response.getCurrent_date()));
                                        txtBillExportationDate.setTextWithDefaultValue(AppUtils.formatPersianDate(response.getBill_exportation_date()));
                                        txtProvinceName.setTextWithDefaultValue(response.getProvince());

                                        // The return button only closes the dialog, with no other
                                        // effect.
                                        SinaButton returnButton = (SinaButton) dialog.findViewById(R.id.returnButton);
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
                                                // A disabled submit button ignores taps, so the
                                                // payment screen is not opened in that state.
                                                if (!submitButton.isEnabled()) {
                                                    return;
                                                }
                                                // The padded copy is used only to look up the type
                                                // name; BillNotification still gets the bill id
                                                // exactly as the response gave it.
                                                String billIdCode = response.getBill_id();
                                                if (response.getBill_id().length() < 13) {
                                                    billIdCode = AppUtils.padToLength13(response.getBill_id());
                                                }
                                                // The first two text arguments are empty strings;
                                                // the bill id, pay id, type name and amount come
                                                // from the response.
                                                BillNotification bill = new BillNotification(getContext(),
                                                        "",
                                                        "",
                                                        response.getBill_id(),
                                                        response.getPay_id(),
                                                        AppUtils.getBillTypeName(billIdCode, getContext()),
                                                        String.valueOf(response.getAmount()));
                                                // The notification is handed to PayBillActivity
                                                // under the "bill" key, so the receiving screen must
                                                // read that same key.
                                                Intent intent = new Intent(getActivity(), PayBillActivity.class);
                                                intent.putExtra("bill", bill);
                                                AppUtils.startActivitySafely(getActivity(), intent);
                                                // The transition is set after the start call, and
                                                // only after that is the dialog closed.
                                                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                                AppUtils.dismissDialog(getActivity());
                                            }
                                        });
                                        // Shows or hides the extra details; the arrow icon is
                                        // switched together with the layout so it always reflects
                                        // the current state.
                                        final ImageView imgShowDetailsIcon = (ImageView) dialog.findViewById(R.id.imgShowDetailsIcon);
                                        ((SinaTextView) dialog.findViewById(R.id.showDetails)).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (expandableLayout.isExpanded()) {
                                                    imgShowDetailsIcon.setImageResource(R.drawable.arrow_down);
                                                    expandableLayout.collapse();
                                                } else {
                                                    imgShowDetailsIcon.setImageResource(R.drawable.arrow_up);
                                                    expandableLayout.expand();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        } catch (final ConnectionException e) {
                            AppUtils.logException(e);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    rowCallback.onExpand();
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });
            }

            // Checks run in this order: title non-empty, number present and non-empty, short
            // number padded, valid bill id, WATER type, id not used by another saved bill. Any
            // failure marks the field and returns without touching r.
            private void saveEdit(SinaEditTextView cardTitle, SinaEditTextView cardNumberView, FavoriteRoom r, SinaEditTextView descView, View v) {
                if (cardTitle.getText().length() <= 0) {
                    cardTitle.setError(getString(R.string.error_empty));
                    return;
                }
                if (cardNumberView.getText() == null) {
                    return;
                }
                if (cardNumberView.getText().length() <= 0) {
                    cardNumberView.setError(getString(R.string.error_empty));
                    return;
                }

                if (cardNumberView.getText().length() < 13) {
                    cardNumberView.setText(AppUtils.padToLength13(cardNumberView.getText()));
                }

                if (!AppUtils.isBillIdValid(cardNumberView.getText())) {
                    cardNumberView.setError(getString(R.string.error_billId));
                    return;
                }
                if (AppUtils.getBillType(cardNumberView.getText()) != BillType.WATER) {
                    cardNumberView.setError(getString(R.string.error_billId_not_water));
                    return;
                }
                // Reject a bill id that another saved entry already has
                for (FavoriteRoom other : HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectBills()) {
                    // Matching is case-insensitive. An entry whose number equals r's own current
                    // number is skipped, so saving a changed title with the same bill id passes
                    // this check.
                    if (!other.getNumber().equalsIgnoreCase(r.getNumber()) && other.getNumber().equalsIgnoreCase(cardNumberView.getText())) {
                        cardNumberView.setError(getString(R.string.error_repeated_bill_id));
                        return;
                    }
                }

                // r is changed only after every check has passed; its name is taken from the bill
                // type and its type is always set to BILL.
                r.setNumber(cardNumberView.getText());
                r.setName(AppUtils.getBillTypeName(cardNumberView.getText(), getActivity()));
                r.setDescription(descView.getText());
                r.setType(FavoriteRoom.Type.BILL.name());
                r.setTitle(cardTitle.getText());
                // The update is written first, then the dialog is closed and the list is rebuilt
                // so the row shows the new values.
                HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().update(r);
                AppUtils.dismissDialog(getActivity());
                loadBills();
            }

            @Override
            public void onFavoriteLongClick(View convertView, final FavoriteRoom r, ExpandCallback expandCallback) {
                WaterBillInquiryFragment.this.expandCallback = expandCallback;
                Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);
                ((SinaTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.edit_bill_title));
                final SinaEditTextView cardNumberView = (SinaEditTextView) dialog.findViewById(R.id.card_number);
                cardNumberView.setIcon(R.drawable.billid);
                cardNumberView.setHint(getString(R.string.billid));
                cardNumberView.setInputType(InputType.TYPE_CLASS_NUMBER);
                // The 13-character limit matches the length that padToLength13 produces, so a
                // padded id always fits in the field.
                cardNumberView.setMax(13);
                cardNumberView.setText(r.getNumber());
                final SinaEditTextView cardTitle = (SinaEditTextView) dialog.findViewById(R.id.card_name);
                cardTitle.setIcon(R.drawable.current_username);
                // Titles are limited to 30 characters in both this dialog and the add dialog.
                cardTitle.setMax(30);
                cardTitle.applyIconStyle(getContext(), R.color.iconColor1);
                cardTitle.setHint(getString(R.string.title));
                cardTitle.setText(r.getTitle());
                final SinaEditTextView descView = (SinaEditTextView) dialog.findViewById(R.id.card_desc);
                descView.setIcon(R.drawable.comment);
                descView.applyIconStyle(getContext(), R.color.iconColor1);
                descView.setHint(getString(R.string.score_desc));
                descView.setText(r.getDescription());
                SinaButton button = (SinaButton) dialog.findViewById(R.id.edit);
                button.setText(getString(R.string.save));
                button.setIcon(R.drawable.confirm);
                // The click view is passed on to saveEdit together with the three fields and the
                // entry being edited.
                button.setOnClickListener(v -> {
                    saveEdit(cardTitle, cardNumberView, r, descView, v);
                });
                SinaButton del = (SinaButton) dialog.findViewById(R.id.delete);
                del.setText(getString(R.string.delete));
                del.setBackground(R.drawable.background_rect7);
                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes with no confirmation step, then closes the dialog and rebuilds
                        // the list so the row disappears.
                        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().delete(r);
                        AppUtils.dismissDialog(getActivity());
                        loadBills();
                    }
                });
            }
        });
        // Setting the new adapter replaces the previous list, and notifyDataSetChanged then asks
        // it to redraw.
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the screen title through showMessage 100 ms later; the Handler is bound to the Looper
     * of the thread that creates it, which is the main thread when onCreateView calls it.
     */
    private void showTitleDelayed(final String title) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showMessage(title);
            }
        }, 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: the views and layout manager are set up first, then the listeners
        // are attached, and only then does loadBills fill the list.
        View view = inflater.inflate(R.layout.fragment_inquiry_bill_water, container, false);
        showTitleDelayed(getString(R.string.bill_water_inquiry));
        recyclerView = view.findViewById(R.id.listview);
        fab = view.findViewById(R.id.fab);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add dialog reuses the dialog_edit_bill layout; its delete button acts as
                // Cancel and its edit button as Confirm.
                Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);
                ((SinaTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.add_bill_title));
                final SinaEditTextView cardNumberView = (SinaEditTextView) dialog.findViewById(R.id.card_number);
                cardNumberView.setIcon(R.drawable.billid);
                cardNumberView.applyIconStyle(getContext(), R.color.iconColor1);
                cardNumberView.setHint(getString(R.string.billid));
                cardNumberView.setInputType(InputType.TYPE_CLASS_NUMBER);
                cardNumberView.setMax(13);
                final SinaEditTextView titleView = (SinaEditTextView) dialog.findViewById(R.id.card_name);
                titleView.setIcon(R.drawable.current_username);
                titleView.setMax(30);
                titleView.applyIconStyle(getContext(), R.color.iconColor1);
                titleView.setHint(getString(R.string.title));
                final SinaEditTextView descView = (SinaEditTextView) dialog.findViewById(R.id.card_desc);
                descView.setIcon(R.drawable.comment);
                descView.applyIconStyle(getContext(), R.color.iconColor1);
                descView.setHint(getString(R.string.score_desc));
                SinaButton cancel = (SinaButton) dialog.findViewById(R.id.delete);
                cancel.setBackground(R.drawable.background_rect11);
                cancel.setText(getString(R.string.cancel));
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                    }
                });
                SinaButton confirm = (SinaButton) dialog.findViewById(R.id.edit);
                confirm.setText(getString(R.string.confirm));
                confirm.setIcon(R.drawable.confirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs the same checks in the same order as saveEdit, but since there is
                        // no existing entry, the duplicate check compares against every saved
                        // bill.
                        if (titleView.getText().length() <= 0) {
                            titleView.setError(getString(R.string.error_empty));
                            return;
                        }
                        if (cardNumberView.getText() == null) {
                            return;
                        }
                        if (cardNumberView.getText().length() <= 0) {
                            cardNumberView.setError(getString(R.string.error_empty));
                            return;
                        }

                        // The padded id is written back into the field, so the checks below and
                        // the stored number all use the 13-digit form.
                        if (cardNumberView.getText().length() < 13) {
                            cardNumberView.setText(AppUtils.padToLength13(cardNumberView.getText()));
                        }

                        if (!AppUtils.isBillIdValid(cardNumberView.getText())) {
                            cardNumberView.setError(getString(R.string.error_billId));
                            return;
                        }
                        if (AppUtils.getBillType(cardNumberView.getText()) != BillType.WATER) {
                            cardNumberView.setError(getString(R.string.error_billId_not_water));
                            return;
                        }

                        // Any saved bill with the same number blocks the insert, whatever its
                        // type; the comparison is case-insensitive.
                        List<FavoriteRoom> dataSet = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectBills();
                        for (FavoriteRoom r : dataSet) {
                            if (r.getNumber().equalsIgnoreCase(cardNumberView.getText())) {
                                cardNumberView.setError(getString(R.string.error_repeated_bill_id));
                                return;
                            }
                        }

                        // The new entry gets the padded number, a name taken from its bill type,
                        // the description and type BILL; the title is set just after construction.
                        FavoriteRoom r = new FavoriteRoom(cardNumberView.getText(),
                                AppUtils.getBillTypeName(cardNumberView.getText(), getActivity()),
                                descView.getText(), FavoriteRoom.Type.BILL.name());
                        r.setTitle(titleView.getText());
                        // Inserts, closes the dialog and rebuilds the list so the new bill appears
                        // as a row.
                        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().insert(r);
                        AppUtils.dismissDialog(getActivity());
                        loadBills();
                    }
                });
            }
        });
        // Hides the add button while the list is moving and shows it again once scrolling stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The button is shown only when scrolling reaches the idle state, not while a
                // fling is still settling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fab.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Because && binds tighter than ||, scrolling down always hides the button, while
                // scrolling up hides it only when it is shown.
                if (dy > 0 || dy < 0 && fab.isShown())
                    fab.hide();
            }
        });
        // The first load runs only after recyclerView and its layout manager are ready.
        loadBills();
        goBack();
        // The BackCallback given to handleResult opens BillServiceListFragment with the bill
        // services title.
        handleResult(new BackCallback() {
            @Override
            public void doBack() {
                openFragment(new BillServiceListFragment(), getString(R.string.card_services_bills));
            }
        });
        return view;
    }
}
