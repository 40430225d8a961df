/*
 * Fills branch rows from BranchRoom records, using the same row_branch2 layout, type labels,
 * services line and map-visibility rule as the bean-based branch adapter. The location fields come
 * from a different source: the province field always shows a dash, and the city name is looked up
 * through the application's database by the branch's city id on each getView call. The activity,
 * list and callback passed in are kept for the adapter's lifetime.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.AtmBranchSelectCallback;
import com.ellevio.mobilebanksina.model.room.BranchRoom;
import com.ellevio.mobilebanksina.model.room.CityRoom;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are rebuilt on each getView call without a view holder, so every call repeats the view
 * lookups and the database query.
 */
public class BranchRoomAdapter extends ArrayAdapter<BranchRoom> {
    private Activity activity;
    private ArrayList<BranchRoom> branches;
    private AtmBranchSelectCallback listener;

    public BranchRoomAdapter(Activity activity, ArrayList<BranchRoom> branches, AtmBranchSelectCallback listener) {
        super(activity, R.layout.row_branch2, branches);

        this.activity = activity;
        this.branches = branches;
        this.listener = listener;
    }


    @Override
    public View getView(int position, View row, ViewGroup parent) {

        if (row == null)
            row = activity.getLayoutInflater().inflate(R.layout.row_branch2, parent, false);

        SinaTextView type = (SinaTextView) row.findViewById(R.id.type_branch);
        SinaTextView code = (SinaTextView) row.findViewById(R.id.code_branch);
        SinaTextView name = (SinaTextView) row.findViewById(R.id.name_branch);
        SinaTextView address = (SinaTextView) row.findViewById(R.id.address_branch);
        SinaTextView tel = (SinaTextView) row.findViewById(R.id.tel_branch);
        SinaTextView fax = (SinaTextView) row.findViewById(R.id.fax_branch);
        SinaTextView city2 = (SinaTextView) row.findViewById(R.id.city2_branch);
        SinaTextView city = (SinaTextView) row.findViewById(R.id.city_branch);
        SinaTextView post = (SinaTextView) row.findViewById(R.id.post_branch);
        SinaTextView manager = (SinaTextView) row.findViewById(R.id.manager);
        SinaTextView services = (SinaTextView) row.findViewById(R.id.services);
        ImageView map = (ImageView) row.findViewById(R.id.map);

        // Indexes the list passed in at construction, which is the same list the superclass
        // counts.
        final BranchRoom branch = branches.get(position);
        // This uses the same mapping as for branch beans: codes 0 to 3 get their own labels, and
        // any other code shows the label of code 2.
        switch (branch.getActivity()) {
            case 0:
                type.setText("نامشخص");
                break;
            case 1:
                type.setText("ارزی");
                break;
            case 2:
                type.setText("ریالی");
                break;
            case 3:
                type.setText("ارزی - ریالی");
                break;
            default:
                type.setText("ریالی");
                break;

        }
        code.setText("شعبه " + branch.getCode());
        name.setText(branch.getName());
        // No province is read from the record, so this field is filled with a fixed dash.
        city.setText("-");
        tel.setText(branch.getTelephone());
        fax.setText(branch.getFax());
        address.setText(branch.getAddress());
        // Appending an empty string turns the postal code and the manager name into text, whatever
        // their types.
        post.setText(branch.getPostalCode() + "");
        manager.setText(branch.getManagerName() + "");

        // The query runs on whatever thread calls getView. The first match supplies the city name,
        // and an empty result shows a dash instead.
        List<CityRoom> cities = HamrahBankSinaApplication.getInstance().getDatabase().cityDao().selectById(branch.getCityId());
        if (cities.size() != 0)
            city2.setText(cities.get(0).getName());
        else
            city2.setText("-");

        String services_str = "";
        if (branch.isHasAniCard())
            services_str += "آنی\u200cکارت";

        if (branch.isHasQueueSystem())
            services_str += " - صف انتظار";

        services.setText(services_str);
        services.setTextColor(activity.getResources().getColor(android.R.color.black));

        // Set map visibility
        boolean hasLocation = true;
        // A coordinate equal to 0 on either axis hides the map icon but leaves its space in the
        // layout.
        if (branch.getLatitude() == 0 || branch.getLongitude() == 0)
            hasLocation = false;


        map.setVisibility(hasLocation ? View.VISIBLE : View.INVISIBLE);
        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        return row;
    }


}
