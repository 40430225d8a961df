/*
 * Feeds an expandable list of change-log entries, where each group is a version header and its
 * children are that version's description rows. Group order comes from the groups list. Each
 * group's children are found by using the group object itself as the key into the map. Every group
 * in the list therefore needs a map entry, or getChild and getChildrenCount call get and size on a
 * null result. Header rows show an up arrow when expanded and a down arrow when collapsed.
 */
package com.ellevio.mobilebanksina.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.ChangeLogBean;
import com.ellevio.mobilebanksina.model.ChangeLogNewBean;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ChangeLogAdapter extends BaseExpandableListAdapter {

	private ArrayList<ChangeLogNewBean> groups;
	/**
	 * Keyed by the group object, so lookups depend on how ChangeLogNewBean defines equality and
	 * hashing.
	 */
	private HashMap<ChangeLogNewBean, ArrayList<ChangeLogBean>> childrenByGroup;
	private Context context;

	public ChangeLogAdapter(Context context, ArrayList<ChangeLogNewBean> groups, HashMap<ChangeLogNewBean, ArrayList<ChangeLogBean>> childrenByGroup) {
		this.context = context;
		this.groups = groups;
		this.childrenByGroup = childrenByGroup;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Two lookups: the position gives the group, and the group gives its child list.
		return childrenByGroup.get(groups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which fits hasStableIds returning false: after the data
		// changes, the same id can point to a different entry.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		ChangeLogBean channel = (ChangeLogBean) getChild(groupPosition, childPosition);
		if (convertView == null) {

			LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the root layout attributes in the row XML are not
			// applied from a parent.
			convertView = infalInflater.inflate(R.layout.row_change_log, null);
		}
		SinaTextView v = convertView.findViewById(R.id.desc);
		v.setText(channel.getDesc());

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childrenByGroup.get(groups.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		ChangeLogNewBean group = (ChangeLogNewBean) getGroup(groupPosition);
		if (convertView == null) {

			LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.row_change_log_header_expandable, null);
		} 
		ImageView v = convertView.findViewById(R.id.arrow);
		// The arrow is set on every bind, so a recycled header always matches the current expanded
		// state of its group.
		v.setImageResource(isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down);
		SinaTextView vv = convertView.findViewById(R.id.title);
		vv.setText(group.getVersionName());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
