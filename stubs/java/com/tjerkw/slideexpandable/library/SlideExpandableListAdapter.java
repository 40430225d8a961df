package com.tjerkw.slideexpandable.library;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Stand-in for the slide-expandable list library's {@code SlideExpandableListAdapter} (not served
 * by Maven Central), in the four-argument form the app calls. It wraps a ListAdapter: each row's
 * expandable part is hidden until the row's toggle view is tapped, and one row is open at a time.
 * The optional arrow view turns half a turn while its row is open. No slide animation.
 */
public class SlideExpandableListAdapter implements WrapperListAdapter {

    private final ListAdapter wrapped;
    private final int toggleButtonId;
    private final int expandableViewId;
    private final Integer arrowId;
    private int openPosition = -1;
    /** The row view now showing the open position, if it is on screen; rows are recycled. */
    private View openRow;

    public SlideExpandableListAdapter(ListAdapter wrapped, int toggleButtonId, int expandableViewId, Integer arrowId) {
        this.wrapped = wrapped;
        this.toggleButtonId = toggleButtonId;
        this.expandableViewId = expandableViewId;
        this.arrowId = arrowId;
    }

    /**
     * Lets the wrapped adapter build the row, then shows its expandable part only if it is the
     * open row and hooks its toggle view.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View row = wrapped.getView(position, convertView, parent);
        if (row == openRow && position != openPosition) {
            openRow = null;
        }
        if (position == openPosition) {
            openRow = row;
        }
        showExpanded(row, position == openPosition);

        View toggle = row.findViewById(toggleButtonId);
        if (toggle != null) {
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(row, position);
                }
            });
        }
        return row;
    }

    /**
     * Opens the tapped row and closes the one open before, or closes the tapped row if it was
     * the open one.
     */
    private void toggle(View row, int position) {
        if (position == openPosition) {
            showExpanded(row, false);
            openPosition = -1;
            openRow = null;
            return;
        }
        if (openRow != null) {
            showExpanded(openRow, false);
        }
        showExpanded(row, true);
        openPosition = position;
        openRow = row;
    }

    private void showExpanded(View row, boolean expanded) {
        View expandable = row.findViewById(expandableViewId);
        if (expandable != null) {
            expandable.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
        if (arrowId != null) {
            View arrow = row.findViewById(arrowId);
            if (arrow != null) {
                arrow.setRotation(expanded ? 180f : 0f);
            }
        }
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return wrapped;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return wrapped.isEmpty();
    }
}
