/*
 * Manages the user's saved source cards for card services. It lists them from the Room favorites
 * table and lets the user add, edit or delete one through dialogs. Each add, update or delete
 * writes directly through favoriteDao and then calls loadFavoriteCards to rebuild the list. The
 * add dialog can also fill in its card number from the OCR scanner. The camera icon goes through
 * CameraPermissionHelper, which either calls startOcrScan or requests the permission.
 * onRequestPermissionsResult and onActivityResult send the outcomes back here. The scanned number
 * is written into the shared cardNumberInput field, which refers to the input of the most recently
 * opened add dialog.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.OCRActivity;
import com.ellevio.mobilebanksina.adapter.FavoriteAdapter;
import com.ellevio.mobilebanksina.adapter.StringSpinnerAdapter;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.List;

public final class CardServiceCardFragment extends BaseFragment {
    private FloatingActionButton addButton;
    private SinaEditTextView cardNumberInput;
    private ListView listView;

    /**
     * Posts the screen's title message 100 ms later on the calling thread's looper, which is the
     * main thread when called from onCreateView.
     */
    private void runDelayed(final String message) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showMessage(message);
            }
        }, 100);
    }

    /**
     * Queries the DAO on the calling thread and keeps only entries with isSrc set. It replaces the
     * adapter and click listener on every call, so one call after any database change is enough to
     * refresh the list.
     */
    private void loadFavoriteCards() {
        List<FavoriteRoom> allCardServiceCards = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectCardServiceCards();
        List<FavoriteRoom> sourceCardServiceCards = new ArrayList<>();
        for (FavoriteRoom favoriteRoom : allCardServiceCards) {
            if (favoriteRoom.isSrc) {
                sourceCardServiceCards.add(favoriteRoom);
            }
        }
        FavoriteAdapter autoCompleteAdapter = new FavoriteAdapter(getActivity(), R.layout.row_spinner3, sourceCardServiceCards);
        listView.setAdapter(autoCompleteAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Each tap opens a new edit dialog, with fields pre-filled from the tapped row.
                final FavoriteRoom favoriteRoom = (FavoriteRoom) adapterView.getItemAtPosition(pos);
                final Dialog editDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_edit_card_cardservice, true);
                SinaTextView editTitle = editDialog.findViewById(R.id.delete_title);
                editTitle.setText(getString(R.string.edit_card_title));
                final SinaEditTextView editCardNumberInput = editDialog.findViewById(R.id.card_number);
                editCardNumberInput.setIcon(R.drawable.card_detail);
                editCardNumberInput.applyIconStyle(getContext(), R.color.iconColor1);
                editCardNumberInput.setHint(getString(R.string.add_card_number));
                editCardNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                editCardNumberInput.enableCardNumberInput();
                // 19 characters is 16 digits plus three separating spaces. The stored number is
                // passed through AppUtils.spaceEvery4 before display so it fits that shape.
                editCardNumberInput.setMax(19);
                editCardNumberInput.setText(AppUtils.spaceEvery4(favoriteRoom.getNumber()));
                final SinaEditTextView editCardNameInput = editDialog.findViewById(R.id.card_name);
                editCardNameInput.setIcon(R.drawable.current_username);
                editCardNameInput.applyIconStyle(getContext(), R.color.iconColor1);
                editCardNameInput.setHint(getString(R.string.add_card_name));
                editCardNameInput.setMax(50);
                editCardNameInput.setText(favoriteRoom.getName());

                final SinaButton editButton = editDialog.findViewById(R.id.edit);
                editButton.setText(getString(R.string.edit));
                editButton.setIcon(R.drawable.confirm);
                editButton.tintIcon(getContext(), R.color.iconColorWhite);
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checks run in this order: null text, then empty, then length. Only
                        // the first failing check sets its error.
                        if (editCardNumberInput.getText() == null)
                            return;

                        if (editCardNumberInput.getText().length() <= 0) {
                            editCardNumberInput.setError(getString(R.string.error_empty));
                            return;
                        }

                        // Only exactly 19 characters pass. "1111 2222 3333 4444" is accepted and
                        // becomes 16 digits once spaces are removed. "1111 2222 3333 444" has 18
                        // characters and is rejected.
                        if (editCardNumberInput.getText().length() != 19) {
                            editCardNumberInput.setError(getString(R.string.error_invalid_card_number));
                            return;
                        }

                        String cardNumber = editCardNumberInput.getText().replace(" ", "");
                        // The duplicate lookup runs only when the number has changed. This lets a
                        // card be saved under a new name without matching its own row.
                        if (!cardNumber.equals(favoriteRoom.getNumber())
                                && HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectCardServiceCardsByNumber(cardNumber).size() > 0) {
                            editCardNumberInput.setError(getString(R.string.error_repeated_card_number));
                            return;
                        }
                        String name = editCardNameInput.getText();
                        // Changes the object that came from the list and hands that same object to
                        // update, then closes the dialog and reloads the list.
                        favoriteRoom.setNumber(cardNumber);
                        favoriteRoom.setName(name);
                        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().update(favoriteRoom);
                        AppUtils.dismissDialog(getActivity());
                        loadFavoriteCards();
                    }
                });

                SinaButton deleteButton = editDialog.findViewById(R.id.delete);
                deleteButton.setText(getString(R.string.delete));
                deleteButton.setBackground(R.drawable.background_rect7);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes at once, with no confirmation step, then reloads the list.
                        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().delete(favoriteRoom);
                        AppUtils.dismissDialog(getActivity());
                        loadFavoriteCards();
                    }
                });
            }
        });
    }

    /**
     * Needs Google Play services. If they are unavailable, it shows a message, opens the store
     * page for the services package and returns without scanning.
     */
    public void startOcrScan() {

        boolean result = AppUtils.isGooglePlayServicesAvailable(getActivity());

        if (!result) {
            // The duration 0 equals Toast.LENGTH_SHORT.
            AppUtils.showMessageRes(getActivity(), R.string.error_update_play_services, 0);
            AppUtils.openMarket(getActivity(), "com.google.android.gms");
            return;
        }

        Intent intent = new Intent(getActivity(), OCRActivity.class);
        // Uses request code 0. onActivityResult does not check the request code, so any RESULT_OK
        // reply to an activity this fragment starts is read as a scan.
        startActivityForResult(intent, 0);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    // Displays a notification when the user denies the Camera permission without checking the do not ask again box
    public void showPermissionNeeded() {
        // The duration 1 equals Toast.LENGTH_LONG. CameraPermissionHelper calls this when a denial
        // can still be asked again.
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, 1);
    }

    public void showPermissionDenied() {
        // Called by the helper when the request was denied and no rationale should be shown.
        AppUtils.showPermissionDenied(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancel or back press gives a code other than RESULT_OK, so the input is left as it
        // was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        String code = intent.getStringExtra("SCAN_RESULT");
        // Only a 16-character result is used. It goes into cardNumberInput, the number field of
        // the last add dialog opened.
        if (code.length() == 16) {
            cardNumberInput.setText(code);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_card_service_card, container, false);

        runDelayed(getString(R.string.card_services_tab12));

        listView = view.findViewById(R.id.listview);
        addButton = view.findViewById(R.id.fab);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap. cardNumberInput is reassigned here, which
                // makes later scan results target this dialog.
                final Dialog addDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_card_cardservice, true);
                SinaTextView addTitle = addDialog.findViewById(R.id.delete_title);
                addTitle.setText(getString(R.string.add_card_title));
                cardNumberInput = addDialog.findViewById(R.id.card_number);
                cardNumberInput.setIcon(R.drawable.card_detail);
                cardNumberInput.applyIconStyle(getContext(), R.color.iconColor1);
                cardNumberInput.setHint(getString(R.string.add_card_number));
                cardNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                cardNumberInput.enableCardNumberInput();
                cardNumberInput.setMax(19);
                final SinaEditTextView cardNameInput = addDialog.findViewById(R.id.card_name);
                cardNameInput.setIcon(R.drawable.current_username);
                cardNameInput.applyIconStyle(getContext(), R.color.iconColor1);
                cardNameInput.setHint(getString(R.string.add_card_name));
                cardNameInput.setMax(50);
                // The spinner gets source and destination choices and is set to the first one, but
                // it is hidden. The save handler below marks every new card as a source card.
                final SinaSpinnerView cardTypeSpinner = addDialog.findViewById(R.id.card_type);
                cardTypeSpinner.setIcon(R.drawable.card_detail);
                cardTypeSpinner.setIconWithContext(getContext(), R.color.iconColor1);
                cardTypeSpinner.setTextVisible(false);
                ArrayList<String> itemList = new ArrayList<>();
                itemList.add(getString(R.string.card_src));
                itemList.add(getString(R.string.card_dest));
                StringSpinnerAdapter stringSpinnerAdapter = new StringSpinnerAdapter(getActivity(), R.layout.row_spinner, itemList);
                cardTypeSpinner.setAdapter(stringSpinnerAdapter);
                cardTypeSpinner.setSelection(0);
                cardTypeSpinner.setVisibility(View.GONE);

                SinaButton submitButton = addDialog.findViewById(R.id.yes);
                submitButton.setText(getString(R.string.confirm));
                submitButton.setIcon(R.drawable.confirm);
                submitButton.tintIcon(getContext(), R.color.iconColorWhite);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cardNumberInput.getText() == null)
                            return;

                        if (cardNumberInput.getText().length() <= 0) {
                            cardNumberInput.setError(getString(R.string.error_empty));
                            return;
                        }

                        if (cardNumberInput.getText().length() != 19) {
                            cardNumberInput.setError(getString(R.string.error_invalid_card_number));
                            return;
                        }

                        // Spaces are removed before the duplicate check, so the number is compared
                        // and stored as bare digits.
                        String cardNumber = cardNumberInput.getText().replace(" ", "");
                        List<FavoriteRoom> favoriteCardsByNumber = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectCardServiceCardsByNumber(cardNumber);
                        if (favoriteCardsByNumber.size() > 0) {
                            cardNumberInput.setError(getString(R.string.error_repeated_card_number));
                            return;
                        }

                        String cardName = cardNameInput.getText();

                        // Saved with an empty third argument and the CARDSERVICE_CARD type name.
                        // setSrc(true) is what makes loadFavoriteCards include it.
                        FavoriteRoom favoriteRoom = new FavoriteRoom(cardNumber, cardName, "", FavoriteRoom.Type.CARDSERVICE_CARD.name());
                        favoriteRoom.setSrc(true);
                        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().insert(favoriteRoom);
                        AppUtils.dismissDialog(getActivity());
                        loadFavoriteCards();
                    }
                });

                ImageView cameraImage = addDialog.findViewById(R.id.camera);
                cameraImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The helper either starts the scan at once, if the camera permission is
                        // already held, or requests it. The grant then comes back through
                        // onRequestPermissionsResult.
                        CameraPermissionHelper.checkCameraPermission(CardServiceCardFragment.this);
                    }
                });
            }
        });

        // Fills the list after listView is assigned, since loadFavoriteCards sets its adapter.
        loadFavoriteCards();
        hideMenuButtons();

        // Back always returns to CardServicesFragment.
        setScreenListener(new BackCallback() {
            @Override
            public void doBack() {
                showFragment(new CardServicesFragment(), getString(R.string.card_services));
            }
        });

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the helper, which acts only on the request code it used when
        // asking.
        CameraPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

}
