/*
 * Creates an empty spacer row sized by the item. bind replaces the container's layout params with
 * new LinearLayout params built from the stored width and height.
 */
package app.ticket.rows;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.IdResources;

public class PaddingItem implements RowItem {
    /**
     * These values go straight into LayoutParams, so each is a pixel size or a MATCH_PARENT or
     * WRAP_CONTENT constant.
     */
    public int width;
    public int height;

    public PaddingItem(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void bind(RowHolder holder, RecyclerView recyclerView) {
        PaddingHolder header = (PaddingHolder) holder;
        // New params are built on every bind, so a recycled holder takes this item's size rather
        // than the previous one's.
        header.container.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    @Override
    public int getType() {
        return RowFactory.RowType.PADDING.ordinal();
    }


    public static class PaddingHolder extends RowHolder {
        public LinearLayout container;

        public PaddingHolder(View itemView) {
            super(itemView);
            this.container = (LinearLayout) itemView.findViewById(IdResources.layout_padding);
        }
    }
}
