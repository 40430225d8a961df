/*
 * Fills each row of a list of AtmBean entries, which are either machines or another kind of site
 * as the isAtm flag selects. getView reuses or inflates the row_atm layout, then writes a fixed
 * kind label, a status label, the name, province, city and address. It shows a map icon only for
 * entries that have coordinates. Tapping that icon hands the entry and a kind tag to the callback
 * passed to the constructor, which is the only way this adapter reports a choice.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.AtmBranchSelectCallback;
import com.ellevio.mobilebanksina.model.AtmBean;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;

public final class AtmAdapter extends ArrayAdapter<AtmBean> {

    private ArrayList<AtmBean> atms;
    private Activity activity;
    /**
     * Fixed for the adapter's whole life; it picks both the kind label on every row and the tag
     * sent with a map tap.
     */
    private boolean isAtm;
    private AtmBranchSelectCallback listener;

    public AtmAdapter(Activity activity, ArrayList<AtmBean> atms, boolean isAtm, AtmBranchSelectCallback listener) {
        super(activity, R.layout.row_atm, atms);
        this.activity = activity;
        this.atms = atms;
        this.isAtm = isAtm;
        this.listener = listener;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row still holds its earlier contents, so every view below is written again
        // for the new position.
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.row_atm, parent, false);
        }


        SinaTextView codeBranch = (SinaTextView) view.findViewById(R.id.code_branch);
        SinaTextView status = (SinaTextView) view.findViewById(R.id.status);
        SinaTextView name = (SinaTextView) view.findViewById(R.id.name_branch);
        SinaTextView address = (SinaTextView) view.findViewById(R.id.address_branch);
        SinaTextView city2 = (SinaTextView) view.findViewById(R.id.city2_branch);
        SinaTextView city = (SinaTextView) view.findViewById(R.id.city_branch);
        ImageView map = (ImageView) view.findViewById(R.id.map);


        // These labels only group statements; no break targets any of them.
        code_branch:
        {
            codeBranch.setText(isAtm ? "\u062e\u0648\u062f\u067e\u0631\u062f\u0627\u0632" : "\u067e\u06cc\u0634\u062e\u0648\u0627\u0646");
        }


        final AtmBean atm = atms.get(position);


        atm_status:
        {

            int atmstatus = atm.getStatus();
            // Codes 0 to 3 each get their own fixed label; any other value sets no text here.
            switch (atmstatus) {
                case 0:
                    status.setText("\u0646\u0627\u0645\u0634\u062e\u0635");
                    break;
                case 1:
                    status.setText("\u0641\u0639\u0627\u0644");
                    break;
                case 2:
                    status.setText("\u063a\u06cc\u0631\u0641\u0639\u0627\u0644");
                    break;
                case 3:
                    status.setText("\u0628\u062f\u0648\u0646 \u0648\u062c\u0647 \u0646\u0642\u062f");
                    break;
            }
        }


        atm_indentify:
        {
            name.setText(atm.getName());
        }

        atm_city:
        {
            city.setText(atm.getProvince());
        }
        atm_city2:
        {
            city2.setText(atm.getCity());
        }

        atm_address:
        {
            address.setText(atm.getAddress());
        }


        atm_map:
        {
            // Both coordinates must be nonzero, so an entry with 0 latitude or 0 longitude counts
            // as having no location; INVISIBLE rather than GONE keeps the icon's space in the
            // layout.
            if (atm.getLatitude() != 0 && atm.getLongitude() != 0) {
                map.setVisibility(View.VISIBLE);
            } else {
                map.setVisibility(View.INVISIBLE);
            }
            // A new listener replaces the one left on a recycled row, and it captures this
            // position's atm, so a tap reports the entry shown now.
            map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null callback the tap does nothing; otherwise the tag sent is "atm"
                    // or "cashless", chosen by isAtm.
                    if (listener != null) {
                        if (isAtm)
                            listener.onAtmSelected("atm", atm);
                        else
                            listener.onAtmSelected("cashless", atm);


                    }
                }
            });
        }


        return view;
    }
}
