package com.selravex.lms.commonPages

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Spreads spacing evenly across the grid columns. With includeEdge, the outer edges also get the
 * full spacing.
 */
class GridSpacingItemDecoration(var spanCount: Int, var spacing: Int, var includeEdge: Boolean) : RecyclerView.ItemDecoration() {


    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view); // item position

        // Assumes each item spans one column, so the column comes straight from the adapter
        // position.
        val column = position % spanCount; // item column

        if (includeEdge) {
            // Integer division. With spanCount 3 and spacing 30, the columns get left/right 30/10,
            // 20/20 and 10/30, so every gap adds up to 30.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            // Only the first row gets top spacing; every row gets bottom spacing, which gives
            // equal gaps between rows.
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // With spanCount 3 and spacing 30, the columns get left/right 0/20, 10/10 and 20/0, so
            // the outer edges are flush and the inner gaps are 20.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }


}
