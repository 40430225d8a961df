/*
 * Builds a fixed help page as an expandable list. Each of the seventeen Help entries pairs a
 * section title and its help text with a menu icon and an illustration. The entries go to a
 * HelpAdapter, which is wrapped in a SlideExpandableListAdapter so each row's expandable part
 * opens and closes from its toggle view. Nothing is loaded asynchronously, so the progress and
 * empty views are hidden right away.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.HelpAdapter;
import com.ellevio.mobilebanksina.model.Help;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

public final class HelpListFragment extends BaseTabFragment
{
    private CircularProgress progress;
    private ListView listView;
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

        // Rows appear in the order added. Each Help takes two string resources followed by two
        // drawables, so a new section is added by appending one entry in the same shape.
        final List<Help> helpList = new ArrayList<>();

        helpList.add(new Help(getString(R.string.dashboard), getString(R.string.help11),
                R.drawable.menu_dashboard2, R.drawable.help_dashboard));

        helpList.add(new Help(getString(R.string.deposits), getString(R.string.help1),
                R.drawable.menu_deposit2, R.drawable.help_deposit));

        helpList.add(new Help(getString(R.string.cards), getString(R.string.help2),
                R.drawable.menu_card2, R.drawable.help_cards));

        helpList.add(new Help(getString(R.string.loans), getString(R.string.help3),
                R.drawable.menu_loans2, R.drawable.help_loans));

        helpList.add(new Help(getString(R.string.transfer), getString(R.string.help4),
                R.drawable.menu_transfer2, R.drawable.help_transfer));

        helpList.add(new Help(getString(R.string.bills), getString(R.string.help5),
                R.drawable.menu_bill2, R.drawable.help_bill));

        helpList.add(new Help(getString(R.string.cheques), getString(R.string.help12),
                R.drawable.menu_cheque2, R.drawable.help_cheque));

        helpList.add(new Help(getString(R.string.pfm), getString(R.string.help25),
                R.drawable.menu_pfm2, R.drawable.help_pfm));

        helpList.add(new Help(getString(R.string.reports), getString(R.string.help22),
                R.drawable.menu_reports2, R.drawable.help_auto_transfer));

        helpList.add(new Help(getString(R.string.tools), getString(R.string.help24),
                R.drawable.menu_tools2, R.drawable.help_tools));

        helpList.add(new Help(getString(R.string.contacts), getString(R.string.help32),
                R.drawable.menu_contacts_new_2, R.drawable.help_contacts));

        helpList.add(new Help(getString(R.string.bill_management), getString(R.string.help33),
                R.drawable.menu_bill_managment_new_2, R.drawable.help_bill_managment));

        helpList.add(new Help(getString(R.string.archives), getString(R.string.help9),
                R.drawable.menu_archive2, R.drawable.help_archive));

        helpList.add(new Help(getString(R.string.settings), getString(R.string.help8),
                R.drawable.menu_setting2, R.drawable.help_settings));

        helpList.add(new Help(getString(R.string.branches), getString(R.string.help15),
                R.drawable.menu_branch2, R.drawable.help_branch));

        helpList.add(new Help(getString(R.string.information), getString(R.string.help18),
                R.drawable.menu_info2, R.drawable.help_about));

        helpList.add(new Help(getString(R.string.voice), getString(R.string.help28),
                R.drawable.mic, R.drawable.help_voice));

        // The ListView is passed to the adapter as well as being the view that shows it.
        HelpAdapter adapter = new HelpAdapter(getActivity(), R.layout.row_help,
                helpList, listView);

        // Wraps the adapter so each row expands when its toggle is tapped
        SlideExpandableListAdapter adapterWrapper = new SlideExpandableListAdapter(
                adapter, R.id.toggle, R.id.expandable, R.id.arrow);

        // The wrapper, not HelpAdapter itself, must be the list's adapter. R.id.toggle,
        // R.id.expandable and R.id.arrow are looked up inside each row, so row_help needs views
        // with these ids.
        listView.setAdapter(adapterWrapper);

        return root;
    }
}
