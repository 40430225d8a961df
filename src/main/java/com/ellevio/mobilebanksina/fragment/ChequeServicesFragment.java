/*
 * Shows a two-item menu of cheque services in a list. Position 0 launches SayyadChequeActivity
 * with a custom enter/exit animation. Any other position shows a ChequesTabsFragment under the
 * my-cheque title through the base class's showFragment. The list is built once in onCreateView
 * with no loading step, so the progress bar and empty view stay hidden.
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
import com.ellevio.mobilebanksina.activity.SayyadChequeActivity;
import com.ellevio.mobilebanksina.adapter.CardServiceAdapter;
import com.ellevio.mobilebanksina.model.CardServiceBean;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;

import java.util.ArrayList;

public class ChequeServicesFragment extends BaseTabFragment {



    /**
     * The launch goes through AppUtils.startActivitySafely. The transition override runs
     * immediately afterwards so that it applies to this launch.
     */
    public void openSayadCheque() {

        Intent i = new Intent(getActivity(), SayyadChequeActivity.class);
        AppUtils.startActivitySafely(getActivity(), i);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);

    }

    private ListView listView;
    private CircularProgress progressBar;
    private RelativeLayout emptyView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_listview, container, false);

        listView = (ListView) view.findViewById(R.id.listview);
        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        emptyView = (RelativeLayout) view.findViewById(R.id.no_data);

        emptyView.setVisibility(View.GONE);
        // Item order matters because the click handler branches on list position, not on the
        // bean's id. Reordering these entries changes which action each row runs.
        final ArrayList<CardServiceBean> data = new ArrayList<>();
        data.add(new CardServiceBean(0,
                getString(R.string.sayad_cheque_menu2), R.drawable.ic_sayad_cheque,
                null));
        data.add(new CardServiceBean(1,
                getString(R.string.my_cheque), R.drawable.ic_my_cheque, null));


        CardServiceAdapter adapter = new CardServiceAdapter(getActivity(), R.layout.row_card_service, data);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The bean is read from the adapter, but the branch below uses only the position.
                CardServiceBean bean = (CardServiceBean) adapterView.getItemAtPosition(i);

                if (i == 0) {
                    openSayadCheque();
                } else {
                    showFragment(new ChequesTabsFragment(), getString(R.string.my_cheque));
                }
            }
        });


        // Runs after the list and click handler are set up, just before the view is returned.
        hideActionMenuIcons();
        registerScreen(null);
        return view;
    }
}
