/*
 * Lists change-log entries from the application in an expandable list, with one group per entry
 * and that entry's items as its children. onCreateView builds the ordered group list and a
 * group-to-children map for ChangeLogAdapter. The expand listener then collapses the previously
 * opened group whenever a different one opens, so at most one group expanded this way stays open.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.ChangeLogAdapter;
import com.ellevio.mobilebanksina.model.ChangeLogBean;
import com.ellevio.mobilebanksina.model.ChangeLogNewBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CashlessFragment extends BaseTabFragment {

    private ExpandableListView listView;
    private int expandedGroup = -1;

    /**
     * -1 means no group has been recorded yet. Example: with group 0 open, expanding group 2
     * collapses 0 and records 2, while re-expanding the recorded group collapses nothing.
     */
    private void onGroupExpanded(int groupTitle) {
        if (this.expandedGroup != -1 && groupTitle != this.expandedGroup) {
            this.listView.collapseGroup(this.expandedGroup);
        }
        this.expandedGroup = groupTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_changelog, container, false);
        this.listView = (ExpandableListView) view.findViewById(R.id.listview);
        HashMap<ChangeLogNewBean,ArrayList<ChangeLogBean>> logList = new HashMap<>();
        ArrayList<ChangeLogNewBean> groups_title = new ArrayList<ChangeLogNewBean>();
        ArrayList<ChangeLogNewBean> changeLogNewBeans = HamrahBankSinaApplication.getInstance().getChangeLogs();
        for (int i = 0; i < changeLogNewBeans.size(); i++) {
            ChangeLogNewBean sparseArrayBean = changeLogNewBeans.get(i);
            groups_title.add(sparseArrayBean);
            List<ChangeLogBean> changeLogBeans = sparseArrayBean.getChangeLogBeans();
            // The cast requires getChangeLogBeans to return an ArrayList. groups_title keeps the
            // display order, because the HashMap keeps none.
            logList.put(sparseArrayBean, (ArrayList<ChangeLogBean>) changeLogBeans);
        }
        ChangeLogAdapter adapter = new ChangeLogAdapter(getContext(), groups_title,logList);
        this.listView.setAdapter(adapter);
        this.listView.setOnGroupExpandListener(groupTitle -> CashlessFragment.this.onGroupExpanded(groupTitle));
        // The listener is set before this call, so opening group 0 here also records 0 in
        // expandedGroup.
        listView.expandGroup(0);
        return view;
    }

}
