/*
 * Renders one dashboard notice from the parcelable "notif" argument and wires its link according
 * to the notice's integer type. onCreateView reads the argument, colours and fills the text views,
 * and then a switch picks the type label and the click action. Type 1 opens a recommendation
 * dialog whose button hands off to MainActivity. Type 2 asks MainActivity to open a feature
 * fragment. Types 3 to 5 start LoginActivity with boolean extras. The recommendDialog field
 * carries the open dialog between taps.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.LoginActivity;
import com.ellevio.mobilebanksina.activity.MainActivity;
import com.ellevio.mobilebanksina.model.DashboardNotifBean;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaTextView;

public final class DashboardNotifFragment extends BaseTabFragment {

    private SinaTextView descView;
    private SinaTextView typeView;
    private SinaTextView detailView;

    /**
     * Dialog from the latest tap on the recommendation link. It is null before the first tap.
     */
    private Dialog recommendDialog;
    /**
     * Notice read from the arguments. The click handlers read it later, so it is kept as a field.
     */
    private DashboardNotifBean notif;

    private View rootView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cell_dashboard_notif, container, false);

        typeView = rootView.findViewById(R.id.type);
        descView = rootView.findViewById(R.id.desc);
        detailView = rootView.findViewById(R.id.detail);

        // The fragment must be created with arguments holding a parcelable under "notif". A null
        // result would throw at the getDesc call below.
        notif = getArguments().getParcelable("notif");

        typeView.setTextColor(getResources().getColor(R.color.color21));
        descView.setTextColor(getResources().getColor(R.color.color16));
        detailView.setTextColor(getResources().getColor(android.R.color.white));

        descView.setText(notif.getDesc());

        // Type 0 hides the link. Types 1 to 5 show it with a handler. Any other value leaves the
        // type label empty and the link's visibility as the layout defines it.
        switch (notif.getType()) {
            // Last-login notice: only the label and description are shown.
            case 0:
                typeView.setText(getString(R.string.last_login));
                detailView.setVisibility(View.GONE);
                break;
            case 1:
                typeView.setText(getString(R.string.recommend));
                detailView.setVisibility(View.VISIBLE);
                detailView.setText(getString(R.string.recommend_detail));
                // The handler reads notif.getRecommend() each time it runs, so a type 1 notice is
                // expected to carry a recommendation object.
                detailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // If a dialog exists from an earlier tap, it is dismissed through AppUtils
                        // and the reference is dropped before a new one is built.
                        if (recommendDialog != null){
                            AppUtils.dismissDialog(getActivity());
                            recommendDialog = null;
                        }

                        recommendDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_recommender, true);

                        SinaTextView title = recommendDialog.findViewById(R.id.deposit_title);
                        title.setText(notif.getRecommend().getDesc());
                        title.setTextColor(getResources().getColor(android.R.color.black));

                        SinaTextView code = recommendDialog.findViewById(R.id.deposit_code);
                        code.setText(notif.getRecommend().getCode());
                        code.setTextColor(getResources().getColor(android.R.color.black));

                        SinaTextView deposit = recommendDialog.findViewById(R.id.variz);
                        // The deposit value is parsed as an integer. A value such as "5" picks the
                        // first label, and "0" or a negative value picks the second. A non-numeric
                        // string throws NumberFormatException.
                        deposit.setText(Integer.parseInt(notif.getRecommend().getDeposit()) > 0 ? "دارد" : "ندارد");
                        deposit.setTextColor(getResources().getColor(android.R.color.black));

                        SinaTextView withdraw = recommendDialog.findViewById(R.id.bardasht);
                        // Same rule as the deposit line, applied to the withdraw value.
                        withdraw.setText(Integer.parseInt(notif.getRecommend().getWithdraw()) > 0 ? "دارد" : "ندارد");
                        withdraw.setTextColor(getResources().getColor(android.R.color.black));

                        SinaTextView amount = recommendDialog.findViewById(R.id.min_amount);
                        // The amount is formatted by AppUtils.formatAmount and followed by a space
                        // and the rial string.
                        amount.setText(AppUtils.formatAmount(notif.getRecommend().getAmount())+" "+getString(R.string.rial));
                        amount.setTextColor(getResources().getColor(android.R.color.black));

                        SinaButton button = recommendDialog.findViewById(R.id.button);
                        button.setIcon(R.drawable.confirm);
                        button.tintIcon(getContext(), R.color.iconColorWhite);
                        button.setText(getString(R.string.open_deposit));
                        // Opens the recommended deposit's details in MainActivity using its code
                        // and description, then dismisses the dialog. The cast needs the host
                        // activity to be a MainActivity.
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((MainActivity) getActivity()).showDepositDetails(notif.getRecommend().getCode(), notif.getRecommend().getDesc());
                                AppUtils.dismissDialog(getActivity());
                            }
                        });

                    }
                });
                break;
            case 2:
                typeView.setText(getString(R.string.new_feature));
                detailView.setVisibility(View.VISIBLE);
                detailView.setText(getString(R.string.feature_goto));
                // Passes the feature's fragment and title to MainActivity.showFragmentOfClass,
                // which also needs a MainActivity host.
                detailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) getActivity()).showFragmentOfClass(notif.getFeature().getFragment(), notif.getFeature().getTitle());
                    }
                });
                break;
            case 3:
                typeView.setText(getString(R.string.new_feature));
                detailView.setVisibility(View.VISIBLE);
                detailView.setText(getString(R.string.feature_goto));
                detailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Type 3 starts LoginActivity with isBranch set to true, launched through
                        // AppUtils.startActivitySafely.
                        Intent loginIntent = new Intent((MainActivity) getActivity(), LoginActivity.class);
                        loginIntent.putExtra("isBranch", true);
                        AppUtils.startActivitySafely((MainActivity) getActivity(), loginIntent);

                    }
                });
                break;
            case 4:
                typeView.setText(getString(R.string.new_feature));
                detailView.setVisibility(View.VISIBLE);
                detailView.setText(getString(R.string.feature_goto));
                detailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent loginIntent = new Intent((MainActivity) getActivity(), LoginActivity.class);
                        // Type 4 sets both isCard and isPayToll on the login intent.
                        loginIntent.putExtra("isCard", true);
                        loginIntent.putExtra("isPayToll", true);
                        AppUtils.startActivitySafely((MainActivity) getActivity(), loginIntent);

                    }
                });
                break;
            case 5:
                typeView.setText(getString(R.string.new_feature));
                detailView.setVisibility(View.VISIBLE);
                detailView.setText(getString(R.string.feature_goto));
                detailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent loginIntent = new Intent((MainActivity) getActivity(), LoginActivity.class);
                        // Type 5 sets isCard and isDestination. The case then falls through to
                        // default, which only breaks.
                        loginIntent.putExtra("isCard", true);
                        loginIntent.putExtra("isDestination", true);
                        AppUtils.startActivitySafely((MainActivity) getActivity(), loginIntent);

                    }
                });
            default:
                break;
        }

        return rootView;
    }

}
