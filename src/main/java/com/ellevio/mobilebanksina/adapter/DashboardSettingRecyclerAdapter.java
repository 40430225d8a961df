/*
 * Drives a RecyclerView of DashboardSettingRoom entries; each shows a number, a description, a
 * selected marker and an icon picked by the room's type. onCreateViewHolder and onBindViewHolder
 * pass straight to the public createHolder and bindHolder. Item ids come from the rooms' own ids,
 * so the view can track rows across changes. Row clicks go to an ItemViewCallback set later
 * through setListener, reporting the clicked view and its current adapter position.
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
import com.ellevio.mobilebanksina.listener.ItemViewCallback;
import com.ellevio.mobilebanksina.model.room.DashboardSettingRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class DashboardSettingRecyclerAdapter extends RecyclerView.Adapter {
    int layoutResId;
    Context context;
    List<DashboardSettingRoom> rooms = null;
    private ItemViewCallback listener;

    public DashboardSettingRecyclerAdapter(Context context, int layoutResId, List<DashboardSettingRoom> rooms) {

        this.layoutResId = layoutResId;
        this.context = context;
        this.rooms = rooms;


        // Stable ids must be declared before the adapter is attached, which the constructor
        // ensures; getItemId must then give each room a distinct id.
        this.setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    @Override
    public long getItemId(int i) {
        return rooms.get(i).getId();
    }

    public DashboardSettingViewHolder createHolder(ViewGroup parent, int viewType) {
        // The context is cast to Activity for its inflater, so a context that is not an Activity
        // throws here.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View v = inflater.inflate(layoutResId, parent, false);
        DashboardSettingViewHolder holder = new DashboardSettingViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((DashboardSettingViewHolder) holder, position);
    }

    public void bindHolder(final DashboardSettingViewHolder holder, int position) {
        DashboardSettingRoom room = rooms.get(position);
        holder.numberText.setText(room.getNumber());
        holder.numberText.setTextColor(this.context.getResources().getColor(android.R.color.black));


        holder.descText.setText(room.getDesc());
        // Hiding the marker first and showing it only when selected resets a recycled holder whose
        // previous room was selected.
        holder.selectedText.setVisibility(View.GONE);
        if (room.isSelected())
            holder.selectedText.setVisibility(View.VISIBLE);


        // Only DEPOSIT, CARD and LOAN change the image; for any other type the image view is left
        // as it was.
        AppUtils.tintImage(context, holder.icon, R.color.iconColorWhite);
        if (room.getType() == DashboardSettingRoom.Type.DEPOSIT)
            holder.icon.setImageResource(R.drawable.deposit);
        else if (room.getType() == DashboardSettingRoom.Type.CARD)
            holder.icon.setImageResource(R.drawable.card);
        else if (room.getType() == DashboardSettingRoom.Type.LOAN)
            holder.icon.setImageResource(R.drawable.loan);


        // holder.getAdapterPosition() is read when the click happens, not captured at bind time;
        // clicks do nothing until setListener is called.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is
                // pending, and the callback receives that value as is.
                if (listener != null)
                    listener.onItemViewBound(v, holder.getAdapterPosition());
            }
        });
    }

    public void setListener(ItemViewCallback listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    /**
     * Returns the adapter's own list, so a caller that changes it must also notify the adapter.
     */
    public List<DashboardSettingRoom> getRooms() {
        return rooms;
    }


    /**
     * Looks up the four row views once per holder by id, so the layout must contain textView1,
     * textView2, textView3 and imageView.
     */
    public final class DashboardSettingViewHolder extends RecyclerView.ViewHolder {
        public SinaTextView numberText;
        public SinaTextView descText;
        public SinaTextView selectedText;
        public ImageView icon;

        public DashboardSettingViewHolder(View itemView) {
            super(itemView);
            numberText = (SinaTextView) itemView.findViewById(R.id.textView1);
            descText = (SinaTextView) itemView.findViewById(R.id.textView3);
            selectedText = (SinaTextView) itemView.findViewById(R.id.textView2);
            icon = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }
}
