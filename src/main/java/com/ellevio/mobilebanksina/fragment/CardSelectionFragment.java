/*
 * Lets the user tick which cards count as selected, working on the full card list and numbers held
 * statically in CardsFragment. Each tap, or toggleAll, sets the choosen flag, saves the card
 * through the Room card DAO, and calls CardsFragment.updateSelectedCards so the selected lists
 * stay in step. The adapter is given this fragment as its change listener, and onAction copies the
 * adapter's cards and PANs back into CardsFragment. Scroll direction goes to an optional
 * ToggleCallback.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.CardAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.listener.ActionCallback;
import com.ellevio.mobilebanksina.listener.ToggleCallback;
import com.ellevio.mobilebanksina.model.room.CardRoom;

public final class CardSelectionFragment extends BaseTabFragment implements ActionCallback {

    private ListView listView;
    /**
     * Null until showCardSelection builds one; onAction does nothing while it is null.
     */
    private CardAdapter cardAdapter = null;
    private ToggleCallback listener;
    /**
     * Result of the last toggleAll run: true when it selected every card, false when it cleared
     * them.
     */
    private boolean allSelected = false;

    /**
     * Flips the flag on both the adapter item and the CardsFragment list entry at the same
     * position, and sets the row's checkbox to match without rebuilding the list. It then saves
     * the adapter item on the calling thread and recomputes CardsFragment's selection.
     */
    private void onSelectionItemClick(
            final AdapterView parent, View item, int position, long duration) {
        CardRoom cardModel = (CardRoom) listView.getAdapter().getItem(position);
        CheckBox checkBox = item.findViewById(R.id.checkBox);
        if (cardModel.isChoosen()) {
            // Using the same index in CardsFragment's list depends on the adapter being built from
            // that list in showCardSelection.
            CardsFragment.getCardList().get(position).setChoosen(false);
            cardModel.setChoosen(false);
            checkBox.setChecked(false);
        } else {
            CardsFragment.getCardList().get(position).setChoosen(true);
            cardModel.setChoosen(true);
            checkBox.setChecked(true);
        }
        HamrahBankSinaApplication.getInstance().getDatabase().cardDao().update(cardModel);
        CardsFragment.updateSelectedCards();
    }

    private void showCardSelection() {
        if (getActivity() == null) return;
        if (CardsFragment.getCardList() == null || CardsFragment.getCardNumbers() == null)
            return;
        // Returns when exactly one of the card and number lists is empty; when both are empty or
        // both are filled, the adapter is built.
        if ((CardsFragment.getCardList().size() == 0 || CardsFragment.getCardNumbers().size() == 0)
                && !(CardsFragment.getCardList().size() == 0
                && CardsFragment.getCardNumbers().size() == 0)) return;

        cardAdapter =
                new CardAdapter(
                        getActivity(),
                        R.layout.row_card_selection,
                        CardsFragment.getCardList(),
                        CardsFragment.getCardNumbers());
        // Registers this fragment so onAction can bring the adapter's edited cards and PANs back
        // into CardsFragment.
        cardAdapter.setChangeListener(this);
        listView.setAdapter(cardAdapter);
    }

    public void refresh() {
        showCardSelection();
    }

    public void setListener(ToggleCallback listener) {
        this.listener = listener;
    }

    /**
     * Runs the bulk change as a high-priority background task, because it writes one database
     * update per card, and then rebuilds the list on the main thread.
     */
    public void toggleAll() {
        PriorityTask runnable =
                new PriorityTask() {
                    private void showSelection() {
                        showCardSelection();
                    }

                    @Override
                    public void run() {
                        // select all unless every card is already selected
                        boolean checked = false;
                        // Checks whether any card is unselected. With 3 cards of which 2 are
                        // chosen, checked becomes true and all 3 get selected. With all 3 chosen
                        // it stays false and all are cleared. An empty list also leaves it false
                        // and changes no card.
                        for (CardRoom model : CardsFragment.getCardList()) {
                            if (!model.isChoosen()) {
                                checked = true;
                                break;
                            }
                        }
                        allSelected = checked;
                        for (CardRoom cardModel : CardsFragment.getCardList()) {
                            cardModel.setChoosen(allSelected);
                            HamrahBankSinaApplication.getInstance().getDatabase().cardDao().update(cardModel);
                        }
                        // Called once after every card is updated, so the selected lists reflect
                        // the whole batch.
                        CardsFragment.updateSelectedCards();
                        // The adapter and list view are rebuilt on the main thread, not on the
                        // worker that ran the updates.
                        Tasks.runOnMainThread(getActivity(), () -> showSelection());
                    }
                };
        Tasks.submitHigh(runnable);
    }

    @Override
    public void onAction() {
        if (cardAdapter != null) {
            // Replaces CardsFragment's card and number lists with the adapter's current ones, then
            // recomputes the selection from them.
            CardsFragment.setCardList(cardAdapter.getCards());
            CardsFragment.setCardNumbers(cardAdapter.getPans());
            CardsFragment.updateSelectedCards();
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);

        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(
                (parent, item, position, duration) ->
                        onSelectionItemClick(parent, item, position, duration));
        listView.setOnScrollListener(
                new AbsListView.OnScrollListener() {

                    private int previousFirstVisible = 0;

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {}

                    @Override
                    public void onScroll(
                            AbsListView view,
                            int current,
                            int visibleCount,
                            int totalItemCount) {
                        // Same rule as the card list: if the first visible index rises, onDisable
                        // is called, and if it falls, onEnable is called.
                        if (previousFirstVisible < current && listener != null) listener.onDisable();
                        if (previousFirstVisible > current && listener != null) listener.onEnable();

                        previousFirstVisible = current;
                    }
                });

        view.findViewById(R.id.no_data).setVisibility(View.GONE);

        showCardSelection();

        return view;
    }
}
