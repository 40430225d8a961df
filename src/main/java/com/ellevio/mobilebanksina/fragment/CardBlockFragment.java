/*
 * Blocks the card taken from the host activity after the user confirms in a yes/no dialog. The
 * button opens the dialog, and "yes" shows a loading state and runs BankService.blockCard as a
 * high-priority background task. On success, the main thread marks the card "blocked", saves it
 * through the card DAO, dismisses the dialog and finishes the host activity. On a
 * ConnectionException, it shows the error's message, logs it and restores the button icon.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.CardDetailTabActivity;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaTextView;

public final class CardBlockFragment extends BaseTabFragment {
    private SinaTextView cardNumberView;
    private SinaButton blockButton;
    /**
     * The same CardRoom object that the host activity returns. Its status is changed in place and
     * written back to the database after a successful block.
     */
    private CardRoom card;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_card_block, container, false);
        this.cardNumberView = (SinaTextView) v.findViewById(R.id.card_number);
        this.cardNumberView = (SinaTextView) v.findViewById(R.id.card_number);
        this.blockButton = (SinaButton) v.findViewById(R.id.button);
        // The host must be a CardDetailTabActivity; the card comes from its getCard().
        this.card = ((CardDetailTabActivity) getActivity()).getCard();
        cardNumberView.setText(this.card.getPan());
        cardNumberView.setTextColor(getResources().getColor(android.R.color.black));
        blockButton.setIcon(R.drawable.confirm);
        blockButton.setText(getString(R.string.block_card_title));
        blockButton.tintIcon(getContext(), R.color.iconColorWhite);
        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while the button reports itself disabled.
                if (!blockButton.isEnabled())
                    return;
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                SinaTextView title = (SinaTextView) dialog.findViewById(R.id.delete_title);
                title.setText(getString(R.string.block_card_title));
                SinaTextView desc = (SinaTextView) dialog.findViewById(R.id.delete_desc);
                // The dialog body is fixed text with the card's PAN placed on its own line between
                // two parts.
                desc.setText("\u0622\u06cc\u0627 \u0645\u06cc\u062e\u0648\u0627\u0647\u06cc\u062f \u06a9\u0627\u0631\u062a \n" + card.getPan() + "\n\u0645\u0633\u062f\u0648\u062f \u06af\u0631\u062f\u062f\u061f");
                SinaTextView yesButton = (SinaTextView) dialog.findViewById(R.id.yes);
                yesButton.setTextColor(getResources().getColor(R.color.color8));
                SinaTextView noButton = (SinaTextView) dialog.findViewById(R.id.no);
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The loading state keeps the button's text. It is cleared by showIcon on
                        // both the success path and the failure path.
                        blockButton.showLoadingKeepText();
                        Tasks.submitHigh(new PriorityTask() {
                            @Override
                            public void run() {
                                try {
                                    // The network call runs off the main thread; everything after
                                    // it that touches views or the database is posted back with
                                    // runOnMainThread.
                                    BankService.getInstance(getActivity()).blockCard(card);
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            // The status is set only after blockCard returns
                                            // without throwing, and the card is saved in that
                                            // order, so the stored row changes only on a
                                            // successful block.
                                            card.setStatus("blocked");
                                            blockButton.showIcon();
                                            HamrahBankSinaApplication.getInstance().getDatabase().cardDao().update(card);
                                            AppUtils.dismissDialog(getActivity());
                                            getActivity().finish();
                                            AppUtils.showMessageRes(getActivity(), R.string.success_card_block, Toast.LENGTH_SHORT);
                                        }
                                    });
                                } catch (final ConnectionException e) {
                                    // On failure the dialog is not dismissed and the activity
                                    // stays open, so the user can tap "yes" again.
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                            AppUtils.logException(e);
                                            blockButton.showIcon();
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // "No" only dismisses the dialog; the card and the button are left
                        // unchanged.
                        AppUtils.dismissDialog(getActivity());
                    }
                });
            }
        });
        return v;
    }
}
