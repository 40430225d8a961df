/*
 * Binds CardNumberBean entries to RecyclerView rows of a given layout. Each row shows a bank name
 * derived from the first card number, all the numbers joined by dashes, and the bank's logo when
 * one is known. onCreateViewHolder and onBindViewHolder delegate to the public createHolder and
 * bindHolder, which work with the typed CardNumberHolder.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.model.CardNumberBean;
import com.ellevio.mobilebanksina.utils.AppUtils;

import java.util.List;

public class CardNumberAdapter extends RecyclerView.Adapter {
    public Context context;
    private Activity activity;
    private int layoutId = 0;
    private List<CardNumberBean> cardNumbers = null;

    public CardNumberAdapter(Context context, int layoutId, List<CardNumberBean> card) {
        this.context = context;
        // The context is cast to Activity here, so passing any other Context fails at construction
        // with a ClassCastException.
        this.activity = (Activity) this.context;
        this.layoutId = layoutId;
        this.cardNumbers = card;
    }

    @Override
    public int getItemCount() {
        return cardNumbers.size();
    }

    public CardNumberHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new CardNumberHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((CardNumberHolder) viewHolder, position);
    }

    public void bindHolder(CardNumberHolder holder, final int position) {
        CardNumberBean cardNumber = cardNumbers.get(position);
        // An entry with no numbers clears both texts and returns before the bank lookup, since
        // there is no first number to read.
        if (cardNumber.getCardNumber().length == 0) {
            holder.nameView.setText("");
            holder.numbersView.setText("");
            return;
        }
        final String name = AppUtils.getBankNameFromCard(cardNumber.getCardNumber()[0]);

        holder.nameView.setText(name);

        if (cardNumber.getCardNumber().length > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            // Every number except the last gets a trailing separator, so the numbers a, b, c read
            // a - b - c, and a single number shows alone.
            for (int i = 0; i < cardNumber.getCardNumber().length - 1; i++) {
                stringBuilder.append(cardNumber.getCardNumber()[i]).append(" - ");
            }
            stringBuilder.append(cardNumber.getCardNumber()[cardNumber.getCardNumber().length - 1]);

            holder.numbersView.setText(stringBuilder);
        }

        int logoId = AppUtils.getBankIcon(name);
        // A zero id means no icon is known for that bank, and in that case the logo view is not
        // touched.
        if (logoId != 0) {
            holder.logoView.setImageResource(logoId);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * A non-static inner holder that looks up its three views once, when it is created.
     */
    public class CardNumberHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView numbersView;
        public ImageView logoView;

        public CardNumberHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name1);
            numbersView = (TextView) view.findViewById(R.id.numbers1);
            logoView = (ImageView) view.findViewById(R.id.logo1);
        }
    }
}
