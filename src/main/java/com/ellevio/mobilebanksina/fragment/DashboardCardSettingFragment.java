/*
 * Shows the chosen dashboard card, read from the Room database, on a settings tab and lets the
 * user remove it after confirming in a dialog. onCreateView inflates the layout and calls
 * loadCards, which builds a new adapter from the database. onQuit calls loadCards again to rebuild
 * the list. The adapter's item callback opens the dialog, and its yes button deletes the entry
 * from the database, removes it from the adapter's list and refreshes the view. The count field
 * tracks how many rows are listed and is read through getCount.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.DashboardSettingRecyclerAdapter;
import com.ellevio.mobilebanksina.listener.ItemViewCallback;
import com.ellevio.mobilebanksina.listener.QuitCallback;
import com.ellevio.mobilebanksina.model.room.DashboardSettingRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.List;

public final class DashboardCardSettingFragment extends BaseTabFragment implements QuitCallback {

    /**
     * Rows in the list: 0 or 1 after loadCards, and the remaining list size after each deletion.
     * Stays 0 until loadCards first runs.
     */
    private int count = 0;

    private SinaTextView titleView;
    private RecyclerView recyclerView;

    private DashboardSettingRecyclerAdapter adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_dashboad_listview, container, false);

        titleView = rootView.findViewById(R.id.title);
        titleView.setText(getString(R.string.dashboard_setting_card));

        recyclerView = rootView.findViewById(R.id.listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Must run after recyclerView is assigned, because loadCards sets the new adapter on it.
        loadCards();

        return rootView;
    }

    /**
     * Each call starts from an empty list and installs a fresh adapter and listener, so a reload
     * through onQuit replaces the previous ones instead of adding rows.
     */
    private void loadCards() {
        List<DashboardSettingRoom> cards = new ArrayList<>();
        // Queries the DAO on the calling thread. If three chosen cards are stored, only the first
        // one returned is kept.
        List<DashboardSettingRoom> roomCards = HamrahBankSinaApplication.getInstance().getDatabase().dashboardSettingDao().selectChosenCards();

        // only the first chosen card is shown
        if (roomCards.size() > 0) {
            cards.add(roomCards.get(0));
        }

        // An empty query result gives 0 here and an empty list.
        count = cards.size();

        adapter = new DashboardSettingRecyclerAdapter(getActivity(), R.layout.row_settings_dashboard, cards);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new ItemViewCallback() {
            @Override
            public void onItemViewBound(View view, int index) {
                // Does nothing if the callback runs before any adapter has been assigned.
                if (adapter == null)
                    return;
                // Captured as final so that the yes handler acts on exactly this entry.
                final DashboardSettingRoom card = adapter.getRooms().get(index);
                Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                SinaTextView title = dialog.findViewById(R.id.delete_title);
                title.setText(getActivity().getString(R.string.delete_card_title));
                SinaTextView desc = dialog.findViewById(R.id.delete_desc);
                desc.setText("آیا میخواهید کارت \n" + card.getNumber() + "\nاز پیشخوان حذف گردد؟");
                SinaTextView yes = dialog.findViewById(R.id.yes);
                yes.setTextColor(getResources().getColor(R.color.color8));
                SinaTextView no = dialog.findViewById(R.id.no);

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The database row is deleted first, then the in-memory list is changed
                        // and redrawn, so the screen matches storage.
                        HamrahBankSinaApplication.getInstance().getDatabase().dashboardSettingDao().delete(card);
                        adapter.getRooms().remove(card);
                        adapter.notifyDataSetChanged();

                        AppUtils.dismissDialog(getActivity());

                        // If the removed entry was marked selected and rows remain, the first
                        // remaining row becomes selected and is saved. With the single row
                        // loadCards provides, removing it empties the list and this branch is
                        // skipped.
                        if (card.isSelected() && adapter.getRooms().size() > 0) {
                            DashboardSettingRoom dashboardSetting = adapter.getRooms().get(0);
                            dashboardSetting.setSelected(true);
                            HamrahBankSinaApplication.getInstance().getDatabase().dashboardSettingDao().update(dashboardSetting);
                            adapter.notifyDataSetChanged();
                        }

                        // Keeps getCount in step with the list, for example 1 before the delete
                        // and 0 after it.
                        count = adapter.getRooms().size();

                    }
                });

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closing the dialog this way changes neither the database nor the list.
                        AppUtils.dismissDialog(getActivity());
                    }
                });

            }
        });

    }

    @Override
    public void onQuit() {
        loadCards();
    }

    public int getCount() {
        return count;
    }
}
