/*
 * Lists SayyadChequeHolder entries in a RecyclerView using a layout chosen by the caller, with an
 * optional delete button on each row. onCreateViewHolder goes through createHolder, which inflates
 * that layout with the Activity's inflater. onBindViewHolder goes through bindHolder, which fills
 * in the name, national code, personality type, an id caption and the pervasive id. A delete is
 * only reported: the DeleteCallback gets the row position, and the caller edits the list from
 * getHolders and then calls notifyChanged.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.DeleteCallback;
import com.ellevio.mobilebanksina.model.SayyadChequeHolder;
import com.ellevio.mobilebanksina.model.SayyadPersonalityType;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public class SayyadChequeAdapter extends RecyclerView.Adapter {

    Context context;
    List<SayyadChequeHolder> holders;
    int layoutRes;
    boolean deletable = false;
    private DeleteCallback deleteListener;

    public SayyadChequeAdapter(Context context, int layoutRes, List<SayyadChequeHolder> list,
                               boolean deletable, DeleteCallback listener) {
        super();
        this.layoutRes = layoutRes;
        this.context = context;
        this.holders = list;
        this.deletable = deletable;
        this.deleteListener = listener;
        // Without stable ids, RecyclerView does not use item ids to match rows after
        // notifyDataSetChanged.
        setHasStableIds(false);
    }

    @Override
    public int getItemCount() {
        return holders.size();
    }


    public  SayyadChequeViewHolder createHolder(ViewGroup parent, int viewType) {
        // The context is cast to Activity to reach its inflater, so building the adapter with any
        // other Context fails here with ClassCastException; layoutRes must contain every id the
        // view holder looks up.
        View rowView = ((Activity) context).getLayoutInflater().inflate(this.layoutRes, parent, false);
        SayyadChequeViewHolder viewHolder = new SayyadChequeViewHolder(rowView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SayyadChequeViewHolder) holder, position);
    }

    public  void bindHolder(SayyadChequeViewHolder viewHolder, final int position) {
        SayyadChequeHolder holder = (SayyadChequeHolder) holders.get(position);
        viewHolder.nameView.setText(holder.getName());
        viewHolder.codeView.setText(holder.getNationalCode());
        viewHolder.typeView.setText(holder.getPersonalityType().toString());
        // The caption depends on the personality type: one fixed string for ACTUAL and another for
        // every other type.
        if (holder.getPersonalityType() == SayyadPersonalityType.ACTUAL) {
            viewHolder.idLabelView.setText("\u06a9\u062f \u0645\u0644\u06cc : ");
        } else {
            viewHolder.idLabelView.setText("\u0634\u0646\u0627\u0633\u0647 \u062d\u0642\u0648\u0642\u06cc : ");
        }
        viewHolder.citizensIdView.setText(holder.getPervasiveId());
        // When deletable is false the button is hidden, but the click listener below is still
        // attached.
        if (!deletable)
            viewHolder.deleteButton.setVisibility(View.GONE);
        // The listener reports the position captured at bind time; after the list changes, rows
        // must be rebound through notifyChanged or a tap can report a stale index.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDelete(position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        return createHolder(group, viewType);
    }



    /**
     * getHolders() and c() both return the live backing list, not a copy. Changes made through
     * them show only after the adapter is notified.
     */
    public  List<SayyadChequeHolder> getHolders() {
        return holders;
    }

    public List<SayyadChequeHolder> c(){
        return holders;
    }

    /**
     * Redraws the list after its backing list changed.
     */
    public void notifyChanged() {
        notifyDataSetChanged();
    }

    public final class SayyadChequeViewHolder extends RecyclerView.ViewHolder {
        SinaTextView idView;
        SinaTextView nameView;
        SinaTextView typeView;
        SinaTextView codeView;
        SinaTextView idLabelView;
        SinaTextView citizensIdView;
        ImageView deleteButton;

        /**
         * The casts assume the layout declares these ids on SinaTextView and ImageView views.
         */
        public SayyadChequeViewHolder(View convertView) {
            super(convertView);
            idView = (SinaTextView) convertView.findViewById(R.id.id);
            nameView = (SinaTextView) convertView.findViewById(R.id.name);
            typeView = (SinaTextView) convertView.findViewById(R.id.type);
            codeView = (SinaTextView) convertView.findViewById(R.id.code);
            idLabelView = (SinaTextView) convertView.findViewById(R.id.idLable);
            citizensIdView = (SinaTextView) convertView.findViewById(R.id.citizens_id);
            deleteButton = (ImageView) convertView.findViewById(R.id.delete);
        }
    }
}
