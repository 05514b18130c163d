// Stand-in for the multiselector library, which no registry here serves: a small working
// replacement with only the members that the app calls.
package com.bignerdranch.android.multiselector;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row whose background shows whether its MultiSelector has it selected.
 */
public class SwappingHolder extends RecyclerView.ViewHolder {
    private static final int SELECTED_COLOR = 0x55FF5722;
    private final Drawable defaultBackground;

    public SwappingHolder(View itemView, MultiSelector multiSelector) {
        super(itemView);
        defaultBackground = itemView.getBackground();
        multiSelector.track(this);
    }

    void setActivated(boolean activated) {
        itemView.setActivated(activated);
        itemView.setBackground(activated ? new ColorDrawable(SELECTED_COLOR) : defaultBackground);
    }
}
