/*
 * Fills a branch info panel from a BranchBean stored under the "branch" argument and wires two
 * navigation buttons. The car button sends the branch coordinates to the listener's
 * onLocationSelected and the walk button sends them to onLocationAction. setNavigationListener
 * must therefore be called before either button is tapped.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.LocationCallback;
import com.ellevio.mobilebanksina.model.BranchBean;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaTextView;

public final class BranchInfoFragment extends Fragment {
	/**
	 * Null until setNavigationListener is called, and both click handlers dereference it.
	 */
	private LocationCallback navigationListener;

	public void setNavigationListener(LocationCallback navigationListener) {
		this.navigationListener = navigationListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_branch_infowindow, container, false);
		final SinaTextView typeBranch = (SinaTextView) view.findViewById(R.id.type_branch);
		final SinaTextView codeBranch = (SinaTextView) view.findViewById(R.id.code_branch);
		final SinaTextView nameBranch = (SinaTextView) view.findViewById(R.id.name_branch);
		final SinaTextView addressBranch = (SinaTextView) view.findViewById(R.id.address_branch);
		final SinaTextView telBranch = (SinaTextView) view.findViewById(R.id.tel_branch);
		final SinaTextView faxBranch = (SinaTextView) view.findViewById(R.id.fax_branch);
		final SinaTextView manager = (SinaTextView) view.findViewById(R.id.manager);
		final SinaTextView services = (SinaTextView) view.findViewById(R.id.services);
		final SinaButton carNavigation = (SinaButton) view.findViewById(R.id.nav_car);
		final SinaButton walkNavigation = (SinaButton) view.findViewById(R.id.nav_walk);
		// Requires arguments with a parcelable under "branch"; without them this line or the
		// switch below throws.
		final BranchBean branch = (BranchBean) this.getArguments().getParcelable("branch");

		// Fallback label for activity codes outside 0 to 3; it is the same text as case 2.
		typeBranch.setText("\u0631\u06cc\u0627\u0644\u06cc");

		// Codes 0 to 3 each pick their own label, and any other code keeps the fallback set above.
		switch (branch.getActivity()) {
			case 0:
				typeBranch.setText("\u0646\u0627\u0645\u0634\u062e\u0635");
				break;
			case 1:
				typeBranch.setText("\u0627\u0631\u0632\u06cc");
				break;
			case 2:
				typeBranch.setText("\u0631\u06cc\u0627\u0644\u06cc");
				break;
			case 3:
				typeBranch.setText("\u0627\u0631\u0632\u06cc - \u0631\u06cc\u0627\u0644\u06cc");
				break;
		}

		// The code is appended after a fixed label prefix and a space.
		codeBranch.setText("\u0634\u0639\u0628\u0647 " + branch.getCode());
		codeBranch.setTextColor(this.getResources().getColor(android.R.color.black));
		nameBranch.setText(branch.getName());
		nameBranch.setTextColor(this.getResources().getColor(R.color.color8));

		telBranch.setText(branch.getTelephone());
		telBranch.setTextColor(this.getResources().getColor(android.R.color.black));
		faxBranch.setText(branch.getFax());
		faxBranch.setTextColor(this.getResources().getColor(android.R.color.black));
		addressBranch.setText(branch.getAddress());
		addressBranch.setTextColor(this.getResources().getColor(android.R.color.black));
		// Concatenating with an empty string gives setText a String whatever getManagerName
		// returns, and a null becomes the text "null".
		manager.setText("" + branch.getManagerName());
		manager.setTextColor(this.getResources().getColor(android.R.color.black));
		// Built from two flags. Both flags give the card label, a dash separator and the queue
		// label; only the queue flag gives text starting with " - "; neither flag leaves it empty.
		String serviceText = "";
		if (branch.isHasAniCard()) {
			serviceText = serviceText + "\u0622\u0646\u06cc\u200c\u06a9\u0627\u0631\u062a";
		}
		if (branch.isHasQueueSystem()) {
			serviceText = serviceText + " - \u0635\u0641 \u0627\u0646\u062a\u0638\u0627\u0631";
		}
		services.setText(serviceText);
		services.setTextColor(this.getResources().getColor(android.R.color.black));
		carNavigation.setText(this.getString(R.string.map_nav));
		carNavigation.setIcon(R.drawable.map_nav);
		carNavigation.tintIcon(this.getContext(), R.color.iconColorWhite);
		carNavigation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Coordinates are read from the branch captured when the view was built.
				BranchInfoFragment.this.navigationListener.onLocationSelected(new LatLng(branch.getLatitude(), branch.getLongitude()));
			}
		});
		walkNavigation.setText(this.getString(R.string.map_nav_walk));
		// The walk button gets no icon, unlike the car button.
		walkNavigation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BranchInfoFragment.this.navigationListener.onLocationAction(new LatLng(branch.getLatitude(), branch.getLongitude()));
			}
		});
		return view;
	}
}
