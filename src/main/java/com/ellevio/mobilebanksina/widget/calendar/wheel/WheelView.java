package com.ellevio.mobilebanksina.widget.calendar.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items: shows the item before, the current one and the one after. A tap or a drag
 * on the upper part moves to the item before, on the lower part to the item after.
 */
public final class WheelView extends LinearLayout {

    private WheelAdapter viewAdapter;
    private int currentItem = 0;
    private boolean cyclic = false;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private float downY;

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        showItems();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        showItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Out of range, a cyclic wheel wraps around and any other wheel ignores the index. The
     * listeners are told only of a real change. There is no animation to run.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            showItems();
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
        } else {
            showItems();
        }
    }

    /**
     * A new view of the item at index, or null where there is none.
     */
    public View getItemView(int index) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
            return null;
        }
        return viewAdapter.getItem(index, null, this);
    }

    private void showItems() {
        removeAllViews();
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        for (int i = currentItem - 1; i <= currentItem + 1; i++) {
            int index = cyclic ? ((i % count) + count) % count : i;
            View view = index >= 0 && index < count ? viewAdapter.getItem(index, null, this) : viewAdapter.getView(null, this);
            if (view == null) {
                view = new View(getContext());
            }
            view.setAlpha(i == currentItem ? 1f : 0.4f);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dragged = event.getY() - downY;
            float step = getHeight() / 3f;
            if (Math.abs(dragged) > step / 2) {
                // Dragging down brings the items above into view.
                setCurrentItem(currentItem - Math.round(dragged / step));
            } else if (downY < step) {
                setCurrentItem(currentItem - 1);
            } else if (downY > 2 * step) {
                setCurrentItem(currentItem + 1);
            }
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
