/*
 * Shows the cards currently chosen in CardsFragment as a list and opens a detail screen for a
 * tapped card. loadCards builds a CardAdapter from CardsFragment's static selected cards and
 * numbers, both when the view is created and on each refresh call, so the list shows whatever
 * CardsFragment holds at that moment. Scrolling reports its direction to an optional
 * ToggleCallback. Taps are checked for blocked or non-matching cards before CardDetailTabActivity
 * starts.
 */
package com.ellevio.mobilebanksina.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.CardDetailTabActivity;
import com.ellevio.mobilebanksina.adapter.CardAdapter;
import com.ellevio.mobilebanksina.listener.ToggleCallback;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;

public final class CardListFragment extends BaseTabFragment {
    private ListView listView;
    /**
     * Optional and set through setListener; it may stay null, so every use in the scroll handler
     * checks it first.
     */
    private ToggleCallback listener;

    /**
     * Takes the card from the adapter at the tapped position. It stops with a long toast if the
     * status equals "blocked", ignoring case, or if the card's digits fail AppUtils.isSinaCard.
     * Otherwise it sends the card as a Parcelable extra, with a subtitle, to
     * CardDetailTabActivity.
     */
    private void onCardItemClick(final AdapterView parent, View item, int position, long duration) {
        CardRoom cardModel = (CardRoom) listView.getAdapter().getItem(position);

        if (cardModel.getStatus().equalsIgnoreCase("blocked")) {
            AppUtils.showMessageRes(getActivity(), R.string.error_card_is_blocked, Toast.LENGTH_LONG);
            return;
        }

        // Holds the whole PAN with every non-digit removed; nothing here cuts it down to six
        // digits.
        String firstSixDigits = AppUtils.stripNonDigits(cardModel.getPan());
        if (!AppUtils.isSinaCard(firstSixDigits)) {
            AppUtils.showMessageRes(
                    getActivity(), R.string.error_card_not_sina, Toast.LENGTH_LONG);
            return;
        }

        Intent intent = new Intent(getActivity(), CardDetailTabActivity.class);
        intent.putExtra("card", (Parcelable) cardModel);
        intent.putExtra("subtitle", getString(R.string.card_detail));

        AppUtils.startActivitySafely(getActivity(), intent);
        // Called right after the start request so the new screen uses the app's enter and exit
        // animations.
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    private void loadCards() {
        // Stops when the fragment is detached, because the adapter needs an activity context.
        if (getActivity() == null) return;
        if (CardsFragment.getSelectedCards() == null || CardsFragment.getSelectedNumbers() == null) return;
        // Returns when exactly one of the two lists is empty, since they are given to the adapter
        // side by side. For example, 3 cards and 0 numbers returns here, 0 and 0 builds an empty
        // adapter, and 3 and 3 builds the full one.
        if ((CardsFragment.getSelectedCards().size() == 0 || CardsFragment.getSelectedNumbers().size() == 0)
                && !(CardsFragment.getSelectedCards().size() == 0 && CardsFragment.getSelectedNumbers().size() == 0))
            return;

        CardAdapter cardAdapter =
                new CardAdapter(
                        getActivity(), R.layout.row_card, CardsFragment.getSelectedCards(), CardsFragment.getSelectedNumbers());
        listView.setAdapter(cardAdapter);
    }

    public void refresh() {
        loadCards();
    }

    public void setListener(ToggleCallback listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);

        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(
                (parent, item, position, duration) ->
                        onCardItemClick(parent, item, position, duration));
        listView.setOnScrollListener(
                new AbsListView.OnScrollListener() {

                    // First visible row index from the previous callback, kept per listener so the
                    // scroll direction can be told.
                    private int previousFirstVisible = 0;

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {}

                    @Override
                    public void onScroll(
                            AbsListView view,
                            int current,
                            int visibleCount,
                            int totalItemCount) {
                        // If the first visible row moves down the list, for example from 2 to 4,
                        // onDisable is called, and if it moves back up, onEnable is called. An
                        // unchanged index calls neither.
                        if (previousFirstVisible < current && listener != null) listener.onDisable();
                        if (previousFirstVisible > current && listener != null) listener.onEnable();

                        previousFirstVisible = current;
                    }
                });

        // Both placeholders are hidden at once because loadCards fills the list synchronously from
        // CardsFragment's lists.
        view.findViewById(R.id.no_data).setVisibility(View.GONE);
        view.findViewById(R.id.progressbar).setVisibility(View.GONE);

        loadCards();

        return view;
    }
}
