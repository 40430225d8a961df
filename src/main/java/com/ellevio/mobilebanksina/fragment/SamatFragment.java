/*
 * Loads the Samat list from BankService on a high-priority background task. It shows the list in a
 * RecyclerView, or an empty-state text when there are no rows. loadSamat shows the progress
 * indicator, fetches the data, and posts either onSamatLoaded or showError to the main thread;
 * both hide the indicator. The fragment registers itself as the tab listener, so onPositionChanged
 * runs loadSamat again.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.SamatAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.PositionCallback;
import com.ellevio.mobilebanksina.model.SamatBean;
import com.ellevio.mobilebanksina.model.SamatResponse;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public class SamatFragment extends BaseTabFragment implements PositionCallback
{
    private CircularProgress progressBar;
    private SinaTextView emptyText;
    private RecyclerView samatList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_samat, container, false);

        progressBar = (CircularProgress) v.findViewById(R.id.progressbar);
        // Hidden at first; loadSamat makes it visible at the start of each request.
        progressBar.setVisibility(View.GONE);

        emptyText = (SinaTextView) v.findViewById(R.id.txtEmpty);
        samatList = (RecyclerView) v.findViewById(R.id.rvSamatList);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        samatList.setLayoutManager(llm);
        loadSamat();
        // No back callback is registered for this screen.
        registerScreen(null);

        hideActionMenuIcons();
        showOnlyMenuIcon(R.drawable.ic_refresh);

        setTabListener(this);

        return v;
    }

    /**
     * Each call starts a new fetch, even while an earlier one is still pending. The fetch that
     * finishes last decides which list is shown.
     */
    private void loadSamat()
    {
        progressBar.setVisibility(View.VISIBLE);

        Tasks.submitHigh(new PriorityTask()
        {
            private void onSamatLoaded(final SamatResponse response)
            {
                progressBar.setVisibility(View.GONE);
                showSamat(response);
                // After the list is shown, a fixed confirmation message appears as a short toast.
                String message = "\u062f\u0631\u06cc\u0627\u0641\u062a \u062a\u0633\u0647\u06cc\u0644\u0627\u062a \u0633\u0645\u0627\u062a \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0646\u062c\u0627\u0645 \u0634\u062f";
                AppUtils.showMessage(getActivity(), message,
                        Toast.LENGTH_SHORT);
            }

            private void showError(ConnectionException ex)
            {
                progressBar.setVisibility(View.GONE);
                AppUtils.showMessage(getActivity(), ex.getMessage(),
                        Toast.LENGTH_LONG);
            }

            @Override
            public void run()
            {
                try
                {
                    // Skips the request when the fragment is not attached to an activity, because
                    // the service instance is obtained from the activity.
                    if (getActivity() == null)
                        return;

                    final SamatResponse response = BankService.getInstance(
                            getActivity()).inquireSamat();

                    Tasks.runOnMainThread(getActivity(), new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onSamatLoaded(response);
                        }
                    });

                } catch (final ConnectionException ex)
                {
                    Tasks.runOnMainThread(getActivity(), new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showError(ex);
                        }
                    });
                }
            }
        });
    }

    private void showSamat(SamatResponse samatResponse)
    {
        // The local list has the same name as the field, so the view is reached through
        // this.samatList. A null or empty list hides the RecyclerView and shows the empty text;
        // otherwise a new SamatAdapter is attached on every load.
        List<SamatBean> samatList = samatResponse.getEstelamAsliRowsList();
        if ((samatList == null) || (samatList.size() == 0))
        {
            this.samatList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else
        {
            emptyText.setVisibility(View.GONE);
            this.samatList.setVisibility(View.VISIBLE);
            SamatAdapter samatAdapter = new SamatAdapter(getContext(), samatList);
            this.samatList.setAdapter(samatAdapter);
            samatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called through the tab listener registered in onCreateView. Any position change reloads the
     * list, and the index itself is not used.
     */
    @Override
    public void onPositionChanged(int index)
    {
        loadSamat();
    }
}
