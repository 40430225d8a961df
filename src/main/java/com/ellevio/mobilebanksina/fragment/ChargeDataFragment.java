/*
 * Lets the user choose an operator, package duration and package type, look up matching data
 * packages and open the purchase screen for one. onCreateView styles the three spinners and the
 * inquiry button, then loadOperators fetches the operator config in the background and fills the
 * operator spinner. Selecting an operator refills the time and type spinners from that operator's
 * lists. The inquiry button fetches packages for the three selections, keeps the active,
 * non-obsolete ones and lists them in a dialog; tapping one calls startCharge, which passes the
 * selections and the operator's config as JSON to ChargeDataActivity. operatorsConfig is shared by
 * all three steps and indexed by operator spinner position.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.ChargeDataActivity;
import com.ellevio.mobilebanksina.adapter.ChargeInfoAdapter;
import com.ellevio.mobilebanksina.adapter.DataInfoAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.ChargeInfoBean;
import com.ellevio.mobilebanksina.model.DataEstelamBean;
import com.ellevio.mobilebanksina.model.DataInfoBean;
import com.ellevio.mobilebanksina.model.InternetPackage;
import com.ellevio.mobilebanksina.model.InternetPackageTime;
import com.ellevio.mobilebanksina.model.InternetPackageType;
import com.ellevio.mobilebanksina.model.InternetPackagesConfig;
import com.ellevio.mobilebanksina.model.InternetPackagesItem;
import com.ellevio.mobilebanksina.model.InternetPackagesListResponse;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;

import java.util.ArrayList;
import java.util.List;

public class ChargeDataFragment extends BaseTabFragment {

    /**
     * Assigned on a background thread by loadOperators and read on the main thread; it stays null
     * until that fetch succeeds, which the inquiry button checks first.
     */
    private InternetPackagesConfig operatorsConfig = null;
    /**
     * Holds the latest package lookup; each inquiry overwrites it before the main-thread runnable
     * reads it.
     */
    private InternetPackagesListResponse packagesResponse = null;
    private com.google.gson.Gson gson;
    private SinaButton inquiryButton;
    private SinaSpinnerView operatorSpinner;
    private SinaSpinnerView timeSpinner;
    private SinaSpinnerView typeSpinner;

    public ChargeDataFragment() {
        // serializeNulls makes the toJson call in startCharge write null fields explicitly instead
        // of omitting them.
        gson = new com.google.gson.GsonBuilder().serializeNulls().create();
    }

    private void loadOperators() {
        // fetchOperators runs on a high-priority background task; all spinner work is posted to
        // the main thread.
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    operatorsConfig = BankService.getInstance(getActivity()).fetchOperators();

                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            // A null config or an empty operator list shows a not-found message
                            // and leaves the operator spinner without an adapter.
                            if (operatorsConfig == null || operatorsConfig.getOperatorsList().length == 0) {
                                AppUtils.showMessage(getActivity(), getString(R.string.error_charge_data_not_found), Toast.LENGTH_LONG);
                                return;
                            }

                            List<DataInfoBean> infos = new ArrayList<>();
                            // infos is built in the operator list's order, so an operator spinner
                            // position is also an index into getOperatorsList; onItemSelected and
                            // startCharge both rely on that.
                            for (InternetPackagesItem operator : operatorsConfig.getOperatorsList()) {
                                infos.add(new DataInfoBean(operator.getOperatorFaName(), operator.getOperatorEnName()));
                            }
                            DataInfoAdapter adapterOperator = new DataInfoAdapter(getActivity(), R.layout.row_spinner, infos);
                            operatorSpinner.setAdapter(adapterOperator);
                            operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Each operator selection replaces the time and type adapters
                                    // and selects their first entries, so those spinners show the
                                    // current operator's options.
                                    InternetPackagesItem selectedOperator = operatorsConfig.getOperatorsList()[position];

                                    // Populate time spinner
                                    List<DataInfoBean> timeData = new ArrayList<>();
                                    for (InternetPackageTime packTime : selectedOperator.getPackageTimeList()) {
                                        timeData.add(new DataInfoBean(packTime.getPackageTimeFaName(), packTime.getPackageTimeEnName()));
                                    }
                                    DataInfoAdapter adapterTime = new DataInfoAdapter(getActivity(), R.layout.row_spinner, timeData);
                                    timeSpinner.setAdapter(adapterTime);
                                    timeSpinner.setSelection(0);

                                    // Populate type spinner
                                    List<DataInfoBean> typeData = new ArrayList<>();
                                    for (InternetPackageType packType : selectedOperator.getPackageTypeList()) {
                                        typeData.add(new DataInfoBean(packType.getPackageTypeFaName(), packType.getPackageTypeEnName()));
                                    }
                                    DataInfoAdapter adapterType = new DataInfoAdapter(getActivity(), R.layout.row_spinner, typeData);
                                    typeSpinner.setAdapter(adapterType);
                                    typeSpinner.setSelection(0);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                            operatorSpinner.setSelection(0);
                        }
                    });
                } catch (final ConnectionException ex) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logError(ex);
                            AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });
    }

    /**
     * The extra keys set here are the ones ChargeDataDepositFragment reads from its arguments;
     * time, type and operator are sent as the selected entries' keys, while name, price and id
     * come from the tapped package.
     */
    public void startCharge(DataEstelamBean dataEstelamBean, ChargeInfoBean chargeInfoBean) {
        Intent intent = new Intent(getActivity(), ChargeDataActivity.class);

        /*  set time, type and operator */
        intent.putExtra("durationInHour", ((DataInfoBean) timeSpinner.getSelectedItem()).getKey());
        intent.putExtra("symTypeId", ((DataInfoBean) typeSpinner.getSelectedItem()).getKey());
        intent.putExtra("name", chargeInfoBean.getName());
        intent.putExtra("price", chargeInfoBean.getPrice());
        intent.putExtra("id",chargeInfoBean.getId());
        intent.putExtra("operatorName", ((DataInfoBean) operatorSpinner.getSelectedItem()).getKey());

        // Pass the selected operator's config as JSON
        InternetPackagesItem selectedOperator = operatorsConfig.getOperatorsList()[operatorSpinner.getSelectedItemPosition()];
        String operatorDataConfig = gson.toJson(selectedOperator);
        AppUtils.logDebug("charge data : " + operatorDataConfig);
        intent.putExtra("dataConfigBean", operatorDataConfig);
        AppUtils.startActivitySafely(getActivity(), intent);
        // Applies the enter and exit animations to this activity switch.
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_charge_data, container, false);
        operatorSpinner = rootView.findViewById(R.id.operator_spinner);
        timeSpinner = rootView.findViewById(R.id.time_spinner);
        typeSpinner = rootView.findViewById(R.id.type_spinner);
        inquiryButton = rootView.findViewById(R.id.button);

        timeSpinner.setIcon(R.drawable.amount2);
        timeSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        timeSpinner.setText(getString(R.string.data_time));
        typeSpinner.setIcon(R.drawable.date);
        typeSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        typeSpinner.setText(getString(R.string.data_type));
        operatorSpinner.setIcon(R.drawable.sim);    // SIM-Card
        operatorSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        operatorSpinner.setText(getString(R.string.charge_type));

        inquiryButton.setIcon(R.drawable.card);
        inquiryButton.setText(getString(R.string.inquiry));
        inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without loaded operators the spinners hold nothing to query, so the tap only
                // shows the not-found message.
                if (operatorsConfig == null || operatorsConfig.getOperatorsList().length == 0) {
                    AppUtils.showMessage(getActivity(), getString(R.string.error_charge_data_not_found), Toast.LENGTH_LONG);
                    return;
                }

                if (!inquiryButton.isEnabled())
                    return;

                // The button shows loading here; each outcome below calls showIcon to end it.
                inquiryButton.showLoadingKeepText();

                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {

                        // The three selected entries' values build the DataEstelamBean that the
                        // list dialog later hands to startCharge.
                        final DataEstelamBean dataEstelamBean =
                                new DataEstelamBean(((DataInfoBean) timeSpinner.getSelectedItem()).getValue()
                                , ((DataInfoBean) typeSpinner.getSelectedItem()).getValue()
                                , ((DataInfoBean) operatorSpinner.getSelectedItem()).getValue());

                        try {
                            // fetchPackages takes operator, type, then time, an order different
                            // from the DataEstelamBean constructor above.
                            packagesResponse = BankService.getInstance(getActivity()).fetchPackages(

                                    (((DataInfoBean) operatorSpinner.getSelectedItem()).getValue())
                                   , (((DataInfoBean) typeSpinner.getSelectedItem()).getValue())
                                   , (((DataInfoBean) timeSpinner.getSelectedItem()).getValue()));

                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // The loading state ends as soon as a response arrives,
                                    // whether or not any packages follow.
                                    inquiryButton.showIcon();
                                    if (packagesResponse == null || packagesResponse.getInternetPackagesList().length == 0) {
                                        AppUtils.showMessageRes(getActivity(), R.string.error_charge_data_not_found, Toast.LENGTH_LONG);
                                        return;
                                    }

                                    List<ChargeInfoBean> chargeInfos = new ArrayList<>();
                                    for (InternetPackage pack : packagesResponse.getInternetPackagesList()) {
                                        // Only packages that are active and not obsolete are
                                        // offered; if none remain, the same not-found message is
                                        // shown.
                                        if (pack.isActive() && !pack.isObsolete()) {
                                            chargeInfos.add(new ChargeInfoBean(pack.getIntId(), pack.getName(), pack.getPrice(), pack.isActive(), pack.isObsolete(), pack.getDurationInHours(), pack.getSimCardType(), String.valueOf(pack.getOperatorId())));
                                        }
                                    }

                                    if (chargeInfos.size() == 0) {
                                        AppUtils.showMessageRes(getActivity(), R.string.error_charge_data_not_found, Toast.LENGTH_LONG);
                                        return;
                                    }

                                    // Each tapped row dismisses the dialog through AppUtils and
                                    // starts the purchase with that ChargeInfoBean.
                                    final Dialog dialogConfirm = AppUtils.createDialog(getActivity(), R.layout.dialog_chargedata_confirm, true);
                                    ListView listView = dialogConfirm.findViewById(R.id.confirmListView);
                                    ChargeInfoAdapter adapter = new ChargeInfoAdapter(getActivity(), R.layout.row_chargedata, chargeInfos);
                                    listView.setAdapter(adapter);
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            ChargeInfoBean itemAtPosition = (ChargeInfoBean) parent.getItemAtPosition(position);
                                            AppUtils.dismissDialog(getActivity());
                                            startCharge(dataEstelamBean, itemAtPosition);
                                            inquiryButton.showIcon();
                                        }
                                    });
                                }
                            });
                        } catch (final ConnectionException ex) {
                            // A connection failure logs the error, resets the button and shows the
                            // exception message.
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.logError(ex);
                                    inquiryButton.showIcon();
                                    AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });
            }
        });

        // Operators load asynchronously after the view is built, so an early inquiry tap reaches
        // the null check above.
        loadOperators();

        // Screen registration and hiding the action menu icons are delegated to BaseTabFragment
        // before the view is returned.
        registerScreen(null);
        hideActionMenuIcons();
        return rootView;
    }

}
