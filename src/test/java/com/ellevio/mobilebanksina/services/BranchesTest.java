package com.ellevio.mobilebanksina.services;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import com.ellevio.mobilebanksina.BankTestCase;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.AugmentedRealityLocationActivity;
import com.ellevio.mobilebanksina.activity.LoginActivity;
import com.ellevio.mobilebanksina.activity.MainActivity;
import com.ellevio.mobilebanksina.async.TaskExecutor;
import com.ellevio.mobilebanksina.fragment.AtmInfoWindowFragment;
import com.ellevio.mobilebanksina.fragment.BranchInfoFragment;
import com.ellevio.mobilebanksina.fragment.BranchMapFragment;
import com.ellevio.mobilebanksina.fragment.BranchesFragment;
import com.ellevio.mobilebanksina.fragment.BranchesListFragment;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;

import static com.ellevio.mobilebanksina.BankStandIn.*;
import static com.ellevio.mobilebanksina.services.ServiceScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The branch jobs against the bank stand-in: the branches, ATMs and cashless points near the
 * device on the map, their details and the camera view, and the branch search by province and
 * city.
 */
public class BranchesTest extends BankTestCase {

    public BranchesTest() {
        super(true);
    }

    @Before
    public void withoutPlayStore() {
        // This device has no Play Store, whose install service ARCore asks about itself.
        shadowOf(app).declareActionUnbindable("com.google.android.play.core.install.BIND_INSTALL_SERVICE");
    }

    /**
     * The branches screen the drawer opens: the map of the branches near the device, shown once the
     * location permission is given.
     */
    private LoginActivity openMap() {
        MainActivity main = logIn().get();
        openFromDrawer(main, R.string.branches);
        LoginActivity branches = Robolectric.buildActivity(LoginActivity.class, started(main, LoginActivity.class)).setup().get();
        allowLocation(branches);
        return branches;
    }

    @Test
    public void nearestBranchesAtmsAndCashlessPointsOnTheMap() {
        placeDevice(35.7005, 51.3900);
        LoginActivity branches = openMap();
        BranchMapFragment fragment = fragment(branches, BranchMapFragment.class);
        View map = fragment.getView();
        waitFor("the near branches", () -> texts(map).contains("شعبه آزادی") && texts(map).contains("شعبه انقلاب"));
        // Isfahan's branch is far from here.
        assertTrue(!texts(map).contains("شعبه چهارباغ"));

        click(ServiceScreens.label(map, "شعبه آزادی"));
        View branch = fragment(branches, BranchInfoFragment.class).getView();
        assertTrue(texts(branch), texts(branch).contains("حسن محمدی") && texts(branch).contains("02166431200"));

        click(map.findViewById(R.id.atm));
        waitFor("the near ATMs", () -> texts(map).contains("خودپرداز شعبه آزادی") && texts(map).contains("خودپرداز دانشگاه"));
        assertTrue(!texts(map).contains("خودپرداز نقش جهان"));
        click(ServiceScreens.label(map, "خودپرداز دانشگاه"));
        View atm = fragment(branches, AtmInfoWindowFragment.class).getView();
        waitFor("the ATM's state", () -> texts(atm).contains("غیرفعال"));

        click(map.findViewById(R.id.cashless));
        waitFor("the near cashless point", () -> texts(map).contains("پیشخوان مترو انقلاب"));

        // The camera view: the device has no ARCore here, so the AR button says so; the view itself
        // labels each place with its distance from the device.
        click(branches.findViewById(R.id.actionbar_menu3));
        waitForMessage(app.getString(R.string.arCoreUnknownError));
        click(map.findViewById(R.id.branch));
        fragment.openArView();
        AugmentedRealityLocationActivity camera = Robolectric.buildActivity(AugmentedRealityLocationActivity.class,
                started(branches, AugmentedRealityLocationActivity.class)).create().get();
        ViewGroup labels = camera.findViewById(R.id.labels);
        assertEquals(2, labels.getChildCount());
        assertEquals("شعبه آزادی\n112 متر", ((TextView) labels.getChildAt(0)).getText().toString());
        assertEquals("شعبه انقلاب\n147 متر", ((TextView) labels.getChildAt(1)).getText().toString());
    }

    /**
     * Chooses the row of this text in a spinner of the screen, once its rows have come.
     */
    private static void choose(View screen, int id, String text) {
        SinaSpinnerView spinner = screen.findViewById(id);
        waitFor("the choice " + text, () -> {
            for (int i = 0; i < spinner.getSpinner().getCount(); i++) {
                if (spinner.getSpinner().getAdapter().getView(i, null, spinner.getSpinner()) != null
                        && texts(spinner.getSpinner().getAdapter().getView(i, null, spinner.getSpinner())).contains(text)) {
                    spinner.setSelection(i);
                    return true;
                }
            }
            return false;
        });
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void branchSearchByProvinceAndCityWithTheBranchDetails() {
        MainActivity main = logIn().get();
        openFromDrawer(main, R.string.branches);
        LoginActivity branches = Robolectric.buildActivity(LoginActivity.class, started(main, LoginActivity.class)).setup().get();
        fragment(branches, BranchMapFragment.class);
        click(branches.findViewById(R.id.actionbar_menu));
        View search = fragment(branches, BranchesFragment.class).getView();

        click(search.findViewById(R.id.showList));
        waitForMessage(app.getString(R.string.province_not_choose));

        // A second province chosen before the first one's cities have come: only its own are
        // listed. Unlike choose, setSelection(i, false) gives the screen each choice at the next
        // idle, before the first answer can come.
        Spinner provinces = ((SinaSpinnerView) search.findViewById(R.id.province_spinner)).getSpinner();
        waitFor("the provinces", () -> rows(provinces).contains("یزد"));
        for (String province : new String[]{"یزد", "تهران"}) {
            for (int i = 0; i < provinces.getCount(); i++) {
                if (texts(provinces.getAdapter().getView(i, null, provinces)).contains(province)) {
                    provinces.setSelection(i, false);
                }
            }
            ShadowLooper.idleMainLooper();
        }
        ThreadPoolExecutor tasks = TaskExecutor.getInstance().getBackgroundPool();
        waitFor("the cities", () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals("انتخاب کنید\nتهران\nشمیران\n",
                rows(((SinaSpinnerView) search.findViewById(R.id.city_spinner)).getSpinner()));

        choose(search, R.id.province_spinner, "یزد");
        choose(search, R.id.city_spinner, "یزد");
        click(search.findViewById(R.id.showList));
        waitForMessage(app.getString(R.string.branches_not_found));

        choose(search, R.id.province_spinner, "تهران");
        choose(search, R.id.city_spinner, "تهران");
        click(search.findViewById(R.id.showList));
        View list = fragment(branches, BranchesListFragment.class).getView();
        waitFor("Tehran's branches", () -> texts(list).contains("شعبه آزادی"));
        SinaEditTextView query = list.findViewById(R.id.search_edittext);
        type(query, "انقلاب");
        query.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the search", () -> !texts(list).contains("شعبه آزادی") && texts(list).contains("شعبه انقلاب"));

        // A branch's details, from its place on the map.
        tapInRow(list, R.id.map, "شعبه انقلاب");
        allowLocation(branches);
        View map = fragment(branches, BranchMapFragment.class).getView();
        click(ServiceScreens.label(map, "شعبه انقلاب"));
        View details = fragment(branches, BranchInfoFragment.class).getView();
        assertTrue(texts(details), texts(details).contains("علی رضایی") && texts(details).contains("02166952300"));
    }
}
