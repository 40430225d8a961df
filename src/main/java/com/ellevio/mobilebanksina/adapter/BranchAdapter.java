/*
 * Fills list rows that describe bank branches, one BranchBean per row, in the row_branch2 layout.
 * getView maps the branch's numeric activity code to a type label, copies the branch's text
 * fields, builds a services line from two flags, and shows a map icon only when both coordinates
 * are non-zero. Tapping the map hands the branch to the AtmBranchSelectCallback. Tapping the phone
 * opens a confirm dialog, then a list of the numbers split from the phone field, and picking one
 * opens the dialer with that number. The activity, list and callback given to the constructor are
 * kept for the adapter's whole lifetime.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.AtmBranchSelectCallback;
import com.ellevio.mobilebanksina.model.BranchBean;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Rows are rebuilt in full on every getView call with no view holder, so each call repeats every
 * findViewById and sets every click listener again.
 */
public final class BranchAdapter extends ArrayAdapter<BranchBean> {
    private Activity activity = null;
    /**
     * The same list handed to the superclass; getView indexes it by position, so it must hold an
     * entry for every position the superclass counts.
     */
    private ArrayList<BranchBean> branches = null;
    /**
     * May be null; the map click checks for that before calling it.
     */
    private AtmBranchSelectCallback listener = null;

    public BranchAdapter(Activity activity, ArrayList<BranchBean> branches, AtmBranchSelectCallback listener) {
        super(activity, R.layout.row_branch2, branches);

        this.activity = activity;
        this.branches = branches;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        // A row is inflated only when no recycled one is given; every field and both click
        // listeners are overwritten below, so nothing from the branch a recycled row last showed
        // is kept.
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

        final BranchBean branch = branches.get(position);
        // Activity codes 0 to 3 each get a fixed label; any other code, for example 5, falls to
        // default and gets the same label as code 2.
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
        city.setText(branch.getProvince());
        city2.setText(branch.getCity());
        tel.setText(branch.getTelephone());
        fax.setText(branch.getFax());
        address.setText(branch.getAddress());
        // Appending an empty string makes the value a String whatever its type, so if it is an
        // int, setText does not treat it as a string resource id.
        post.setText(branch.getPostalCode() + "");
        manager.setText(branch.getManagerName() + "");

        // Each flag appends its own label, and the queue label carries its own leading separator;
        // with both flags set the line reads card label, dash, queue label, and with neither it
        // stays empty.
        String services_str = "";
        if (branch.isHasAniCard())
            services_str += "آنی\u200cکارت";

        if (branch.isHasQueueSystem())
            services_str += " - صف انتظار";

        services.setText(services_str);
        services.setTextColor(activity.getResources().getColor(android.R.color.black));

        // Set map visibility
        boolean hasLocation = true;
        // A coordinate of exactly 0 on either axis counts as no location; INVISIBLE hides the icon
        // but keeps its space, so the row layout does not shift.
        if (branch.getLatitude() == 0 || branch.getLongitude() == 0)
            hasLocation = false;


        map.setVisibility(hasLocation ? View.VISIBLE : View.INVISIBLE);
        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The string tag tells the receiver that the selected item is a branch.
                if (listener != null)
                    listener.onBranchSelected("branch", branch);
            }
        });

        tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This first dialog only asks for confirmation; its title and text come from
                // string resources, and the yes label is recoloured.
                Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_general, true);

                ((SinaTextView) dialog.findViewById(R.id.delete_title)).setText(activity.getString(R.string.call_branch_title));
                ((SinaTextView) dialog.findViewById(R.id.delete_desc)).setText(activity.getString(R.string.call_branch_desc));

                SinaTextView confirm = (SinaTextView) dialog.findViewById(R.id.yes);
                confirm.setTextColor(activity.getResources().getColor(R.color.color8));
                SinaTextView cancel = (SinaTextView) dialog.findViewById(R.id.no);

                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The phone field is split on every hyphen, so 111-222 gives the two
                        // entries 111 and 222; spaces next to a hyphen stay inside the entries.
                        final String [] phones = branch.getTelephone().split("-");

                        // split drops trailing empty pieces, so the array is empty only when the
                        // field holds nothing but hyphens, and in that case no list is shown.
                        if(phones.length != 0) {
                            Dialog dialog2 = AppUtils.createDialog(activity, R.layout.dialog_branch_phone_list, true);
                            ListView confirmDataView = (ListView) dialog2.findViewById(R.id.confirmListView);
                            // The list shows the same array the item click reads, so a tapped
                            // position maps straight to its number.
                            confirmDataView.setAdapter(new PhoneNumberAdapter(activity, R.layout.row_branch_phone_list, Arrays.asList(phones)));

                            confirmDataView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {
                                    AppUtils.dismissDialog(activity);
                                    // ACTION_DIAL with a tel: URI opens the dialer with the number
                                    // filled in; it does not place the call itself.
                                    String phoneNumber = "tel:" + phones[position];
                                    Intent call = new Intent(Intent.ACTION_DIAL);
                                    call.setData(Uri.parse(phoneNumber));
                                    activity.startActivity(call);
                                    AppUtils.dismissDialog(activity);
                                }
                            });

                        }

                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel only closes the dialog through the shared helper.
                        AppUtils.dismissDialog(activity);
                    }
                });
            }
        });


        return row;
    }



}
