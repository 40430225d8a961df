/*
 * Shows Kartabl entries in a RecyclerView using the row_kartabl layout. Each bind copies seven
 * fields of the entry into text views and wires the detail view so that a tap passes the entry to
 * the KartablCallback. setKartabls swaps the backing list, and the screen shows the new list only
 * after the caller notifies the adapter.
 */
package com.ellevio.mobilebanksina.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.KartablCallback;
import com.ellevio.mobilebanksina.model.Kartabl;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;

public class KartablAdapter extends RecyclerView.Adapter<KartablAdapter.KartablViewHolder> {

    /**
     * Read directly by getItemCount and bindHolder, so the count and the bound rows always come
     * from whichever list was set last.
     */
    private ArrayList<Kartabl> kartabls;
    private Context context;
    private KartablCallback listener;

    public KartablAdapter(ArrayList<Kartabl> kartabls, Context context, KartablCallback listener) {
        this.kartabls = kartabls;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return kartabls.size();
    }


    public KartablViewHolder createHolder(ViewGroup parent, int i) {
        // LayoutInflater.from works with any Context. attachToRoot is false because RecyclerView
        // adds the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.row_kartabl, parent, false);
        return new KartablViewHolder(v);
    }

    @Override
    public void onBindViewHolder(KartablViewHolder holder, int i) {
        bindHolder(holder, i);
    }

    /**
     * Public and also reached through onBindViewHolder. Every field is rewritten on each bind
     * because holders are recycled.
     */
    public void bindHolder(KartablViewHolder holder, int position) {
        final Kartabl kartabl = kartabls.get(position);
        // toString is called on the service name and on the status, so both must be non-null for
        // every entry.
        holder.title.setText(kartabl.getServiceName().toString());
        // The id is turned into a String, because passing a number to setText would make it a
        // resource id lookup.
        holder.idText.setText(String.valueOf(kartabl.getId()));
        holder.description.setText(kartabl.getDescription());
        holder.status.setText(kartabl.getStatus().toString());
        holder.deposit.setText(kartabl.getSourceDeposit());
        holder.creationDate.setText(kartabl.getCreationDate());
        holder.expirationDate.setText(kartabl.getExpirationDate());

        // The listener is rebuilt on each bind and captures this bind's entry, so a recycled
        // holder reports the entry it currently shows.
        holder.detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the callback is null, taps on the detail view are ignored.
                if (listener != null) listener.onKartablSelected(kartabl);
            }
        });
    }

    /**
     * Replaces the reference only. Nothing is redrawn until the caller calls one of the notify
     * methods.
     */
    public void setKartabls(ArrayList<Kartabl> kartabls) {
        this.kartabls = kartabls;
    }

    @Override
    public KartablViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Caches the eight text views of one row, including the detail view used as the click target.
     */
    public class KartablViewHolder extends RecyclerView.ViewHolder {
        private SinaTextView title, idText, description, status, deposit, creationDate, expirationDate, detailView;

        public KartablViewHolder(View itemView) {
            super(itemView);

            title = (SinaTextView) itemView.findViewById(R.id.title);
            idText = (SinaTextView) itemView.findViewById(R.id.id_text);
            description = (SinaTextView) itemView.findViewById(R.id.description);
            status = (SinaTextView) itemView.findViewById(R.id.status);
            deposit = (SinaTextView) itemView.findViewById(R.id.deposit);
            creationDate = (SinaTextView) itemView.findViewById(R.id.creation_date);
            expirationDate = (SinaTextView) itemView.findViewById(R.id.expiration_date);
            detailView = (SinaTextView) itemView.findViewById(R.id.detail);
        }
    }
}
