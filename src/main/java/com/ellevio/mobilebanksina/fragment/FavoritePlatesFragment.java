/*
 * Manages saved vehicle plates kept as favorites in the local Room database, with dialogs to add,
 * edit and delete them. onCreateView wires the list and the floating add button, then
 * loadFavoritePlates reads the plate favorites and rebuilds the adapter; every add, edit or delete
 * reloads the list the same way. Opening a row's menu fetches pay-way tolls for that plate on a
 * background task and hands them to the listener set through setPlateSelectListener. Both dialogs
 * share setupSpinners, which fills the plate-text and vehicle-type spinners and keeps the chosen
 * values in selectedPlatePrefix and selectedVehicleKey for the confirm buttons to read.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.DataInfoBaseAdapter;
import com.ellevio.mobilebanksina.adapter.FavoritePlateAdapter;
import com.ellevio.mobilebanksina.adapter.StringSpinnerAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.ExpandCallback;
import com.ellevio.mobilebanksina.listener.FavoriteMenuCallback;
import com.ellevio.mobilebanksina.listener.PayWayListCallback;
import com.ellevio.mobilebanksina.model.CardServicePlateBean;
import com.ellevio.mobilebanksina.model.DataInfoBean;
import com.ellevio.mobilebanksina.model.OTPParameterType;
import com.ellevio.mobilebanksina.model.PayWayDetailBean;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaPlateEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassCallback;
import com.ellevio.mobilebanksina.widget.dynamicPass.DynamicPassType;
import com.ellevio.mobilebanksina.widget.dynamicPass.SinaButtonDynamicPass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoritePlatesFragment extends BaseFragment {
    /**
     * Views of the add dialog, reassigned each time the add button opens a new dialog.
     */
    private SinaPlateEditTextView plateInput;
    private SinaEditTextView vehicleNameInput;
    private SinaSpinnerView vehicleTypeSpinner;
    private FloatingActionButton addPlateFab;
    private LinearLayoutManager listLayoutManager;
    private RecyclerView plateList;
    /**
     * Views of the edit dialog, reassigned each time a row's edit menu opens one.
     */
    private SinaPlateEditTextView editPlateInput;
    private SinaEditTextView editVehicleName;
    private SinaButtonDynamicPass dynamicPassButton;
    /**
     * Expand callback of the row whose menu was opened or edited most recently.
     */
    private ExpandCallback activeRowCallback;
    private PayWayListCallback plateSelectListener;
    /**
     * Value of the chosen plate-text spinner item, placed between the first and second plate parts
     * when a number is built; written by setupSpinners and its selection listener.
     */
    private String selectedPlatePrefix = null;
    /**
     * Entry of vehicle_value for the chosen vehicle type, stored as the favorite's description.
     */
    private String selectedVehicleKey = null;
    private String requestNumber = "";
    private String requestAmount = "";

    // Drops the just inserted text when the vehicle name no longer matches the allowed pattern
    private TextWatcher vehicleNameWatcher = new TextWatcher() {
        // Start offset and length of the latest change, recorded by onTextChanged before
        // afterTextChanged reads them.
        private int insertStart;
        private int insertCount;

        // Only the just inserted text is removed, wherever it was typed or pasted. The cursor is
        // then put back where the insertion began.
        public void afterTextChanged(Editable s) {
            // Deleting the text fires this watcher again with a count of zero, so the insertCount
            // > 0 check stops a second deletion; pure deletions are never undone. Example: "ab"
            // with "c!" pasted at 2 gives start 2, count 2; if "abc!" fails the pattern, range 2
            // to 4 is removed and the cursor returns to 2.
            if (!matchesPattern(s) && vehicleNameInput.getText() != null && insertCount > 0) {
                s.delete(insertStart, insertStart + insertCount);
                vehicleNameInput.setSelection(insertStart);
            }
        }

        private boolean matchesPattern(CharSequence s) {
            // The whole text must match validation pattern 7 from AppUtils, not just a part of it.
            return AppUtils.getValidationPattern(7).matcher(s).matches();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            insertStart = start;
            insertCount = count;
        }
    };

    /**
     * Runs the plate query on the calling thread, builds a fresh adapter whose menu callbacks
     * drive the pay-way fetch and the edit dialog, and replaces the list's adapter. Called once
     * from onCreateView and again after every insert, update or delete.
     */
    private void loadFavoritePlates() {
        final List<FavoriteRoom> list = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectPlates();
        FavoritePlateAdapter adapter;
        adapter = new FavoritePlateAdapter(getActivity(), R.layout.row_plate_list, list, new FavoriteMenuCallback() {
            @Override
            public void onFavoriteMenuOpen(View v, final FavoriteRoom favorite, final ExpandCallback callback) {
                // Kept as the most recently opened row; the task below expands its own row.
                activeRowCallback = callback;
                // The network call runs on a high-priority background task; only view work is
                // posted to the main thread.
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        CardServicePlateBean serviceBean = new CardServicePlateBean(favorite.getNumber());
                        try {
                            final PayWayDetailBean[] tolls = BankService.getInstance(getActivity()).fetchPayWays(serviceBean);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    callback.onExpand();
                                }
                            });
                            // This runs on the background thread right after the expand is posted,
                            // so onPayWaysLoaded is not on the main thread and may run before the
                            // row expands; the listener must already be set.
                            plateSelectListener.onPayWaysLoaded(tolls, favorite.getNumber());

                        } catch (final ConnectionException exception) {
                            // On a connection failure the row still expands, and the error message
                            // is shown instead of passing tolls on.
                            AppUtils.logError(exception);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    callback.onExpand();
                                    AppUtils.showMessage(getActivity(), exception.getMessage(), 1);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onFavoriteMenuClose(View v, final FavoriteRoom favorite, ExpandCallback callback) {
                activeRowCallback = callback;
                // Opens the same dialog layout as the add button, retitled for editing and
                // prefilled from the favorite's name, number and description.
                Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_plate_cardservice, true);
                SinaTextView title = dialog.findViewById(R.id.delete_title);
                title.setText(getString(R.string.edit_plate_title));
                editPlateInput = dialog.findViewById(R.id.plate_number);
                editVehicleName = dialog.findViewById(R.id.vehicle_name);
                editVehicleName = dialog.findViewById(R.id.vehicle_name);
                editVehicleName.setIcon(R.drawable.current_username);
                editVehicleName.applyIconStyle(getContext(), R.color.iconColor1);
                editVehicleName.setHint(getString(R.string.add_vehicle_name));
                editVehicleName.setMax(50);
                editVehicleName.setText(favorite.name);

                SinaSpinnerView vehicleTypeSpinner1 = dialog.findViewById(R.id.vehicle_type);
                vehicleTypeSpinner1.setIcon(R.drawable.card_detail);
                vehicleTypeSpinner1.setIconWithContext(getContext(), R.color.iconColor1);
                vehicleTypeSpinner1.setTextVisible(false);
                // The favorite's stored description is looked up in vehicle_value. indexOf gives -1
                // when it is not there, and that -1 is passed on as the selection index.
                String[] values = setupSpinners(editPlateInput, vehicleTypeSpinner1, true, Arrays.asList(getResources().getStringArray(R.array.vehicle_value)).indexOf(favorite.getDescription()));
                // setupSpinners returns the plate_text_key array, which setPlate receives together
                // with the stored number to fill the plate fields.
                editPlateInput.setPlate(favorite.number, values);
                SinaButton confirmButton = dialog.findViewById(R.id.edit);
                confirmButton.setText(getString(R.string.save));
                confirmButton.setIcon(R.drawable.confirm);
                confirmButton.tintIcon(getContext(), R.color.iconColorWhite);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same checks and order as the add dialog: the three plate parts must each
                        // be non-empty and exactly 2, 3 and 2 characters long; the first failing
                        // part shows its error and stops the save.
                        if (editPlateInput.getEditText1().length() <= 0) {
                            editPlateInput.setError1(getString(R.string.error_empty));
                            return;
                        }
                        if (editPlateInput.getEditText1().length() != 2) {
                            editPlateInput.setError1(getString(R.string.error_plate_number));
                            return;
                        }
                        if (editPlateInput.getEditText2().length() <= 0) {
                            editPlateInput.setError2(getString(R.string.error_empty));
                            return;
                        }
                        if (editPlateInput.getEditText2().length() != 3) {
                            editPlateInput.setError2(getString(R.string.error_plate_number));
                            return;
                        }
                        if (editPlateInput.getEditText3().length() <= 0) {
                            editPlateInput.setError3(getString(R.string.error_empty));
                            return;
                        }
                        if (editPlateInput.getEditText3().length() != 2) {
                            editPlateInput.setError3(getString(R.string.error_plate_number));
                            return;
                        }
                        // Example: parts "12", "345" and "67" with prefix value P give "12" + P +
                        // "345" + "67". The row's own favorite object is changed and written back
                        // through update.
                        final String plateNumber = editPlateInput.getEditText1() + selectedPlatePrefix + editPlateInput.getEditText2() + editPlateInput.getEditText3();
                        final String vehicleName = editVehicleName.getText();
                        favorite.setNumber(plateNumber);
                        favorite.setName(vehicleName);
                        favorite.setDescription(selectedVehicleKey);
                        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().update(favorite);
                        // Closes the dialog and rebuilds the list so the edited row shows its new
                        // values.
                        AppUtils.dismissDialog(getActivity());
                        loadFavoritePlates();

                    }
                });
                SinaButton deleteButton = dialog.findViewById(R.id.delete);
                deleteButton.setText(getString(R.string.delete));
                deleteButton.setBackground(R.drawable.background_rect7);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the favorite at once and then reloads the list.
                        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().delete(favorite);
                        AppUtils.dismissDialog(getActivity());
                        loadFavoritePlates();
                    }
                });
            }
        });
        plateList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts the title to showMessage 100 ms later through a Handler bound to the calling thread's
     * looper, which is the main thread when called from onCreateView.
     */
    private void setTitleDelayed(final String title) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showMessage(title);
            }
        }, 100);
    }

    /**
     * Fills the plate-text spinner from the plate_text_key and plate_text_value pairs, and the
     * vehicle-type spinner from vehicle_key, with vehicle_value giving the stored value at the
     * same position. Both listeners write fragment fields shared by the add and edit dialogs, so
     * the dialog opened last owns them. haveSelections chooses between position 0 and the given
     * index for the vehicle spinner; the plate_text_key array is returned.
     */
    private String[] setupSpinners(final SinaPlateEditTextView plateInput, final SinaSpinnerView vehicleTypeSpinner, Boolean haveSelections, int index) {
        final List<DataInfoBean> items = new ArrayList<>();
        String[] keys = getResources().getStringArray(R.array.plate_text_key);
        String[] values = getResources().getStringArray(R.array.plate_text_value);
        // Keys and values are paired by position; the loop length comes from keys, so values needs
        // at least as many entries.
        for (int i = 0; i < keys.length; i++) {
            items.add(new DataInfoBean(keys[i], values[i]));
        }
        plateInput.setAdapter(new DataInfoBaseAdapter(getActivity(), R.layout.row_spinner_plate_text, items));
        plateInput.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPlatePrefix = items.get(position).getValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The first item is selected and its value stored right away, so confirming without
        // touching the spinner still has a prefix.
        plateInput.setSelection(0);
        selectedPlatePrefix = items.get(0).getValue();
        final String[] vehicleKeys = getResources().getStringArray(R.array.vehicle_key);
        final String[] vehicleValues = getResources().getStringArray(R.array.vehicle_value);
        vehicleTypeSpinner.setAdapter(new StringSpinnerAdapter(getActivity(), R.layout.row_spinner, Arrays.asList(vehicleKeys)));
        vehicleTypeSpinner.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedVehicleKey = vehicleValues[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (!haveSelections)
            vehicleTypeSpinner.setSelection(0);
        else
            vehicleTypeSpinner.setSelection(index);
        // The key is reset to the first value here; the listener above replaces it when the
        // spinner reports a selection.
        selectedVehicleKey = vehicleValues[0];

        return keys;
    }

    /**
     * Receives the pay-ways loaded for a row; it has to be set before any row menu opens, since
     * onFavoriteMenuOpen calls it directly.
     */
    public void setPlateSelectListener(PayWayListCallback plateSelectListener) {
        this.plateSelectListener = plateSelectListener;
    }

    @Override
    public void onActivityResult(int reqCode, int result, Intent data) {
        // Request code 100 with RESULT_OK asks the dynamic-pass button for a payment OTP delivered
        // as text, passing requestAmount and requestNumber.
        if (reqCode == 100 && result == Activity.RESULT_OK) {
            dynamicPassButton.requestDynamicPass(requestAmount, requestNumber, DynamicPassType.PAYMENT.toString(), OTPParameterType.TEXT.name(), getString(R.string.trafic_office), new DynamicPassCallback() {
                @Override
                public void onSuccess() {
                    AppUtils.showTitledMessage(getActivity(), getString(R.string.success), getString(R.string.success_get_otp), 1);
                }

                @Override
                public void onError(final ConnectionException exception) {
                    // onError posts its message to the main thread, while onSuccess shows its
                    // message directly.
                    Tasks.runOnMainThread(getContext(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showMessage(getActivity(), exception.getMessage(), 1);
                        }
                    });
                }
            }, true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the shared card-services layout; only the list and the floating add button are
        // looked up here.
        View root = inflater.inflate(R.layout.fragment_card_services_freeway_toll, container, false);
        setTitleDelayed(getString(R.string.card_services_tab17));
        hideMenuButtons();
        plateList = root.findViewById(R.id.listview);
        addPlateFab = root.findViewById(R.id.fab);

        listLayoutManager = new LinearLayoutManager(getContext());
        plateList.setLayoutManager(listLayoutManager);
        // The add dialog stores its views in the fragment fields and attaches vehicleNameWatcher
        // to the name field.
        addPlateFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_plate_cardservice, true);
                SinaTextView title = dialog.findViewById(R.id.delete_title);
                title.setText(getString(R.string.add_plate_title));
                plateInput = dialog.findViewById(R.id.plate_number);
                vehicleNameInput = dialog.findViewById(R.id.vehicle_name);
                vehicleNameInput = dialog.findViewById(R.id.vehicle_name);
                vehicleNameInput.setIcon(R.drawable.ic_car);
                vehicleNameInput.applyIconStyle(getContext(), R.color.iconColor1);
                vehicleNameInput.setHint(getString(R.string.add_vehicle_name));
                vehicleNameInput.setMax(50);
                // The watcher object is shared, so its recorded offsets belong to whichever name
                // field changed last.
                vehicleNameInput.getEditText().addTextChangedListener(vehicleNameWatcher);

                vehicleTypeSpinner = dialog.findViewById(R.id.vehicle_type);
                vehicleTypeSpinner.setIcon(R.drawable.card_detail);
                vehicleTypeSpinner.setIconWithContext(getContext(), R.color.iconColor1);
                vehicleTypeSpinner.setTextVisible(false);
                // With false, the vehicle spinner is set to position 0 and the -1 index is not
                // used.
                setupSpinners(plateInput, vehicleTypeSpinner, false, -1);
                SinaButton deleteButton = dialog.findViewById(R.id.delete);
                deleteButton.setVisibility(View.GONE);
                SinaButton confirmButton = dialog.findViewById(R.id.edit);
                confirmButton.setText(getString(R.string.confirm));
                confirmButton.setIcon(R.drawable.confirm);
                confirmButton.tintIcon(getContext(), R.color.iconColorWhite);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same plate checks as the edit dialog, plus a non-empty vehicle name,
                        // which the edit dialog does not require.
                        if (plateInput.getEditText1().length() <= 0) {
                            plateInput.setError1(getString(R.string.error_empty));
                            return;
                        }
                        if (plateInput.getEditText1().length() != 2) {
                            plateInput.setError1(getString(R.string.error_plate_number));
                            return;
                        }
                        if (plateInput.getEditText2().length() <= 0) {
                            plateInput.setError2(getString(R.string.error_empty));
                            return;
                        }
                        if (plateInput.getEditText2().length() != 3) {
                            plateInput.setError2(getString(R.string.error_plate_number));
                            return;
                        }
                        if (plateInput.getEditText3().length() <= 0) {
                            plateInput.setError3(getString(R.string.error_empty));
                            return;
                        }
                        if (plateInput.getEditText3().length() != 2) {
                            plateInput.setError3(getString(R.string.error_plate_number));
                            return;
                        }
                        if (vehicleNameInput.getEditText().length() <= 0) {
                            vehicleNameInput.setError(getString(R.string.error_empty));
                            return;
                        }
                        // The number is built as in the edit dialog and looked up first; an
                        // existing match stops the insert with a repeated-plate error on the third
                        // part.
                        final String plateNumber = plateInput.getEditText1() + selectedPlatePrefix + plateInput.getEditText2() + plateInput.getEditText3();
                        String vehicleName = vehicleNameInput.getText();
                        List<FavoriteRoom> lis = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectPlateByNumber(plateNumber);
                        if (lis.size() > 0) {
                            plateInput.setError3(getString(R.string.error_repeated_plate_number));
                            return;
                        }
                        // Saved with type PLATE and the chosen vehicle value as its description.
                        FavoriteRoom favoriteRoom = new FavoriteRoom(plateNumber, vehicleName, selectedVehicleKey, FavoriteRoom.Type.PLATE.name());
                        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().insert(favoriteRoom);
                        AppUtils.dismissDialog(getActivity());
                        loadFavoritePlates();
                    }
                });
            }
        });
        plateList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The add button reappears only once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    addPlateFab.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // && binds tighter than ||, so this reads dy > 0 || (dy < 0 && isShown()): any
                // downward scroll hides the button, and an upward one hides it only while it is
                // showing.
                if (dy > 0 || dy < 0 && addPlateFab.isShown())
                    addPlateFab.hide();
            }
        });
        // Fills the list once the views and listeners are ready.
        loadFavoritePlates();

        hideMenuButtons();
        return root;
    }
}
