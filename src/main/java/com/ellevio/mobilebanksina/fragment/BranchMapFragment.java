/*
 * Shows bank branches, ATMs and cashless ATMs on a Google map, with an interactive info window per
 * marker, and routes the user to a navigation app or an augmented-reality view from there.
 * onCreateView reads the arguments and starts an async security-provider install, and the map is
 * only requested from that install callback, a granted location permission or an accepted settings
 * dialog. onMapReady loads the marker icons, configures the map and then either shows one
 * passed-in place or loads nearby places. Loading depends on the device position kept on the
 * application singleton, and each type is fetched in the background unless it is already cached in
 * locations. Fetched lists are merged into locations, and redrawMarkers then rebuilds every marker
 * for the selected segment and zooms to fit them.
 */
package com.ellevio.mobilebanksina.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.appolica.interactiveinfowindow.InfoWindow;
import com.appolica.interactiveinfowindow.InfoWindowManager;
import com.appolica.interactiveinfowindow.fragment.MapInfoWindowFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.security.ProviderInstaller;
import com.google.ar.core.ArCoreApk;
import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.AugmentedRealityLocationActivity;
import com.ellevio.mobilebanksina.activity.LoginActivity;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.listener.LocationCallback;
import com.ellevio.mobilebanksina.listener.PositionCallback;
import com.ellevio.mobilebanksina.listener.RetryCallback;
import com.ellevio.mobilebanksina.model.AtmBean;
import com.ellevio.mobilebanksina.model.BranchBean;
import com.ellevio.mobilebanksina.model.BranchRequestBean;
import com.ellevio.mobilebanksina.model.GetAtmsResponseBean;
import com.ellevio.mobilebanksina.model.GetBranchesResponseBean;
import com.ellevio.mobilebanksina.model.MapLocationsBean;
import com.ellevio.mobilebanksina.utils.ApiClient;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Besides the map and location callbacks, this instance is the tab listener (setTabListener) and
 * the callback handed to every info window fragment, so navigation requests from those windows
 * come back through onLocationSelected and onLocationAction.
 */
public class BranchMapFragment extends BaseFragment implements ProviderInstaller.ProviderInstallListener,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks,
        LocationListener, OnMapReadyCallback, LocationCallback, PositionCallback {

    /**
     * Single places passed in the arguments; onMapReady shows one of them only when isNearest is
     * false, in the order branch, then atm, then cashlessAtm.
     */
    private BranchBean branch;
    private AtmBean atm;
    private AtmBean cashlessAtm;
    /**
     * Cache of fetched lists, one slot per type; the whole bean is null until the first fetch or a
     * "locations" argument, and a null slot means that type still has to be fetched.
     */
    private MapLocationsBean locations;
    private CircularProgress progress;
    private FloatingActionButton fab;
    /**
     * When true, onMapReady loads places around the device instead of showing a single passed-in
     * place.
     */
    private boolean isNearest;
    private boolean isMain;
    private SegmentedGroup radioType;
    private InfoWindowManager infoWindowManager;
    /**
     * Info window of the last tapped marker; redrawMarkers hides it before clearing, because its
     * marker is about to be removed.
     */
    private InfoWindow activeInfoWindow;
    /**
     * Built lazily by moveToMyLocation for fused location updates; checkLocationSettings uses its
     * own local client, not this one.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Set by loadMarkerIcons at the start of onMapReady; addAtmMarker and addBranchMarker read
     * them, so markers can only be added after that.
     */
    private BitmapDescriptor branchIcon, atmIcon, cashlessIcon;
    private LocationRequest locationRequest;
    /**
     * Mirrors the markers currently on the map and is emptied whenever the map is cleared in
     * redrawMarkers.
     */
    private ArrayList<Marker> markers = new ArrayList<>();
    private MapInfoWindowFragment mapFragment;
    /**
     * Set when request code 2 comes back in onActivityResult; the next onResume re-runs the
     * provider install and then resets it.
     */
    private boolean arInstallPending;
    private ArCoreApk.Availability arCoreAvailability = null;

    private AlphaAnimation fadeAnimation = new AlphaAnimation(1f, 0.5f);

    /**
     * Null until onMapReady; moveCameraToZoom, zoomToBounds and redrawMarkers check for null
     * before using it.
     */
    private GoogleMap googleMap;

    /**
     * Offered after the location permission is denied with no rationale to show; the activation
     * button sends the user to the system location-source settings through the passed context.
     */
    private void showLocationDisabledDialog(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_location, false, true);
        SinaButton cancelButton = (SinaButton) dialog.findViewById(R.id.returnButton);
        cancelButton.setText(getString(R.string.cancel));
        cancelButton.setBackground(R.drawable.background_rect11);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.dismissDialog(getActivity());
            }
        });

        SinaButton activationButton = (SinaButton) dialog.findViewById(R.id.submitButton);
        activationButton.setText(getString(R.string.activation));
        activationButton.setIcon(R.drawable.confirm);
        activationButton.tintIcon(getContext(), R.color.iconColorWhite);
        activationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.dismissDialog(getActivity());
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
    }

    /**
     * Centres on one place at a fixed street-level zoom of 15.
     */
    private void moveCamera(LatLng location, boolean animate) {
        moveCameraToZoom(location, animate, 15f);
    }

    /**
     * Does nothing before the map is ready or for a null location; animate chooses a smooth camera
     * move over an instant jump.
     */
    private void moveCameraToZoom(LatLng location, boolean animate, float zoom) {
        if (googleMap != null && location != null) {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(location, zoom);
            if (animate) {
                googleMap.animateCamera(update);
            } else {
                googleMap.moveCamera(update);
            }
        }
    }

    /**
     * The 150 px padding keeps edge markers clear of the screen border. Both the bounds build and
     * newLatLngBounds can throw, so the only caller wraps this in a try block.
     */
    private void zoomToBounds(LatLngBounds boundingBox) {
        if (googleMap != null && boundingBox != null) {
            int padding = 150;
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(boundingBox, padding);

            googleMap.animateCamera(update);
        }
    }

    /**
     * resource 1 gives the ATM icon and sets "isAtm" to true for the info window; any other value,
     * and 2 is the one used, gives the cashless icon and false. Needs googleMap and the icons to
     * be set already.
     */
    private void addAtmMarker(AtmBean atm, int resource) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(atm.getLatitude(), atm.getLongitude()));
        markerOptions.title(atm.getName());
        markerOptions.snippet(atm.getName());
        markerOptions.icon(resource == 1 ? atmIcon : cashlessIcon);
        Marker marker = googleMap.addMarker(markerOptions);

        int offsetX = AppUtils.dpToPx(getContext(), 0);
        int offsetY = AppUtils.dpToPx(getContext(), 50);
        // Places the info window 0 dp horizontally and 50 dp vertically from the marker, converted
        // to pixels for the current screen density.
        InfoWindow.MarkerSpecification manager = new InfoWindow.MarkerSpecification(offsetX, offsetY);
        Bundle bundle = new Bundle();
        bundle.putParcelable("atm", atm);
        bundle.putBoolean("isAtm", resource == 1);

        AtmInfoWindowFragment fragment = new AtmInfoWindowFragment();
        fragment.setArguments(bundle);
        fragment.setCallback(this);
        // The InfoWindow is stored as the marker tag; the marker click listener in onMapReady
        // reads it back and toggles it.
        marker.setTag(new InfoWindow(marker, manager, fragment));
        markers.add(marker);
    }

    /**
     * Same layout as addAtmMarker, but with the branch icon and a BranchInfoFragment that sends
     * navigation requests back to this fragment.
     */
    private void addBranchMarker(BranchBean branch) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(branch.getLatitude(), branch.getLongitude()));
        markerOptions.title(branch.getName());
        markerOptions.snippet(branch.getName());
        markerOptions.icon(branchIcon);
        Marker marker = googleMap.addMarker(markerOptions);

        int offsetX = AppUtils.dpToPx(getContext(), 0);
        int offsetY = AppUtils.dpToPx(getContext(), 50);
        InfoWindow.MarkerSpecification manager = new InfoWindow.MarkerSpecification(offsetX, offsetY);
        Bundle bundle = new Bundle();
        bundle.putParcelable("branch", branch);

        BranchInfoFragment fragment = new BranchInfoFragment();
        fragment.setArguments(bundle);
        fragment.setNavigationListener(this);
        marker.setTag(new InfoWindow(marker, manager, fragment));
        markers.add(marker);
    }

    /**
     * Checks that the device settings allow high-accuracy location with 10 s updates and a 5 s
     * fastest rate. setAlwaysShow(true) marks location as required, which changes the wording of
     * the resolution dialog.
     */
    private void checkLocationSettings(Context context) {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient,
                builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // The client was built only for this check, so it is disconnected as soon as the
                // answer arrives.
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                // Only RESOLUTION_REQUIRED leads to any action; success and the unfixable case are
                // just logged, and the map stays as it is.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        AppUtils.logDebug("locationSerivesAll location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        AppUtils.logDebug("locationSerivesLocation settings are not satisfied. Show the user a dialog to " +
                                "upgrade location settings ");

                        try {
                            // Show the resolution dialog; the result arrives in onActivityResult() with request code 1.
                            startIntentSenderForResult(status.getResolution().getIntentSender(), 1, null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException e) {
                            AppUtils.logDebug("locationSerivesPendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppUtils.logDebug("locationSerivesLocation settings are inadequate, and cannot be " +
                                "fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read with no null check here, so a "branch" bundle, even an empty one,
        // must always be supplied.
        View view = inflater.inflate(R.layout.fragment_branch_map, container, false);
        // Sets the default locale for the whole process, which affects any later formatting that
        // does not pass a Locale, as launchNavigation's fallback URL does.
        Locale.setDefault(new Locale("fa", "IR"));
        // Initialises the Maps library so that factories such as BitmapDescriptorFactory can be
        // used.
        MapsInitializer.initialize(getContext());
        progress = (CircularProgress) view.findViewById(R.id.progress);
        branch = getArguments().getParcelable("branch");
        atm = getArguments().getParcelable("atm");
        cashlessAtm = getArguments().getParcelable("cashless");
        locations = getArguments().getParcelable("locations");
        isNearest = getArguments().getBoolean("isNearest", false);
        isMain = getArguments().getBoolean("main", false);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // The button re-centres on the device position; loadLocations also clicks it in code to
        // start a location fix.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToMyLocation();
            }
        });

        mapFragment = (MapInfoWindowFragment)
                getChildFragmentManager().findFragmentById(R.id.map);

        // Uses the application context; the result comes back in onProviderInstalled or
        // onProviderInstallFailed, and the map itself is only requested from there. The progress
        // spinner stays visible until then.
        ProviderInstaller.installIfNeededAsync(HamrahBankSinaApplication.getInstance().getApplicationContext(), this);
        progress.setVisibility(View.VISIBLE);

        infoWindowManager = mapFragment.infoWindowManager();
        // Hides an open info window when the user flings the map.
        infoWindowManager.setHideOnFling(true);

        // The host must be a LoginActivity. Its voiceEnabled flag, copied from the "main"
        // argument, decides whether the menu icons appear and whether back closes the activity.
        if (getArguments() != null)
            ((LoginActivity) getActivity()).voiceEnabled = getArguments().getBoolean("main");

        arCoreAvailability = AppUtils.checkArCoreAvailability(getContext());

        if (((LoginActivity) getActivity()).voiceEnabled) {
            int sdk_version = Build.VERSION.SDK_INT;
            showOnlyMenuIcon(R.drawable.ic_filter);
            setMenu2Icon(R.drawable.ic_refresh);
            // The AR menu icon is only shown from API 24 (N), the same limit onPositionChanged
            // checks before offering AR.
            if (sdk_version >= Build.VERSION_CODES.N)
                setMenu3Icon(R.drawable.icon_ar_new);
        }

        radioType = (SegmentedGroup) view.findViewById(R.id.radioType);
        // getInt returns 0 for a missing key, so both a missing id and an id of 0 fall back to the
        // branch segment.
        radioType.check(getArguments() != null && getArguments().getInt("segmentedGroupId") != 0 ?
                getArguments().getInt("segmentedGroupId") : R.id.branch);
        radioType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // With a cache, redrawMarkers either draws the newly selected type or, if that
                // slot is still null, calls loadLocations(false) itself to fetch it.
                if (locations != null)
                    redrawMarkers();
                else
                    loadLocations(false);
            }
        });

        setTabListener(this);
        setScreenListener(new BackCallback() {
            @Override
            public void doBack() {
                // Clears the shared ApiClient before leaving the map screen by either path.
                ApiClient.getInstance().clearInstance();

                if (((LoginActivity) getActivity()).voiceEnabled)
                    getActivity().finish();
                else
                    showFragment(new LoginFragment(), "");
            }
        });

        return view;
    }

    /**
     * Both info-window entry points below end here and differ only in the flag they pass.
     */
    private void navigateTo(LatLng location, boolean showMessageOnError) {
        launchNavigation(location, showMessageOnError);
    }

    @Override
    public void onLocationSelected(LatLng location) {
        navigateTo(location, true);
    }

    @Override
    public void onLocationAction(LatLng location) {
        navigateTo(location, false);
    }

    private void launchNavigation(LatLng location, boolean showMessageOnError) {
        try {
            String url = "waze://?ll=" + location.latitude + ", " + location.longitude + "&navigate=yes";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage("com.waze");

            String gurl = "google.navigation:q=" + location.latitude + "," + location.longitude;
            Intent gintent = new Intent(Intent.ACTION_VIEW, Uri.parse(gurl));
            gintent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

            // EXTRA_INITIAL_INTENTS puts the waze intent in front of the apps matched by gintent.
            Intent chooserIntent = Intent.createChooser(gintent, getString(R.string.map_nav));
            Intent[] array = {intent};
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, array);

            startActivity(chooserIntent);
        } catch (ActivityNotFoundException e) {
            AppUtils.logException(e);
            try {
                // Locale.ENGLISH keeps ASCII digits and a dot whatever default onCreateView set;
                // %f gives six decimals, so (35.7, 51.4) becomes "daddr=35.700000,51.400000".
                String url = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f", location.latitude, location.longitude);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                AppUtils.logException(ex);
                // Shown only when both the chooser and the web fallback fail to find an activity.
                AppUtils.showMessageRes(getActivity(), R.string.error_navigation_app_not_found, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * First clicks the location button, which can trigger a fresh fix, and shows the spinner. With
     * no stored device position nothing else happens and the spinner stays visible.
     * onLocationFound later calls this again with force set to true.
     */
    private void loadLocations(boolean force) {
        fab.performClick();
        progress.setVisibility(View.VISIBLE);

        if (HamrahBankSinaApplication.getInstance().location != null) {
            switch (radioType.getCheckedRadioButtonId()) {
                case R.id.branch:
                    // force set to true always refetches, even when the list is cached. Otherwise
                    // the cached list is redrawn and the spinner hidden at once, because no
                    // background task will hide it.
                    if (locations == null || locations.getBranchBeans() == null || force)
                        fetchBranches();
                    else {
                        redrawMarkers();
                        progress.setVisibility(View.GONE);
                    }
                    break;
                case R.id.atm:
                    if (locations == null || locations.getAtmBeans() == null || force)
                        fetchAtms();
                    else {
                        redrawMarkers();
                        progress.setVisibility(View.GONE);
                    }
                    break;
                case R.id.cashless:
                    if (locations == null || locations.getCashlessBeans() == null || force)
                        fetchCashlessAtms();
                    else {
                        redrawMarkers();
                        progress.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * From API 23 (M) the runtime permission is checked first, and without it the method only asks
     * for it and stops. Below API 23 the install-time permission is assumed. In both branches the
     * map must be ready; then the API client is built once and every map location change is
     * forwarded to onLocationFound.
     */
    private void moveToMyLocation() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
            } else if (googleMap != null) {
                if (googleApiClient == null) {
                    buildGoogleApiClient();
                }
                googleMap.setMyLocationEnabled(true);
                googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        onLocationFound(location);
                    }
                });
            }
        } else if (googleMap != null) {
            if (googleApiClient == null) {
                buildGoogleApiClient();
            }
            googleMap.setMyLocationEnabled(true);
            googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    onLocationFound(location);
                }
            });
        }
    }

    /**
     * Request code 99 is the one matched in onRequestPermissionsResult; the method does nothing
     * when the permission is already granted.
     */
    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);
        }
    }

    /**
     * Writes the fix to the application singleton, which the fetch methods and openArView read. A
     * null fix, which getLastLocation can return, overwrites the stored value with null and skips
     * the camera move and the reload.
     */
    private void onLocationFound(Location location) {
        AppUtils.logDebug("myLocationFound");
        HamrahBankSinaApplication.getInstance().location = location;
        if (HamrahBankSinaApplication.getInstance().location != null) {
            moveCamera(new LatLng(HamrahBankSinaApplication.getInstance().location.getLatitude(),
                    HamrahBankSinaApplication.getInstance().location.getLongitude()), true);
            loadLocations(true);
        }

        // Stops both the fused updates and the map listener after a fix, but only while the client
        // is connected; otherwise the map listener keeps delivering fixes.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, BranchMapFragment.this);
            googleMap.setOnMyLocationChangeListener(null);
        }
    }

    /**
     * connect() is asynchronous; location updates start in onConnected, and failures go to
     * onConnectionFailed, which ignores them.
     */
    private synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();
    }

    /**
     * Rebuilds every marker for the selected segment from the cache and then zooms to fit them.
     * The map and the markers list are cleared even when locations is null, so calling this with
     * no cache leaves an empty map.
     */
    private void redrawMarkers() {
        if (activeInfoWindow != null)
            infoWindowManager.hide(activeInfoWindow);

        if (googleMap != null) {
            googleMap.clear();

            // Turns the my-location layer back on whenever the fine location permission is held.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }

            // Hides the default info window on tap; the interactive windows are driven from the
            // marker click listener instead.
            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    marker.hideInfoWindow();
                }
            });
        }

        if (markers != null)
            markers.clear();

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        if (locations == null)
            return;

        switch (radioType.getCheckedRadioButtonId()) {
            case R.id.branch:
                if (locations.getBranchBeans() != null) {
                    AppUtils.logDebug("locations.getBranchBeans() = " + locations.getBranchBeans().size());
                    for (BranchBean bean : locations.getBranchBeans()) {
                        // Each coordinate is tested on its own, so a place at (35.7, 0) or (0,
                        // 51.4) is left off the map and out of the bounds.
                        if (bean.getLatitude() != 0 && bean.getLongitude() != 0) {
                            addBranchMarker(bean);
                            AppUtils.logDebug("Branch Info in map= " + bean.getName() + " - " + bean.getCity() +
                                    " - " + bean.getLatitude() + " - " + bean.getLongitude());
                            // Two branches at (35.70, 51.40) and (35.80, 51.50) give bounds from
                            // the south-west point (35.70, 51.40) to the north-east point (35.80,
                            // 51.50), shown with 150 px padding.
                            boundsBuilder.include(new LatLng(bean.getLatitude(), bean.getLongitude()));
                        }
                    }
                } else
                    loadLocations(false);
                break;
            case R.id.atm:
                if (locations.getAtmBeans() != null) {
                    AppUtils.logDebug("locations.getAtmBeans() = " + locations.getAtmBeans().size());
                    for (AtmBean bean : locations.getAtmBeans()) {
                        if (bean.getLatitude() != 0 && bean.getLongitude() != 0) {
                            addAtmMarker(bean, 1);
                            boundsBuilder.include(new LatLng(bean.getLatitude(), bean.getLongitude()));
                        }
                    }
                } else
                    loadLocations(false);
                break;
            case R.id.cashless:
                if (locations.getCashlessBeans() != null) {
                    AppUtils.logDebug("locations.getCashlessBeans() = " + locations.getCashlessBeans().size());
                    for (AtmBean bean : locations.getCashlessBeans()) {
                        if (bean.getLatitude() != 0 && bean.getLongitude() != 0) {
                            addAtmMarker(bean, 2);
                            boundsBuilder.include(new LatLng(bean.getLatitude(), bean.getLongitude()));
                        }
                    }
                } else
                    loadLocations(false);
                break;
        }

        try {
            // build() throws IllegalStateException when no point was included, for example when
            // the list is empty or every place has a zero coordinate; that case is logged and the
            // camera stays where it is.
            zoomToBounds(boundsBuilder.build());
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Scales each marker to 25 by 30 dp without bitmap filtering. The cast requires the drawable
     * to be a BitmapDrawable, and must run before any marker is added.
     */
    private void loadMarkerIcons() {
        int height = AppUtils.dpToPx(getContext(), 30);
        int width = AppUtils.dpToPx(getContext(), 25);

        Bitmap bitmapBranch = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_marker_bank)).getBitmap();
        branchIcon = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmapBranch, width, height, false));

        Bitmap bitmapCashless = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_marker_bank)).getBitmap();
        cashlessIcon = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmapCashless, width, height, false));

        Bitmap bitmapAtm = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_marker_bank)).getBitmap();
        atmIcon = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmapAtm, width, height, false));
    }

    /**
     * Runs the request on a high-priority background task using the stored device position, which
     * loadLocations has already checked is not null. The result is applied on the main thread:
     * spinner hidden, map cleared, branch slot filled or a new cache created with the other slots
     * null, then redrawn.
     */
    private void fetchBranches() {
        Tasks.submitHigh(new PriorityTask() {
            private ConnectionException ex;
            private GetBranchesResponseBean response;

            public void run() {
                try {
                    response = BankService.getInstance(getActivity())
                            .getBranches(new BranchRequestBean(HamrahBankSinaApplication.getInstance().location.getLatitude() + "",
                                    HamrahBankSinaApplication.getInstance().location.getLongitude() + ""));
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.GONE);
                            googleMap.clear();
                            // A null response leaves the map cleared with no markers and the cache
                            // unchanged.
                            if (response != null) {
                                if (locations == null)
                                    locations = new MapLocationsBean(response.getData(), null, null);
                                else
                                    locations.setBranchBeans(response.getData());

                                redrawMarkers();
                            }
                        }
                    });
                } catch (ConnectionException ex1) {
                    // Kept in a field so that the main-thread runnable can read it for the
                    // message.
                    this.ex = ex1;
                    AppUtils.logException(ex);
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.GONE);
                            AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                        }
                    });

                }
            }
        });
    }

    /**
     * Same flow as fetchBranches, filling the ATM slot of the cache through the ATM request.
     */
    private void fetchAtms() {
        Tasks.submitHigh(new PriorityTask() {

            private ConnectionException ex;
            private GetAtmsResponseBean response;

            public void run() {
                try {
                    response = BankService.getInstance(getActivity())
                            .getAtms(new BranchRequestBean(HamrahBankSinaApplication.getInstance().location.getLatitude() + "",
                                    HamrahBankSinaApplication.getInstance().location.getLongitude() + ""));
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.GONE);
                            googleMap.clear();
                            if (response != null) {
                                if (locations == null)
                                    locations = new MapLocationsBean(null, response.getData(), null);
                                else
                                    locations.setAtmBeans(response.getData());

                                redrawMarkers();
                            }
                        }
                    });
                } catch (ConnectionException ex1) {
                    this.ex = ex1;
                    AppUtils.logException(ex);
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.GONE);
                            AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                        }
                    });

                }
            }
        });
    }

    /**
     * Same flow as fetchBranches, filling the cashless slot of the cache through the cashless
     * request.
     */
    private void fetchCashlessAtms() {
        Tasks.submitHigh(new PriorityTask() {

            private ConnectionException ex;
            private GetAtmsResponseBean response;

            public void run() {
                try {
                    response = BankService.getInstance(getActivity())
                            .getCashlessAtms(new BranchRequestBean(HamrahBankSinaApplication.getInstance().location.getLatitude() + "",
                                    HamrahBankSinaApplication.getInstance().location.getLongitude() + ""));
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.GONE);
                            googleMap.clear();
                            if (response != null) {
                                if (locations == null)
                                    locations = new MapLocationsBean(null, null, response.getData());
                                else
                                    locations.setCashlessBeans(response.getData());

                                redrawMarkers();
                            }
                        }
                    });
                } catch (ConnectionException ex1) {
                    this.ex = ex1;
                    AppUtils.logException(ex);
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.GONE);
                            AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                        }
                    });

                }
            }
        });
    }

    /**
     * The normal point where the map is first requested; onMapReady follows.
     */
    @Override
    public void onProviderInstalled() {
        mapFragment.getMapAsync(this);
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Don't have anything to do here
    }

    /**
     * For a user-resolvable error the map is not requested, and retry opens the store page for
     * Play services. Otherwise the map is still requested and an error dialog with an empty retry
     * is shown.
     */
    @Override
    public void onProviderInstallFailed(int resultCode, Intent errorIntent) {
        if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
            progress.setVisibility(View.GONE);
            AppUtils.showPlayServicesDialog(getContext(), null, null, new RetryCallback() {
                @Override
                public void onRetry() {
                    AppUtils.openMarket(getActivity(), "com.google.android.gms");
                }
            });
        } else {
            progress.setVisibility(View.GONE);
            mapFragment.getMapAsync(this);
            AppUtils.showPlayServicesDialog(getContext(), getString(R.string.google_play_error_title),
                    getString(R.string.error_google_Play_not_available), new RetryCallback() {
                        @Override
                        public void onRetry() {
                        }
                    });
        }
    }

    /**
     * Fused-location updates requested in onConnected arrive here and follow the same path as map
     * location changes.
     */
    @Override
    public void onLocationChanged(Location location) {
        onLocationFound(location);
    }

    /**
     * Uses a LocationRequest with default settings. After subscribing it handles the last known
     * location at once, which may be null.
     */
    @Override
    public void onConnected(Bundle bundle) {
        locationRequest = new LocationRequest();

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            onLocationFound(LocationServices.FusedLocationApi.getLastLocation(googleApiClient));
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Don't have anything to do here
    }

    /**
     * Can run more than once, since getMapAsync is also called after a granted permission, an
     * accepted settings dialog and a resumed provider install. Each run reloads the icons, resets
     * the listeners and moves the camera back to the fixed start point.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        loadMarkerIcons();

        this.googleMap = map;
        googleMap.setIndoorEnabled(false);

        // The location settings check is only started once the permission is already held;
        // otherwise onRequestPermissionsResult starts it after a grant.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
            checkLocationSettings(getContext());
        }
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the tap, so the map's default behaviour of centring and
                // opening its own window is skipped and only the interactive window is toggled.
                activeInfoWindow = (InfoWindow) marker.getTag();
                infoWindowManager.toggle(activeInfoWindow, true);
                return true;
            }
        });

        // A fixed starting view at zoom 5; the minimum zoom preference then stops the user zooming
        // out further than that.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(32.455097, 53.127339), 5f));
        googleMap.setMinZoomPreference(5f);

        if (isNearest) {
            loadLocations(false);
        } else {
            // Passed-in places are checked in the order branch, atm, cashless; with none of them,
            // the "locations" argument is drawn by redrawMarkers.
            if (branch != null) {
                addBranchMarker(branch);
                moveCamera(new LatLng(branch.getLatitude(), branch.getLongitude()), true);
            } else if (atm != null) {
                addAtmMarker(atm, 1);
                moveCamera(new LatLng(atm.getLatitude(), atm.getLongitude()), true);
            } else if (cashlessAtm != null) {
                addAtmMarker(cashlessAtm, 2);
                moveCamera(new LatLng(cashlessAtm.getLatitude(), cashlessAtm.getLongitude()), true);
            } else
                redrawMarkers();
        }
    }

    /**
     * Stops fused updates and the map listener while the fragment is not visible; nothing here
     * restarts them, though the location button can.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
                googleMap.setOnMyLocationChangeListener(null);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called even when the client is not connected.
        if (googleApiClient != null)
            googleApiClient.disconnect();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission result goes to BranchMapPermissions first, including the location
        // result with code 99.
        BranchMapPermissions.onCameraPermissionResult(this, requestCode, grantResults);

        // Request code 99 comes from requestLocationPermission.
        if (requestCode == 99) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A grant requests the map again so that onMapReady can turn on the my-location
                // layer, and then checks the device location settings.
                mapFragment.getMapAsync(this);
                checkLocationSettings(getContext());
            } else {
                // A false rationale after a denial means the system will not ask again, so the
                // user is pointed to settings; otherwise the permission is requested again.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
                    showLocationDisabledDialog(getActivity());
                else
                    requestLocationPermission();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs the provider install, whose callback requests the map again; the flag is cleared
        // either way.
        if (arInstallPending)
            ProviderInstaller.installIfNeededAsync(getContext(), this);
        arInstallPending = false;
    }

    /**
     * Needs both a stored device position and a cache. The AR activity receives only the list for
     * the selected segment, with the other two set to null.
     */
    public void openArView() {
        if (HamrahBankSinaApplication.getInstance().location == null) {
            AppUtils.showMessageRes(getActivity(), R.string.error_current_location_not_found, Toast.LENGTH_LONG);
            return;
        }

        if (locations == null)
            return;

        // A new bean is built so that nulling the unselected types does not touch the fragment's
        // own locations cache.
        MapLocationsBean data = new MapLocationsBean(locations.getBranchBeans(), locations.getAtmBeans(), locations.getCashlessBeans());

        switch (radioType.getCheckedRadioButtonId()) {
            case R.id.branch:
                data.setAtmBeans(null);
                data.setCashlessBeans(null);
                break;
            case R.id.atm:
                data.setBranchBeans(null);
                data.setCashlessBeans(null);
                break;
            case R.id.cashless:
                data.setBranchBeans(null);
                data.setAtmBeans(null);
                break;
        }

        Intent mainActivityIntent = new Intent(getActivity(), AugmentedRealityLocationActivity.class);
        mainActivityIntent.putExtra("locations", data);
        startActivity(mainActivityIntent);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Shown when a needed permission has not been granted.
     */
    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    public void showPermissionDenied() {
        AppUtils.showPermissionDenied(getActivity());
    }

    /**
     * Position 0 opens the branch search screen and passes the "main" flag on, position 1 forces a
     * reload of the current type, and position 2 checks whether the AR view can be offered.
     */
    @Override
    public void onPositionChanged(int position) {
        switch (position) {
            case 0:
                BranchesFragment fragment = new BranchesFragment();
                Bundle bundle = new Bundle();
                if (getArguments() != null)
                    bundle.putBoolean("main", getArguments().getBoolean("main"));
                fragment.setArguments(bundle);

                showFragment(fragment, getString(R.string.search_branches));
                break;
            case 1:
                loadLocations(true);
                break;
            case 2:
                // Re-read at tap time rather than reusing the value taken in onCreateView.
                arCoreAvailability = AppUtils.checkArCoreAvailability(getContext());
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    switch (arCoreAvailability) {
                        case UNSUPPORTED_DEVICE_NOT_CAPABLE:
                            AppUtils.showMessageRes(getActivity(), R.string.arCoreNotSupportedOnTheDevice, Toast.LENGTH_LONG);
                            break;
                        case UNKNOWN_TIMED_OUT:
                        case UNKNOWN_CHECKING:
                            AppUtils.showMessage(getActivity(), getString(R.string.arCoreUnknownCheckingError),
                                    Toast.LENGTH_LONG);
                            break;
                        case UNKNOWN_ERROR:
                            AppUtils.showMessage(getActivity(), getString(R.string.arCoreUnknownError),
                                    Toast.LENGTH_LONG);
                            break;
                        case SUPPORTED_NOT_INSTALLED:
                        case SUPPORTED_APK_TOO_OLD:
                            // For a missing or outdated AR package, offers a store link;
                            // setPackage limits the intent to the store app.
                            final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_install_arcore, true);
                            ((SinaTextView) dialog.findViewById(R.id.cleardataTitle)).setTextColor(getResources().getColor(android.R.color.black));

                            SinaButton acceptButton = (SinaButton) dialog.findViewById(R.id.exitYes);
                            acceptButton.setIcon(R.drawable.confirm);
                            acceptButton.tintIcon(getContext(), R.color.iconColorWhite);
                            acceptButton.setText(getString(R.string.update_arcore));

                            SinaButton cancelButton = (SinaButton) dialog.findViewById(R.id.exitNo);
                            cancelButton.setBackground(R.drawable.background_rect11);
                            cancelButton.setText(getString(R.string.cancel));
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.dismissDialog(getActivity());
                                }
                            });

                            acceptButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.dismissDialog(getActivity());
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                                            .setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.ar.core"));
                                    goToMarket.setPackage("com.android.vending");
                                    startActivity(goToMarket);
                                }
                            });
                            break;
                        // With AR support installed, the camera permission is requested; its
                        // result also reaches BranchMapPermissions through
                        // onRequestPermissionsResult.
                        case SUPPORTED_INSTALLED:
                            BranchMapPermissions.requestCameraPermission(this);
                            break;
                    }
                else
                    AppUtils.showMessageRes(getActivity(), R.string.arCoreNotSupported, Toast.LENGTH_LONG);
                break;
        }
    }

    /**
     * Code 1 is the settings resolution: on acceptance the map is requested again, and on cancel
     * only the spinner is hidden. Code 2 only marks a pending provider install for onResume.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the location settings resolution started in checkLocationSettings().
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // All required changes were successfully made
                    AppUtils.logDebug("locationSerivesUser agreed to make required location settings changes.");
                    mapFragment.getMapAsync(this);
                    break;
                case Activity.RESULT_CANCELED:
                    // The user was asked to change settings, but chose not to
                    AppUtils.logDebug("locationSerivesUser chose not to make required location settings changes.");
                    progress.setVisibility(View.GONE);
                    break;
            }
        } else if (requestCode == 2) {
            arInstallPending = true;
        }
    }
}
