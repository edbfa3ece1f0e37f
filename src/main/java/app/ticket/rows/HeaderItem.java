/*
 * Binds a section header's text. When paddingOffset holds anything other than -1, bind also adds
 * that offset to the label's top padding. The holder looks up the label once, and RowFactory
 * builds it for the HEADER view type.
 */
package app.ticket.rows;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.IdResources;

public class HeaderItem implements RowItem {
    public String text;

    public HeaderItem(String text) {
        this.text = text;
    }

    /**
     * -1 is the sentinel for no extra top padding.
     */
    private int paddingOffset = -1;

    @Override
    public void bind(RowHolder holder, RecyclerView recyclerView) {
        HeaderHolder header = (HeaderHolder) holder;
        header.label.setText(text);

        // The offset is added to the label's current top padding, not set as an absolute value.
        if (paddingOffset != -1) {
            header.label.setPadding(header.label.getPaddingLeft(),
                    header.label.getPaddingTop() + paddingOffset,
                    header.label.getPaddingRight(),
                    header.label.getCompoundPaddingBottom());
        }
    }

    @Override
    public int getType() {
        return RowFactory.RowType.HEADER.ordinal();
    }


    public static class HeaderHolder extends RowHolder {
        public TextView label;

        public HeaderHolder(View itemView) {
            super(itemView);
            this.label = (TextView) itemView.findViewById(IdResources.ticket_header);
        }
    }
}
