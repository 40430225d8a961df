/*
 * Builds a fixed three-row bills menu and routes each tap by its list position. The first row
 * opens the pay-bill activity. The second opens the inquiry activity, passing the row's id and
 * title as extras. The third swaps in a bill-list fragment through the base tab fragment's
 * showFragment. The shared list layout's progress and empty views are hidden because the menu is
 * built locally.
 */
package com.ellevio.mobilebanksina.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.BillInquiryActivity;
import com.ellevio.mobilebanksina.activity.PayBillActivity;
import com.ellevio.mobilebanksina.adapter.CardServiceAdapter;
import com.ellevio.mobilebanksina.model.CardServiceBean;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;

import java.util.ArrayList;

public class BillsMenuFragment extends BaseTabFragment {
    private CircularProgress progressBar;
    private ListView listView;
    private RelativeLayout noDataView;

    /**
     * Launches through AppUtils.startActivitySafely and then applies the same enter/exit animation
     * pair that openBillInquiry uses, so both activity transitions look alike.
     */
    public void openPayBill() {
        Intent intent = new Intent(getActivity(), PayBillActivity.class);
        AppUtils.startActivitySafely(getActivity(), intent);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * The menu row's id travels as "fragmentNumber" and its title as "subtitle". Tapping the
     * second row sends fragmentNumber 1 and the inquiry_and_pay string.
     */
    public void openBillInquiry(int fragmentNumber, String subtitle) {
        Intent intent = new Intent(getActivity(), BillInquiryActivity.class);
        intent.putExtra("fragmentNumber", fragmentNumber);
        intent.putExtra("subtitle", subtitle);
        AppUtils.startActivitySafely(getActivity(), intent);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);

        listView = (ListView) view.findViewById(R.id.listview);
        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        // The reused layout carries a progress spinner and an empty-state view; both are hidden
        // because this list is filled synchronously and always has three rows.
        progressBar.setVisibility(View.GONE);
        noDataView = (RelativeLayout) view.findViewById(R.id.no_data);
        noDataView.setVisibility(View.GONE);

        // Ids 0, 1 and 2 equal the list positions, and the click switch below keys on position, so
        // reordering or inserting rows means updating the switch too. The class given to the third
        // row is not read by the switch, which creates BillListFragment itself.
        ArrayList<CardServiceBean> cardServiceList = new ArrayList<>();
        cardServiceList.add(new CardServiceBean(0, getString(R.string.pay_by_bill_id), R.drawable.ic_inquiry_service_bill, null));
        cardServiceList.add(new CardServiceBean(1, getString(R.string.inquiry_and_pay), R.drawable.ic_inquiry_bill, null));
        cardServiceList.add(new CardServiceBean(2, getString(R.string.bill_management), R.drawable.menu_bill_managment_new_2, BillListFragment.class));

        final CardServiceAdapter adapter = new CardServiceAdapter(getActivity(), R.layout.row_card_service, cardServiceList);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                switch (position) {
                    case 0:
                        openPayBill();
                        break;
                    case 1:
                        CardServiceBean item = (CardServiceBean) parent.getItemAtPosition(position);
                        // Any exception while starting the inquiry screen is logged through
                        // AppUtils instead of escaping the click handler.
                        try {
                            openBillInquiry(item.getId(), item.getTitle());
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }

                        break;
                    case 2:
                        // Bill management replaces the tab's content with a fragment instead of
                        // starting a new activity like the other two rows.
                        showFragment(new BillListFragment (), getString(R.string.bill_management));
                        break;
                }
            }
        });

        hideActionMenuIcons();
        registerScreen(null);

        return view;
    }
}
