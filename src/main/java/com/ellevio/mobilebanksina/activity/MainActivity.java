/*
 * Runs the main signed-in screen. It shows one fragment at a time in home_container and lets
 * fragments drive the action bar's subtitle, three icons and back handling. Screens are opened
 * from the drawer list, from voice commands through onPageSelected and from the back key, and
 * every path ends in showFragmentAndSelectNavItem. onCreate reads the launch intent's bill,
 * last_login and first_time extras, may run a first-time sync dialog, then shows the dashboard or
 * bills screen and fills the dashboard notification list that fragments read through
 * getDashboardNotifications. Fragments also call the contact helpers here to attach a value to an
 * existing or new contact through BankService, with server calls queued through Tasks and results
 * posted back with runOnMainThread.
 */
package com.ellevio.mobilebanksina.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.ContactAdapter;
import com.ellevio.mobilebanksina.adapter.NavigationDrawerAdapter;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.listener.DoneCallback;
import com.ellevio.mobilebanksina.listener.PositionCallback;
import com.ellevio.mobilebanksina.listener.TabCallback;
import com.ellevio.mobilebanksina.fragment.BillTabsFragment;
import com.ellevio.mobilebanksina.fragment.CardsFragment;
import com.ellevio.mobilebanksina.fragment.ChargeDataFragment;
import com.ellevio.mobilebanksina.fragment.ChargeTabsFragment;
import com.ellevio.mobilebanksina.fragment.CharityTabsFragment;
import com.ellevio.mobilebanksina.fragment.ChequeServicesFragment;
import com.ellevio.mobilebanksina.fragment.ContactsFragment;
import com.ellevio.mobilebanksina.fragment.CreditDossiersListFragment;
import com.ellevio.mobilebanksina.fragment.DashboardFragment;
import com.ellevio.mobilebanksina.fragment.DepositsFragment;
import com.ellevio.mobilebanksina.fragment.BillListFragment;
import com.ellevio.mobilebanksina.fragment.MainTabsFragment;
import com.ellevio.mobilebanksina.fragment.KarpooshehTabFragment;
import com.ellevio.mobilebanksina.fragment.LoanTabsFragment;
import com.ellevio.mobilebanksina.fragment.OpenDepositListFragment;
import com.ellevio.mobilebanksina.fragment.PfmListFragment;
import com.ellevio.mobilebanksina.fragment.BillsMenuFragment;
import com.ellevio.mobilebanksina.fragment.DepositTabsFragment;
import com.ellevio.mobilebanksina.fragment.SamaChequeFragment;
import com.ellevio.mobilebanksina.fragment.SamatFragment;
import com.ellevio.mobilebanksina.fragment.SettingsFragment;
import com.ellevio.mobilebanksina.fragment.ToolsFragment;
import com.ellevio.mobilebanksina.fragment.MonthlyTransactionHistoryFragment;
import com.ellevio.mobilebanksina.fragment.TransactionLogFragment;
import com.ellevio.mobilebanksina.fragment.TransferTabsFragment;
import com.ellevio.mobilebanksina.fragment.TransferFragment;
import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.BillNotification;
import com.ellevio.mobilebanksina.model.DashboardNotifBean;
import com.ellevio.mobilebanksina.model.FeatureBean;
import com.ellevio.mobilebanksina.model.NavigationDrawerBean;
import com.ellevio.mobilebanksina.model.VoiceCommandBean;
import com.ellevio.mobilebanksina.model.room.ContactDetailRoom;
import com.ellevio.mobilebanksina.model.room.ContactRoom;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.ellevio.mobilebanksina.utils.VoiceCommandManager;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends SpeechInputActivity implements TabCallback
{
    /**
     * Set by the current fragment. When non-null, onBackPressed hands the back key to it once the
     * drawer check has passed. onDestroy clears it.
     */
    protected BackCallback backPressHandler;
    /**
     * Receives 0, 1 or 2 from the three action-bar icons set up by showActionMenuIcon1..3. It is
     * null until a fragment registers one, and clicks are then ignored.
     */
    protected PositionCallback menuClickListener;

    private ListView navigationListView;
    /**
     * Holds the drawer rows; each row's selected flag is rewritten by selectNavigationItem to mark
     * the current screen.
     */
    private NavigationDrawerAdapter navigationAdapter;

    private DrawerLayout drawerLayout;
    private ViewGroup actionBarView;
    private FloatingActionButton voiceButton;

    private Toolbar toolbar;

    private ImageView actionMenuIcon1;
    private ImageView actionMenuIcon2;
    private ImageView actionMenuIcon3;

    private SinaTextView actionBarSubtitle;
    private View actionBarDivider;
    private TextView customerNameView;
    private TextView customerNumberView;
    private TextView customerMobileView;

    /**
     * One instance is shared by all three action-bar icons. It fades from full to half alpha when
     * a tapped icon starts it.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1.0f, 0.5f);

    /**
     * The "bill" extra from the launching intent. onCreate removes it from the intent after
     * reading it, so only this field keeps it. When it is non-null, showHomeFragment opens the
     * bills tabs with it instead of the dashboard.
     */
    private BillNotification pendingBill;

    /**
     * Created only when the intent has first_time set. The queued first-time task ticks its four
     * checkboxes as each step succeeds.
     */
    private Dialog firstTimeDialog;

    /**
     * Notifications handed to the dashboard. onCreate adds the last-login entry first, if there is
     * one, and addDashboardNotifications appends the rest, so the last-login entry always sits at
     * index 0 when present.
     */
    private ArrayList<DashboardNotifBean> dashboardNotifications = new ArrayList<>();

    private NavigationView navigationView;

    /**
     * Marks the row whose id equals navId and unmarks every other row, then redraws the list. Ids
     * are row ids, not list positions. A negative navId, such as the -1 passed by showFragment,
     * leaves the current highlight as it is.
     */
    private void selectNavigationItem(int navId)
    {
        if(navId < 0)
        {
            return;
        }

        for (NavigationDrawerBean navigationDrawerBean : navigationAdapter.getItems())
        {
            navigationDrawerBean.setSelected(navigationDrawerBean.getId() == navId);
        }
        navigationAdapter.notifyDataSetChanged();
    }

    /**
     * Appends the feature tips in a fixed order. Four tips are added unconditionally and two more
     * at the end, with settings prompts between them. Entries given a FeatureBean carry the
     * fragment class and title that the dashboard can open. The first constructor argument is
     * passed through unchanged.
     */
    private void addDashboardNotifications()
    {
        DashboardNotifBean dashboardNotifBean = new DashboardNotifBean(
                2,
                getString(R.string.new_feature14));
        dashboardNotifBean.setFeature(new FeatureBean(ContactsFragment.class, getString(R.string.contacts)));
        // getDashboardNotifications returns this activity's own list, so add appends in place.
        getDashboardNotifications().add(dashboardNotifBean);

        dashboardNotifBean = new DashboardNotifBean(
                3,
                getString(R.string.new_feature12));
        getDashboardNotifications().add(dashboardNotifBean);

        dashboardNotifBean = new DashboardNotifBean(
                4,
                getString(R.string.new_feature4));
        getDashboardNotifications().add(dashboardNotifBean);

        dashboardNotifBean = new DashboardNotifBean(
                5,
                getString(R.string.new_feature6));
        getDashboardNotifications().add(dashboardNotifBean);

        // The fingerprint tip needs API 23. If USE_FINGERPRINT is not yet granted, the permission
        // is requested with request code 12345 and no tip is added on this run. A later onCreate,
        // after the grant, can add it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            FingerprintManager fingerprint = HamrahBankSinaApplication.getInstance().getFingerprintManager();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.USE_FINGERPRINT}, 12345);
            }
            else if (fingerprint != null && fingerprint.isHardwareDetected()
                    && HamrahBankSinaApplication.getInstance().getSecurePreferences().getString("FINGER_PRINT", "").length() == 0)
            {
                dashboardNotifBean = new DashboardNotifBean(
                        2,
                        getString(R.string.new_feature1));
                dashboardNotifBean.setFeature(new FeatureBean(SettingsFragment.class, getString(R.string.settings)));
                getDashboardNotifications().add(dashboardNotifBean);
            }
        }

        // Both this PFM prompt and the SMS_READER prompt below are added while their secure
        // boolean preference is false, which is also the default when the key is absent.
        if(!HamrahBankSinaApplication.getInstance().getSecurePreferences().getBoolean("PFM", false))
        {
            dashboardNotifBean = new DashboardNotifBean(
                    2,
                    getString(R.string.new_feature5));
            dashboardNotifBean.setFeature(new FeatureBean(SettingsFragment.class, getString(R.string.settings)));
            getDashboardNotifications().add(dashboardNotifBean);
        }

        if(!HamrahBankSinaApplication.getInstance().getSecurePreferences().getBoolean("SMS_READER", false))
        {
            dashboardNotifBean = new DashboardNotifBean(
                    2,
                    getString(R.string.new_feature7));
            dashboardNotifBean.setFeature(new FeatureBean(SettingsFragment.class, getString(R.string.settings)));
            getDashboardNotifications().add(dashboardNotifBean);
        }

        dashboardNotifBean = new DashboardNotifBean(
                2,
                getString(R.string.new_feature2));
        dashboardNotifBean.setFeature(new FeatureBean(SettingsFragment.class, getString(R.string.settings)));
        getDashboardNotifications().add(dashboardNotifBean);

        dashboardNotifBean = new DashboardNotifBean(
                2,
                getString(R.string.new_feature3));
        dashboardNotifBean.setFeature(new FeatureBean(SettingsFragment.class, getString(R.string.settings)));
        getDashboardNotifications().add(dashboardNotifBean);
    }

    /**
     * Simulates a tap on list position 0, which onCreate fills with the dashboard row (id 0). It
     * therefore runs the same listener code as a real tap: highlight the dashboard and show it.
     */
    private void clickFirstNavigationItem()
    {
        navigationListView.performItemClick(navigationListView, 0,
                navigationListView.getItemIdAtPosition(0));
    }

    /**
     * Picks the first screen after startup. With a pending bill it opens BillTabsFragment and
     * passes the bill as the "bill" parcelable. Otherwise it opens DashboardFragment with
     * refresh=true. The highlight is not changed, so the dashboard row keeps the selected flag set
     * when the list was built.
     */
    private void showHomeFragment()
    {
        Fragment fragment;
        String title;
        if(pendingBill != null)
        {
            fragment = new BillTabsFragment();
            Bundle data = new Bundle();
            data.putParcelable("bill", pendingBill);
            fragment.setArguments(data);

            title = getString(R.string.bills);
        }
        else
        {
            fragment = new DashboardFragment();
            Bundle data = new Bundle();
            data.putBoolean("refresh", true);
            fragment.setArguments(data);

            title = getString(R.string.dashboard);
        }

        showFragment(fragment, title);
    }

    /**
     * Shows a fragment without touching the drawer highlight, because -1 makes
     * selectNavigationItem return early.
     */
    public void showFragment(final Fragment f, String title)
    {
        showFragmentAndSelectNavItem(f, title, -1);
    }

    /**
     * Swaps the container fragment after an optional delay. If the end-side drawer is open, it is
     * closed first and the swap is posted 300 ms later; otherwise the delay is 0 and the swap
     * still runs as a posted message, not inline. new Handler() binds to the calling thread's
     * looper, so this must be called from a thread that has one, such as the main thread.
     */
    public void showFragmentAndSelectNavItem(final Fragment f, final String title, final int navId)
    {
        int delay = 0;
        if(drawerLayout != null)
        {
            if(drawerLayout.isDrawerOpen(Gravity.END))
            {
                drawerLayout.closeDrawers();
                delay = 300;
            }
        }

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // f, title and navId are captured, so a null fragment is checked only when the
                // posted runnable runs.
                if(f == null)
                {
                    return;
                }

                // Duplicate guard that applies only while the application's sessionOpen flag is
                // false. If a fragment of the same class is already visible, the swap is skipped,
                // and so is the highlight change below. TransferFragment is exempt and always gets
                // replaced. With sessionOpen true, tapping the current screen rebuilds it.
                if(!HamrahBankSinaApplication.getInstance().sessionOpen)
                {
                    Fragment oldFragment = getSupportFragmentManager()
                            .findFragmentByTag(f.getClass().getCanonicalName());
                    if(oldFragment != null)
                    {
                        if(oldFragment.isVisible() && !(oldFragment instanceof TransferFragment))
                        {
                            return;
                        }
                    }
                }

                AppUtils.hideKeyboard(getCurrentFocus());

                // The highlight changes only when the swap actually happens, and before the
                // transaction is built.
                selectNavigationItem(navId);
                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit);
                // The tag is the class's canonical name, so the duplicate guard above, and
                // onBackPressed's dashboard lookup, find a fragment by its class alone. replace
                // leaves at most one fragment in home_container.
                ft.replace(R.id.home_container, f, f.getClass().getCanonicalName());
                // commitAllowingStateLoss lets the swap go through even after the activity's state
                // has been saved; such a commit may not survive a later state restore.
                ft.commitAllowingStateLoss();

                // The subtitle is set together with the swap, so a skipped swap also keeps the old
                // subtitle.
                actionBarSubtitle.setText(title);
            }
        }, delay);
    }

    public void setBackPressHandler(BackCallback callback)
    {
        backPressHandler = callback;
    }

    public void setMenuClickListener(PositionCallback menuClickListener)
    {
        this.menuClickListener = menuClickListener;
    }

    /**
     * c must be a Fragment with a public no-argument constructor. Otherwise the exception is
     * logged and nothing is shown.
     */
    public void showFragmentOfClass(Class c, String title)
    {
        // newInstance needs an accessible no-argument constructor; a non-Fragment class fails at
        // the cast. Either way the exception is caught.
        try
        {
            Fragment f = (Fragment) c.newInstance();

            showFragment(f, title);
        } catch (Exception e)
        {
            AppUtils.logException(e);
        }
    }

    /**
     * With a null depositNumber the fragment gets no arguments at all. Otherwise it gets "code"
     * and "title", and depositName may still be null.
     */
    public void showDepositDetails(String depositNumber, String depositName)
    {
        OpenDepositListFragment openDepositListFragment = new OpenDepositListFragment();
        if(depositNumber != null)
        {
            Bundle args = new Bundle();
            args.putString("code", depositNumber);
            args.putString("title", depositName);
            openDepositListFragment.setArguments(args);
        }

        showFragment(openDepositListFragment, getString(R.string.open_deposit_list));
    }

    /**
     * Attaches detailValue, of kind detailType, to a contact the user picks. onDone must be
     * non-null here because it is called without a check; onSaved is optional. If any contact
     * detail already has this exact value (spaces are not stripped for this lookup), the owner's
     * name is shown and onDone runs with nothing saved.
     */
    public void chooseContactForDetail(final String detailType, final String detailValue, final DoneCallback onDone, final DoneCallback onSaved)
    {
        List<ContactDetailRoom> contactDetailRoomList;
        contactDetailRoomList = HamrahBankSinaApplication.getInstance().getDatabase().contactDetailDao().selectByValue(detailValue);
        if(contactDetailRoomList.size() > 0)
        {
            // The owner is taken from the first matching detail row's contact id.
            List<ContactRoom> contactRoomList = HamrahBankSinaApplication.getInstance().getDatabase().contactDao().selectById(contactDetailRoomList.get(0).getContactId());
            AppUtils.showMessage(activity, " این اطلاعات برای مخاطب " + contactRoomList.get(0).getName() + " موجود است.", Toast.LENGTH_SHORT);
            Tasks.runOnMainThread(activity, new Runnable()
            {
                @Override
                public void run()
                {
                    onDone.onDone();
                }
            });
        }
        else
        {
            // If there are no contacts at all, no picker dialog is set up and neither callback
            // runs.
            final List<ContactRoom> contactRoomList = HamrahBankSinaApplication.getInstance().getDatabase().contactDao().select();
            if(contactRoomList.size() > 0)
            {
                // The picker reuses the charge-data confirm layout; its list view shows the
                // contacts through ContactAdapter.
                final Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_chargedata_confirm, true, false);
                ((SinaTextView) dialog.findViewById(R.id.title)).setText(getString(R.string.choose_contact));

                final ListView contactList = (ListView) dialog.findViewById(R.id.confirmListView);
                // The back key only dismisses the picker, and no callback runs in that case.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keycode, KeyEvent keyEvent)
                    {
                        if (keycode == KeyEvent.KEYCODE_BACK)
                        {
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                });

                final ContactAdapter rowViewAdapter = new ContactAdapter(activity, R.layout.row_spinner, contactRoomList);
                Tasks.runOnMainThread(activity, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        contactList.setAdapter(rowViewAdapter);
                    }
                });
                contactList.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, final int pos, long l)
                    {
                        // The contact is read from the adapter before dismissing, then the save
                        // runs as a high-priority queued task.
                        final ContactRoom contactRoom = (ContactRoom) contactList.getAdapter().getItem(pos);
                        dialog.dismiss();
                        Tasks.submitHigh(new PriorityTask()
                        {
                            //region run
                            @Override
                            public void run()
                            {
                                try
                                {
                                    String tempDetailValue1 = detailValue;
                                    // Card and card-service values have their spaces removed
                                    // before replaceInvalidChars, so "1234 5678" is cleaned as
                                    // "12345678". Every other type is cleaned as passed. In both
                                    // cases the result is then cut by truncateToLength for that
                                    // type.
                                    if(!detailType.equals(FavoriteRoom.Type.CARD.name()) && !detailType.equals(FavoriteRoom.Type.CARDSERVICE_CARD.name()))
                                    {
                                        tempDetailValue1 = AppUtils.replaceInvalidChars(detailValue, detailType);
                                    }
                                    else
                                    {
                                        // card numbers are stored without spaces
                                        tempDetailValue1 = AppUtils.replaceInvalidChars(detailValue.replaceAll(" ", ""), detailType);
                                    }

                                    tempDetailValue1 = AppUtils.truncateToLength(tempDetailValue1, detailType);

                                    AppUtils.logDebug("saaveeee detailValue = " + detailValue);
                                    AppUtils.logDebug("saaveeee detailType = " + detailType);
                                    AppUtils.logDebug("saaveeee cleanedValue = " + tempDetailValue1);
                                    // The detail is added under the picked contact's uid. A
                                    // ConnectionException here skips the success message and sync,
                                    // shows the exception text and still calls onDone.
                                    BankService.getInstance(activity).addContactDetail(contactRoom.getUid(), "-1", "", tempDetailValue1, detailType, "");

                                    Tasks.runOnMainThread(activity, new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            AppUtils.showMessage(activity, "اطلاعات مخاطب " + contactRoom.getName() + " به روز رسانی شد.", Toast.LENGTH_SHORT);
                                            onDone.onDone();

                                        }
                                    });

                                    // Contact sync is queued as its own task after success is
                                    // reported. onSaved runs inside that task once sync returns,
                                    // not through runOnMainThread. A failed sync is only logged,
                                    // and onSaved is then not called.
                                    Tasks.submitHigh(new PriorityTask()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            try
                                            {
                                                BankService.getInstance(activity).syncContacts();
                                                if(onSaved != null)
                                                {
                                                    onSaved.onDone();
                                                }
                                            }
                                            catch (final ConnectionException ex)
                                            {
                                                AppUtils.logException(ex);
                                            }
                                        }
                                    });
                                }
                                catch (final ConnectionException ex)
                                {
                                    Tasks.runOnMainThread(activity, new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            AppUtils.showMessage(activity, ex.getMessage(), Toast.LENGTH_LONG);
                                            onDone.onDone();
                                        }
                                    });
                                }
                            }
                            //endregion
                        });
                    }
                });
            }
        }
    }

    /**
     * Creates a new contact named detailName holding one detail. The duplicate check runs on the
     * calling thread before anything is queued: each saved contact's name plus family, with spaces
     * removed, is compared with detailName with spaces removed. For example, name "ab " and family
     * "cd" give "abcd", which matches a detailName of "a bcd". A match shows a message, posts
     * onDone and returns.
     */
    public void saveContactWithDetail(final String detailName, final String detailType,
                                      final String detailValue, final DoneCallback onDone,
                                      final DoneCallback onSaved)
    {
        List<ContactRoom> contactRoomList = HamrahBankSinaApplication.getInstance().getDatabase().contactDao().select();
        for(ContactRoom contactRoom: contactRoomList)
        {
            if((contactRoom.getName()+contactRoom.getFamily()).replaceAll(" ", "").equals(detailName.replaceAll(" ", "")))
            {
                AppUtils.showMessage(activity, "مخاطب تکراری است", Toast.LENGTH_SHORT);
                Tasks.runOnMainThread(activity, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(onDone != null)
                        {
                            onDone.onDone();
                        }
                    }
                });
                return;
            }
        }

        // Two chained queued tasks. The outer one cleans the name as type "NAME" and creates the
        // contact, getting its id. The inner one, queued only after that succeeds, adds the detail
        // under that id. If addContact fails, no detail task is queued; if addContactDetail fails,
        // the contact created by the outer task stays. Both failures show the exception text and
        // call onDone if it is non-null.
        Tasks.submitHigh(new PriorityTask()
        {
            //region run
            @Override
            public void run()
            {
                try
                {
                    String tempDetailName =  AppUtils.replaceInvalidChars(detailName, "NAME");
                    tempDetailName = AppUtils.truncateToLength(tempDetailName, "NAME");

                    AppUtils.logDebug("saaveeee name = " + detailName);
                    AppUtils.logDebug("saaveeee clearedName = " + tempDetailName);
                    final String contactId = BankService.getInstance(activity).addContact(tempDetailName, "", "", "", "-1");

                    Tasks.submitHigh(new PriorityTask()
                    {
                        //region run
                        @Override
                        public void run()
                        {
                            try
                            {
                                String tempDetailValue = detailValue;
                                // The same cleaning rule as in chooseContactForDetail: spaces are
                                // stripped for card types, then replaceInvalidChars and
                                // truncateToLength are applied for detailType.
                                if(!detailType.equals(FavoriteRoom.Type.CARD.name()) && !detailType.equals(FavoriteRoom.Type.CARDSERVICE_CARD.name()))
                                {
                                    tempDetailValue = AppUtils.replaceInvalidChars(detailValue, detailType);
                                }
                                else
                                {
                                    // card numbers are stored without spaces
                                    tempDetailValue = AppUtils.replaceInvalidChars(detailValue.replaceAll(" ", ""), detailType);
                                }

                                tempDetailValue = AppUtils.truncateToLength(tempDetailValue, detailType);

                                AppUtils.logDebug("saaveeee detailValue = " + detailValue);
                                AppUtils.logDebug("saaveeee detailType = " + detailType);
                                AppUtils.logDebug("saaveeee cleanedValue = " + tempDetailValue);
                                BankService.getInstance(activity).addContactDetail(contactId, "-1", "", tempDetailValue, detailType, "");

                                Tasks.runOnMainThread(activity, new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        AppUtils.showMessage(activity, getString(R.string.contact_added), Toast.LENGTH_SHORT);
                                        if (onDone != null)
                                        {
                                            onDone.onDone();
                                        }
                                    }
                                });

                                // As in chooseContactForDetail, sync runs in its own task after
                                // onDone is posted, and onSaved runs only if that sync returns.
                                Tasks.submitHigh(new PriorityTask()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            BankService.getInstance(activity).syncContacts();
                                            if(onSaved != null)
                                            {
                                                onSaved.onDone();
                                            }
                                        }
                                        catch (final ConnectionException ex)
                                        {
                                            AppUtils.logException(ex);
                                        }
                                    }
                                });
                            }
                            catch (final ConnectionException ex1)
                            {
                                Tasks.runOnMainThread(activity, new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        AppUtils.showMessage(activity, ex1.getMessage(), Toast.LENGTH_LONG);
                                        if (onDone != null)
                                        {
                                            onDone.onDone();
                                        }
                                    }
                                });
                            }
                        }
                        //endregion
                    });
                }
                catch (final ConnectionException ex)
                {
                    Tasks.runOnMainThread(activity, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AppUtils.showMessage(activity, ex.getMessage(), Toast.LENGTH_LONG);
                            if (onDone != null)
                            {
                                onDone.onDone();
                            }
                        }
                    });
                }
            }
            //endregion
        });
    }

    /**
     * Spaces are stripped before the lookup, so "1234 5678" matches a card stored by the helpers
     * above as "12345678". It returns true if at least one contact detail has that value. The
     * argument must be non-null.
     */
    public boolean hasSavedContactDetail(String value)
    {
       if(HamrahBankSinaApplication.getInstance().getDatabase().contactDetailDao().selectByValue(value.replaceAll(" ", "")).size()>0)
       {
           return true;
       }
       else
       {
           return false;
       }
    }

    /**
     * Each call replaces the icon image and the click listener, and makes the icon visible. A
     * click plays the shared fade and reports position 0 to whatever menuClickListener is
     * registered at click time. Icons 2 and 3 below work the same way with positions 1 and 2.
     */
    public void showActionMenuIcon1(int resource)
    {
        assert actionMenuIcon1 != null;
        actionMenuIcon1.setImageResource(resource);

        actionMenuIcon1.setVisibility(View.VISIBLE);
        actionMenuIcon1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (clickAnimation != null)
                {
                    actionMenuIcon1.startAnimation(clickAnimation);
                }

                if (menuClickListener != null)
                {
                    menuClickListener.onPositionChanged(0);
                }
            }
        });
    }

    public void showActionMenuIcon2(int resource)
    {
        assert actionMenuIcon2 != null;
        actionMenuIcon2.setImageResource(resource);
        actionMenuIcon2.setVisibility(View.VISIBLE);
        actionMenuIcon2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (clickAnimation != null)
                {
                    actionMenuIcon2.startAnimation(clickAnimation);
                }

                if (menuClickListener != null)
                {
                    menuClickListener.onPositionChanged(1);
                }
            }
        });
    }

    public void showActionMenuIcon3(int resource)
    {
        assert actionMenuIcon3 != null;
        actionMenuIcon3.setImageResource(resource);
        actionMenuIcon3.setVisibility(View.VISIBLE);
        actionMenuIcon3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (clickAnimation != null)
                {
                    actionMenuIcon3.startAnimation(clickAnimation);
                }

                if (menuClickListener != null)
                {
                    menuClickListener.onPositionChanged(2);
                }
            }
        });
    }

    /**
     * Dispatches a voice command id, set up in onUpdate, to a screen. Some cases also pass a
     * drawer row id to highlight; for example command 2 opens DepositsFragment and highlights row
     * id 1, while command 10 highlights row id 20. Cases that use showFragment leave the highlight
     * as it is. An id with no case does nothing.
     */
    @Override
    public void onPageSelected(int command)
    {
        AppUtils.logDebug("command = " + command);

        Bundle data = new Bundle();
        // Only the cases that call setArguments(data) pass the command on to the fragment as
        // "voice_id": 5–9, 13, 14, 28, 30 and 31.
        data.putInt("voice_id", command);
        switch (command)
        {
            case 1:
                DashboardFragment tab0_1 = new DashboardFragment();
                showFragmentAndSelectNavItem(tab0_1,
                        getString(R.string.dashboard),
                        0);
                break;

            // Command 44 opens the transfer tabs at position 0, and command 43 opens them with no
            // arguments. Command 42 opens TransferFragment with position 3, the same screen that
            // drawer row id 35 opens.
            case 44:
                TransferTabsFragment tab4_f_0 = new TransferTabsFragment();
                Bundle b_0 = new Bundle();
                b_0.putInt("position", 0);
                tab4_f_0.setArguments(b_0);
                showFragment(tab4_f_0, getString(R.string.transfer));
                break;

            case 42:
                TransferFragment tab4_2 = new TransferFragment();
                Bundle b = new Bundle();
                b.putInt("position", 3);
                tab4_2.setArguments(b);
                showFragment(tab4_2, getString(R.string.transfer_deposit_sheba));
                break;

            case 43:
                TransferTabsFragment tab4_0 = new TransferTabsFragment();
                showFragment(tab4_0, getString(R.string.transfer));
                break;

            case 41:
                TransferFragment tab4_1 = new TransferFragment();
                showFragment(tab4_1, getString(R.string.transfer));
                break;

            case 2:
                DepositsFragment tab1 = new DepositsFragment();
                showFragmentAndSelectNavItem(tab1,
                        getString(R.string.deposits),
                        1);
                break;

            case 3:
                CardsFragment tab2 = new CardsFragment();
                showFragmentAndSelectNavItem(tab2,
                        getString(R.string.cards),
                        2);
                break;

            case 4:
                LoanTabsFragment tab3 = new LoanTabsFragment();
                showFragmentAndSelectNavItem(tab3,
                        getString(R.string.loans),
                        3);
                break;

            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                TransferFragment tab4 = new TransferFragment();
                tab4.setArguments(data);
                showFragmentAndSelectNavItem(tab4,
                        getString(R.string.transfer),
                        4);
                break;

            case 12:
                BillTabsFragment tab5 = new BillTabsFragment();
                showFragmentAndSelectNavItem(tab5,
                        getString(R.string.bills),
                        5);
                break;

            case 10:
                DepositTabsFragment tab10 = new DepositTabsFragment();
                showFragmentAndSelectNavItem(tab10,
                        getString(R.string.reports),
                        20);
                break;

            case 13:
            case 14:
                ChargeTabsFragment tab6 = new ChargeTabsFragment();
                tab6.setArguments(data);
                showFragmentAndSelectNavItem(tab6,
                        getString(R.string.charge),
                        6);
                break;

            case 16:
                ChequeServicesFragment tab9 = new ChequeServicesFragment();
                showFragmentAndSelectNavItem(tab9,
                        getString(R.string.cheques),
                        9);
                break;

            case 28:
            case 31:
            case 30:
                MainTabsFragment tab7 = new MainTabsFragment();
                tab7.setArguments(data);
                showFragmentAndSelectNavItem(tab7,
                        getString(R.string.information),
                        18);
                break;

            // Commands 53 and 23 open LoginActivity in branch mode and then reset the drawer and
            // container to the dashboard. return skips nothing extra, since the switch is the last
            // statement.
            case 53:
            case 23:
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("isBranch", true);
                AppUtils.startActivitySafely(this, intent);
                clickFirstNavigationItem();
                return;

            case 20:
                PfmListFragment tab20 = new PfmListFragment();
                showFragmentAndSelectNavItem(tab20,
                        getString(R.string.pfm),
                        22);
                break;

            case 22:
                TransactionLogFragment tab12 = new TransactionLogFragment();
                showFragmentAndSelectNavItem(tab12,
                        getString(R.string.archives),
                        12);
                break;

            case 26:
                SettingsFragment tab16 = new SettingsFragment();
                showFragmentAndSelectNavItem(tab16,
                        getString(R.string.settings),
                        16);
                break;

            case 27:
                ToolsFragment tab17 = new ToolsFragment();
                showFragmentAndSelectNavItem(tab17,
                        getString(R.string.tools),
                        17);
                break;

            case 36: //contacts
                ContactsFragment tab28 = new ContactsFragment();
                showFragment(tab28, getString(R.string.contacts));
                break;

            case 37: //bill list
                BillListFragment billListFragment = new BillListFragment();
                showFragment(billListFragment, getString(R.string.bill_management));
                break;

            case 38: //transaction list
                MonthlyTransactionHistoryFragment transactionHistoryFragment = new MonthlyTransactionHistoryFragment();
                showFragment(transactionHistoryFragment, getString(R.string.transaction_history));
                break;

            case 39: //dossiers list
                CreditDossiersListFragment recurringTransfersFragment = new CreditDossiersListFragment();
                showFragment(recurringTransfersFragment, getString(R.string.dossiers_list));
                break;

            case 40: //transfer
                TransferFragment transferFragment = new TransferFragment();
                showFragment(transferFragment, getString(R.string.transfer));
                break;

            case 45: //buy charge
                ChargeTabsFragment buyChargeTabsFragment = new ChargeTabsFragment();
                showFragment(buyChargeTabsFragment, getString(R.string.charge));
                break;

            case 46:
                ChargeDataFragment buyChargeDataFragment = new ChargeDataFragment();
                showFragment(buyChargeDataFragment, getString(R.string.card_services_tab13));
                break;

            case 47: //karpoosheh
                KarpooshehTabFragment karpooshehTabFragment = new KarpooshehTabFragment();
                showFragment(karpooshehTabFragment, getString(R.string.karpoosheh));
                break;

                case 48: //pfm
                PfmListFragment pfmListFragment = new PfmListFragment();
                showFragment(pfmListFragment, getString(R.string.pfm));
                break;

                case 49: //kharieh
                CharityTabsFragment charityTabsFragment = new CharityTabsFragment();
                showFragment(charityTabsFragment, getString(R.string.charity));
                break;

                case 50: //sama cheques
                SamaChequeFragment samaChequeFragment = new SamaChequeFragment();
                showFragment(samaChequeFragment, getString(R.string.menu_samaCheck));
                break;

                case 51: //samat
                SamatFragment samatFragment = new SamatFragment();
                showFragment(samatFragment, getString(R.string.menu_samat));
                break;

            case 52: //tools
                ToolsFragment toolsFragment = new ToolsFragment();
                showFragment(toolsFragment, getString(R.string.tools));
                break;

            case 54: //information
                MainTabsFragment mainFragment = new MainTabsFragment();
                showFragment(mainFragment, getString(R.string.information));
                break;
        }
    }

    /**
     * Back is handled in priority order: close the open drawer, else let the fragment's
     * backPressHandler handle it, else offer to exit if the dashboard is visible, else go to the
     * dashboard through list position 0. The dashboard is found by its class-name tag set in
     * showFragmentAndSelectNavItem.
     */
    @Override
    public void onBackPressed()
    {
        if(drawerLayout != null)
        {
            if(drawerLayout.isDrawerOpen(Gravity.END))
            {
                drawerLayout.closeDrawers();
                return;
            }
        }

        if(backPressHandler != null)
        {
            backPressHandler.doBack();
            return;
        }

        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag(DashboardFragment.class.getCanonicalName());
        if (fragment != null && fragment.isVisible())
        {
            final Dialog dialog = AppUtils.createDialog(this, R.layout.dialog_general, true);
            ((SinaTextView) dialog.findViewById(R.id.delete_title)).setText(getString(R.string.exit_title));
            ((SinaTextView) dialog.findViewById(R.id.delete_desc)).setText(getString(R.string.exit));

            SinaTextView yes = (SinaTextView) dialog.findViewById(R.id.yes);
            yes.setTextColor(getResources().getColor(R.color.color8));
            SinaTextView no = (SinaTextView) dialog.findViewById(R.id.no);

            // Confirming exit queues logout then clearSession at low priority and closes all of
            // the app's activities at once, without waiting for them. clearSession is skipped if
            // logout throws, and the ConnectionException is only logged.
            yes.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Logout and session clearing are queued at low priority and not awaited.
                    // finishAffinity runs right away, so a failed logout only reaches
                    // logException.
                    Tasks.submitLow(new PriorityTask()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                BankService.getInstance(MainActivity.this).logout();
                                BankService.getInstance(MainActivity.this).clearSession();
                            }
                            catch (ConnectionException ex)
                            {
                                AppUtils.logException(ex);
                            }
                        }
                    });

                    // Both buttons close the dialog through AppUtils.dismissDialog with the
                    // activity, not through the dialog reference.
                    AppUtils.dismissDialog(MainActivity.this);
                    finishAffinity();
                }
            });

            no.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AppUtils.dismissDialog(MainActivity.this);
                }
            });
        }
        else
        {
            navigationListView.performItemClick(navigationListView, 0,
                    navigationListView.getItemIdAtPosition(0));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The inherited activity field is filled before super.onCreate, so it is already set while
        // the parent's onCreate runs. The contact helpers and their tasks use this field as their
        // context.
        activity = this;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // The extra is removed right after reading, so any later getIntent() read in this activity
        // no longer sees the bill. pendingBill keeps it for showHomeFragment.
        pendingBill = getIntent().getParcelableExtra("bill");
        getIntent().removeExtra("bill");

        final ActionBar actionBar = getSupportActionBar();
        // The action bar shows the custom custom_actionbar_main view; its subtitle is what
        // showFragmentAndSelectNavItem rewrites on each swap.
        actionBar.setDisplayShowCustomEnabled(true);

        actionBarView = (ViewGroup) getLayoutInflater().inflate(
                R.layout.custom_actionbar_main, null);
        SinaTextView actionBarTitle = (SinaTextView) actionBarView.findViewById(R.id.actionbar_title);
        actionBarTitle.setText(getString(R.string.app_name));
        actionBarTitle.setTypeface(AppUtils.getSansTypeface(this));

        actionBarSubtitle = (SinaTextView) actionBarView.findViewById(R.id.actionbar_subtitle);
        actionBarSubtitle.setText(getString(R.string.app_name));

        actionBar.setCustomView(actionBarView);

        ImageView actionBarUp = (ImageView) actionBarView.findViewById(R.id.actionbar_up);
        // The up icon opens the end-side drawer, the same side the back key and fragment swaps
        // check, and drops the keyboard and focus.
        actionBarUp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(drawerLayout != null)
                {
                    drawerLayout.openDrawer(Gravity.END);
                }
                AppUtils.hideKeyboard(getCurrentFocus());
                AppUtils.clearFocus(getCurrentFocus());
            }
        });

        actionMenuIcon1 = (ImageView) actionBarView.findViewById(R.id.actionbar_menu);
        actionMenuIcon2 = (ImageView) actionBarView.findViewById(R.id.actionbar_menu2);
        actionMenuIcon3 = (ImageView) actionBarView.findViewById(R.id.actionbar_menu3);

        actionBarDivider = actionBarView.findViewById(R.id.view);

        voiceButton = (FloatingActionButton) findViewById(R.id.voice);
        // The voice button starts hidden. It is shown, and voice input starts right away through
        // onUpdate, only when the application's sessionOpen flag is true at creation.
        // hideVoiceButton hides it again and clears that flag.
        voiceButton.hide();
        voiceButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onUpdate();
            }
        });

        if (HamrahBankSinaApplication.getInstance().sessionOpen)
        {
            voiceButton.show();
            onUpdate();
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationListView = (ListView) navigationView.findViewById(R.id.nav_drawer_listView);

        customerNameView = (TextView) navigationView.findViewById(R.id.nav_customer_name);
        customerNumberView = (TextView) navigationView.findViewById(R.id.nav_customer_number);
        customerMobileView = (TextView) navigationView.findViewById(R.id.nav_mobile);

        customerNameView.setTextColor(getResources().getColor(android.R.color.white));
        customerNumberView.setTextColor(getResources().getColor(android.R.color.white));
        customerMobileView.setTextColor(getResources().getColor(android.R.color.white));

        // Despite the variable name, the nav_footer layout is added as a footer below the drawer
        // rows. It shows the version name prefixed with "v".
        final View headerView = getLayoutInflater().inflate(R.layout.nav_footer, null);
        navigationListView.addFooterView(headerView);

        TextView textView = (TextView) headerView.findViewById(R.id.nav_drawer_version);
        textView.setText("v" + HamrahBankSinaApplication.getInstance().getVersionName());

        textView =  (TextView) headerView.findViewById(R.id.nav_drawer_desc);
        textView.setTypeface(AppUtils.getSansTypeface(this));

        // A click on the footer opens a fixed web address with ACTION_VIEW in whatever app handles
        // it.
        headerView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "https://www.bank.example" ) );
                startActivity( browse );
            }
        });

        // Row ids are separate from positions. The list order is the display order, and the
        // dashboard (id 0) must stay at position 0, because clickFirstNavigationItem and
        // onBackPressed click position 0 to return to it. The dashboard starts selected to match
        // showHomeFragment's default.
        ArrayList<NavigationDrawerBean> navigationItems = new ArrayList<>();
        navigationItems.add(new NavigationDrawerBean(0, getString(R.string.dashboard), R.drawable.menu_dashboard, true));
        navigationItems.add(new NavigationDrawerBean(32, getString(R.string.transaction_history), R.drawable.menu_archive2, false));
        navigationItems.add(new NavigationDrawerBean(40, getString(R.string.dossiers_list), R.drawable.menu_archive2, false));
        navigationItems.add(new NavigationDrawerBean(4, getString(R.string.transfer), R.drawable.menu_transfer, false));
        navigationItems.add(new NavigationDrawerBean(38, getString(R.string.transfer_with_payId), R.drawable.menu_transfer, false));
        navigationItems.add(new NavigationDrawerBean(35, getString(R.string.transfer_deposit_sheba), R.drawable.menu_transfer, false));
        navigationItems.add(new NavigationDrawerBean(39, getString(R.string.transfer_auto), R.drawable.menu_transfer, false));
        navigationItems.add(new NavigationDrawerBean(6, getString(R.string.charge), R.drawable.menu_charge, false));
        navigationItems.add(new NavigationDrawerBean(31, getString(R.string.card_services_tab13), R.drawable.card_data, false));
        navigationItems.add(new NavigationDrawerBean(5, getString(R.string.bills), R.drawable.menu_bill, false));
        navigationItems.add(new NavigationDrawerBean(3, getString(R.string.loans), R.drawable.menu_loans, false));
        navigationItems.add(new NavigationDrawerBean(9, getString(R.string.cheques), R.drawable.menu_cheque, false));
        navigationItems.add(new NavigationDrawerBean(1, getString(R.string.deposits), R.drawable.menu_deposit, false));
        navigationItems.add(new NavigationDrawerBean(2, getString(R.string.cards), R.drawable.menu_card, false));
        navigationItems.add(new NavigationDrawerBean(33, getString(R.string.karpoosheh), R.drawable.menu_archive2, false));
        navigationItems.add(new NavigationDrawerBean(28, getString(R.string.contacts), R.drawable.menu_contacts_new_2, false));
        navigationItems.add(new NavigationDrawerBean(22, getString(R.string.pfm), R.drawable.menu_pfm, false));
        navigationItems.add(new NavigationDrawerBean(7, getString(R.string.charity), R.drawable.menu_charity, false));
        navigationItems.add(new NavigationDrawerBean(36, getString(R.string.menu_samaCheck), R.drawable.menu_cheque, false));
        navigationItems.add(new NavigationDrawerBean(37, getString(R.string.menu_samat), R.drawable.menu_loans, false));
        navigationItems.add(new NavigationDrawerBean(12, getString(R.string.archives), R.drawable.menu_archive, false));
        navigationItems.add(new NavigationDrawerBean(20, getString(R.string.reports), R.drawable.menu_reports, false));
        navigationItems.add(new NavigationDrawerBean(17, getString(R.string.tools), R.drawable.menu_tools, false));
        navigationItems.add(new NavigationDrawerBean(
                13,
                getString(R.string.branches),
                R.drawable.menu_branch,
                false));
        navigationItems.add(new NavigationDrawerBean(18, getString(R.string.information), R.drawable.menu_info, false));
        navigationItems.add(new NavigationDrawerBean(16, getString(R.string.settings), R.drawable.menu_setting, false));

        navigationAdapter = new NavigationDrawerAdapter(this, navigationItems);
        navigationListView.setAdapter(navigationAdapter);
        // Maps a tapped row id to a fragment and title. The highlight is set first, so it changes
        // even if the swap is later skipped by the duplicate guard. The swap then goes through
        // showFragment, which passes -1 so the highlight set here is kept.
        navigationListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
            {
                NavigationDrawerBean item = (NavigationDrawerBean) parent
                        .getItemAtPosition(pos);

                selectNavigationItem(item.getId());

                Fragment f;
                String title;
                switch (item.getId())
                {
                    case 0:
                        f = new DashboardFragment();
                        title = getString(R.string.dashboard);
                        break;

                    case 1:
                        f = new DepositsFragment();
                        title = getString(R.string.deposits);
                        break;

                    case 40:
                        f = new CreditDossiersListFragment();
                        title = getString(R.string.dossiers_list);
                        break;

                    case 32:
                        f = new MonthlyTransactionHistoryFragment();
                        title = getString(R.string.transaction_history);
                        break;

                    case 2:
                        f = new CardsFragment();
                        title = getString(R.string.cards);
                        break;

                    // Row 35 builds TransferFragment with position 3 and shows it itself, so it
                    // returns instead of reaching the shared showFragment call below.
                    case 35:
                        TransferFragment tab4_2 = new TransferFragment();
                        Bundle b = new Bundle();
                        b.putInt("position", 3);
                        tab4_2.setArguments(b);
                        showFragment(tab4_2, getString(R.string.transfer_deposit_sheba));
                        return;

                    case 9:
                        f = new ChequeServicesFragment();
                        title = getString(R.string.cheques);
                        break;

                    case 36:
                        f = new SamaChequeFragment();
                        title = getString(R.string.menu_samaCheck);
                        break;

                    case 3:
                        f = new LoanTabsFragment();
                        title = getString(R.string.loans);
                        break;

                    case 37:
                        f = new SamatFragment();
                        title = getString(R.string.menu_samat);
                        break;

                    // Rows 4 and 38 both open a plain TransferFragment with the transfer title;
                    // nothing tells them apart at this point.
                    case 4:
                    case 38:
                        f = new TransferFragment();
                        title = getString(R.string.transfer);
                        break;

                    case 39: //auto transfer
                        f = new TransferTabsFragment();
                        title = getString(R.string.transfer_auto);
                        break;

                    case 5:
                        f = new BillsMenuFragment();
                        title = getString(R.string.bills);
                        break;

                    case 6:
                        f = new ChargeTabsFragment();
                        title = getString(R.string.charge);
                        break;

                    case 7:
                        f = new CharityTabsFragment();
                        title = getString(R.string.charity);
                        break;

                    case 28:
                        f = new ContactsFragment();
                        title = getString(R.string.contacts);
                        break;

                    case 17:
                        f = new ToolsFragment();
                        title = getString(R.string.tools);
                        break;

                    case 12:
                        f = new TransactionLogFragment();
                        title = getString(R.string.archives);
                        break;

                    case 20:
                        f = new DepositTabsFragment();
                        title = getString(R.string.reports);
                        break;

                    case 16:
                        f = new SettingsFragment();
                        title = getString(R.string.settings);
                        break;

                    case 18:
                        f = new MainTabsFragment();
                        title = getString(R.string.information);
                        break;

                    // Row 13 opens LoginActivity with isBranch=true instead of a fragment, then
                    // clicks position 0 so this activity falls back to the dashboard underneath.
                    case 13:
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.putExtra("isBranch", true);
                        AppUtils.startActivitySafely(MainActivity.this, intent);
                        clickFirstNavigationItem();
                        return;

                    case 22:
                        f = new PfmListFragment();
                        title = getString(R.string.pfm);
                        break;

                    case 31:
                        f = new ChargeDataFragment();
                        title = getString(R.string.card_services_tab13);
                        break;

                    case 33:
                        f = new KarpooshehTabFragment();
                        title = getString(R.string.karpoosheh);
                        break;

                    // An id with no case returns after its row has already been highlighted, and
                    // the shown fragment stays the same.
                    default:
                        return;
                }
                showFragment(f, title);
            }
        });

        // The name comes from secure preferences and is empty if it was never stored.
        String customerName = HamrahBankSinaApplication.getInstance().getSecurePreferences().getString("CUSTOMER_NAME", "");
        customerNameView.setText(customerName);

        // The number and mobile both come from BankService. A ConnectionException from either is
        // logged and leaves the affected views and any later ones unfilled; if the number call
        // fails, the mobile call is skipped.
        try
        {
            String customerNumber = BankService.getInstance(MainActivity.this).getCustomerNumber();
            customerNumberView.setText(getString(R.string.customer_number)+" "+customerNumber);

            String customerMobile = BankService.getInstance(MainActivity.this).getCustomerMobile();
            // U+202A is the Unicode left-to-right embedding mark, so the mobile digits after the
            // label are laid out left to right.
            customerMobileView.setText(getString(R.string.customer_mobile)+"\u202A "+customerMobile);
        }
        catch (ConnectionException ex)
        {
            AppUtils.logException(ex);
        }

        // last_login must match yyyy-MM-dd'T'HH:mm:ss in the default locale. It is rewritten as
        // the Persian day name, month name and formatted time, then added first to the
        // notification list. Any parse or format exception is logged and no last-login entry is
        // added.
        String lastLogin = getIntent().getStringExtra("last_login");
        if(lastLogin != null)
        {
            try
            {
                AppUtils.logDebug("last = " + lastLogin);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                Date date = dateFormat.parse(lastLogin);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                PersianDate persianDate = new PersianDate(calendar);
                lastLogin = persianDate.getDayName()+" "+persianDate.getMonthName();
                lastLogin += " "+getString(R.string.clock)+" "+persianDate.formatTime(calendar);

                getDashboardNotifications().add(new DashboardNotifBean(0, lastLogin));
            }
            catch (Exception e)
            {
                AppUtils.logException(e);
            }
        }

        // On first launch the home fragment is not shown until the queued task below finishes and
        // posts back. Otherwise it is shown at once.
        if(getIntent().getBooleanExtra("first_time",false))
        {
            firstTimeDialog = AppUtils.createDialog(this, R.layout.dialog_first_time_get_data, false);
            // Four server steps, three registerCode calls then syncData, run in order inside one
            // queued task. Each has its own try, so a ConnectionException in one step is logged,
            // leaves that step's checkbox (clear_image_1 to clear_image_4) unticked and still lets
            // the next step run.
            Tasks.submitHigh(new PriorityTask()
            {
                @Override
                public void run()
                {
                    try
                    {
                        BankService.getInstance(MainActivity.this).registerCode("2222");
                        Tasks.runOnMainThread(MainActivity.this, new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ((ImageView) firstTimeDialog.findViewById(R.id.clear_image_1)).setImageResource(R.drawable.checkbox_check);
                                AppUtils.tintImage(getBaseContext(), (ImageView) firstTimeDialog.findViewById(R.id.clear_image_1), R.color.iconColor3);
                            }
                        });

                    }
                    catch (ConnectionException ex)
                    {
                        AppUtils.logException(ex);
                    }

                    try
                    {
                        BankService.getInstance(MainActivity.this).registerCode("3");
                        Tasks.runOnMainThread(MainActivity.this, new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ((ImageView) firstTimeDialog.findViewById(R.id.clear_image_2)).setImageResource(R.drawable.checkbox_check);
                                AppUtils.tintImage(getBaseContext(), (ImageView) firstTimeDialog.findViewById(R.id.clear_image_2), R.color.iconColor3);
                            }
                        });
                    }
                    catch (ConnectionException ex)
                    {
                        AppUtils.logException(ex);
                    }

                    try
                    {
                        BankService.getInstance(MainActivity.this).registerCode("7");
                        Tasks.runOnMainThread(MainActivity.this, new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ((ImageView) firstTimeDialog.findViewById(R.id.clear_image_3)).setImageResource(R.drawable.checkbox_check);
                                AppUtils.tintImage(getBaseContext(), (ImageView) firstTimeDialog.findViewById(R.id.clear_image_3), R.color.iconColor3);
                            }
                        });
                    }
                    catch (ConnectionException ex)
                    {
                        AppUtils.logException(ex);
                    }

                    try
                    {
                        BankService.getInstance(MainActivity.this).syncData();
                        Tasks.runOnMainThread(MainActivity.this, new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ((ImageView) firstTimeDialog.findViewById(R.id.clear_image_4)).setImageResource(R.drawable.checkbox_check);
                                AppUtils.tintImage(getBaseContext(), (ImageView) firstTimeDialog.findViewById(R.id.clear_image_4), R.color.iconColor3);
                            }
                        });
                    }
                    catch (ConnectionException ex)
                    {
                        AppUtils.logException(ex);
                    }

                    // Runs in the queued task after all four steps, whether they succeeded or not.
                    HamrahBankSinaApplication.getInstance().refreshDashboardSettings();

                    // Back on the main thread the dialog is closed, FIRST_TIME is set to false
                    // with apply, which writes asynchronously, and only then is the home fragment
                    // shown.
                    Tasks.runOnMainThread(MainActivity.this, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(firstTimeDialog != null)
                            {
                                AppUtils.dismissDialog(MainActivity.this);
                            }
                            HamrahBankSinaApplication.getInstance().getSecurePreferences().edit().putBoolean("FIRST_TIME", false).apply();

                            showHomeFragment();
                        }
                    });
                }
            });
        }
        else
        {
            showHomeFragment();
        }

        // This runs before the first-time task posts back. The notification list is therefore
        // complete by the time a first-time dashboard is created, and it is also filled right
        // after showHomeFragment queues its swap, which runs later as a posted message.
        addDashboardNotifications();
        HamrahBankSinaApplication.getInstance().checkForTransactions();
    }

    /**
     * The fragment callbacks are dropped so this activity no longer holds them once it is
     * destroyed.
     */
    @Override
    protected void onDestroy()
    {
        backPressHandler = null;
        menuClickListener = null;
        super.onDestroy();
    }

    /**
     * This changes shared application state as well as the button. With sessionOpen false,
     * showFragmentAndSelectNavItem skips a swap when the same fragment class is already visible.
     */
    public void hideVoiceButton()
    {
        HamrahBankSinaApplication.getInstance().sessionOpen = false;
        voiceButton.hide();
    }

    /**
     * Returns the live list, not a copy, so callers' additions and removals change what the
     * dashboard sees.
     */
    public ArrayList<DashboardNotifBean> getDashboardNotifications()
    {
        return dashboardNotifications;
    }

    /**
     * All three icons are set to GONE, so they take no layout space. Their old click listeners
     * stay attached until the next showActionMenuIcon call replaces them.
     */
    public void hideActionMenuIcons()
    {
        assert actionMenuIcon1 != null;
        actionMenuIcon1.setVisibility(View.GONE);
        assert actionMenuIcon2 != null;
        actionMenuIcon2.setVisibility(View.GONE);
        assert actionMenuIcon3 != null;
        actionMenuIcon3.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the Persian voice phrase list on each call. Each phrase maps to a command id that
     * onPageSelected handles; two phrases share id 3, both for cards. The shared
     * VoiceCommandManager gets this list and this activity as its callback before voice input
     * starts. Both the voice button and a session already open at creation call this.
     */
    @Override
    public void onUpdate()
    {
        List<VoiceCommandBean> commands = new ArrayList<>();

        commands.add(new VoiceCommandBean(1, "پیشخوان"));
        commands.add(new VoiceCommandBean(38, "سوابق تراکنش ها"));
        commands.add(new VoiceCommandBean(39, "پرونده های اعتباری"));
        commands.add(new VoiceCommandBean(40, "انتقال وجه"));
        commands.add(new VoiceCommandBean(41, "انتقال وجه شناسه دار"));
        commands.add(new VoiceCommandBean(42, "انتقال وجه آنی"));
        commands.add(new VoiceCommandBean(43, "انتقال وجه مستمر"));
        commands.add(new VoiceCommandBean(44, "پایا مستمر"));
        commands.add(new VoiceCommandBean(45, "خرید شارژ"));
        commands.add(new VoiceCommandBean(46, "خرید بسته اینترنت"));
        commands.add(new VoiceCommandBean(12, "قبض"));
        commands.add(new VoiceCommandBean(4, "تسهیلات"));
        commands.add(new VoiceCommandBean(16, "چک"));
        commands.add(new VoiceCommandBean(2, "سپرده"));
        commands.add(new VoiceCommandBean(3, "کارت"));
        commands.add(new VoiceCommandBean(3, "کارت ها"));
        commands.add(new VoiceCommandBean(47, "کارپوشه"));
        commands.add(new VoiceCommandBean(36, "مخاطبین"));
        commands.add(new VoiceCommandBean(48, "مدیریت هزینه و درآمد"));
        commands.add(new VoiceCommandBean(49, "خیریه"));
        commands.add(new VoiceCommandBean(50, "استعلام چک های برگشتی"));
        commands.add(new VoiceCommandBean(51, "استعلام تسهیلات و تعهدات"));
        commands.add(new VoiceCommandBean(22, "بایگانی"));
        commands.add(new VoiceCommandBean(10, "گزارشات"));
        commands.add(new VoiceCommandBean(52, "محاسبه شبا"));

        commands.add(new VoiceCommandBean(53, "اطلاعات شعب"));
        commands.add(new VoiceCommandBean(54, "اطلاع رسانی"));
        commands.add(new VoiceCommandBean(26, "تنظیمات"));

        VoiceCommandManager voiceCommandManager = VoiceCommandManager.getInstance();
        voiceCommandManager.setCommands(commands);
        voiceCommandManager.setCallback(MainActivity.this);

        startVoiceInput(voiceCommandManager);
    }

    @Override
    public void onReload()
    {

    }
}
