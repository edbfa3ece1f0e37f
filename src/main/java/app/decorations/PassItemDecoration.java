/*
 * Adds horizontal space around each pass capsule in the list.
 */
package app.decorations;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the pass capsules of the horizontal list: half a gap on each side of every capsule.
 */
public class PassItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The 4 dp half gap is truncated to whole pixels: at density 2.75 it gives 11. Two
        // neighbours are then 22 px apart, and the first and last capsules keep 11 px at the list
        // edges.
        int halfGap = (int) (4 * view.getResources().getDisplayMetrics().density);
        outRect.left = halfGap;
        outRect.right = halfGap;
    }
}
