/*
 * Shows cheque records in a RecyclerView and reports a tapped record to a ChequeSelectCallback.
 * onCreateViewHolder inflates row_sama_cheque, and the holder looks up its five text views once.
 * onBindViewHolder then copies the bean's fields into those views and sets the row's click
 * handler. The adapter keeps the caller's list itself, so later changes to it show only after the
 * adapter is notified.
 */
package com.ellevio.mobilebanksina.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.ChequeSelectCallback;
import com.ellevio.mobilebanksina.model.SamaChequeBean;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public class SamaChequeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<SamaChequeBean> cheques;
    private final ChequeSelectCallback listener;
    public Context context;

    public SamaChequeAdapter(Context context, List<SamaChequeBean> cheques,
                             ChequeSelectCallback listener) {
        this.context = context;
        this.cheques = cheques;
        this.listener = listener;
        // Stable ids are on, but getItemId returns the position, so an id follows a slot rather
        // than a particular cheque.
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The bound holder is kept out of RecyclerView's recycle pool after it scrolls away.
        holder.setIsRecyclable(false);
        // The cast holds because onCreateViewHolder builds only SamaChequeViewHolder, whatever the
        // view type.
        SamaChequeViewHolder vh = (SamaChequeViewHolder) holder;

        final SamaChequeBean sama = cheques.get(position);
        vh.idChequeView.setText(sama.getIdCheque());
        vh.amountView.setText(sama.getAmount());
        vh.bouncedDateView.setText(sama.getBouncedDate());
        vh.bouncedBranchView.setText(sama.getBouncedBranchName());
        vh.serialView.setText(sama.getSerial());

        // The lambda captures this bean, so a tap reports the record bound here, not whatever the
        // position holds later.
        vh.itemView.setOnClickListener(view -> onChequeClick(sama, view));
    }

    @Override
    public int getItemCount() {
        return cheques.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_sama_cheque, parent, false);
        return new SamaChequeViewHolder(v);
    }

    private void onChequeClick(SamaChequeBean cheque, View view) {
        listener.onItemSelect(cheque);
    }

    /**
     * Looks up each text view once per inflated row; an id missing from row_sama_cheque leaves its
     * field null.
     */
    static class SamaChequeViewHolder extends RecyclerView.ViewHolder {
        public SinaTextView idChequeView;
        public SinaTextView amountView, bouncedBranchView, bouncedDateView,
                serialView;

        public SamaChequeViewHolder(View root) {
            super(root);
            this.idChequeView = root.findViewById(R.id.txtIdChequeValue);
            this.amountView = root.findViewById(R.id.txtChequeAmountValue);
            this.bouncedDateView = root.findViewById(R.id.txtBouncedDateValue);
            this.bouncedBranchView = root.findViewById(R.id.txtBouncedBranchNameValue);
            this.serialView = root.findViewById(R.id.txtChequeSerialValue);
        }
    }
}
