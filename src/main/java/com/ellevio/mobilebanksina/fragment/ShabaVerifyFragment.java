/*
 * Checks a 26-character Sheba number typed by the user through BankService.inquireIban and lists
 * the returned details. The click handler validates the input, shows the button's loading state
 * and submits a high-priority task. The task calls the service and posts the result to the main
 * thread, where the bank name is set and the detail string is split into IbanInfo rows for an
 * IbanAdapter. A ConnectionException is shown as a toast instead, and the button is restored in
 * both outcomes.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.IbanAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.IbanInfo;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaShabaFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;

public final class ShabaVerifyFragment extends BaseTabFragment {


    private SinaTextView bankNameView;
    private SinaShabaFavoriteEditTextView shabaInput;
    private SinaButton verifyButton;
    /**
     * Filled with one row per detail entry after each successful inquiry; a new adapter replaces
     * the old one each time.
     */
    private ListView resultList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_tools_iban_verify, container, false);
        shabaInput = (SinaShabaFavoriteEditTextView) view.findViewById(R.id.shaba2);
        verifyButton = (SinaButton) view.findViewById(R.id.verify);

        shabaInput.setIcon(R.drawable.deposit_detail_shaba);
        shabaInput.applyIconStyle(getContext(), R.color.iconColor1);
        shabaInput.setText(getString(R.string.shaba_number));

        verifyButton.setIcon(R.drawable.confirm);
        verifyButton.tintIcon(getContext(), R.color.iconColorWhite);
        verifyButton.setText(getString(R.string.confirm_sheba));

        bankNameView = (SinaTextView) view.findViewById(R.id.fromTextView);
        resultList = (ListView) view.findViewById(R.id.listview);

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!verifyButton.isEnabled())
                    return;

                // Null or empty input is rejected first, then any length other than exactly 26
                // characters, all before any network work starts.
                if (shabaInput.getValue() == null || shabaInput.getValue().length() == 0) {
                    shabaInput.setError(getString(R.string.error_empty));
                    return;
                }

                if (shabaInput.getValue().length() != 26) {
                    shabaInput.setError(getString(R.string.error_invalid_sheba_number));
                    return;
                }

                AppUtils.logDebug("shaba = " + shabaInput.getValue());

                verifyButton.showLoadingKeepText();
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {

                        try {

                            // Returns without calling the service when the fragment is no longer
                            // attached, because the service is obtained from the activity.
                            if (getActivity() == null) return;

                            final String[] response = BankService.getInstance(getActivity())
                                    .inquireIban(shabaInput.getValue());

                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {

                                    // The reply is read by position: index 2 holds the bank name
                                    // and index 3 the detail entries.
                                    bankNameView.setText(response[2]);

                                    ArrayList<IbanInfo> ibanInfos = new ArrayList<>();

                                    String result = response[3];
                                    // Entries are separated by "|" and each splits on "*" into a
                                    // title and an optional value, both escaped because split
                                    // takes a regular expression. For example "A*1|B" yields (A,
                                    // 1) and (B, ""). A trailing "|" adds no entry because split
                                    // drops trailing empty strings, while an empty result still
                                    // yields one row of two empty strings.
                                    String[] infos = result.split("\\|");
                                    for (int i = 0; i <= infos.length - 1; i++) {
                                        StringBuilder value = new StringBuilder();

                                        String[] items = infos[i].split("\\*");

                                        value.append(items[0]).append(" ");
                                        if (items.length > 1) {
                                            ibanInfos.add(new IbanInfo(items[0], items[1]));
                                            value.append(items[1]);
                                        } else {
                                            ibanInfos.add(new IbanInfo(items[0], ""));
                                        }
                                    }

                                    IbanAdapter adapter = new IbanAdapter(getActivity(), R.layout.row_iban, ibanInfos, resultList);
                                    resultList.setAdapter(adapter);


                                    verifyButton.showIcon();
                                }
                            });

                        } catch (ConnectionException ce) {
                            // Copied into a final local so the anonymous Runnable can capture it.
                            final ConnectionException fface = ce;
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(getActivity(), fface.getMessage(), Toast.LENGTH_LONG);
                                    verifyButton.showIcon();
                                }
                            });
                        }

                    }
                });
            }
        });

        registerScreen(null);

        hideActionMenuIcons();
        return view;
    }


}
