/*
 * Lists dossiers as RecyclerView rows. Each row shows the dossier number, the default card's
 * grouped PAN, available and total funds, status, and open and expiry dates. onCreateViewHolder
 * and onBindViewHolder delegate to createHolder and bindDossier. The payment button is always
 * hidden here. The only interaction is a tap on the detail view, which passes the bound dossier to
 * the DossierCallback if one is set.
 */
package com.ellevio.mobilebanksina.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.DossierCallback;
import com.ellevio.mobilebanksina.model.Dossier;
import com.ellevio.mobilebanksina.model.ModernStatus;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;

public class DossierAdapter extends RecyclerView.Adapter {

    /**
     * Read by getItemCount and bindDossier; setDossiers swaps this reference, and both use the new
     * list from then on.
     */
    private ArrayList<Dossier> dossiers;
    private Context context;
    private DossierCallback listener;

    public DossierAdapter(ArrayList<Dossier> dossiers, Context context, DossierCallback listener){
        this.dossiers = dossiers;
        this.context = context;
        this.listener = listener ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder dossierViewHolder, int i) {
        bindDossier((DossierViewHolder) dossierViewHolder, i);
    }

    @Override
    public int getItemCount() {
        return dossiers.size();
    }


    public DossierViewHolder createHolder(ViewGroup viewGroup, int i){
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.row_dossiers, viewGroup , false);
        return new DossierViewHolder(v);
    }

    public void bindDossier(DossierViewHolder holder, int i){
        // The chained getters below, including getDefaultCard and the date objects, are
        // dereferenced without a null check, so each must be present on the dossier.
        final Dossier dossier = dossiers.get(i);
        holder.title.setText(dossier.getNumber());
        // Spaces are stripped before AppUtils.spaceEvery4 regroups the PAN, so spacing in the
        // stored value doesn't carry over.
        holder.idText.setText(AppUtils.spaceEvery4(dossier.getDefaultCard().getPan().replace(" ", "")));
        holder.description.setText(AppUtils.formatAmount(dossier.getAvailableFund()) + " ریال ");
        holder.status.setText(AppUtils.formatAmount(dossier.getTotalFund()) + " ریال ");
        // The stored status is mapped through ModernStatus.valueOf and shown with that constant's
        // toString.
        holder.deposit.setText(ModernStatus.valueOf(dossier.getStatus()).toString());
        holder.creationDate.setText(dossier.getOpenDate().getDate());
        holder.expirationDate.setText(dossier.getExpireDate().getDate());
        holder.paymentButton.setText(context.getString(R.string.clearing));
        // Hidden on every bind, so no row shows the button, whatever state a recycled holder had.
        holder.paymentButton.setVisibility(View.GONE);
        // The listener captures the dossier of this bind and is replaced on each rebind, so a tap
        // reports the item currently shown.
        holder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onDossierSelected(dossier);
                }
            }
        });
    }


    public class DossierViewHolder extends RecyclerView.ViewHolder {

        private SinaTextView title;
        private SinaTextView idText;
        private SinaTextView description;
        private SinaTextView status;
        private SinaTextView deposit;
        private SinaTextView detail;
        private SinaTextView creationDate;
        private SinaTextView expirationDate;
        private SinaButton paymentButton;

        /**
         * Resolves the child views once per holder so later binds reuse them.
         */
        public DossierViewHolder(View v){
            super(v);
            title = v.findViewById(R.id.title1);
            idText = v.findViewById(R.id.id_text);
            description = v.findViewById(R.id.description);
            status = v.findViewById(R.id.status);
            deposit = v.findViewById(R.id.deposit);
            creationDate = v.findViewById(R.id.creation_date);
            expirationDate = v.findViewById(R.id.expiration_date);
            detail = v.findViewById(R.id.detail);
            paymentButton = v.findViewById(R.id.payment);
        }

    }

    public void setDossiers(ArrayList<Dossier> list) {
        this.dossiers = list;
    }

}
