/*
 * Shows saved vehicle plates in a RecyclerView, one row per FavoriteRoom, with a plate view, a
 * vehicle type label, a combined type-and-name label, an inquiry button and a more icon. Both
 * buttons hand the row's item to the FavoriteMenuCallback. The inquiry button also drives a
 * loading state through the ExpandCallback it passes along. A single clickEnabled flag is shared
 * by every row, so while one inquiry is pending no row's inquiry button reacts.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.ExpandCallback;
import com.ellevio.mobilebanksina.listener.FavoriteMenuCallback;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaPlateTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public class FavoritePlateAdapter extends RecyclerView.Adapter<FavoritePlateAdapter.FavoriteViewHolder> {


    List<FavoriteRoom> items = null;
    int layoutResId;
    Context context;
    /**
     * Shared across all rows. It turns false when an inquiry starts and stays false until the
     * listener reports onExpand; onCollapse sets it false again.
     */
    private boolean clickEnabled = true;
    private FavoriteMenuCallback listener;

    public FavoritePlateAdapter(Context context, int layoutResourceId, List<FavoriteRoom> items,
                            FavoriteMenuCallback listener) {
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = items;
        this.listener = listener;
        // Stable ids must be switched on before the adapter gets observers, which is why it
        // happens in the constructor. Ids come from getItemId, so each FavoriteRoom id should be
        // unique within the list.
        setHasStableIds(true);
    }


    @Override
    public long getItemId(int position) {
        // The database id serves as the stable id, letting RecyclerView keep a row's view across
        // data changes as long as the id stays the same.
        return items.get(position).getId();
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context must be an Activity or this cast throws ClassCastException. Inflating with
        // attachToRoot false lets RecyclerView add the view itself.
        View v = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
        FavoriteViewHolder holder = new FavoriteViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(FavoriteViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Fills every view of the holder from the item at position and replaces both click listeners,
     * so a recycled holder carries nothing over from its earlier item.
     */
    public void bindItem(FavoriteViewHolder holder, int position) {
        FavoriteRoom fav = items.get(position);
        holder.plateNumber.setData(fav.getNumber());
        // Joins the type name derived from the description, a dash and the item name; for example,
        // type "X" and name "Y" give "X - Y".
        holder.vehicleName.setText(AppUtils.getVehicleTypeName(fav.getDescription()) + " - " + fav.getName());
        holder.vehicleType.setText(AppUtils.getVehicleTypeName(fav.getDescription()));
        holder.inquiry.setText("استعلام");
        holder.inquiry.setIcon(R.drawable.confirm);
        holder.inquiry.tintIcon(context, R.color.iconColorWhite);
        holder.vehicleName.markInitialized();
        holder.vehicleType.markInitialized();
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more icon passes the item to onFavoriteMenuClose with a callback that
                // ignores both expand and collapse. Nothing happens when no listener was given.
                if (listener != null)
                    listener.onFavoriteMenuClose(v, items.get(position), new ExpandCallback() {
                        @Override
                        public void onExpand() {

                        }

                        @Override
                        public void onCollapse() {

                        }
                    });
            }
        });
        holder.inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while the button is disabled or while another inquiry holds
                // clickEnabled false, which blocks repeated requests.
                if (!holder.inquiry.isEnabled())
                    return;

                if (!clickEnabled) {
                    return;
                }
                if (listener != null) {
                    // Loading is shown and all inquiry buttons are locked before the listener is
                    // called. Because of this order, a listener that calls onExpand right away
                    // still leaves the button unlocked.
                    holder.inquiry.showLoadingKeepText();
                    clickEnabled = false;
                    listener.onFavoriteMenuOpen(v, items.get(position), new ExpandCallback() {
                        @Override
                        public void onExpand() {
                            // On expand the icon comes back and inquiry clicks work again.
                            holder.inquiry.showIcon();
                            clickEnabled = true;
                        }

                        @Override
                        public void onCollapse() {
                            // On collapse the button returns to loading and clicks stay locked
                            // until a later onExpand.
                            holder.inquiry.showLoadingKeepText();
                            clickEnabled = false;
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Looks up the row's child views once per inflated view, so binding does not search the view
     * tree each time.
     */
    public final class FavoriteViewHolder extends RecyclerView.ViewHolder {
        SinaPlateTextView plateNumber;
        SinaTextView vehicleName;
        SinaTextView vehicleType;
        SinaButton inquiry;
        ImageView more;

        public FavoriteViewHolder(View v) {
            super(v);
            plateNumber = v.findViewById(R.id.plate_number);
            vehicleName = v.findViewById(R.id.vehicle_name);
            vehicleType = v.findViewById(R.id.vehicle_type_name);
            inquiry = v.findViewById(R.id.inquiry);
            more = v.findViewById(R.id.imageView53);
        }
    }


}
