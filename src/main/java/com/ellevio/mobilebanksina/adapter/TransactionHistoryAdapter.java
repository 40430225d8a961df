/*
 * Lists transaction history in a RecyclerView as header rows and transaction rows, the kind taken
 * from each statement's getType. onCreateViewHolder builds the matching holder and
 * onBindViewHolder fills it. Taps go to a StatementCallback: a row tap goes to onStatementSelected
 * and the remove icon to onStatementAction. hideRemove, fixed at construction, hides the remove
 * icon in every transaction row.
 */
package com.ellevio.mobilebanksina.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.StatementCallback;
import com.ellevio.mobilebanksina.model.TransactionHistoryStatement;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public class TransactionHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    private List<TransactionHistoryStatement> statements;
    private StatementCallback actionListener;
    private boolean hideRemove = false;

    public TransactionHistoryAdapter(Context context,
                                     List<TransactionHistoryStatement> statements,
                                     StatementCallback listener, boolean hideRemove) {
        this.context = context;
        this.statements = statements;
        this.actionListener = listener;
        // getItemId returns the position, so an id marks a slot in the list, not a statement.
        setHasStableIds(true);
        this.hideRemove = hideRemove;
    }

    @Override
    public int getItemViewType(int position) {
        return statements.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder stays out of the recycle pool after it leaves the screen.
        holder.setIsRecyclable(false);
        final TransactionHistoryStatement statement = statements.get(position);
        // 0: header row, 1: transaction row
        switch (holder.getItemViewType()) {
            case 0:
                ((HeaderViewHolder) holder).titleView.setText(statement.getTitle());
                break;
            case 1:
                TransactionViewHolder transactionHolder = (TransactionViewHolder) holder;
                transactionHolder.titleView.setText(statement.getTransferType());
                // The string "0" stands for an absent name: the destination owner is shown when
                // present, else the source owner, and the name view is hidden when both are "0".
                // For example, destination "0" with source "0" hides the view, while destination
                // "0" with any other source shows the source.
                if (!statement.getDestinationOwnerName().equals("0"))
                    transactionHolder.nameView.setText(statement.getDestinationOwnerName());
                else if(statement.getSourceOwner().equals("0"))
                    transactionHolder.nameView.setVisibility(ImageView.GONE);
                else
                    transactionHolder.nameView.setText(statement.getSourceOwner());
                transactionHolder.amountView.setText(AppUtils.normalizeSeparator
                        (statement.getTransferAmount()) + " " + context.getString(R.string.rial));
                // The sign is read from the raw amount string, so "-50,000" gets color24, and
                // anything not starting with a minus, including "0", gets green_light.
                if (statement.getTransferAmount().startsWith("-"))
                    transactionHolder.amountView.setTextColor(context.getResources().getColor(R.color.color24));
                else
                    transactionHolder.amountView.setTextColor(context.getResources().getColor(R.color.green_light));
                // Both listeners capture this statement, so taps report the record bound here.
                transactionHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onStatementSelected(statement);
                    }
                });

                if (hideRemove)
                    transactionHolder.removeView.setVisibility(ImageView.GONE);
                transactionHolder.removeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onStatementAction(statement);
                    }
                });
                break;
            // Types other than 0 and 1 bind nothing, which leaves the fallback header row
            // unfilled.
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return statements.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts are inflated on each call, and the switch returns the one for viewType; any
        // value other than 0 or 1 gets a header holder.
        View vh0 = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_transaction_history_header, parent, false);
        View vh1 = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_transaction_history_child, parent, false);
        switch (viewType) {
            case 0:
                return new HeaderViewHolder(vh0);
            case 1:
                return new TransactionViewHolder(vh1);
            default:
                return new HeaderViewHolder(vh0);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public SinaTextView titleView;

        public HeaderViewHolder(View root) {
            super(root);
            this.titleView = root.findViewById(R.id.txt_title);
        }
    }


    /**
     * rootLayout is cast to ConstraintLayout and removeView to ImageView, so the child layout must
     * declare those ids on those view types.
     */
    public class TransactionViewHolder extends RecyclerView.ViewHolder {
        public SinaTextView titleView;
        public SinaTextView nameView;
        public SinaTextView amountView;
        private ConstraintLayout rootLayout;
        private ImageView removeView;


        public TransactionViewHolder(View root) {
            super(root);
            this.titleView = root.findViewById(R.id.txt_title);
            this.nameView = root.findViewById(R.id.txt_name);
            this.amountView = root.findViewById(R.id.txt_amount);
            this.rootLayout = (ConstraintLayout) root.findViewById(R.id.rootView);
            this.removeView = (ImageView) root.findViewById(R.id.removeButton);
        }
    }
}
