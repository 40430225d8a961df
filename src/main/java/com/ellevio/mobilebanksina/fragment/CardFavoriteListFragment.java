/*
 * Lists saved favorite cards and lets the user edit one by tapping its row. loadCards merges two
 * favorite-table queries on a background task and sets the adapter on the main thread. The edit
 * dialog replaces the tapped entry with a new one built from the number and name fields, then
 * reloads the list. The nameEdit field is shared between the dialog and nameWatcher, which trims
 * text that breaks the name pattern, and scroll direction goes to a ToggleCallback supplied
 * through setScrollListener.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.FavoriteAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.listener.ToggleCallback;
import com.ellevio.mobilebanksina.model.room.FavoriteRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.List;

public final class CardFavoriteListFragment extends BaseFragment
{
    private ListView listView;
    private ToggleCallback scrollListener;

    /**
     * Points at the name field of the most recently opened edit dialog, which nameWatcher reads
     * and rewrites. It stays null until the first row is tapped, and the watcher checks for that.
     */
    private SinaEditTextView nameEdit;
    /**
     * A single instance is attached to the name field of every edit dialog opened.
     */
    private TextWatcher nameWatcher = new TextWatcher()
    {
        private boolean isValidText(CharSequence text)
        {
            // The whole current text must match pattern 0 from AppUtils, not just the character
            // last typed.
            return AppUtils.getValidationPattern(0).matcher(text).matches();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        // Drops the last typed character when the name no longer matches the pattern
        @Override
        public void afterTextChanged(Editable s)
        {
            // When the text stops matching, it is cut to all but its final character and the
            // cursor moves to the end. Example: if adding a fourth character makes a
            // three-character name fail, the first three characters are kept. The character
            // removed is the last one, which may differ from the one just typed when the cursor
            // was mid-text.
            if (!isValidText(s))
            {
                if (nameEdit != null)
                {
                    nameEdit.getText();
                    if (nameEdit.getText().length() > 0)
                    {
                        String text = nameEdit.getText().substring(0, nameEdit.getText().length() - 1);
                        nameEdit.setText(text);
                        nameEdit.setSelection(nameEdit.getText().length());
                    }
                }
            }
        }
    };

    /**
     * Starts with every row from selectCards, then appends the rows from selectCardServiceCards
     * whose isSrc is false; service rows with isSrc true are left out. The merged list is built
     * off the main thread, only setAdapter runs on it, and each call replaces the whole adapter.
     */
    public void loadCards()
    {
        Tasks.submitHigh(new PriorityTask()
        {
            @Override
            public void run()
            {
                final List<FavoriteRoom> cardsList = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectCards();
                List<FavoriteRoom> dst = new ArrayList<>(cardsList);
                final List<FavoriteRoom> srvList = HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().selectCardServiceCards();
                for (FavoriteRoom room : srvList)
                {
                    if (!room.isSrc())
                    {
                        dst.add(room);
                    }
                }

                final FavoriteAdapter favoriteAdapter = new FavoriteAdapter(getActivity(), R.layout.row_favourite, dst);
                Tasks.runOnMainThread(getActivity(), new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listView.setAdapter(favoriteAdapter);
                    }
                });
            }
        });
    }

    /**
     * May be null, because the scroll listener checks it before each call.
     */
    public void setScrollListener(ToggleCallback scrollListener)
    {
        this.scrollListener = scrollListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = root.findViewById(R.id.listview);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The tapped entry is kept so the confirm handler can delete it and copy its
                // description and type into the replacement.
                final FavoriteRoom favoriteRoom = (FavoriteRoom) parent.getItemAtPosition(position);
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_card, true);
                SinaTextView title = dialog.findViewById(R.id.delete_title);
                title.setText(getString(R.string.add_card_title));

                final SinaEditTextView card_number = dialog.findViewById(R.id.card_number);
                card_number.setIcon(R.drawable.card_detail);
                card_number.applyIconStyle(getContext(), R.color.iconColor1);
                card_number.setHint(getString(R.string.add_card_favorite_desc));
                card_number.setInputType(InputType.TYPE_CLASS_NUMBER);
                card_number.enableCardNumberInput();
                // setMax(19) matches the exact length of 19 that the confirm handler requires.
                card_number.setMax(19);
                card_number.setText(favoriteRoom.getNumber());

                nameEdit = dialog.findViewById(R.id.card_name);
                nameEdit.setIcon(R.drawable.deposit_detail_owner);
                nameEdit.applyIconStyle(getContext(), R.color.iconColor1);
                nameEdit.setHint(getString(R.string.card_favourite_name));
                nameEdit.setMax(30);
                // The stored name passes through replaceInvalidChars in "NAME" mode before it is
                // shown. The text is set before nameWatcher is attached, so this prefilled value
                // is not trimmed by the watcher.
                String cardname = AppUtils.replaceInvalidChars(favoriteRoom.getName(), "NAME");
                nameEdit.setText(cardname);
                nameEdit.getEditText().addTextChangedListener(nameWatcher);

                SinaButton yes = dialog.findViewById(R.id.yes);
                yes.setText(getString(R.string.confirm));
                yes.setIcon(R.drawable.confirm);
                yes.tintIcon(getContext(), R.color.iconColorWhite);
                yes.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // A null number ends silently. An empty number, or a number of any length
                        // other than 19, shows an error and keeps the dialog open.
                        if (card_number.getText() == null)
                        {
                            return;
                        }

                        if (card_number.getText().length() <= 0)
                        {
                            card_number.setError(getString(R.string.error_empty));
                            return;
                        }
                        // The check is on the field text as shown, which can hold non-digit
                        // characters. stripNonDigits removes those below, so the stored number can
                        // be shorter than 19 characters.
                        if (card_number.getText().length() != 19)
                        {
                            card_number.setError(getString(R.string.error_invalid_card_number));
                            return;
                        }
                        // The replacement keeps the tapped entry's description and type.
                        FavoriteRoom room = new FavoriteRoom(AppUtils.stripNonDigits(card_number.getText()), nameEdit.getText(), favoriteRoom.getDescription(), favoriteRoom.getType().name());
                        // The old row is deleted and a new one inserted instead of updated, so the
                        // number can change. loadCards then rebuilds the list.
                        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().delete(favoriteRoom);
                        HamrahBankSinaApplication.getInstance().getDatabase().favoriteDao().insert(room);
                        AppUtils.dismissDialog(getActivity());
                        loadCards();
                    }
                });
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            // Same direction logic as the bill list: a growing first visible index calls onDisable
            // and a shrinking one calls onEnable. Example: 0 to 2 disables, then 2 to 1 enables.
            private int previousFirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i)
            {

            }

            // Tells the callback the scroll direction
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                if (previousFirstVisibleItem < firstVisibleItem)
                {
                    if (scrollListener != null)
                        scrollListener.onDisable();
                }
                if (previousFirstVisibleItem > firstVisibleItem)
                {
                    if (scrollListener != null)
                        scrollListener.onEnable();
                }
                previousFirstVisibleItem = firstVisibleItem;
            }
        });

        // Both placeholders stay hidden, including when the merged list is empty.
        root.findViewById(R.id.no_data).setVisibility(View.GONE);
        root.findViewById(R.id.progressbar).setVisibility(View.GONE);

        loadCards();

        return root;
    }
}
