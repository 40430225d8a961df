/*
 * Shows a fixed list of three bill inquiry services (water, electricity and gas) and opens the
 * inquiry screen of the one tapped. Each row's CardServiceBean carries the fragment class to open.
 * The click handler creates that class by reflection and passes it to openFragment with the row
 * title. A BackCallback is registered through handleResult, and goBack is then called before the
 * view is returned.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.CardServiceAdapter;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.model.CardServiceBean;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;

import java.util.ArrayList;
import java.util.List;

public class BillServiceListFragment extends BillInquiryBaseFragment
{
    private ListView listView;
    private CircularProgress progress;
    private RelativeLayout noData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_listview, container, false);

        listView = root.findViewById(R.id.listview);

        progress = root.findViewById(R.id.progressbar);
        progress.setVisibility(View.GONE);
        noData = root.findViewById(R.id.no_data);
        noData.setVisibility(View.GONE);

        // Rows appear in the order added, and the first constructor argument runs 0 to 2 alongside
        // that order.
        final List<CardServiceBean> serviceList = new ArrayList<>();

        serviceList.add(new CardServiceBean(0, getString(R.string.water_bill), R.drawable.bill_water, WaterBillInquiryFragment.class));
        serviceList.add(new CardServiceBean(1, getString(R.string.elec_bill), R.drawable.bill_power, BillInquiryFragment.class));
        serviceList.add(new CardServiceBean(2, getString(R.string.gas_bill), R.drawable.bill_gas, InquiryBillGasFragment.class));

        CardServiceAdapter adapter = new CardServiceAdapter(getActivity(), R.layout.row_bill_service, serviceList);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                final CardServiceBean cardServiceBean = (CardServiceBean) parent.getItemAtPosition(position);
                try
                {
                    // newInstance needs an accessible no-argument constructor on each listed
                    // class. Any failure, including an exception thrown by that constructor, is
                    // only logged, and the tap then does nothing more.
                    openFragment((Fragment) cardServiceBean.getFragment().newInstance(), cardServiceBean.getTitle());
                }
                catch (Exception e)
                {
                    AppUtils.logException(e);
                }
            }
        });

        // Back from this list leads to the inquiry-and-pay menu.
        handleResult(new BackCallback()
        {
            @Override
            public void doBack()
            {
                openFragment(new InquiryAndPayMenuFragment(), getString(R.string.inquiry_and_pay));
            }
        });

        goBack();

        return root;
    }
}
