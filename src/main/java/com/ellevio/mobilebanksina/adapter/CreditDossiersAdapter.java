/*
 * Shows credit dossier cycles as RecyclerView rows, each with a clearing button.
 * onCreateViewHolder and onBindViewHolder only delegate to createHolder and bindDossier, which
 * inflate the row layout and fill it from the item at the bound position. getActionType classifies
 * an item from its cycle and clearing status. bindDossier uses that result twice: to pick the
 * button background, and again at click time to choose which CreditDossierCallback method receives
 * the item.
 */
package com.ellevio.mobilebanksina.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.CreditDossierCallback;
import com.ellevio.mobilebanksina.model.ClearingStatus;
import com.ellevio.mobilebanksina.model.CreditDossiersDetail;
import com.ellevio.mobilebanksina.model.CycleStatus;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;

public class CreditDossiersAdapter extends RecyclerView.Adapter {

    /**
     * Backing list read by getItemCount and bindDossier; setDossiers replaces this reference, so
     * both methods use the new list from then on.
     */
    private ArrayList<CreditDossiersDetail> dossiers;
    private Context context;
    /**
     * May be null; the click handler checks it before each call, so with no listener the button
     * does nothing.
     */
    private CreditDossierCallback listener;

    public CreditDossiersAdapter(ArrayList<CreditDossiersDetail> dossiers, Context context, CreditDossierCallback listener){
        this.dossiers = dossiers;
        this.context = context;
        this.listener = listener ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder creditDossierViewHolder, int i) {
        bindDossier((CreditDossierViewHolder) creditDossierViewHolder, i);
    }

    @Override
    public int getItemCount() {
        return dossiers.size();
    }


    // 1: unsettled or partially settled statement, 2: open loan settled by loan, 0: no action
    private int getActionType(CreditDossiersDetail detail){
        // Cycle status is tested before clearing status. For example, ISSUE_STATEMENT with
        // PARTIAL_SETTLED gives 1, OPEN_LOAN with SETTLED_BY_LOAN gives 2, and OPEN_LOAN with
        // NO_SETTLED falls through to 0.
        if ( CycleStatus.valueOf(detail.getCycleStatus()) == CycleStatus.ISSUE_STATEMENT && (ClearingStatus.valueOf(detail.getClearingStatus()) == ClearingStatus.NO_SETTLED || ClearingStatus.valueOf(detail.getClearingStatus()) == ClearingStatus.PARTIAL_SETTLED)){
            return 1;
        } else if ( CycleStatus.valueOf(detail.getCycleStatus()) == CycleStatus.OPEN_LOAN && ClearingStatus.valueOf(detail.getClearingStatus()) == ClearingStatus.SETTLED_BY_LOAN) {
            return 2;
        } else {
            return 0;
        }
    }


    public CreditDossierViewHolder createHolder(ViewGroup viewGroup, int i){
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is passed only so the layout params resolve.
        View v = LayoutInflater.from(context).inflate(R.layout.row_dossiers_details, viewGroup , false);
        return new CreditDossierViewHolder(v);
    }

    public void bindDossier(CreditDossierViewHolder holder, int i){
        final CreditDossiersDetail detail = dossiers.get(i);
        // The cycle's start, end and respite dates go into the views held as idText, description
        // and status, whose names do not match what they display.
        holder.idText.setText(detail.getStartCycleDate().getDate());
        holder.description.setText(detail.getEndCycleDate().getDate());
        holder.status.setText(detail.getRespiteDate().getDate());
        holder.deposit.setText(AppUtils.formatAmount(detail.getAmount()) + " ریال ");
        holder.paymentAmount.setText(AppUtils.formatAmount(detail.getWithdrawableAmount()) + " ریال ");
        holder.creationDate.setText(ClearingStatus.valueOf(detail.getClearingStatus()).toString());
        holder.title.setText(CycleStatus.valueOf(detail.getCycleStatus()).toString());
        holder.paymentButton.setText(context.getString(R.string.clearing));
        // The disabled background is set first on every bind because holders are recycled; without
        // this reset, a row reused from an actionable item would keep the active background.
        holder.paymentButton.setBackground(R.drawable.background_disable);
        if (getActionType(detail) == 1 || getActionType(detail) == 2){
            holder.paymentButton.setBackground(R.drawable.background_rect18);
        }
        // A new listener replaces the previous one on each bind, so it holds the item for the
        // current position. getActionType is evaluated again on click, and type 0 leaves the tap
        // with no effect even though the button stays visible.
        holder.paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActionType(detail) == 1) {
                    if (listener != null)
                        listener.onDossierDetail(detail);
                } else if (getActionType(detail) == 2 ) {
                    if (listener != null){
                        listener.onDossierAction(detail);
                    }
                }
            }
        });

        // Both branches set visibility explicitly, so a recycled row that was hidden for an
        // OPEN_LOAN item becomes visible again for other cycle statuses.
        if (CycleStatus.valueOf(detail.getCycleStatus()) == CycleStatus.OPEN_LOAN){
            holder.paymentAmount.setVisibility(View.GONE);
            holder.paymentAmountTitle.setVisibility(View.GONE);
        } else {
            holder.paymentAmount.setVisibility(View.VISIBLE);
            holder.paymentAmountTitle.setVisibility(View.VISIBLE);
        }
    }


    public class CreditDossierViewHolder extends RecyclerView.ViewHolder {

        private SinaTextView idText;
        private SinaTextView description;
        private SinaTextView status;
        private SinaTextView deposit;
        private SinaTextView title;
        private SinaTextView creationDate;
        private SinaTextView paymentAmount;
        private SinaButton paymentButton;
        private SinaTextView paymentAmountTitle;

        /**
         * Looks up each child view once when the holder is created, so binds reuse these
         * references instead of searching the view tree.
         */
        public CreditDossierViewHolder(View v){
            super(v);
            idText = v.findViewById(R.id.id_text);
            description = v.findViewById(R.id.description);
            status = v.findViewById(R.id.status);
            deposit = v.findViewById(R.id.deposit);
            title = v.findViewById(R.id.title1);
            creationDate = v.findViewById(R.id.creation_date);
            paymentAmount = v.findViewById(R.id.payment_amount);
            paymentAmountTitle = v.findViewById(R.id.paymeny_amount_title);
            paymentButton = v.findViewById(R.id.payment);
        }

    }

    public void setDossiers(ArrayList<CreditDossiersDetail> list) {
        this.dossiers = list;
    }
}
