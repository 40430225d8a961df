/*
 * Shows a fixed "about" screen. It inflates the layout, fills in the view fields and styles them,
 * then gives each clickable view an outside action. The two buttons call AppUtils helpers that
 * rate the app and list the publisher's other apps. The web and pishkhan text views open fixed
 * addresses in a browser, and the phone view opens the dialer. Nothing runs after onCreateView
 * returns except these click handlers.
 */
package com.ellevio.mobilebanksina.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaTextView;

public final class AboutUsFragment extends BaseTabFragment {
    private TextView titleView;
    private SinaTextView descriptionView;
    private SinaTextView versionView;
    private SinaTextView dateView;
    private SinaTextView urlView;
    private SinaTextView pishkhanView;
    private SinaTextView telView;
    private SinaButton commentButton;
    private SinaButton otherAppsButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_aboutus, container, false);
        titleView = view.findViewById(R.id.title);
        descriptionView = view.findViewById(R.id.desc);
        versionView = view.findViewById(R.id.version);
        dateView = view.findViewById(R.id.date);
        urlView = view.findViewById(R.id.url);
        pishkhanView = view.findViewById(R.id.pishkhan);
        telView = view.findViewById(R.id.tel);
        commentButton = view.findViewById(R.id.comment);
        otherAppsButton = view.findViewById(R.id.other_apps);

        // The title font comes from AppUtils and needs a Context. getActivity is non-null here
        // because onCreateView runs while the fragment is attached.
        titleView.setTypeface(AppUtils.getBtitrTypeface(getActivity()));
        //noinspection ConstantConditions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            descriptionView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);

        commentButton.setText(getString(R.string.comment));
        commentButton.setIcon(R.drawable.comment);
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package name is read from the running application's own info when the button
                // is clicked. That way the rating helper always gets the installed package id, not
                // a value fixed in source.
                String appPackageName = HamrahBankSinaApplication.getInstance().getApplicationInfo().packageName;
                AppUtils.openBazaarRating(getActivity(), appPackageName);
            }
        });

        otherAppsButton.setText(getString(R.string.other_apps));
        otherAppsButton.setIcon(R.drawable.other_apps);
        otherAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openBazaarDeveloperPage(getActivity(), "000000000000");
            }
        });

        // The version text comes from the application object, so it follows whatever build is
        // installed.
        versionView.setText(HamrahBankSinaApplication.getInstance().getVersionName());
        versionView.setTextColor(getResources().getColor(android.R.color.black));

        PersianDate persianDate = new PersianDate();
        persianDate.setDate(2020, 5, 3);

        // The date label is a literal string set directly on the view.
        dateView.setText("مهر ماه 1401");
        dateView.setTextColor(getResources().getColor(android.R.color.black));
        urlView.setTextColor(getResources().getColor(android.R.color.white));
        telView.setTextColor(getResources().getColor(android.R.color.white));

        urlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with an https Uri lets the system choose whichever installed app
                // handles web links. The pishkhan handler below works the same way with a
                // different address.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.bank.example/"));
                startActivity(browserIntent);
            }
        });

        pishkhanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ib.bank.example/webbank/"));
                startActivity(browserIntent);
            }
        });

        telView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only puts the number into the dialer and leaves placing the call to
                // the user. For that reason no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + "02100000000"));
                startActivity(intent);
            }
        });

        return view;
    }
}
