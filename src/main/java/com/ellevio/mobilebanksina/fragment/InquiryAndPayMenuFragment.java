/*
 * Shows a fixed two-entry menu, phone bill inquiry and bill services, and opens the matching
 * fragment when an entry is tapped. The entries are built in place, so the progress bar and
 * empty-state view are hidden at once and never shown here. Back handling comes from the base
 * class through goBack and handleResult.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.CardServiceAdapter;
import com.ellevio.mobilebanksina.model.CardServiceBean;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;

import java.util.ArrayList;

public class InquiryAndPayMenuFragment extends BillInquiryBaseFragment {
    private ListView listView;
    private CircularProgress progressBar;
    private RelativeLayout noDataView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = v.findViewById(R.id.listview);
        progressBar = v.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        noDataView = v.findViewById(R.id.no_data);
        noDataView.setVisibility(View.GONE);
        // The order of entries must match the switch cases in the click handler, which routes by
        // list position.
        ArrayList<CardServiceBean> list = new ArrayList<>();
        list.add(new CardServiceBean(0, getString(R.string.card_services_phone_bill), R.drawable.ic_inquiry_phone, PhoneBillInquiryFragment.class));
        list.add(new CardServiceBean(1, getString(R.string.card_services_bills), R.drawable.ic_inquiry_bill, BillServiceListFragment.class));

        CardServiceAdapter cardServiceAdapter = new CardServiceAdapter(getActivity(), R.layout.row_card_service, list);


        listView.setAdapter(cardServiceAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bean is read, but routing is decided by position alone.
                CardServiceBean bean = ((CardServiceBean) parent.getItemAtPosition(position));
                switch (position) {
                    case 0:
                        // Any exception from openFragment is logged and swallowed, so a failed
                        // navigation leaves the menu on screen.
                        try {
                            openFragment(new PhoneBillInquiryFragment(), getString(R.string.card_services_phone_bill));
                        } catch (Exception exception) {
                            AppUtils.logException(exception);
                        }
                        break;
                    case 1:
                        try {
                            openFragment(new BillServiceListFragment(), getString(R.string.card_services_bills));

                        } catch (Exception exception) {
                            AppUtils.logException(exception);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        goBack();
        // null is passed where BillInquiryFragment passes a BackCallback that opens
        // BillServiceListFragment.
        handleResult(null);

        return v;
    }

}
