/*
 * Lists SamatBean records in a RecyclerView as read-only rows with no click handling.
 * onCreateViewHolder inflates row_samat, and the holder finds its nine text views once.
 * onBindViewHolder copies the bean's date, shobe name and seven am fields into them, one getter
 * per view. The list passed in is the adapter's own backing list, so changes to it need a notify
 * call before they show.
 */
package com.ellevio.mobilebanksina.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.SamatBean;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public class SamatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<SamatBean> samats;
    public Context context;

    public SamatAdapter(Context context, List<SamatBean> samats) {
        this.context = context;
        this.samats = samats;
        // getItemId returns the position, so with stable ids on, an id stands for a row slot
        // rather than a record.
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each bound holder stays out of the recycle pool, so a row that has scrolled off is not
        // reused for another record.
        holder.setIsRecyclable(false);
        // The cast holds because onCreateViewHolder builds only SamatViewHolder, whatever the view
        // type.
        SamatViewHolder vh = (SamatViewHolder) holder;

        final SamatBean samat = samats.get(position);
        vh.dateView.setText(samat.getDate());
        vh.shobeNameView.setText(samat.getShobeName());
        vh.amOriginalView.setText(samat.getAmOriginal());
        vh.amBedehiKolView.setText(samat.getAmBedehiKol());
        vh.amMoavaghView.setText(samat.getAmMoavagh());
        vh.amSarResidView.setText(samat.getAmSarResid());
        vh.amMashkukView.setText(samat.getAmMashkuk());
        vh.amSukhtView.setText(samat.getAmSukht());
        vh.amTahodView.setText(samat.getAmTahod());
    }

    @Override
    public int getItemCount() {
        return samats.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_samat, parent, false);
        return new SamatViewHolder(v);
    }

    /**
     * The view ids must exist in row_samat; a missing one leaves its field null, and binding that
     * field throws NullPointerException.
     */
    static class SamatViewHolder extends RecyclerView.ViewHolder {
        public SinaTextView dateView;
        public SinaTextView shobeNameView;
        public SinaTextView amOriginalView, amBedehiKolView, amSarResidView, amMoavaghView,
                amMashkukView, amSukhtView, amTahodView;


        public SamatViewHolder(View root) {
            super(root);
            this.dateView = root.findViewById(R.id.txtDateValue);
            this.shobeNameView = root.findViewById(R.id.txtShobeNameValue);
            this.amOriginalView = root.findViewById(R.id.txtAmOriginValue);
            this.amBedehiKolView = root.findViewById(R.id.txtAmBedehiKolValue);
            this.amSarResidView = root.findViewById(R.id.txtAmSarResidValue);
            this.amMoavaghView = root.findViewById(R.id.txtAmMoavaghValue);
            this.amMashkukView = root.findViewById(R.id.txtAmMashkukValue);
            this.amSukhtView = root.findViewById(R.id.txtAmSukhtValue);
            this.amTahodView = root.findViewById(R.id.txtAmTahodValue);
        }
    }
}
