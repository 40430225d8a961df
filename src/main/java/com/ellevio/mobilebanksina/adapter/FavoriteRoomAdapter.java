/*
 * Shows a list of saved favorite entries in a RecyclerView, with one row per entry inflated from a
 * layout the caller supplies. Each row shows the entry's number, title and description, plus a
 * caption that depends on the entry's type. Tapping the image or the inquiry button hands the
 * entry to the FavoriteClickCallback. The inquiry path also uses one selectable flag shared by
 * every row: a tap puts the button into its loading state and clears the flag. The listener later
 * reports back through the ExpandCallback it is given, which unblocks or re-blocks inquiries.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.ExpandCallback;
import com.ellevio.mobilebanksina.listener.FavoriteClickCallback;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public class FavoriteRoomAdapter extends RecyclerView.Adapter<FavoriteRoomAdapter.FavoriteRoomViewHolder> {

    /**
     * The list is held by reference and read directly for the count, the ids and every bind, so
     * changes to it appear only once the RecyclerView is told about them.
     */
    List<FavoriteRoom> items = null;


    /**
     * Inflated for every row, so the layout must contain every id the view holder looks up, or
     * those fields end up null.
     */
    int layoutId;
    /**
     * createHolder casts this to Activity, so passing any other Context makes row creation throw
     * ClassCastException.
     */
    Context context;

    // Blocks further inquiries until the running one reports back
    private boolean selectable = true;

    /**
     * Looks up the row's views once per inflated row so that rebinding a recycled row needs no
     * further findViewById calls.
     */
    public final class FavoriteRoomViewHolder extends RecyclerView.ViewHolder {
        SinaTextView vehicleName;
        SinaTextView name;
        SinaTextView description;
        ImageView imageView;

        SinaButton inquiryButton;
        SinaTextView vehicleNameTitle;
        CharSequence defaultVehicleNameTitle;

        public FavoriteRoomViewHolder(View v) {
            super(v);
            vehicleName = (SinaTextView) v.findViewById(R.id.vehicle_name);
            name = (SinaTextView) v.findViewById(R.id.name);
            description = (SinaTextView) v.findViewById(R.id.desc);
            inquiryButton = (SinaButton) v.findViewById(R.id.inquiry);
            imageView = (ImageView) v.findViewById(R.id.imageView53);
            vehicleNameTitle = (SinaTextView) v.findViewById(R.id.vehicle_name_title);
            // Saves the layout's own caption before any bind changes it, so that a recycled row
            // moving to a non-BARCODE, non-BILL_GAS entry can get the caption back.
            defaultVehicleNameTitle = vehicleNameTitle.getText();

        }

    }

    /**
     * May be null, in which case both click handlers do nothing and the inquiry button never
     * enters its loading state.
     */
    private FavoriteClickCallback listener;

    public FavoriteRoomAdapter(Context context, int layoutId, List<FavoriteRoom> items, FavoriteClickCallback listener) {

        this.layoutId = layoutId;
        this.context = context;
        this.items = items;
        // RecyclerView allows this only before the adapter has observers, so it must run here,
        // before the adapter is attached. The ids come from getItemId.
        setHasStableIds(true);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // Each entry's getId becomes its stable id, so two entries with the same id would be
        // treated as one item by RecyclerView.
        return items.get(i).getId();
    }

    public FavoriteRoomViewHolder createHolder(ViewGroup parent, int i) {

        View row;
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        row = inflater.inflate(layoutId, parent, false);

        FavoriteRoomViewHolder vh = new FavoriteRoomViewHolder(row);


        return vh;
    }


    @Override
    public void onBindViewHolder(final FavoriteRoomViewHolder holder, final int position) {
        bindHolder(holder, position);
    }


    /**
     * Every view is set on every bind because holders are recycled, and a value left unset would
     * show the previous entry's data.
     */
    public void bindHolder(final FavoriteRoomViewHolder holder, final int position) {
        final FavoriteRoom favoriteRoom = items.get(position);

        // Only BARCODE and BILL_GAS set their own label. Other types get the layout's original
        // text back.
        if (favoriteRoom.getType() == FavoriteRoom.Type.BARCODE)
            holder.vehicleNameTitle.setText(R.string.barcode);

        else if (favoriteRoom.getType() == FavoriteRoom.Type.BILL_GAS)
            holder.vehicleNameTitle.setText(R.string.subscription_number);

        else
            holder.vehicleNameTitle.setText(holder.defaultVehicleNameTitle);

        holder.vehicleName.setText(favoriteRoom.getNumber());

        holder.name.setText(favoriteRoom.getTitle());


        // The label and icon are set again on each bind, so a recycled button starts from its
        // normal look rather than from the last row's state.
        holder.inquiryButton.setText("استعلام");
        holder.inquiryButton.setIcon(R.drawable.confirm);

        holder.description.setText(favoriteRoom.getDescription());

        holder.vehicleName.markInitialized();

        // A new listener is made on each bind. It captures the position from this bind and reads
        // the entry from items at click time.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    // Passes an ExpandCallback with empty bodies, so anything the listener reports
                    // through it has no effect here.
                    listener.onFavoriteLongClick(v, items.get(position), new ExpandCallback() {
                        @Override
                        public void onExpand() {

                        }

                        @Override
                        public void onCollapse() {

                        }
                    });
                }
            }
        });

        holder.inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled button ignores the tap before the shared flag is checked.
                if (holder.inquiryButton.isEnabled() == false) {
                    return;
                }
                // The flag is shared across all rows, so while one inquiry is waiting, taps on any
                // row's button are ignored.
                if (selectable == false) {
                    return;
                }
                if (listener != null) {
                    // The loading state and the cleared flag are set before the listener is
                    // called, so an onExpand that the listener fires right away still leaves the
                    // button usable.
                    holder.inquiryButton.showLoadingKeepText();
                    selectable = false;

                    listener.onFavoriteClick(v, items.get(position), new ExpandCallback() {
                        @Override
                        public void onExpand() {
                            // Called when the listener reports back. It restores the icon and lets
                            // the next inquiry through.
                            holder.inquiryButton.showIcon();
                            selectable = true;
                        }

                        @Override
                        public void onCollapse() {
                            // Puts the button back into loading and blocks inquiries again until
                            // onExpand comes.
                            holder.inquiryButton.showLoadingKeepText();
                            selectable = false;
                        }
                    });
                }
            }
        });
    }

    @Override
    public FavoriteRoomViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createHolder(parent, i);
    }
}
