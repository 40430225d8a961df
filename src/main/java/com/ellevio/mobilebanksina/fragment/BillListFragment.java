/*
 * Shows the saved bill favorites in a list and lets the user add one from the floating button or
 * edit one by tapping its row. loadBills reads the bills from the favorite table on a
 * high-priority background task and hands the finished adapter to the main thread. The add dialog
 * and the edit dialog both check the entered id, write to the same table, dismiss the dialog and
 * call loadBills again, so the list shows the change. Scrolling reports its direction to
 * scrollListener, and a back callback is registered before the view is returned.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.FavoriteAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.listener.ToggleCallback;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class BillListFragment extends BaseTabFragment
{
    /**
     * Set in onCreateView before loadBills is first called; the main-thread callback in loadBills
     * writes its adapter, so loadBills needs this field assigned.
     */
    private ListView listView;
    /**
     * Both scroll callbacks are skipped while this is null.
     */
    private ToggleCallback scrollListener;
    private FloatingActionButton fab;

    /**
     * The query and the adapter are built off the main thread, and only setAdapter is posted
     * through Tasks.runOnMainThread, because the ListView may only be changed on the UI thread.
     * Each call builds a new adapter from the current table contents, so calling it after any
     * insert or delete replaces every shown row.
     */
    public void loadBills()
    {
        Tasks.submitHigh(new PriorityTask()
        {
            private void showAdapter(final FavoriteAdapter adapter)
            {
                listView.setAdapter(adapter);
            }

            @Override
            public void run()
            {
                final List<FavoriteRoom> billList = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectBills();
                final FavoriteAdapter favoriteAdapter = new FavoriteAdapter(getActivity(), R.layout.row_favorite_bill, billList);
                Tasks.runOnMainThread(getActivity(), () -> showAdapter(favoriteAdapter));
            }
        });
    }

    /**
     * Opens the add-bill dialog filled with the tapped entry's number, title and description; view
     * and id are not used. The confirm button passes the three fields and the original entry to
     * saveBill, which needs the original both to skip it in the duplicate check and to delete it.
     */
    private void editBill(AdapterView<?> parent, View view, int position, long id)
    {
        final FavoriteRoom favoriteRoom = (FavoriteRoom) parent.getItemAtPosition(position);
        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_bill, true);
        SinaTextView title = dialog.findViewById(R.id.delete_title);
        title.setText(getString(R.string.add_bill_title));

        final SinaEditTextView card_number = dialog.findViewById(R.id.card_number);
        card_number.setIcon(R.drawable.billid);
        card_number.applyIconStyle(getContext(), R.color.iconColor1);
        card_number.setHint(getString(R.string.billid));
        card_number.setInputType(InputType.TYPE_CLASS_NUMBER);
        // setMax(13) matches the 13-character length that the save path brings shorter ids up to
        // through padToLength13.
        card_number.setMax(13);
        card_number.setText(favoriteRoom.getNumber());

        final SinaEditTextView card_name = dialog.findViewById(R.id.card_name);
        card_name.setIcon(R.drawable.new_username);
        card_name.applyIconStyle(getContext(), R.color.iconColor1);
        card_name.setHint(getString(R.string.title));
        card_name.setText(favoriteRoom.getTitle());

        final SinaEditTextView desc = dialog.findViewById(R.id.card_desc);
        desc.setIcon(R.drawable.comment);
        desc.applyIconStyle(getContext(), R.color.iconColor1);
        desc.setHint(getString(R.string.score_desc));
        desc.setText(favoriteRoom.getDescription());


        SinaButton yes = dialog.findViewById(R.id.yes);
        yes.setText(getString(R.string.confirm));
        yes.setIcon(R.drawable.confirm);
        yes.tintIcon(getContext(), R.color.iconColorWhite);
        yes.setOnClickListener(view1 -> saveBill(card_number, desc, card_name, favoriteRoom, view1));
    }

    // Replaces the edited favorite bill with a new entry built from the dialog fields
    private void saveBill(SinaEditTextView card_number, SinaEditTextView desc, SinaEditTextView card_name, FavoriteRoom favoriteRoom, View view1)
    {
        // A null text ends the save with no message, while an empty one shows the empty-field
        // error and keeps the dialog open.
        if (card_number.getText() == null)
        {
            return;
        }

        if (card_number.getText().length() <= 0)
        {
            card_number.setError(getString(R.string.error_empty));
            return;
        }
        // An id shorter than 13 characters is replaced by the result of padToLength13 and written
        // back into the field. The user sees the changed value, and both the validity check and
        // the duplicate check below read it.
        if (card_number.getText().length() < 13)
        {
            card_number.setText(AppUtils.padToLength13(card_number.getText()));
        }
        if (!AppUtils.isBillIdValid(card_number.getText()))
        {
            card_number.setError(getString(R.string.error_billId));
            return;
        }

        // Reject a bill id that another saved entry already has
        final List<FavoriteRoom> billList = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectBills();
        for (FavoriteRoom other : billList)
        {
            // Entries whose number equals the entry being edited are skipped, so saving without
            // changing the id is not counted as a duplicate. Example: changing id A to B fails if
            // another saved entry has B, while keeping A passes because the only match is the
            // entry itself.
            if (!other.getNumber().equalsIgnoreCase(favoriteRoom.getNumber()) && other.getNumber().equalsIgnoreCase(card_number.getText()))
            {
                card_number.setError(getString(R.string.error_repeated_bill_id));
                return;
            }
        }

        // The bill type name comes from the new id through getBillTypeName, so changing the id can
        // change the stored type name.
        FavoriteRoom room = new FavoriteRoom(card_number.getText(), AppUtils.getBillTypeName(card_number.getText(), getActivity()), desc.getText(), FavoriteRoom.Type.BILL.name());
        room.setTitle(card_name.getText());
        // The original row is deleted and a new row is inserted rather than updated in place, so
        // the number itself can change. loadBills then rebuilds the list from the table.
        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().delete(favoriteRoom);
        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().insert(room);
        AppUtils.dismissDialog(getActivity());
        loadBills();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.bill_list_view, container, false);

        registerScreen(null);
        hideActionMenuIcons();

        fab = root.findViewById(R.id.fab);
        // The floating button opens the same dialog layout as editBill but with empty fields, and
        // its confirm handler only inserts a row.
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_bill, true);
                SinaTextView title = dialog.findViewById(R.id.delete_title);
                title.setText(getString(R.string.add_bill_title));

                final SinaEditTextView card_number = dialog.findViewById(R.id.card_number);
                card_number.setIcon(R.drawable.billid);
                card_number.applyIconStyle(getContext(), R.color.iconColor1);
                card_number.setHint(getString(R.string.billid));
                card_number.setInputType(InputType.TYPE_CLASS_NUMBER);
                card_number.setMax(13);

                final SinaEditTextView card_name = dialog.findViewById(R.id.card_name);
                card_name.setIcon(R.drawable.new_username);
                card_name.applyIconStyle(getContext(), R.color.iconColor1);
                card_name.setHint(getString(R.string.title));

                final SinaEditTextView desc = dialog.findViewById(R.id.card_desc);
                desc.setIcon(R.drawable.comment);
                desc.applyIconStyle(getContext(), R.color.iconColor1);
                desc.setHint(getString(R.string.score_desc));

                SinaButton yes = dialog.findViewById(R.id.yes);
                yes.setText(getString(R.string.confirm));
                yes.setIcon(R.drawable.confirm);
                yes.tintIcon(getContext(), R.color.iconColorWhite);
                yes.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (card_number.getText() == null)
                        {
                            return;
                        }

                        if (card_number.getText().length() <= 0)
                        {
                            card_number.setError(getString(R.string.error_empty));
                            return;
                        }
                        if (card_number.getText().length() < 13)
                        {
                            // Same padToLength13 step as in saveBill, written back before
                            // validation.
                            card_number.setText(AppUtils.padToLength13(card_number.getText()));
                        }
                        if (!AppUtils.isBillIdValid(card_number.getText()))
                        {
                            card_number.setError(getString(R.string.error_billId));
                            return;
                        }
                        // Reject a bill id that is already saved
                        final List<FavoriteRoom> billList = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectBills();
                        for (FavoriteRoom room : billList)
                        {
                            // Unlike saveBill, no entry is skipped here, so any saved bill with
                            // the same id blocks the insert.
                            if (room.getNumber().equalsIgnoreCase(card_number.getText()))
                            {
                                card_number.setError(getString(R.string.error_repeated_bill_id));
                                return;
                            }
                        }
                        FavoriteRoom room = new FavoriteRoom(card_number.getText(), AppUtils.getBillTypeName(card_number.getText(), getActivity()), desc.getText(), FavoriteRoom.Type.BILL.name());
                        room.setTitle(card_name.getText());
                        // A plain insert; after the dialog is dismissed, loadBills reloads so the
                        // new row appears.
                        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().insert(room);
                        AppUtils.dismissDialog(getActivity());
                        loadBills();
                    }
                });
            }
        });
        listView = root.findViewById(R.id.listview);

        // The row's FavoriteRoom is taken from the adapter by position inside editBill.
        listView.setOnItemClickListener((parent, view, position, id) ->
                editBill(parent, view, position, id));

        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            // The first visible index from the previous onScroll call. It starts at 0, so a first
            // callback at the top fires neither toggle.
            private int previousFirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i)
            {

            }

            // Tells the callback the scroll direction
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Only a change in the first visible row counts. Example: going from 3 to 5 calls
                // onDisable, a later 5 to 4 calls onEnable, and an unchanged index calls neither.
                if (previousFirstVisibleItem < firstVisibleItem)
                {
                    if (scrollListener != null)
                        scrollListener.onDisable();
                }
                if (previousFirstVisibleItem > firstVisibleItem)
                {
                    if (scrollListener != null)
                        scrollListener.onEnable();
                }
                previousFirstVisibleItem = firstVisibleItem;
            }
        });

        // Both placeholders stay hidden while the rows load, and also when the query returns no
        // bills.
        root.findViewById(R.id.no_data).setVisibility(View.GONE);
        root.findViewById(R.id.progressbar).setVisibility(View.GONE);

        // Starts the asynchronous load; the list stays empty until the main-thread callback sets
        // the adapter.
        loadBills();

        registerScreen(new BackCallback()
        {
            @Override
            public void doBack()
            {
                // Back leads to the bills menu.
                showFragment(new BillsMenuFragment(), getString(R.string.bills));
            }
        });

        return root;
    }
}
