/*
 * Row item for one label and value. bind writes the texts into a TicketInfoHolder and gives both
 * TextViews zero width with their weights, so the LinearLayout shares the width in proportion.
 * With weights 1 and 2, the label gets a third of the width and the value two thirds.
 */
package app.ticket.rows;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.IdResources;

/**
 * One label and value line of the ticket details. The weights share the row's width between the
 * two texts.
 */
public class TicketRow implements RowItem {
    public String label;
    public String value;
    public float labelWeight;
    public float valueWeight;

    public TicketRow(String label, String value, float labelWeight, float valueWeight) {
        this.label = label;
        this.value = value;
        this.labelWeight = labelWeight;
        this.valueWeight = valueWeight;
    }

    @Override
    public void bind(RowHolder holder, RecyclerView recyclerView) {
        TicketInfoHolder row = (TicketInfoHolder) holder;
        row.label.setText(label);
        row.value.setText(value);
        // Width 0 lets the weights alone decide the size. The new params carry default zero
        // margins, replacing whatever the layout gave these views.
        row.label.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, labelWeight));
        row.value.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, valueWeight));
    }

    @Override
    public int getType() {
        // TICKET_INFO ordinal, matching the holder that RowFactory builds for it and that bind
        // casts to.
        return RowFactory.RowType.TICKET_INFO.ordinal();
    }

    public static class TicketInfoHolder extends RowHolder {
        public TextView label;
        public TextView value;

        public TicketInfoHolder(View itemView) {
            super(itemView);
            this.label = (TextView) itemView.findViewById(IdResources.attribute_row_label);
            this.value = (TextView) itemView.findViewById(IdResources.attribute_row_value);
        }
    }
}
