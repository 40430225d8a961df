/*
 * Lists the saved favorite bills whose id classifies as a power bill, lets the user add, edit or
 * delete them, and asks the bank service for a chosen bill's current debt. Each database change
 * goes through favoriteDao and is followed by loadPowerBills, which builds a new adapter from a
 * fresh selectBills query, so the list shows each change made here. Tapping a row runs the inquiry
 * on a high-priority background task and moves back to the main thread to show a detail dialog.
 * Confirming that dialog opens PayBillActivity with a BillNotification. Adding and editing share
 * one dialog layout and the same validation steps.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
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
import com.ellevio.mobilebanksina.model.PowerBillInquiryResponse;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class BillInquiryFragment extends BillInquiryBaseFragment {
    private LinearLayoutManager layoutManager;
    private FloatingActionButton fab;
    private RecyclerView recyclerView;
    /**
     * Holds the ExpandCallback of the latest row click or long click; each new click overwrites
     * it.
     */
    private ExpandCallback expandCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_inquiry_bill_power, container, false);
        // The title is shown 100 ms later through setTitleDelayed, after this method has returned
        // the view.
        setTitleDelayed(getString(R.string.bill_power_inquiry));
        recyclerView = v.findViewById(R.id.listview);

        fab = v.findViewById(R.id.fab);


        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The floating button opens the add dialog; nothing is stored until confirm passes every
        // check below.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog_edit_bill layout is shared with the edit dialog: here the delete
                // button acts as cancel and the edit button as confirm.
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);
                ((SinaTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.add_bill_title));
                final SinaEditTextView txtBillId = dialog.findViewById(R.id.card_number);
                txtBillId.setIcon(R.drawable.billid);
                txtBillId.setHint(getString(R.string.billid));
                txtBillId.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Input is capped at 13 digits, the same length that shorter ids are padded to
                // before validation.
                txtBillId.setMax(13);
                final SinaEditTextView txtTitle = dialog.findViewById(R.id.card_name);
                txtTitle.setIcon(R.drawable.current_username);
                txtTitle.setMax(30);
                txtTitle.applyIconStyle(getContext(), R.color.iconColor1);
                txtTitle.setHint(getString(R.string.title));
                final SinaEditTextView txtDescription = dialog.findViewById(R.id.card_desc);
                txtDescription.setIcon(R.drawable.comment);

                txtDescription.applyIconStyle(getContext(), R.color.iconColor1);
                txtDescription.setHint(getString(R.string.score_desc));
                SinaButton cancel = dialog.findViewById(R.id.delete);
                cancel.setBackground(R.drawable.background_rect11);
                cancel.setText(getString(R.string.cancel));
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is closed through AppUtils with the activity rather than
                        // through the local dialog reference.
                        AppUtils.dismissDialog(getActivity());
                    }
                });
                SinaButton add = dialog.findViewById(R.id.edit);
                add.setText(getString(R.string.confirm));
                add.setIcon(R.drawable.confirm);

                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checks run in order (title, then bill id) and the first failure sets an
                        // error and stops, so only one field shows an error at a time.
                        if (txtTitle.getText().length() <= 0) {
                            txtTitle.setError(getString(R.string.error_empty));
                            return;
                        }

                        // A null bill id returns without showing any error.
                        if (txtBillId.getText() == null) {
                            return;
                        }
                        if (txtBillId.getText().length() <= 0) {
                            txtBillId.setError(getString(R.string.error_empty));
                            return;
                        }
                        // A shorter id is padded to 13 by AppUtils.padToLength13 and written back
                        // into the field, so the padded form is what gets validated, compared and
                        // stored; a 12-digit entry becomes 13 characters.
                        if (txtBillId.getText().length() < 13) {
                            String text = AppUtils.padToLength13(txtBillId.getText());
                            txtBillId.setText(text);
                        }
                        if (!AppUtils.isBillIdValid(txtBillId.getText())) {
                            txtBillId.setError(getString(R.string.error_billId));
                            return;
                        }
                        // An id that passes isBillIdValid is still rejected unless getBillType
                        // classifies it as POWER.
                        if (AppUtils.getBillType(txtBillId.getText()) != BillType.POWER) {
                            txtBillId.setError(getString(R.string.error_billId_not_power));
                            return;
                        }
                        // The duplicate check covers every saved bill from selectBills, not only
                        // power bills, and compares case-insensitively.
                        List<FavoriteRoom> favoriteRooms = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectBills();
                        for (FavoriteRoom room : favoriteRooms) {
                            if (room.getNumber().equalsIgnoreCase(txtBillId.getText())) {
                                txtBillId.setError(getString(R.string.error_repeated_bill_id));
                                //not save duplicate bill id
                                return;
                            }
                        }
                        // The name field gets the localized bill type name and the type is stored
                        // as BILL; the title is set separately.
                        FavoriteRoom favoriteCard = new FavoriteRoom(txtBillId.getText(), AppUtils.getBillTypeName(txtBillId.getText(), getActivity()), txtDescription.getText(), FavoriteRoom.Type.BILL.name());
                        favoriteCard.setTitle(txtTitle.getText());
                        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().insert(favoriteCard);
                        AppUtils.dismissDialog(getActivity());
                        // Reloading rebuilds the adapter so the new row appears.
                        loadPowerBills();
                    }
                });


            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fab.show();
                }

                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any non-zero vertical scroll hides the button (downward always, upward when it
                // is shown). It comes back only when scrolling reaches SCROLL_STATE_IDLE.
                if (dy > 0 || (dy < 0 && fab.isShown())) {
                    fab.hide();
                }
            }
        });

        // The list is filled before the base class back handling is set up.
        loadPowerBills();
        goBack();

        // Back from this screen opens BillServiceListFragment.
        handleResult(new BackCallback() {
            @Override
            public void doBack() {
                openFragment(new BillServiceListFragment(), getString(R.string.card_services_bills));
            }
        });


        return v;
    }


    /**
     * Rebuilds the list from the database on every call, keeping only bills whose id classifies as
     * POWER.
     */
    private void loadPowerBills() {
        final List<FavoriteRoom> favoriteRooms = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectBills();
        final List<FavoriteRoom> newList = new ArrayList<>();
        for (FavoriteRoom room : favoriteRooms) {
            String billId = room.getNumber();
            // Padding is used only for classification; the stored number and the row keep the
            // original value.
            if (billId.length() < 13) {
                billId = AppUtils.padToLength13(billId);
            }
            BillType type = AppUtils.getBillType(billId);
            if (type == BillType.POWER) {
                newList.add(room);
            }
        }
        // A new adapter is created on every load; its callback supplies the tap, long-press and
        // save handling for the rows.
        FavoriteRoomAdapter adapter = new FavoriteRoomAdapter(getActivity(), R.layout.row_inquiry_bill, newList, new FavoriteClickCallback() {


            // Saves edits to an existing entry with the same checks as the add dialog, then
            // updates that entry in place instead of inserting a new one.
            private void saveBill(SinaEditTextView txtTitle, SinaEditTextView txtBillId, FavoriteRoom room, SinaEditTextView txtDescription, View view1) {
                if (txtTitle.getText().length() <= 0) {
                    txtTitle.setError(getString(R.string.error_empty));
                    return;
                }
                if (txtBillId.getText() == null) {
                    return;
                }
                if (txtBillId.getText().length() <= 0) {
                    txtBillId.setError(getString(R.string.error_empty));
                    return;
                }
                if (txtBillId.getText().length() < 13) {
                    String text = AppUtils.padToLength13(txtBillId.getText());
                    txtBillId.setText(text);
                }
                if (!AppUtils.isBillIdValid(txtBillId.getText())) {
                    txtBillId.setError(getString(R.string.error_billId));
                    return;
                }
                if (AppUtils.getBillType(txtBillId.getText()) != BillType.POWER) {
                    txtBillId.setError(getString(R.string.error_billId_not_power));
                    return;
                }
                // Reject a bill id that another saved entry already has
                for (FavoriteRoom other : HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectBills()) {
                    // Entries whose number matches the edited entry's current number are skipped.
                    // Saving an entry with its id unchanged therefore passes, while changing it to
                    // another saved entry's id fails.
                    if (!other.getNumber().equalsIgnoreCase(room.getNumber()) && other.getNumber().equalsIgnoreCase(txtBillId.getText())) {
                        txtBillId.setError(getString(R.string.error_repeated_bill_id));
                        return;
                    }
                }
                // The passed entity is changed in place and then given to update, so the stored
                // record is replaced rather than a new one added.
                room.setNumber(txtBillId.getText());
                room.setName(AppUtils.getBillTypeName(txtBillId.getText(), getActivity()));
                room.setDescription(txtDescription.getText());
                room.setType(FavoriteRoom.Type.BILL.name());
                room.setTitle(txtTitle.getText());
                HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().update(room);
                AppUtils.dismissDialog(getActivity());
                loadPowerBills();
            }

            @Override
            public void onFavoriteClick(View view, final FavoriteRoom room, ExpandCallback callback) {
                // The handlers below use the callback of this click. A later click before the
                // response arrives does not change which callback they call.
                expandCallback = callback;
                // The inquiry is a network call, so it runs on a high-priority background task and
                // only the UI work is posted back to the main thread.
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            // Only ConnectionException is caught below; the result is used on the
                            // main thread through the final local variable.
                            final PowerBillInquiryResponse response = BankService.getInstance(getActivity()).inquirePowerBill(room.getNumber());
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // onExpand is called first on both the success path and the
                                    // failure path, before any message or dialog.
                                    callback.onExpand();
                                    long amount = response.getAmount();
                                    FragmentActivity activity = getActivity();
                                    // A zero amount shows a no-debt message and returns before any
                                    // dialog is built.
                                    if (amount == 0) {
                                        AppUtils.showMessage(activity, getString(R.string.biil_not_debt), Toast.LENGTH_LONG);
                                        return;
                                    }
                                    final Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_power_bill_inquiry_confirm, false);
                                    ((SinaTextView) dialog.findViewById(R.id.title)).setText(getString(R.string.power_bill_info));
                                    SinaTextView ownerName = dialog.findViewById(R.id.txtOwnerName);
                                    SinaTextView billId = dialog.findViewById(R.id.billId);
                                    SinaTextView payId = dialog.findViewById(R.id.payId);
                                    SinaTextView amountText = dialog.findViewById(R.id.amount);
                                    SinaTextView date = dialog.findViewById(R.id.date);
                                    SinaTextView activityType = dialog.findViewById(R.id.txtActivityType);
                                    SinaTextView totalDay = dialog.findViewById(R.id.txtTotalDay);
                                    SinaTextView totalConsumption = dialog.findViewById(R.id.txtTotalConsumption);
                                    SinaTextView address = dialog.findViewById(R.id.txtAddress);
                                    SinaTextView postalCode = dialog.findViewById(R.id.txtPostalCode);
                                    final ExpandableLayout expandableLayout = dialog.findViewById(R.id.expandable_layout);
                                    ownerName.setTextWithDefaultValue(response.getOwner_name());
                                    billId.setTextWithDefaultValue(response.getBill_id());
                                    payId.setTextWithDefaultValue(response.getPay_id());
                                    // The amount is formatted by AppUtils and then given a fixed
                                    // unit suffix.
                                    amountText.setTextWithDefaultValue(AppUtils.formatAmount(String.valueOf(response.getAmount())) + " \u0631\u06cc\u0627\u0644 ");
                                    date.setTextWithDefaultValue(AppUtils.formatPersianDate(response.getDate()));
                                    activityType.setTextWithDefaultValue(response.getCustomer_type());
                                    totalDay.setTextWithDefaultValue(response.getTotal_day());
                                    totalConsumption.setTextWithDefaultValue(response.getTotal_consumption());
                                    // Province, city and street address are joined with single
                                    // spaces into one line.
                                    address.setTextWithDefaultValue(response.getProvince() + " " + response.getCity() + " " + response.getAddress());
                                    postalCode.setTextWithDefaultValue(response.getPostal_code());
                                    SinaButton returnButton = (SinaButton) dialog.findViewById(R.id.returnButton);
                                    returnButton.setText(getString(R.string.cancel));
                                    returnButton.setBackground(R.drawable.background_rect11);
                                    returnButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view1) {
                                            AppUtils.dismissDialog(getActivity());
                                        }
                                    });
                                    final SinaButton submitButton = (SinaButton) dialog.findViewById(R.id.submitButton);
                                    submitButton.setText(getString(R.string.confirm));
                                    submitButton.setIcon(R.drawable.confirm);
                                    submitButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view1) {
                                            // Returns without doing anything while the button is
                                            // disabled.
                                            if (!submitButton.isEnabled()) {
                                                return;
                                            }
                                            // The padded id is used only to look up the type name;
                                            // the notification carries the bill id exactly as the
                                            // service returned it.
                                            String billIdToCheck = response.getBill_id();
                                            if (response.getBill_id().length() < 13) {
                                                billIdToCheck = AppUtils.padToLength13(response.getBill_id());
                                            }
                                            BillNotification notification = new BillNotification(getContext(), "", "", response.getBill_id(), response.getPay_id(), AppUtils.getBillTypeName(billIdToCheck, getContext()), String.valueOf(response.getAmount()));
                                            Intent intent = new Intent(getActivity(), PayBillActivity.class);
                                            intent.putExtra("bill", notification);
                                            // The payment screen is started first, then the
                                            // transition animation is set and the dialog closed.
                                            AppUtils.startActivitySafely(getActivity(), intent);
                                            getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                            AppUtils.dismissDialog(getActivity());
                                        }
                                    });
                                    final ImageView imageView = dialog.findViewById(R.id.imgShowDetailsIcon);
                                    ((SinaTextView) dialog.findViewById(R.id.showDetails)).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The details toggle swaps the arrow icon to match the
                                            // layout's new state: arrow_down when collapsing,
                                            // arrow_up when expanding.
                                            if (expandableLayout.isExpanded()) {
                                                imageView.setImageResource(R.drawable.arrow_down);
                                                expandableLayout.collapse();
                                            } else {
                                                imageView.setImageResource(R.drawable.arrow_up);
                                                expandableLayout.expand();
                                            }
                                        }
                                    });

                                }
                            });
                        } catch (final ConnectionException exception) {
                            // The exception is logged on the worker thread; its message is shown
                            // to the user on the main thread.
                            AppUtils.logException(exception);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    callback.onExpand();
                                    AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });
            }


            @Override
            public void onFavoriteLongClick(View view, final FavoriteRoom room, ExpandCallback callback) {
                // A long press opens the edit dialog prefilled from the entry instead of running
                // an inquiry.
                expandCallback = callback;
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_bill, true);
                ((SinaTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.edit_bill_title));
                final SinaEditTextView txtBillId = dialog.findViewById(R.id.card_number);

                txtBillId.setIcon(R.drawable.billid);
                txtBillId.setHint(getString(R.string.billid));
                txtBillId.setInputType(InputType.TYPE_CLASS_NUMBER);
                txtBillId.setMax(13);
                // The field starts with the stored number as saved, which may be shorter than 13
                // until saveBill pads it.
                txtBillId.setText(room.getNumber());
                final SinaEditTextView txtTitle = dialog.findViewById(R.id.card_name);
                txtTitle.setIcon(R.drawable.current_username);
                txtTitle.setMax(30);
                txtTitle.applyIconStyle(getContext(), R.color.iconColor1);
                txtTitle.setHint(getString(R.string.title));
                txtTitle.setText(room.getTitle());
                final SinaEditTextView txtDescription = dialog.findViewById(R.id.card_desc);
                txtDescription.setIcon(R.drawable.comment);
                txtDescription.applyIconStyle(getContext(), R.color.iconColor1);
                txtDescription.setHint(getString(R.string.score_desc));
                txtDescription.setText(room.getDescription());
                SinaButton edit = dialog.findViewById(R.id.edit);
                edit.setText(getString(R.string.save));
                edit.setIcon(R.drawable.confirm);
                // The save button sends the current field values and this entry to saveBill, which
                // performs all validation.
                edit.setOnClickListener(v -> saveBill(txtTitle, txtBillId, room, txtDescription, v));
                SinaButton delete = dialog.findViewById(R.id.delete);
                delete.setText(getString(R.string.delete));
                delete.setBackground(R.drawable.background_rect7);
                // Delete removes the entry immediately without a second confirmation, then reloads
                // the list.
                delete.setOnClickListener(v -> {
                    HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().delete(room);
                    AppUtils.dismissDialog(getActivity());
                    loadPowerBills();
                });
            }
        });
        recyclerView.setAdapter(adapter);
        // notifyDataSetChanged follows setAdapter so the new adapter's rows are drawn.
        adapter.notifyDataSetChanged();
    }

    /**
     * Delays the base class showMessage for the title by 100 ms.
     */
    private void setTitleDelayed(final String title) {
        Handler handler = new Handler();
        // The Handler is created without a looper argument, so it uses the calling thread's
        // looper; onCreateView calls this on the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showMessage(title);
            }
        }, 100);
    }
}
