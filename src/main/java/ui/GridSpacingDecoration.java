/*
 * Adds equal spacing around each grid cell: left, right and bottom for every item, and top only
 * for items in the first row, so that neighbouring rows share one gap rather than two.
 */
package ui;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
        // Add top margin only for the first row to avoid double space between rows
        GridLayoutManager grid = (GridLayoutManager) parent.getLayoutManager();
        // The cast requires the RecyclerView to use a GridLayoutManager. getSpanGroupIndex gives
        // the row of the item, so with 3 spans, positions 0 to 2 get the top gap and position 3
        // does not.
        outRect.top = (grid.getSpanSizeLookup().getSpanGroupIndex(parent.getChildAdapterPosition(view), grid.getSpanCount()) == 0? spacing : 0);
    }
}
