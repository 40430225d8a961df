/*
 * Shows one city's bank branches, ATMs and cashless points in a list, with a three-way segmented
 * control to pick the type and a text search to filter it. The constructor takes a branch response
 * and stamps every item with the given province and city names, so the search can match on them.
 * search() fills three filtered lists and sets the `searching` flag; the tab listener reads that
 * flag to choose between showResults (full lists) and showFilteredResults (filtered lists). Both
 * build a fresh adapter whose callbacks lead to openDetails, and both set it on the main thread.
 * Tapping a row copies that item's details to the clipboard.
 */
package com.ellevio.mobilebanksina.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.LoginActivity;
import com.ellevio.mobilebanksina.adapter.AtmAdapter;
import com.ellevio.mobilebanksina.adapter.BranchAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.listener.AtmBranchSelectCallback;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.model.AtmBean;
import com.ellevio.mobilebanksina.model.BranchBean;
import com.ellevio.mobilebanksina.model.CityBean;
import com.ellevio.mobilebanksina.model.GetBranchResponseBean;
import com.ellevio.mobilebanksina.model.ProvinceBean;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

public class BranchesListFragment extends BaseFragment {
    private ListView listView;
    private SinaEditTextView searchInput;
    private SegmentedGroup typeGroup;
    private CircularProgress progress;
    /**
     * Starts empty and is replaced in the constructor by the response's own branch list, so a
     * fragment built with the no-argument constructor has nothing to show or search.
     */
    private ArrayList<BranchBean> branches = new ArrayList<>();
    private ArrayList<AtmBean> atms = new ArrayList<>();
    private ArrayList<AtmBean> cashlesses = new ArrayList<>();

    /**
     * Filled only by search(); the three filtered lists are reused across searches and handed to
     * each new adapter that showFilteredResults builds.
     */
    private ArrayList<BranchBean> filteredBranches = new ArrayList<>();
    private ArrayList<AtmBean> filteredAtms = new ArrayList<>();
    private ArrayList<AtmBean> filteredCashlesses = new ArrayList<>();

    private GetBranchResponseBean response;
    /**
     * True after a search with a non-empty query and false after an empty one; the tab listener in
     * onCreateView reads it to pick the full or the filtered list.
     */
    private boolean searching;

    /**
     * Leaves `response` null, so onCreateView sets no adapter. Android also recreates fragments
     * through this constructor, and a recreated instance therefore starts with empty lists.
     */
    public BranchesListFragment() {
    }

    public BranchesListFragment(final GetBranchResponseBean response, final ProvinceBean province,
                                final CityBean city) {
        this.response = response;
        // The cast needs the response to return an ArrayList, or a ClassCastException is thrown.
        // The list is not copied, so setting city and province here changes the beans inside
        // `response` as well.
        branches = (ArrayList<BranchBean>) response.getData().getBranches();
        for (BranchBean branch : branches) {
            branch.setCity(city.getName());
            branch.setProvince(province.getName());
        }
        atms = (ArrayList<AtmBean>) response.getData().getAtMs();
        for (AtmBean atm : atms) {
            atm.setCity(city.getName());
            atm.setProvince(province.getName());
        }
        cashlesses = (ArrayList<AtmBean>) response.getData().getCashlesses();
        for (AtmBean atm : cashlesses) {
            atm.setCity(city.getName());
            atm.setProvince(province.getName());
        }
    }

    /**
     * Rebuilds the three filtered lists from scratch, so results never pile up across searches. An
     * empty query shows the full list, leaves every filtered list empty and marks that there is
     * no active search.
     */
    private void search() {
        filteredBranches.clear();
        filteredAtms.clear();
        filteredCashlesses.clear();
        // The checked button id decides which of the three lists is shown, whether or not the
        // query is empty.
        final int selectedType = typeGroup.getCheckedRadioButtonId();
        String query = searchInput.getText();
        searching = query.length() != 0;
        if (query.length() == 0) {
            showResults(selectedType);
            return;
        }
        // The query is normalised with persianToEnglishDigits only after the empty check. Matching
        // is a case-sensitive substring test with String.contains. For example, the query "23"
        // matches a branch whose code is 1234, because the code is turned into "1234" by the "" +
        // concatenation.
        query = AppUtils.persianToEnglishDigits(query);
        for (BranchBean branch : branches) {
            // A branch is kept if any of its eight fields contains the query. Each string field
            // tested here must be non-null, because calling contains on null throws.
            if (("" + branch.getCode()).contains(query) ||
                    branch.getTelephone().contains(query) ||
                    branch.getFax().contains(query) ||
                    ("" + branch.getPostalCode()).contains(query) ||
                    branch.getCity().contains(query) ||
                    branch.getProvince().contains(query) ||
                    branch.getAddress().contains(query) ||
                    branch.getName().contains(query)) {
                filteredBranches.add(branch);
            }
        }
        // ATMs and cashless points are matched only on city, province, address and name; they have
        // no code, telephone, fax or postal code in this test.
        for (AtmBean atm : atms) {
            if (atm.getCity().contains(query) ||
                    atm.getProvince().contains(query) ||
                    atm.getAddress().contains(query) ||
                    atm.getName().contains(query)) {
                filteredAtms.add(atm);
            }
        }
        for (AtmBean atm : cashlesses) {
            if (atm.getCity().contains(query) ||
                    atm.getProvince().contains(query) ||
                    atm.getAddress().contains(query) ||
                    atm.getName().contains(query)) {
                filteredCashlesses.add(atm);
            }
        }
        // All three filtered lists are filled on every search. Switching tabs afterwards therefore
        // shows that tab's matches without searching again.
        showFilteredResults(selectedType);
        searchInput.showKeyboard();
    }

    /**
     * Builds an adapter over the full list for the checked tab id; any id other than the three
     * cases does nothing. The adapter is created on the calling thread, and only setAdapter is
     * posted to the main thread through Tasks.runOnMainThread.
     */
    private void showResults(final int selectedType) {
        switch (selectedType) {
            case R.id.branch:
                // Each callback passes null for the kind of item it does not carry, so openDetails
                // receives exactly one non-null bean from it.
                final BranchAdapter adapter = new BranchAdapter(getActivity(), branches, new AtmBranchSelectCallback() {
                    @Override
                    public void onAtmSelected(String title, AtmBean atm) {
                        openDetails(title, null, atm);
                    }

                    @Override
                    public void onBranchSelected(String title, BranchBean branch) {
                        openDetails(title, branch, null);
                    }
                });
                Tasks.runOnMainThread(getContext(), new PriorityTask() {
                    @Override
                    public void run() {
                        listView.setAdapter(adapter);
                    }
                });
                break;
            case R.id.atm:
                // The ATM adapter receives true here and false for cashless points. That flag is
                // the only difference between the two tabs' adapters.
                final AtmAdapter adapter2 = new AtmAdapter(getActivity(), atms, true, new AtmBranchSelectCallback() {
                    @Override
                    public void onAtmSelected(String title, AtmBean atm) {
                        openDetails(title, null, atm);
                    }

                    @Override
                    public void onBranchSelected(String title, BranchBean branch) {
                        openDetails(title, branch, null);
                    }
                });
                Tasks.runOnMainThread(getContext(), new PriorityTask() {
                    @Override
                    public void run() {
                        listView.setAdapter(adapter2);
                    }
                });
                break;
            case R.id.cashless:
                final AtmAdapter adapter3 = new AtmAdapter(getActivity(), cashlesses, false, new AtmBranchSelectCallback() {
                    @Override
                    public void onAtmSelected(String title, AtmBean atm) {
                        openDetails(title, null, atm);
                    }

                    @Override
                    public void onBranchSelected(String title, BranchBean branch) {
                        openDetails(title, branch, null);
                    }
                });
                Tasks.runOnMainThread(getContext(), new PriorityTask() {
                    @Override
                    public void run() {
                        listView.setAdapter(adapter3);
                    }
                });
                break;
        }
    }

    /**
     * The host activity must be a LoginActivity, because of the cast. Its voiceEnabled field picks
     * a map screen (main=true, titled with the branches string) or the information tabs screen
     * (main=false, isBranch=true, titled with the information string). The selected bean is stored
     * under `title` as its key, so the receiving fragment must read it back with the same string.
     * If both beans are null, the bundle carries only the flags.
     */
    private void openDetails(String title, BranchBean branch, AtmBean atm) {
        BaseFragment fragment;
        int titleResource;
        if (((LoginActivity) getActivity()).voiceEnabled) {
            fragment = new BranchMapFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("main", true);
            bundle.putBoolean("isSearch", true);
            if (branch != null) {
                bundle.putParcelable(title, branch);
            } else if (atm != null) {
                bundle.putParcelable(title, atm);
            }
            fragment.setArguments(bundle);
            titleResource = R.string.branches;
        } else {
            fragment = new InformationTabsFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("main", false);
            bundle.putBoolean("isBranch", true);
            bundle.putBoolean("isSearch", true);
            if (branch != null) {
                bundle.putParcelable(title, branch);
            } else if (atm != null) {
                bundle.putParcelable(title, atm);
            }
            fragment.setArguments(bundle);
            titleResource = R.string.information;
        }
        showFragment(fragment, getString(titleResource));
    }

    /**
     * Mirrors showResults but binds the filtered lists. A new adapter is built on every call,
     * while the list objects are the same ones search() clears and refills.
     */
    private void showFilteredResults(final int selectedType) {
        switch (selectedType) {
            case R.id.branch:
                final BranchAdapter adapter = new BranchAdapter(getActivity(), filteredBranches, new AtmBranchSelectCallback() {
                    @Override
                    public void onAtmSelected(String title, AtmBean atm) {
                        openDetails(title, null, atm);
                    }

                    @Override
                    public void onBranchSelected(String title, BranchBean branch) {
                        openDetails(title, branch, null);
                    }
                });
                Tasks.runOnMainThread(getContext(), new PriorityTask() {
                    @Override
                    public void run() {
                        listView.setAdapter(adapter);
                    }
                });
                break;
            case R.id.atm:
                final AtmAdapter adapter2 = new AtmAdapter(getActivity(), filteredAtms, true, new AtmBranchSelectCallback() {
                    @Override
                    public void onAtmSelected(String title, AtmBean atm) {
                        openDetails(title, null, atm);
                    }

                    @Override
                    public void onBranchSelected(String title, BranchBean branch) {
                        openDetails(title, branch, null);
                    }
                });
                Tasks.runOnMainThread(getContext(), new PriorityTask() {
                    @Override
                    public void run() {
                        listView.setAdapter(adapter2);
                    }
                });
                break;
            case R.id.cashless:
                final AtmAdapter adapter3 = new AtmAdapter(getActivity(), filteredCashlesses, false, new AtmBranchSelectCallback() {
                    @Override
                    public void onAtmSelected(String title, AtmBean atm) {
                        openDetails(title, null, atm);
                    }

                    @Override
                    public void onBranchSelected(String title, BranchBean branch) {
                        openDetails(title, branch, null);
                    }
                });
                Tasks.runOnMainThread(getContext(), new PriorityTask() {
                    @Override
                    public void run() {
                        listView.setAdapter(adapter3);
                    }
                });
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_branches_list, container, false);
        hideMenuButtons();
        listView = (ListView) view.findViewById(R.id.listview);
        // Clears any adapter left from an earlier view before showResults runs near the end of
        // this method.
        listView.setAdapter(null);
        progress = (CircularProgress) view.findViewById(R.id.progress);
        progress.setVisibility(View.GONE);
        // Hides the progress spinner again on every layout pass of the list, so it stays hidden
        // after each adapter change.
        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int j5, int i6, int i5) {
                progress.setVisibility(View.GONE);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = parent.getItemAtPosition(position);
                // Any row that is not a BranchBean is cast to AtmBean. That holds only while the
                // adapters supply just these two types.
                if (object instanceof BranchBean) {
                    BranchBean branch = (BranchBean) object;
                    // Each variable holds the text built so far and is named after the last field
                    // appended. The branch copy is eight lines in the order code, name, province,
                    // city, address, telephone, postal code, fax, with no trailing newline.
                    String code = branch.getCode() + "\n";
                    String name = code + branch.getName() + "\n";
                    String province = name + branch.getProvince() + "\n";
                    String city = province + branch.getCity() + "\n";
                    String address = city + branch.getAddress() + "\n";
                    String telephone = address + branch.getTelephone() + "\n";
                    String postal = telephone + branch.getPostalCode() + "\n";
                    String fax = postal + branch.getFax();
                    AppUtils.copyToClipboard(fax);
                    AppUtils.showMessageRes(getActivity(), R.string.branch_copied, Toast.LENGTH_SHORT);
                } else {
                    AtmBean atm = (AtmBean) object;
                    // The ATM copy is name, province, city and address, each followed by a
                    // newline, so it ends with a trailing newline.
                    String name = atm.getName() + "\n";
                    String province = name + atm.getProvince() + "\n";
                    String city = province + atm.getCity() + "\n";
                    String address = city + atm.getAddress() + "\n";
                    AppUtils.copyToClipboard(address);
                    AppUtils.showMessageRes(getActivity(), R.string.atm_copied, Toast.LENGTH_SHORT);
                }
            }
        });
        searchInput = (SinaEditTextView) view.findViewById(R.id.search_edittext);
        searchInput.setHint(getString(R.string.search));
        searchInput.setIcon(R.drawable.log_search);
        searchInput.applyIconStyle(getContext(), R.color.iconColor1);
        searchInput.getEditText().setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        // Searching runs only on the keyboard's search action, not as the user types. Returning
        // true consumes that action; any other action returns false and is left to the default
        // handling.
        searchInput.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    AppUtils.hideKeyboard(view);
                    return true;
                }
                return false;
            }
        });
        typeGroup = (SegmentedGroup) view.findViewById(R.id.radioType);
        // The branch tab is checked before the listener is attached, so this first check does not
        // run the listener or draw a list. showResults at the end of this method draws the initial
        // list instead.
        typeGroup.check(R.id.branch);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Without an active search the new tab shows its full list; otherwise it shows
                // the filtered list. A search that matched only ATMs shows an empty branch tab.
                if (!searching)
                    showResults(i);
                else
                    showFilteredResults(i);
            }
        });

        setScreenListener(new BackCallback() {
            @Override
            public void doBack() {
                // Back replaces this screen with a new BranchesFragment, so any query and results
                // are lost.
                showFragment(new BranchesFragment(), getString(R.string.branches));
            }
        });
        // The initial list is drawn only when the fragment was built with a response. It uses the
        // checked id, which is the branch tab at this point.
        if (response != null)
            showResults(typeGroup.getCheckedRadioButtonId());

        return view;
    }
}
