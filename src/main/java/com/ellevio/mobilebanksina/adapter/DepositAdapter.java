/*
 * Adapts deposit records for spinner-style and list views built from one of three row layouts.
 * Drop-down rows go through bindView, which reuses a convert view through a tagged holder.
 * bindView takes its text from getItemNumber, so an optional parallel list of numbers can override
 * each record's own number. getView instead switches on the layout resource given to the
 * constructor and fills that layout's views directly from the record. In the deposit-selection
 * layout, the remove control opens a confirmation dialog. Its yes action deletes the record from
 * the Room database, drops it from the list, refreshes the adapter and notifies the
 * ActionCallback.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.ActionCallback;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class DepositAdapter extends ArrayAdapter<DepositRoom> {

    Activity activity;
    /**
     * Records shown by getView, and by drop-down rows when numbers is null; the yes action of the
     * remove dialog removes entries from this list.
     */
    List<DepositRoom> rooms = null;
    /**
     * Optional labels for drop-down rows, indexed by the same position as rooms; only the
     * five-argument constructor sets it.
     */
    List<String> numbers = null;
    /**
     * Chooses both the inflated layout and, in getView, which switch branch binds it.
     */
    int layoutResId;
    private ActionCallback listener;

    public DepositAdapter(Activity activity, int resource, List<DepositRoom> rooms, ActionCallback listener) {
        super(activity, resource, rooms);
        layoutResId = resource;
        this.activity = activity;
        this.rooms = rooms;
        this.listener = listener;
    }

    public DepositAdapter(Activity activity, int resource, List<DepositRoom> rooms, List<String> numbers, ActionCallback listener) {
        super(activity, resource, rooms);
        layoutResId = resource;
        this.activity = activity;
        this.rooms = rooms;
        this.listener = listener;
        this.numbers = numbers;
    }

    private View bindView(View convertView, int position) {
        String number = getItemNumber(position);
        DepositViewHolder holder;
        View view;
        // The holder is stored as the view tag on first inflation, so later reuse of convertView
        // skips the findViewById lookup.
        if (convertView == null) {
            holder = new DepositViewHolder();
            view = activity.getLayoutInflater().inflate(layoutResId, null, false);
            holder.textView = (SinaTextView) view.findViewById(R.id.textView1);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (DepositViewHolder) view.getTag();
        }
        holder.textView.setText(number);
        holder.textView.markInitialized();
        return view;
    }

    private String getItemNumber(int position) {
        // With numbers present, position 2 yields numbers.get(2) and the record at that position
        // is ignored; numbers therefore needs an entry for every position the adapter shows.
        if (numbers == null) {
            return rooms.get(position).getNumber();
        } else {
            return numbers.get(position);
        }
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        return bindView(convertView, position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = activity.getLayoutInflater().inflate(layoutResId, parent, false);
        } else {
            view = convertView;
        }
        // Unlike drop-down rows, this path always reads the record's own number, even when a
        // numbers list was supplied.
        final DepositRoom room = rooms.get(position);
        final String number = room.getNumber();

        // A layout id outside these three cases leaves the inflated or reused view unbound.
        switch (this.layoutResId) {
            case R.layout.row_spinner:
                SinaTextView textView = view.findViewById(R.id.textView1);
                textView.setText(number);
                textView.setTextColor(activity.getResources().getColor(android.R.color.black));
                textView.markInitialized();
                break;
            case R.layout.row_deposit_selection:
                SinaTextView textView1 = ((SinaTextView) view.findViewById(R.id.textView1));
                textView1.setText(number);
                textView1.setTextColor(activity.getResources().getColor(android.R.color.black));
                ((SinaTextView) view.findViewById(R.id.textView3)).setText(room.getType().toString());
                ((SinaTextView) view.findViewById(R.id.textView2)).setText(room.getGroup().toString());
                ((CheckBox) view.findViewById(R.id.checkBox)).setChecked(room.isChoosen());
                ((ImageView) view.findViewById(R.id.removeButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The values room and number are captured from this bind, so the dialog
                        // text and its yes action refer to the record of the row as it was bound.
                        final Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_general,true);
                        ((SinaTextView)dialog.findViewById(R.id.delete_title)).setText(activity.getString(R.string.delete_deposit_title));
                        ((SinaTextView)dialog.findViewById(R.id.delete_desc)).setText("آیا میخواهید سپرده\n"+number+"\nحذف گردد؟");
                        SinaTextView yes = ((SinaTextView)dialog.findViewById(R.id.yes));
                        yes.setTextColor(activity.getResources().getColor(R.color.color8));
                        SinaTextView no = ((SinaTextView)dialog.findViewById(R.id.no));
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The steps run in order: database row, in-memory list entry,
                                // adapter refresh, callback, then dismissal, so the listener runs
                                // after the record is already gone from the list.
                                HamrahBankSinaApplication.getInstance().getDatabase().depositDao().delete(room);
                                rooms.remove(room);
                                notifyDataSetChanged();
                                if (listener != null) {
                                    listener.onAction();
                                }
                                AppUtils.dismissDialog(activity);
                            }
                        });
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.dismissDialog(activity);
                            }
                        });

                    }
                });
                break;
            case R.layout.row_deposit:
                SinaTextView textView2 = ((SinaTextView) view.findViewById(R.id.textView1));
                textView2.setText(number);
                textView2.setTextColor(activity.getResources().getColor(android.R.color.black));
                ((SinaTextView) view.findViewById(R.id.textView3)).setText(room.getType() != null ? room.getType().toString() : room.getOwner());
                ((SinaTextView) view.findViewById(R.id.textView2)).setText(room.getBalance() + " " + activity.getString(R.string.rial));
                break;
        }

        return view;
    }

    private static class DepositViewHolder {
        SinaTextView textView;
    }
}
