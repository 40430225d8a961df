/*
 * Shows the users of a Kartabl in a RecyclerView using the row_kartabl_user layout, with each
 * user's name, role, last action note and last action. The last action has a date appended when
 * one exists. Rows are display-only and have no click handling.
 */
package com.ellevio.mobilebanksina.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.KartablUser;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

/**
 * Holds the user list by reference and inflates a fixed row layout.
 */
public class KartablUserAdapter extends RecyclerView.Adapter<KartablUserAdapter.KartablUserViewHolder> {

    private List<KartablUser> users;
    private Context context;

    public KartablUserAdapter(List<KartablUser> users, Context context) {
        this.users = users;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public KartablUserViewHolder createHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_kartabl_user, parent, false);
        return new KartablUserViewHolder(v);
    }

    @Override
    public void onBindViewHolder(KartablUserViewHolder holder, int i) {
        bindHolder(holder, i);
    }

    public void bindHolder(KartablUserViewHolder holder, int position) {
        final KartablUser user = users.get(position);
        // getLastAction must be non-null for every user, because toString is called on it.
        String lastActionString = user.getLastAction().toString();
        // With a date, the text is the action, then a fixed connecting phrase, then the date's
        // getDate(). For example, action A and date D give A, the phrase, then D. Without a date,
        // the action stands alone.
        String str = user.getLastActionDate() != null ? lastActionString + " در تاریخ " + user.getLastActionDate().getDate() : lastActionString;
        holder.lastAction.setText(str);
        // The role must be non-null, for the same reason as the last action.
        holder.role.setText(user.getRole().toString());
        holder.description.setText(user.getLastActionNote());
        holder.name.setText(user.getName());
    }

    @Override
    public KartablUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Caches the four text views of a row once per inflation.
     */
    public class KartablUserViewHolder extends RecyclerView.ViewHolder {
        private SinaTextView name, lastAction, description, role;

        public KartablUserViewHolder(View itemView) {
            super(itemView);

            name = (SinaTextView) itemView.findViewById(R.id.name);
            lastAction = (SinaTextView) itemView.findViewById(R.id.last_action);
            description = (SinaTextView) itemView.findViewById(R.id.description);
            role = (SinaTextView) itemView.findViewById(R.id.role);
        }
    }
}
