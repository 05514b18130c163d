// Stand-in for the multiselector library, which no registry here serves: a small working
// replacement with only the members that the app calls.
package com.bignerdranch.android.multiselector;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Keeps the selection mode and the selected adapter positions, and marks the rows it changes.
 */
public class MultiSelector {
    private final TreeSet<Integer> selectedPositions = new TreeSet<>();
    private final List<SwappingHolder> holders = new ArrayList<>();
    private boolean selectable;

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelected(int position, long id) {
        return selectedPositions.contains(position);
    }

    public void setSelected(SwappingHolder holder, boolean selected) {
        if (selected) {
            selectedPositions.add(holder.getAdapterPosition());
        } else {
            selectedPositions.remove(holder.getAdapterPosition());
        }
        holder.setActivated(selected);
    }

    public void clearSelections() {
        selectedPositions.clear();
        for (SwappingHolder holder : holders) {
            holder.setActivated(false);
        }
    }

    /**
     * The selected positions in ascending order.
     */
    public List<Integer> getSelectedPositions() {
        return new ArrayList<>(selectedPositions);
    }

    void track(SwappingHolder holder) {
        holders.add(holder);
    }
}
