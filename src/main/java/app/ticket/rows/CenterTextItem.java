/*
 * Shows one string in a centred text row. The holder finds its text view once when created, and
 * bind writes the item's text into it. getType returns the view type RowFactory uses to build a
 * CenterTextHolder.
 */
package app.ticket.rows;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.IdResources;

public class CenterTextItem implements RowItem {
    public String text;

    public CenterTextItem(String text) {
        this.text = text;
    }

    @Override
    public void bind(RowHolder holder, RecyclerView recyclerView) {
        // The cast relies on the adapter pairing this item with a holder built for CENTER_TEXT.
        CenterTextHolder header = (CenterTextHolder) holder;
        header.label.setText(text);
    }

    @Override
    public int getType() {
        return RowFactory.RowType.CENTER_TEXT.ordinal();
    }

    public static class CenterTextHolder extends RowHolder {
        public TextView label;

        public CenterTextHolder(View itemView) {
            super(itemView);
            this.label = (TextView) itemView.findViewById(IdResources.ticket_center_text);
        }
    }
}
