/*
 * Builds the info panel for one map point. onCreateView reads an AtmBean under "atm" and a boolean
 * under "isAtm" from the fragment arguments. It fills the code, status, name and address texts and
 * wires two navigation buttons. Both buttons pass the bean's latitude and longitude as a LatLng to
 * the LocationCallback given through setCallback, so that setter must run before either button is
 * tapped.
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
import com.ellevio.mobilebanksina.model.AtmBean;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaTextView;

public final class AtmInfoWindowFragment extends Fragment {


    /**
     * Receives both navigation taps: the car button calls onLocationSelected and the walk button
     * calls onLocationAction, each with the same coordinates.
     */
    private LocationCallback callback;

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_atm_infowindow, container, false);

        SinaTextView codeText = (SinaTextView) view.findViewById(R.id.code_branch);
        SinaTextView typeText = (SinaTextView) view.findViewById(R.id.type_branch);
        SinaTextView nameText = (SinaTextView) view.findViewById(R.id.name_branch);
        SinaTextView addressText = (SinaTextView) view.findViewById(R.id.address_branch);
        SinaButton navCar = (SinaButton) view.findViewById(R.id.nav_car);
        SinaButton navWalk = (SinaButton) view.findViewById(R.id.nav_walk);

        // The arguments must hold a parcelable under "atm". The bean is captured as final so the
        // click handlers below read its coordinates at tap time.
        final AtmBean atm = getArguments().getParcelable("atm");
        boolean isAtm = getArguments().getBoolean("isAtm");

        // The isAtm flag only chooses which of two fixed labels the code text shows.
        codeText.setText(isAtm ? "خودپرداز" : "پیشخوان");

        // Status codes 0 to 3 each map to a fixed label. Any other value leaves the type text as
        // the layout inflated it.
        switch (atm.getStatus()) {
            case 0:
                typeText.setText("نامشخص");
                break;
            case 1:
                typeText.setText("فعال");
                break;
            case 2:
                typeText.setText("غیرفعال");
                break;
            case 3:
                typeText.setText("بدون وجه نقد");
                break;
        }
        nameText.setText(atm.getName());
        addressText.setText(atm.getAddress());


        navCar.setText(getString(R.string.map_nav));
        navCar.setIcon(R.drawable.map_nav);
        // Only the car button gets an icon, tinted white; the walk button shows text alone.
        navCar.tintIcon(getContext(), R.color.iconColorWhite);
        navCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                callback.onLocationSelected(new LatLng(atm.getLatitude(), atm.getLongitude()));
            }
        });

        navWalk.setText(getString(R.string.map_nav_walk));

        navWalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                callback.onLocationAction(new LatLng(atm.getLatitude(), atm.getLongitude()));
            }
        });


        return view;
    }
}
