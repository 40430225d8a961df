/*
 * Computes an IBAN string from a deposit number typed by the user through AppUtils.generateIban
 * and shows it in a text view. Tapping that view copies its text to the clipboard.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaDepositFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

public final class IbanCalcFragment extends BaseTabFragment {

    private SinaTextView shabaView;
    private SinaDepositFavoriteEditTextView depositInput;
    private SinaButton calculateButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_tools_iban_calc, container, false);
        depositInput = (SinaDepositFavoriteEditTextView) view.findViewById(R.id.deposit);
        calculateButton = (SinaButton) view.findViewById(R.id.button);
        shabaView = (SinaTextView) view.findViewById(R.id.shaba);

        depositInput.setIcon(R.drawable.deposit_detail_number);
        depositInput.applyIconTint(getContext(), R.color.iconColor1);
        depositInput.setText(getString(R.string.sina_deposite_number));

        calculateButton.setIcon(R.drawable.confirm);
        calculateButton.tintIcon(getContext(), R.color.iconColorWhite);
        calculateButton.setText(getString(R.string.calculate_sheba));

        // The result view is underlined and tappable; a tap copies whatever text it currently
        // holds, even before any calculation, and confirms with a short toast.
        shabaView.setTextColor(getResources().getColor(android.R.color.black));
        AppUtils.underlineText(shabaView);
        shabaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.copyToClipboard(shabaView.getText().toString());
                AppUtils.showMessageRes(getActivity(), R.string.copied, Toast.LENGTH_SHORT);
            }
        });

        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deposite = depositInput.getValue();
                // A null or empty value stops here with an empty-field error, before generateIban
                // sees it.
                if (deposite == null || deposite.length() == 0) {
                    depositInput.setError(getString(R.string.error_empty));
                    return;
                }

                String shaba = AppUtils.generateIban(deposite);
                // generateIban returns "-" for a deposit number it cannot convert; that case sets
                // an error on the input and leaves the previous result untouched.
                if (shaba.equals("-")) {
                    depositInput.setError(getString(R.string.error_invalid_deposit_number));
                    return;
                }

                shabaView.setText(shaba);
            }
        });

        registerScreen(null);

        hideActionMenuIcons();
        return view;
    }
}
