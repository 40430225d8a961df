/*
 * Lists the deposit products that can be opened. On first creation the list is fetched on a
 * high-priority background task and bound on the main thread; a view rebuilt while the fragment
 * still holds the list is bound straight away. Tapping a row starts OpenDepositActivity with that
 * OpenDepositBean under "deposit". If a "code" argument is present and no loaded product has that
 * id, a message is shown after binding. A connection failure hides the progress bar and shows the
 * exception message.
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

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.OpenDepositActivity;
import com.ellevio.mobilebanksina.adapter.OpenDepositAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.OpenDepositBean;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;

import java.util.ArrayList;

public final class OpenDepositListFragment extends BaseTabFragment {

    /**
     * Both values come from the optional arguments. Only code is used in the shown code, to check
     * that a product with that id was loaded.
     */
    private String code, title;
    private CircularProgress progressBar;
    private ListView listView;
    private RelativeLayout noDataLayout;
    /**
     * Stays null until the first load succeeds. It lives on the fragment, so a rebuilt view can
     * rebind without fetching again.
     */
    private ArrayList<OpenDepositBean> deposits = null;


    @Override
    public View onCreateView ( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState ) {

        final View     view = inflater.inflate(R.layout.fragment_listview , container , false);

        listView = (ListView) view.findViewById(R.id.listview);
        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.no_data);
        noDataLayout.setVisibility(View.GONE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick ( AdapterView<?> adapterView , View view , int i , long l ) {
                // The clicked row's bean is passed to the activity as a parcelable extra.
                OpenDepositBean openDeposit = (OpenDepositBean) adapterView.getItemAtPosition(i);
                Bundle bundle  = new Bundle();
                bundle.putParcelable("deposit" , openDeposit);
                final Intent intent = new Intent(getActivity() , OpenDepositActivity.class);
                intent.putExtras(bundle);
                AppUtils.startActivitySafely(getActivity() , intent);
                getActivity().overridePendingTransition(R.anim.enter , R.anim.exit);
            }
        });

        Bundle bundle = getArguments();
        if ( bundle != null ) {
            code = bundle.getString("code");
            title = bundle.getString("title");
        }

        // A non-null list means an earlier load finished, so it is bound again instead of being
        // requested again.
        if ( deposits == null ) {
            loadDeposits();
        } else {
            bindDeposits();
        }

        registerScreen(null);
        hideActionMenuIcons();
        return view;
    }

    private void loadDeposits() {
        progressBar.setVisibility(View.VISIBLE);
        // The fetch runs off the main thread. Both success and failure switch back to the main
        // thread before touching any view.
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    // The field is assigned on the background thread and then read by bindDeposits
                    // on the main thread.
                    deposits = BankService.getInstance(getActivity()).getOpenDeposits();
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            bindDeposits();
                        }
                    });
                } catch (final ConnectionException ex) {
                    // ex is final so the main-thread runnable can read its message.
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            AppUtils.showMessage(getActivity(), ex.getMessage(), 1);
                        }
                    });
                }
            }
        });
    }

    private void bindDeposits() {
        final OpenDepositAdapter depositAdapter = new OpenDepositAdapter(getActivity(), R.layout.row_open_deposit, deposits);
        listView.setAdapter(depositAdapter);

        // The id is compared as a string; for example, code "15" matches a product with id 15. The
        // message appears only when no product matches, and the list is bound either way.
        if (code != null) {
            boolean foundIt = false;
            for (OpenDepositBean deposit : deposits) {
                if (code.equals(deposit.getId() + "")) {
                    foundIt = true;
                    break;
                }
            }
            if (!foundIt) {
                AppUtils.showMessage(getActivity(), "\u0627\u064a\u0646 \u0633\u067e\u0631\u062f\u0647 \u0628\u0647 \u0635\u0648\u0631\u062a \u0622\u0646\u0644\u0627\u06cc\u0646 \u0642\u0627\u0628\u0644 \u0627\u0641\u062a\u062a\u0627\u062d \u0646\u064a\u0633\u062a\u060c \u0644\u0637\u0641\u0627 \u0628\u0647 \u0634\u0639\u0628 \u0645\u0631\u0627\u062c\u0639\u0647 \u0646\u0645\u0627\u064a\u064a\u062f", 1);
            }
        }
    }

}
