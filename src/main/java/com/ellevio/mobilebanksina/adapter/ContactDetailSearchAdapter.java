/*
 * Backs a searchable list of ContactDetailRoom entries. The Filter narrows the shown list to
 * details whose value starts with the typed text, and getView draws each row with the owning
 * contact's name and a bank, operator or app logo. The filter works by rewriting items in place,
 * the same list handed to the ArrayAdapter superclass, so getCount, getItem and getPosition all
 * follow the current filtered state. A separate snapshot, filteredList, keeps every detail seen so
 * far, so that clearing the search can restore them.
 */
package com.ellevio.mobilebanksina.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.room.ContactDetailRoom;
import com.ellevio.mobilebanksina.model.room.ContactRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailSearchAdapter extends ArrayAdapter implements Filterable {

    private Context context;
    private int layoutResource;
    /**
     * The list given to the constructor. publishResults clears and refills it, so the caller's
     * list changes with each filter.
     */
    private List<ContactDetailRoom> items;
    /**
     * Null until the first filter runs. After that it holds every detail seen, whatever items
     * currently shows.
     */
    private List<ContactDetailRoom> filteredList;

    public ContactDetailSearchAdapter(Context context, int layoutResource, List items) {

        super(context, layoutResource, items);

        this.layoutResource = layoutResource;
        this.context = context;
        this.items = items;

    }

    public ContactDetailSearchAdapter(Context context, int layoutResource, List<ContactDetailRoom> items, boolean flag) {

        super(context, layoutResource, items);

        this.layoutResource = layoutResource;
        this.context = context;
        this.items = items;

    }

    public int positionOf(ContactDetailRoom room) {

        // Calls the superclass directly because getPosition below is overridden to come here, and
        // calling this.getPosition would recurse without end.
        return super.getPosition(room);
    }


    public ContactDetailRoom getRoom(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call, but all of them share the filteredList field, so the
        // snapshot survives across calls.
        Filter markFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // Holds the results of a filtering operation in values
                List<ContactDetailRoom> FilteredArrayNames = new ArrayList<ContactDetailRoom>();

                // Create a local copy that can be filtered
                if (filteredList == null) {
                    // This snapshot is taken once, on the first filter, while items still holds
                    // everything. Every later filter searches it. For example, with 10 details a
                    // filter leaving 3 in items can still restore all 10 when cleared. Details
                    // added after the first filter are merged in on the next filter.
                    filteredList = new ArrayList<ContactDetailRoom>(items);
                } else {
                    // Iterates over a copy of items. contains uses equals, so a detail already in
                    // the snapshot isn't added a second time.
                    for (ContactDetailRoom room : new ArrayList<ContactDetailRoom>(items)) {
                        if (!filteredList.contains(room)) {
                            filteredList.add(room);
                        }
                    }
                }

                // If there is a filter, process it
                if (constraint != null && !constraint.toString().equals("")) {
                    String filterSeq = constraint.toString();

                    for (int i = 0, l = filteredList.size(); i < l; i++) {
                        ContactDetailRoom room = filteredList.get(i);
                        // This is a case-sensitive prefix match on the stored value: the
                        // constraint "12" keeps "123" but drops "312". Card values are matched as
                        // stored, not as the spaced text shown in rows.
                        if (room.getValue().startsWith(filterSeq)) {
                            FilteredArrayNames.add(room);
                        }
                    }

                    // No matches: return empty results
                    if (FilteredArrayNames.size() == 0) {
                        // An empty FilterResults has count 0, so publishResults clears items and
                        // adds nothing, leaving an empty list.
                        return new FilterResults();
                    }

                    results.count = FilteredArrayNames.size();
                    results.values = FilteredArrayNames;
                } else {
                    // add all objects to dataItems and set the count of the results
                    results.count = filteredList.size();
                    // filteredList is a separate list from items, so clearing items in
                    // publishResults before addAll does not empty it.
                    results.values = filteredList;
                }

                return results;

            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // items is cleared even when count is 0, so a search with no matches leaves the
                // list empty rather than unchanged.
                items.clear();
                if (results.count > 0) {
                    items.addAll((List<ContactDetailRoom>) results.values);
                }
                notifyDataSetChanged();
            }
        };
        return markFilter;
    }

    @Override
    public Object getItem(int position) {
        return getRoom(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getPosition(Object item) {
        return positionOf((ContactDetailRoom) item);
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {


        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutResource, parent, false);
        }

        try {

            ContactDetailRoom room = items.get(position);

            // contact
            List<ContactRoom> contactRooms = HamrahBankSinaApplication.getInstance().getDatabase().contactDao().selectById(room.getContactId());
            String contactFullName = "";
            if (contactRooms.size() > 0)
                contactFullName = contactRooms.get(0).getName() + " " + contactRooms.get(0).getFamily();
            else
                contactFullName = room.getTitle();


            switch (layoutResource) {

                // row_favourite rows get no binding here and are returned as inflated.
                case R.layout.row_favourite:
                    break;

                case R.layout.row_spinner3:

                    final SinaTextView text = (SinaTextView) view.findViewById(R.id.text1);
                    text.setTextColor(context.getResources().getColor(android.R.color.black));

                    final SinaTextView text2 = (SinaTextView) view.findViewById(R.id.text2);
                    final ImageView logo = (ImageView) view.findViewById(R.id.logo);

                    // The raw value is set first; the CARD case replaces it with the spaced form.
                    text.setText(room.getValue());
                    switch (room.getType()) {
                        case CARD:
                            text.setText(AppUtils.spaceEvery4(room.getValue().replaceAll(" ", "")));
                            // Spaces are stripped before the bank lookup. When a bank is found,
                            // its name is appended to the contact name after " - ".
                            String bank = AppUtils.getBankNameFromCard(room.getValue().replaceAll(" ", ""));
                            text2.setText(null != bank ? contactFullName + " - " + bank : contactFullName);
                            // The bank logo is used only when a bank was found and getBankIcon
                            // returns a non-zero resource. Its background and padding are then
                            // cleared.
                            if (null != bank && AppUtils.getBankIcon(bank) != 0) {
                                logo.setImageResource(AppUtils.getBankIcon(bank));
                                logo.setBackgroundResource(0);
                                logo.setPadding(0, 0, 0, 0);
                            } else {
                                logo.setImageResource(R.drawable.card_detail);
                            }
                            break;
                        case IBAN:
                            // Unlike the card branch, the IBAN is passed as stored, with any
                            // spaces kept.
                            bank = AppUtils.getBankNameFromIban(room.getValue());
                            text2.setText(null != bank ? contactFullName + " - " + bank : contactFullName);
                            if (null != bank && AppUtils.getBankIcon(bank) != 0) {
                                logo.setImageResource(AppUtils.getBankIcon(bank));
                                logo.setBackgroundResource(0);
                                logo.setPadding(0, 0, 0, 0);
                            } else {
                                logo.setImageResource(R.drawable.deposit_detail_shaba);
                            }
                            break;
                        case MOBILE:
                            text2.setText(contactFullName);
                            if (null != room.getValue() && AppUtils.getOperatorIcon(room.getValue()) != 0) {
                                logo.setImageResource(AppUtils.getOperatorIcon(room.getValue()));
                                logo.setBackgroundResource(0);
                                logo.setPadding(0, 0, 0, 0);
                            } else
                                logo.setImageResource(R.drawable.mobile);

                            break;
                        case LOAN:
                        case DEPOSIT:
                            // Loans and deposits share one label, the contact name with a fixed
                            // suffix, and both use the app's own logo.
                            text2.setText(contactFullName + " - سینا");
                            logo.setImageResource(R.drawable.logo);
                            break;
                    }

                    text.markInitialized();
                    text2.markInitialized();

            }
        } catch (Exception x) {
            // Any exception while binding is logged and the view is still returned, possibly only
            // partly filled.
            AppUtils.logException(x);
        }
        return view;
    }


}
