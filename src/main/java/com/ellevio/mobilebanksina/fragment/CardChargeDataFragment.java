/*
 * Lets the user choose an operator, a duration and a package type for a mobile data charge. It
 * then asks the bank service for matching packages and opens CardServiceChargeDataActivity for the
 * one picked. loadOperators fetches the data configs on a high-priority background task and fills
 * the operator spinner on the main thread. Choosing an operator rebuilds the time and type
 * spinners from that operator's config. The inquiry button sends the three selected values to the
 * service, filters the reply and lists it in a dialog. The configs array is shared by all of these
 * steps, and its order is what links spinner positions to configs.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.CardServiceChargeDataActivity;
import com.ellevio.mobilebanksina.adapter.ChargeInfoAdapter;
import com.ellevio.mobilebanksina.adapter.DataInfoAdapter;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.ChargeInfoBean;
import com.ellevio.mobilebanksina.model.DataConfigBean;
import com.ellevio.mobilebanksina.model.DataEstelamBean;
import com.ellevio.mobilebanksina.model.DataInfoBean;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;

import java.util.ArrayList;
import java.util.List;

public final class CardChargeDataFragment extends BaseFragment {
    private SinaSpinnerView operatorSpinner;
    private SinaSpinnerView timeSpinner;
    private SinaSpinnerView typeSpinner;
    private SinaButton inquiryButton;
    /**
     * Starts as an empty array rather than null, so the inquiry guard can run safely before
     * loadOperators finishes. The background task replaces the whole array, and the operator
     * spinner's positions index straight into it.
     */
    private DataConfigBean[] configs = new DataConfigBean[0];

    /**
     * serializeNulls makes Gson write null fields as JSON null instead of leaving them out. The
     * config JSON passed to the next activity therefore keeps every field name even when a value
     * is missing.
     */
    private Gson gson = new GsonBuilder()
            .serializeNulls()
            .create();

    private void loadOperators() {
        // The service call blocks, so it runs on a Tasks background task. Every view update is
        // posted back through Tasks.runOnMainThread.
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    configs = BankService.getInstance(getActivity()).getDataConfigs();
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty reply only shows the not-found message and leaves
                            // the spinners without adapters. The inquiry button's own configs
                            // check then stops any request.
                            if (configs == null || configs.length == 0) {
                                AppUtils.showMessage(getActivity(), getString(R.string.error_charge_data_not_found), Toast.LENGTH_LONG);
                                return;
                            }

                            // Operators are added in the same order as configs, so spinner
                            // position n stands for configs[n]. For example, three configs give
                            // positions 0, 1 and 2.
                            List<DataInfoBean> operators = new ArrayList<>();
                            for (DataConfigBean config : configs) {
                                operators.add(new DataInfoBean(config.getOperator().nameFa, config.getOperator().nameEn));
                            }
                            DataInfoAdapter adapter = new DataInfoAdapter(getActivity(), R.layout.row_spinner, operators);
                            operatorSpinner.setAdapter(adapter);
                            operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Relies on the ordering above: the spinner position is used
                                    // directly as an index into configs.
                                    DataConfigBean dataConfigBean = configs[position];

                                    List<DataInfoBean> times = new ArrayList<>();
                                    for (DataConfigBean.InfoBean time : dataConfigBean.getChargeTime()) {
                                        times.add(new DataInfoBean(time.nameFa, time.nameEn));
                                    }
                                    DataInfoAdapter dataInfoAdapter = new DataInfoAdapter(getActivity(), R.layout.row_spinner, times);
                                    timeSpinner.setAdapter(dataInfoAdapter);
                                    // Position 0 is selected again after the adapter is swapped.
                                    // Without this, the spinner could keep an index from the
                                    // previous operator's list, which may have more entries than
                                    // the new one.
                                    timeSpinner.setSelection(0);

                                    List<DataInfoBean> types = new ArrayList<>();
                                    for (DataConfigBean.InfoBean type : dataConfigBean.getChargeType()) {
                                        types.add(new DataInfoBean(type.nameFa, type.nameEn));
                                    }
                                    DataInfoAdapter dataInfoAdapter2 = new DataInfoAdapter(getActivity(), R.layout.row_spinner, types);
                                    typeSpinner.setAdapter(dataInfoAdapter2);
                                    typeSpinner.setSelection(0);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            // Selects the first operator when loading finishes, so the listener
                            // above can fill the time and type spinners for it.
                            operatorSpinner.setSelection(0);
                        }
                    });
                } catch (final ConnectionException exception) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            // The exception is logged, and its message is shown to the user as is.
                            AppUtils.logException(exception);
                            AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });
    }

    /**
     * Creates a Handler without a Looper argument, which binds it to the calling thread's looper.
     * Since the call comes from onCreateView, that is the main thread. The message is shown 100 ms
     * later instead of during view creation.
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
     * Reads the three spinners when it is called, using each item's getKey. The request itself
     * used getValue. The package's name, price and id come from the row the user tapped, and the
     * selected operator's config is sent as JSON.
     */
    public void openChargeDataActivity(DataEstelamBean dataEstelamBean, ChargeInfoBean chargeInfoBean) {
        Intent intent = new Intent(getActivity(), CardServiceChargeDataActivity.class);
        DataInfoBean dataSelectedTime = (DataInfoBean) timeSpinner.getSelectedItem();
        intent.putExtra("durationInHour", dataSelectedTime.getKey());
        DataInfoBean dataSelectedType = (DataInfoBean) typeSpinner.getSelectedItem();
        intent.putExtra("symTypeId", dataSelectedType.getKey());
        intent.putExtra("name", chargeInfoBean.getName());
        intent.putExtra("price", chargeInfoBean.getPrice());
        intent.putExtra("id", chargeInfoBean.getId());
        DataInfoBean dataInfoBean = (DataInfoBean) operatorSpinner.getSelectedItem();
        intent.putExtra("operatorName", dataInfoBean.getKey());
        // Looks up the config by the operator spinner's selected position, which matches the
        // configs order set in loadOperators. It is passed as a Gson string because intent extras
        // cannot carry the bean directly.
        DataConfigBean dataConfigBean = configs[operatorSpinner.getSelectedItemPosition()];
        intent.putExtra("dataConfigBean", gson.toJson(dataConfigBean));

        // The enter and exit animations are applied after the start request, using the same
        // activity.
        AppUtils.startActivitySafely(getActivity(), intent);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_charge_data_card, container, false);

        // Schedules this screen's title message through runDelayed instead of showing it at once.
        runDelayed(getString(R.string.card_services_tab13));

        operatorSpinner = view.findViewById(R.id.operator_spinner);
        timeSpinner = view.findViewById(R.id.time_spinner);
        typeSpinner = view.findViewById(R.id.type_spinner);
        inquiryButton = view.findViewById(R.id.button);
        timeSpinner.setIcon(R.drawable.amount2);
        timeSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        timeSpinner.setText(getString(R.string.data_time));
        typeSpinner.setIcon(R.drawable.date);
        typeSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        typeSpinner.setText(getString(R.string.data_type));
        operatorSpinner.setIcon(R.drawable.sim);
        operatorSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        operatorSpinner.setText(getString(R.string.charge_type));

        inquiryButton.setIcon(R.drawable.card);
        inquiryButton.setText(getString(R.string.inquiry));
        inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the inquiry when no configs are loaded, either because loading has not
                // finished or because the service returned none.
                if (configs == null || configs.length == 0) {
                    AppUtils.showMessage(getActivity(), getString(R.string.error_charge_data_not_found), Toast.LENGTH_LONG);
                    return;
                }


                // Ignores taps while the button is disabled, then switches it to its loading look
                // with the label kept.
                if (!inquiryButton.isEnabled()) {
                    return;
                }
                inquiryButton.showLoadingKeepText();

                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        // Built inside the background task from the getValue of each selected
                        // spinner item, in the order time, type, operator.
                        final DataEstelamBean dataEstelamBean = new DataEstelamBean(((DataInfoBean) timeSpinner.getSelectedItem()).getValue(),
                                ((DataInfoBean) typeSpinner.getSelectedItem()).getValue(),
                                ((DataInfoBean) operatorSpinner.getSelectedItem()).getValue());

                        try {
                            // Blocking call. A ConnectionException goes to the catch below, which
                            // also restores the button.
                            final ChargeInfoBean[] chargeInfoBeans = BankService.getInstance(getActivity()).inquireDataCharges(dataEstelamBean);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // The button's icon is restored on the success path as well as
                                    // the error path, so the loading state never stays.
                                    inquiryButton.showIcon();
                                    final ArrayList<ChargeInfoBean> chargeInfoList = new ArrayList<>();
                                    for (ChargeInfoBean chargeInfo : chargeInfoBeans) {
                                        // Keeps only packages that are active and not obsolete.
                                        // For example, a reply of five packages with one inactive
                                        // and one obsolete leaves three rows.
                                        if (chargeInfo.isActive() && !chargeInfo.isObsolete()) {
                                            chargeInfoList.add(chargeInfo);
                                        }
                                    }
                                    // When filtering leaves nothing, the not-found message is
                                    // shown and no dialog opens.
                                    if (chargeInfoList.size() == 0) {
                                        AppUtils.showMessageRes(getActivity(), R.string.error_charge_data_not_found, Toast.LENGTH_LONG);
                                        return;
                                    }
                                    Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_chargedata_confirm, true);
                                    ListView listViewConfirm = dialog.findViewById(R.id.confirmListView);
                                    ChargeInfoAdapter dataChargeAdapter = new ChargeInfoAdapter(getActivity(), R.layout.row_chargedata, chargeInfoList);
                                    listViewConfirm.setAdapter(dataChargeAdapter);
                                    listViewConfirm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                                            // The picked bean comes from the adapter, so it is one
                                            // of the filtered packages. The dialog is closed
                                            // through AppUtils before the next activity starts.
                                            ChargeInfoBean selectedChargeInfoBean = (ChargeInfoBean) adapterView.getItemAtPosition(pos);
                                            AppUtils.dismissDialog(getActivity());
                                            openChargeDataActivity(dataEstelamBean, selectedChargeInfoBean);
                                            inquiryButton.showIcon();
                                        }
                                    });
                                }
                            });
                        } catch (final ConnectionException exception) {
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.logException(exception);
                                    inquiryButton.showIcon();
                                    AppUtils.showMessage(getActivity(), exception.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });
            }
        });

        // Runs after every spinner field is assigned, because its main-thread callback sets
        // adapters on them.
        loadOperators();
        hideMenuButtons();

        // Back always returns to CardServicesFragment instead of popping the back stack.
        setScreenListener(new BackCallback() {
            @Override
            public void doBack() {
                showFragment(new CardServicesFragment(), getString(R.string.card_services));
            }
        });

        return view;
    }
}
