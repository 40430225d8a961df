/*
 * Lets the user pick a province and then a city from two spinners, fetch that city's branches,
 * ATMs and cashless points, and show them either as a list or on a map or info-tabs screen. Each
 * network call runs as a high-priority task off the main thread and posts its result back through
 * Tasks.runOnMainThread, with the progress view shown while it runs. Provinces load 500 ms after
 * the view is created, choosing a province fetches its cities, and the map and list buttons call
 * showBranches after a 500 ms delay. The spinners, cityAdapter and the cities field are shared by
 * these callbacks, and the LoginActivity host's voiceEnabled flag, set from the "main" argument,
 * decides where the map button and back lead.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.LoginActivity;
import com.ellevio.mobilebanksina.adapter.CityAdapter;
import com.ellevio.mobilebanksina.adapter.ProvinceAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.listener.PositionCallback;
import com.ellevio.mobilebanksina.model.AtmBean;
import com.ellevio.mobilebanksina.model.BranchBean;
import com.ellevio.mobilebanksina.model.BranchRequestBean;
import com.ellevio.mobilebanksina.model.CityBean;
import com.ellevio.mobilebanksina.model.GetBranchResponseBean;
import com.ellevio.mobilebanksina.model.GetCityResponseBean;
import com.ellevio.mobilebanksina.model.GetProvinceResponseBean;
import com.ellevio.mobilebanksina.model.MapLocationsBean;
import com.ellevio.mobilebanksina.model.ProvinceBean;
import com.ellevio.mobilebanksina.utils.ApiClient;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;

import java.util.ArrayList;

/**
 * Fragment for choosing a location and reaching its branch results; the PositionCallback method it
 * implements has an empty body, so position changes have no effect here.
 */
public final class BranchesFragment extends BaseFragment implements PositionCallback {
    /**
     * Both spinners get a placeholder entry at index 0, so a selected position of 0 means nothing
     * has been chosen yet.
     */
    private SinaSpinnerView provinceSpinner;
    private SinaSpinnerView citySpinner;

    /**
     * Made visible when each request starts and hidden when its result or error is posted back on
     * the main thread.
     */
    private CircularProgress progress;
    /**
     * These three lists are replaced by showBranches with the lists from the latest response,
     * after the city and province names have been written into each bean.
     */
    private ArrayList<BranchBean> branches = new ArrayList<BranchBean>();
    private ArrayList<AtmBean> atms = new ArrayList<AtmBean>();
    private ArrayList<AtmBean> cashlesses = new ArrayList<AtmBean>();

    /**
     * showBranches sends these to the map screen only when at least one of them is non-empty; when
     * all three are empty, it sends the freshly fetched lists instead.
     */
    private ArrayList<BranchBean> mapBranches = new ArrayList<BranchBean>();
    private ArrayList<AtmBean> mapAtms = new ArrayList<AtmBean>();
    private ArrayList<AtmBean> mapCashlesses = new ArrayList<AtmBean>();

    /**
     * Backing list for the city adapter built by the province listener, which clears and refills
     * it in place; package-private rather than private.
     */
    ArrayList<CityBean> cities = new ArrayList<CityBean>();

    /**
     * Stays null until the first city list is shown, and the province listener resets the city
     * spinner only when it is non-null.
     */
    private CityAdapter cityAdapter;

    @Override
    public void onPositionChanged(int position) {
    }

    /**
     * Fetches provinces in the background, then on the main thread builds the province adapter
     * with a placeholder at index 0 and installs the selection listener that loads cities. Runs
     * 500 ms after onCreateView and again on each tap of refresh_states, and each run replaces
     * both the adapter and the listener.
     */
    private void loadProvinces() {
        progress.setVisibility(View.VISIBLE);

        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    // Runs on the worker thread; a ConnectionException from the call is caught
                    // below and shown as a message on the main thread.
                    final GetProvinceResponseBean provinces = BankService.getInstance(getActivity()).getProvinces();

                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.GONE);

                            // A null response or null data only shows the connection error, and no
                            // selection listener is installed, so cities cannot load until
                            // provinces are refreshed.
                            if (provinces != null && provinces.getData() != null) {
                                ArrayList<ProvinceBean> chapters = new ArrayList<ProvinceBean>();
                                // Placeholder with id -1 at index 0, so real provinces start at
                                // position 1; this is why both the listener and showBranches test
                                // for a position greater than 0.
                                chapters.add(new ProvinceBean(-1, "\u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f"));
                                chapters.addAll(provinces.getData());
                                ProvinceAdapter adapter = new ProvinceAdapter(getActivity(), R.layout.row_spinner,
                                        chapters);
                                provinceSpinner.setAdapter(adapter);

                                provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Picking the placeholder again does nothing, so the city
                                        // spinner keeps whatever list it already had.
                                        if (position > 0) {
                                            // Empties the city spinner before the new request, so
                                            // cities of the old province cannot be picked while it
                                            // runs; on the first selection there is no adapter
                                            // yet, so this step is skipped.
                                            if (cityAdapter != null) {
                                                cities.clear();
                                                cityAdapter = new CityAdapter(getActivity(), R.layout.row_spinner,
                                                        cities);
                                                citySpinner.setAdapter(cityAdapter);
                                            }

                                            // Held as a final reference so the callback can check
                                            // by identity whether this province is still the one
                                            // selected.
                                            final ProvinceBean province = (ProvinceBean) parent.getItemAtPosition(position);

                                            progress.setVisibility(View.VISIBLE);

                                            Tasks.submitHigh(new PriorityTask() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // From here the local name cities means the response
                                                        // and shadows the field of the same name.
                                                        final GetCityResponseBean cities = BankService.getInstance(getActivity()).getCities(new BranchRequestBean(province.getId()));

                                                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The cities of a province chosen before this one
                                                                // are dropped.
                                                                if (parent.getSelectedItem() != province) return;
                                                                // The early return above also leaves the progress
                                                                // view visible, so it is hidden only by the callback
                                                                // of the newer request.
                                                                progress.setVisibility(View.GONE);

                                                                if (cities != null && cities.getData() != null) {
                                                                    // The outer name cities is the response here, so the
                                                                    // field is reached through BranchesFragment.this.
                                                                    // The list is emptied first, as an earlier answer of
                                                                    // the same province may have filled it.
                                                                    ArrayList<CityBean> chapters = BranchesFragment.this.cities;
                                                                    chapters.clear();
                                                                    // Same placeholder convention as the province list,
                                                                    // with -1 for the id and for the third argument.
                                                                    chapters.add(new CityBean(-1, "\u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f", -1));
                                                                    chapters.addAll(cities.getData().getCities());
                                                                    cityAdapter = new CityAdapter(getActivity(),
                                                                            R.layout.row_spinner, chapters);
                                                                    citySpinner.setAdapter(cityAdapter);
                                                                } else {
                                                                    // A response or data that is null shows a generic
                                                                    // connection error, and the city spinner stays
                                                                    // empty.
                                                                    AppUtils.showMessageRes(getActivity(), R.string.error_connection, Toast.LENGTH_LONG);
                                                                }
                                                            }
                                                        });
                                                    } catch (final ConnectionException error) {
                                                        // The error path does not compare the selection, so
                                                        // a failed request for an older province still hides
                                                        // the progress view and shows its message.
                                                        AppUtils.logError(error);

                                                        Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progress.setVisibility(View.GONE);
                                                                AppUtils.showMessage(getActivity(), error.getMessage(), Toast.LENGTH_LONG);
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                            } else {
                                AppUtils.showMessageRes(getActivity(), R.string.error_connection, Toast.LENGTH_LONG);
                            }
                        }
                    });
                } catch (final ConnectionException error) {
                    AppUtils.logError(error);

                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.GONE);
                            AppUtils.showMessage(getActivity(), error.getMessage(), Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });
    }

    /**
     * Hands the whole response plus the chosen province and city to BranchesListFragment through
     * its constructor, then shows it under the branches_list title.
     */
    private void openBranchList(GetBranchResponseBean branches, ProvinceBean province, CityBean city) {
        BranchesListFragment temp = new BranchesListFragment(branches, province, city);
        showFragment(temp, getString(R.string.branches_list));
    }

    /**
     * Reads both spinner selections on the main thread before submitting the request, so changing
     * a spinner afterwards does not affect this request; isList chooses the list screen over the
     * map or info-tabs screen.
     */
    private void showBranches(final boolean isList) {
        final int pProvince = provinceSpinner.getSelectedItemPosition();
        final int pCity = citySpinner.getSelectedItemPosition();
        final ProvinceBean province = (ProvinceBean) provinceSpinner.getSelectedItem();
        final CityBean city = (CityBean) citySpinner.getSelectedItem();

        // The province is checked before the city, so with nothing chosen at all (both positions
        // 0) only the province_not_choose message appears.
        if (pProvince > 0) {
            if (pCity > 0) {
                progress.setVisibility(View.VISIBLE);

                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            // The request carries only the city id; the province is used only to
                            // label the results.
                            final GetBranchResponseBean branchResponse = BankService.getInstance(getActivity()).getBranches(new BranchRequestBean(city.getId()));

                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    progress.setVisibility(View.GONE);

                                    if (branchResponse != null && branchResponse.getData() != null) {
                                        // When branches, ATMs and cashless points all come back
                                        // empty, the not-found message is shown and the fields
                                        // keep their previous lists.
                                        if (branchResponse.getData().getBranches().size() == 0 &&
                                                branchResponse.getData().getAtMs().size() == 0 && branchResponse.getData().getCashlesses().size() == 0) {
                                            AppUtils.showMessage(getActivity(), getString(R.string.branches_not_found),
                                                    Toast.LENGTH_LONG);
                                            return;
                                        }

                                        // The casts require the response to return ArrayList
                                        // instances; another List type would throw a
                                        // ClassCastException on the main thread.
                                        branches = (ArrayList<BranchBean>) branchResponse.getData().getBranches();

                                        for (BranchBean branch : branches) {
                                            // Each bean gets the display names of the selected
                                            // city and province, since the request sent only the
                                            // city id.
                                            branch.setCity(city.getName());
                                            branch.setProvince(province.getName());
                                        }

                                        // ATMs are labelled the same way as branches.
                                        atms = (ArrayList<AtmBean>) branchResponse.getData().getAtMs();

                                        for (AtmBean atmBean : atms) {
                                            atmBean.setCity(city.getName());
                                            atmBean.setProvince(province.getName());
                                        }

                                        // Cashless points are also held as AtmBean and labelled
                                        // the same way.
                                        cashlesses = (ArrayList<AtmBean>) branchResponse.getData().getCashlesses();

                                        for (AtmBean cashlessBean : cashlesses) {
                                            cashlessBean.setCity(city.getName());
                                            cashlessBean.setProvince(province.getName());
                                        }

                                        if (isList) {
                                            // The list path passes the response itself, not the
                                            // fields, along with the selected province and city.
                                            openBranchList(branchResponse, province, city);
                                        } else {
                                            if (branches.size() == 0 && atms.size() == 0 && cashlesses.size() == 0) {
                                                AppUtils.showMessage(getActivity(), getString(R.string.branches_not_found),
                                                        Toast.LENGTH_LONG);
                                                return;
                                            }
                                            // Arguments for the map or info-tabs screen, keyed by
                                            // "locations" plus the flags set below.
                                            Bundle bundle = new Bundle();

                                            // For example, with all three map lists at size 0, the
                                            // bundle gets a MapLocationsBean built from the lists
                                            // just fetched.
                                            bundle.putParcelable("locations", (mapBranches.size() == 0 && mapAtms.size() == 0 && mapCashlesses.size() == 0) ?
                                                    new MapLocationsBean(branches, atms, cashlesses) : new MapLocationsBean(mapBranches, mapAtms, mapCashlesses));

                                            BaseFragment fragment;
                                            // The host must be a LoginActivity. voiceEnabled is
                                            // set from the "main" argument in onCreateView and
                                            // decides between the map screen and
                                            // InformationTabsFragment.
                                            if (((LoginActivity) getActivity()).voiceEnabled) {
                                                fragment = new BranchMapFragment();
                                                bundle.putBoolean("main", true);
                                                bundle.putBoolean("isNearest", false);
                                                fragment.setArguments(bundle);
                                                showFragment(fragment, getString(R.string.branches));

                                            } else {
                                                fragment = new InformationTabsFragment();
                                                bundle.putBoolean("main", false);
                                                bundle.putBoolean("isBranch", true);
                                                bundle.putBoolean("isNearest", false);
                                                bundle.putBoolean("isSearch", true);

                                                fragment.setArguments(bundle);
                                                showFragment(fragment, getString(R.string.information));
                                            }
                                        }
                                    } else {
                                        // A response or data that is null shows the generic
                                        // connection error and opens no screen.
                                        AppUtils.showMessageRes(getActivity(), R.string.error_connection, Toast.LENGTH_LONG);
                                    }
                                }
                            });
                        } catch (final ConnectionException error) {
                            AppUtils.logError(error);

                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    progress.setVisibility(View.GONE);
                                    // Shows the exception's own message rather than the generic
                                    // connection error string.
                                    AppUtils.showMessage(getActivity(), error.getMessage(), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });
            } else {
                AppUtils.showMessage(getActivity(), getString(R.string.city_not_choose), Toast.LENGTH_LONG);
            }
        } else {
            AppUtils.showMessage(getActivity(), getString(R.string.province_not_choose), Toast.LENGTH_LONG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment machinery attaches it.
        View rootView = inflater.inflate(R.layout.fragment_branches, container, false);

        progress = (CircularProgress) rootView.findViewById(R.id.progress);
        // Hidden until the first request starts.
        progress.setVisibility(View.GONE);

        // Hides the host's menu buttons while this screen is shown.
        hideMenuButtons();

        provinceSpinner = (SinaSpinnerView) rootView.findViewById(R.id.province_spinner);
        provinceSpinner.setIcon(R.drawable.location);
        // Both spinners use the same location icon, tinted with iconColor1.
        provinceSpinner.setIconWithContext(getContext(), R.color.iconColor1);

        provinceSpinner.setText(getString(R.string.province));

        citySpinner = (SinaSpinnerView) rootView.findViewById(R.id.city_spinner);
        citySpinner.setIcon(R.drawable.location);
        citySpinner.setIconWithContext(getContext(), R.color.iconColor1);
        citySpinner.setText(getString(R.string.city));

        SinaButton showMapButton = (SinaButton) rootView.findViewById(R.id.showMap);
        showMapButton.setText(getString(R.string.show_on_map));
        // Both buttons are shown as plain text buttons, without an icon or progress indicator.
        showMapButton.hideIconAndProgress();

        SinaButton showListButton = (SinaButton) rootView.findViewById(R.id.showList);
        showListButton.setText(getString(R.string.show_on_list));
        showListButton.hideIconAndProgress();

        showListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Handler is created on the main thread, so showBranches runs there 500 ms
                // after the tap; each tap schedules its own call, so two quick taps send two
                // requests.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showBranches(true);
                    }
                }, 500);
            }
        });

        showMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Same delayed call as the list button, with isList false to go to the map
                        // or info-tabs screen.
                        showBranches(false);
                    }
                }, 500);


            }
        });

        // The province request is delayed by 500 ms, so it begins only after the view has been
        // returned and the code below has run.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadProvinces();
            }
        }, 500);

        // voiceEnabled is overwritten only when arguments exist; otherwise the activity keeps its
        // earlier value.
        if (getArguments() != null) {
            ((LoginActivity) getActivity()).voiceEnabled = getArguments().getBoolean("main");
        }

        // Back clears the ApiClient instance before leaving this screen.
        setScreenListener(new BackCallback() {
            @Override
            public void doBack() {
                ApiClient.getInstance().clearInstance();
                BaseFragment fragment;
                // Back goes to the map screen with main=true, or to InformationTabsFragment with
                // main=false and isBranch=true, following the same flag as showBranches.
                if (((LoginActivity) getActivity()).voiceEnabled) {
                    fragment = new BranchMapFragment();

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("main", true);
                    // Unlike the map path in showBranches, these arguments carry no locations or
                    // isNearest value.
                    fragment.setArguments(bundle);

                    showFragment(fragment, getString(R.string.branches));

                } else {
                    fragment = new InformationTabsFragment();

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("main", false);
                    bundle.putBoolean("isBranch", true);
                    // Only main and isBranch are set, without the isNearest and isSearch flags
                    // used in showBranches.
                    fragment.setArguments(bundle);

                    showFragment(fragment, getString(R.string.information));
                }
            }
        });

        ((ImageView) rootView.findViewById(R.id.refresh_states)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads provinces, replacing the province adapter and its listener; the city
                // spinner keeps its current list until a province is selected.
                loadProvinces();
            }
        });

        ((ImageView) rootView.findViewById(R.id.refresh_cities)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing, and shows no message, when only the placeholder province is
                // selected.
                if (provinceSpinner.getSelectedItemPosition() > 0) {
                    final ProvinceBean province = (ProvinceBean) provinceSpinner.getSelectedItem();

                    progress.setVisibility(View.VISIBLE);

                    Tasks.submitHigh(new PriorityTask() {
                        @Override
                        public void run() {
                            try {
                                // Same request as the province listener, sent for the province
                                // selected at the time of the tap.
                                final GetCityResponseBean cities = BankService.getInstance(getActivity()).getCities(new BranchRequestBean(province.getId()));

                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.setVisibility(View.GONE);

                                        if (cities != null && cities.getData() != null) {
                                            // Builds a new list instead of refilling the cities
                                            // field, so after this the field no longer backs the
                                            // city adapter.
                                            ArrayList<CityBean> chapters = new ArrayList<CityBean>();
                                            chapters.add(new CityBean(-1, "\u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f", -1));
                                            chapters.addAll(cities.getData().getCities());
                                            cityAdapter = new CityAdapter(getActivity(), R.layout.row_spinner, chapters);
                                            // Unlike the province listener, the result is applied
                                            // without comparing it to the current province
                                            // selection.
                                            citySpinner.setAdapter(cityAdapter);
                                        } else {
                                            AppUtils.showMessageRes(getActivity(), R.string.error_connection, Toast.LENGTH_LONG);
                                        }
                                    }
                                });
                            } catch (final ConnectionException error) {
                                AppUtils.logError(error);

                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.setVisibility(View.GONE);
                                        AppUtils.showMessage(getActivity(), error.getMessage(), Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });


        // The returned view is the one whose views were looked up above, and whose refresh icons
        // and buttons now carry the listeners set here.
        return rootView;
    }
}
