/*
 * Shows stored cards in list and spinner rows, and the layout id given at construction decides
 * what each row draws. The plain spinner layout gets only the card number. The card-selection
 * layout adds a checkbox and a remove button; confirming the remove deletes the card from the
 * database and from the in-memory lists. Any other layout shows a bank logo and a bank-and-type
 * line. Drop-down rows are drawn separately with a view holder and can take their text from an
 * optional pans list that runs parallel to the cards, while getView always reads the number from
 * the card itself.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.ActionCallback;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

public final class CardAdapter extends ArrayAdapter<CardRoom> {
    /**
     * Shared with the superclass and with callers of getCards; a confirmed delete removes from it
     * directly.
     */
    List<CardRoom> cards = null;
    /**
     * Optional display strings, one per card at the same index; null when the three-argument
     * constructor is used.
     */
    List<String> pans = null;
    /**
     * Decides which branch of getView runs, by comparison with two known layout ids.
     */
    int layoutResId = 0;
    Activity activity = null;

    /**
     * Set through setChangeListener; called only after a delete has updated the lists.
     */
    private ActionCallback changeListener = null;

    public CardAdapter(Activity context, int layoutResId, List<CardRoom> objects) {
        super(context, layoutResId, objects);

        this.layoutResId = layoutResId;
        this.activity = context;
        this.cards = objects;
    }

    public CardAdapter(Activity context, int layoutResId, List<CardRoom> objects, List<String> pans) {
        super(context, layoutResId, objects);

        this.layoutResId = layoutResId;
        this.activity = context;
        this.cards = objects;
        this.pans = pans;
    }

    /**
     * Builds a drop-down row. A new row is inflated and a holder is stored in its tag; a reused
     * row reads the holder back, so only the text changes for each position.
     */
    private View getRowView(View convertView, final int position) {
        CardViewHolder holder = null;

        String pan = getPanAt(position);

        if (convertView == null) {
            holder = new CardViewHolder();

            // Inflating with a null parent means the root's layout parameters from the XML are not
            // resolved against a parent.
            convertView = activity.getLayoutInflater().inflate(layoutResId, null, false);

            holder.textView = (SinaTextView) convertView.findViewById(R.id.textView1);

            convertView.setTag(holder);

        } else {
            holder = (CardViewHolder) convertView.getTag();
        }

        holder.textView.setText(pan);
        holder.textView.markInitialized();

        return convertView;
    }

    /**
     * With no pans list the card's own pan is shown; otherwise pans needs an entry for every
     * position, because getCount counts cards and not pans.
     */
    private String getPanAt(final int position) {
        if (pans == null)
            return cards.get(position).getPan();

        return pans.get(position);
    }
    @Override
    public int getCount() {
        // Counts cards only, so when pans is set it must be at least this long.
        return cards.size();
    }

    public List<CardRoom> getCards() {
        return cards;
    }

    public void setChangeListener(ActionCallback changeListener) {
        this.changeListener = changeListener;
    }

    public List<String> getPans() {
        return pans;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRowView(convertView, position);
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {

        if (row == null)
            row = activity.getLayoutInflater().inflate(layoutResId, parent, false);

        // This reads the card's own pan even when a pans list was given, so a closed spinner row
        // and its drop-down row can show different text.
        final CardRoom card = cards.get(position);
        final String pan = card.getPan();

        // The spinner layout skips the status colouring and only writes the number in black.
        if (layoutResId == R.layout.row_spinner) {
            SinaTextView textView = (SinaTextView) row.findViewById(R.id.textView1);
            textView.setText(pan);
            textView.setTextColor(activity.getResources().getColor(
                    android.R.color.black));
            textView.markInitialized();
        } else {
            // Card is blocked
            if (card.getStatus().equals("blocked"))
                row.setBackgroundColor(activity.getResources().getColor(R.color.color28));
            else
                row.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));

            if (layoutResId == R.layout.row_card_selection) {

                SinaTextView textView = (SinaTextView) row.findViewById(R.id.textView1);
                textView.setText(pan);
                textView.setTextColor(activity.getResources().getColor(
                        android.R.color.black));
                CheckBox check = (CheckBox) row.findViewById(R.id.checkBox);
                // Shows the card's stored choice; this adapter sets no listener on the checkbox.
                check.setChecked(card.isChoosen());

                ImageView removeButton = (ImageView) row.findViewById(R.id.removeButton);
                removeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        final Dialog dialog = AppUtils.createDialog(activity, R.layout.dialog_general, true);

                        ((SinaTextView) dialog.findViewById(R.id.delete_title)).setText(activity.getString(R.string.delete_card_title));
                        ((SinaTextView) dialog.findViewById(R.id.delete_desc)).setText("آیا میخواهید کارت \n" + pan + "\nحذف گردد؟");

                        SinaTextView yes = (SinaTextView) dialog.findViewById(R.id.yes);
                        yes.setTextColor(activity.getResources().getColor(R.color.color8));
                        SinaTextView no = (SinaTextView) dialog.findViewById(R.id.no);

                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The card is deleted from the database, then from both in-memory
                                // lists, and only then does the list redraw. The pans entry is
                                // removed at the card's index, when pans is given.
                                HamrahBankSinaApplication.getInstance().getDatabase().cardDao().delete(card);

                                // The index is taken before the card is removed, because indexOf
                                // would return -1 afterwards. A card that is not found gives -1,
                                // and the range check then leaves pans untouched.
                                int index = cards.indexOf(card);
                                cards.remove(card);
                                if (pans != null && index >= 0 && index < pans.size())
                                    pans.remove(index);

                                // Redraws only after both lists have shrunk, so getCount and the
                                // pans lookup agree when the rows are rebuilt.
                                notifyDataSetChanged();

                                if (changeListener != null)
                                    changeListener.onAction();

                                AppUtils.dismissDialog(activity);
                            }
                        });

                        no.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AppUtils.dismissDialog(activity);
                            }
                        });
                    }

                });
            } else {
                SinaTextView textView = (SinaTextView) row.findViewById(R.id.textView1);

                ImageView image = (ImageView) row.findViewById(R.id.imageView);
                // Spaces are stripped before the bank lookup, so a number shown as 1234 5678 is
                // passed as 12345678. Background and padding are then cleared so the image view
                // shows only the logo.
                image.setImageResource(AppUtils.getBankIcon(AppUtils.getBankNameFromCard(pan.replace(" ", ""))));
                image.setBackgroundResource(0);
                image.setPadding(0, 0, 0, 0);

                textView.setText(pan);
                textView.setTextColor(activity.getResources().getColor(
                        android.R.color.black));

                final SinaTextView textView2 = (SinaTextView) row.findViewById(R.id.textView3);
                String str = card.getBank();

                // The type part is added only when the card has one, giving bank - type, or only
                // the bank name when there is no type.
                if (card.getType() != null) {
                    str += " - " + card.getType().toString();
                }
                textView2.setText(str);
            }
        }

        return row;
    }

    /**
     * Holds the one text view that a drop-down row updates, kept in the row's tag.
     */
    private static class CardViewHolder {
        SinaTextView textView;
    }
}
