/*
 * Lists all dashboard service entries from the Room database, with a selection toggle, on a
 * settings tab. onCreateView sets the title, registers an item click handler on the ListView and
 * then calls loadServices. loadServices installs the adapter and sets the list's height. Each tap
 * flips the tapped entry's selected flag, redraws the list and saves the change.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.DashboardSettingAdapter;
import com.ellevio.mobilebanksina.model.room.DashboardSettingRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class DashboardServiceSettingFragment extends BaseTabFragment {

    private SinaTextView titleView;
    private ListView listView;

    private DashboardSettingAdapter adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_dashboad_listview2, container, false);

        titleView = rootView.findViewById(R.id.title);
        titleView.setText(getString(R.string.dashboard_setting_service));

        listView = rootView.findViewById(R.id.listview);
        // Registered before the adapter exists. Taps that arrive before loadServices assigns the
        // adapter are ignored by the null check.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (adapter == null)
                    return;

                // Reads the item from the ListView's own adapter at the tapped position.
                final DashboardSettingRoom item = (DashboardSettingRoom) listView.getAdapter().getItem(i);
                // Toggles the flag, so a selected service becomes unselected and an unselected one
                // becomes selected.
                item.setSelected(!item.isSelected());
                adapter.notifyDataSetChanged();
                // The flag is saved after the redraw, and each tap writes the row at once.
                HamrahBankSinaApplication.getInstance().getDatabase().dashboardSettingDao().update(item);

            }
        });

        loadServices();

        return rootView;
    }

    private void loadServices() {

        // Unlike the card, deposit and loan tabs, every row the query returns is listed.
        final List<DashboardSettingRoom> services = HamrahBankSinaApplication.getInstance().getDatabase().dashboardSettingDao().selectServices();

        adapter = new DashboardSettingAdapter(getActivity(), R.layout.row_settings_dashboard_selection, services);
        listView.setAdapter(adapter);

        // Sets the ListView's height to the value AppUtils.measureListHeight computes for it,
        // after the adapter is attached.
        AppUtils.setListHeight(listView, AppUtils.measureListHeight(listView));

    }

}
