/*
 * Row item that holds a ticket's display strings, icon and id. On bind it writes them into a
 * BuyTicketHolder and sets a click listener on the row. bind casts to that holder, so the holder
 * must come from RowFactory for the BUY_TICKET type.
 */
package app.ticket.rows;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.IdResources;

/**
 * The buy-ticket row of the ticket purchase screens: the ticket's zone icon, name, zone and price.
 * A tap on the row hands its ticket id to the listener.
 */
public class BuyTicketItem implements RowItem {
    public String type;
    public String zone;
    public String price;
    public Drawable icon;
    public int ticketId;
    /**
     * Must be set before the row is tapped, because the click handler calls it without a null
     * check.
     */
    public OnBuyTicketListener listener;

    public BuyTicketItem(String type, String zone, String price, Drawable icon, int ticketId, OnBuyTicketListener listener) {
        this.type = type;
        this.zone = zone;
        this.price = price;
        this.icon = icon;
        this.ticketId = ticketId;
        this.listener = listener;
    }

    @Override
    public void bind(RowHolder holder, RecyclerView recyclerView) {
        BuyTicketHolder row = (BuyTicketHolder) holder;
        row.name.setText(type);
        row.zone.setText(zone);
        row.price.setText(price);
        row.icon.setImageDrawable(icon);

        // A new listener replaces any earlier one on the recycled view, so a reused row reports
        // the ticket it was last bound to.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBuyTicket(ticketId);
            }
        });
    }

    @Override
    public int getType() {
        // Ordinal of BUY_TICKET. RowFactory.createHolder takes the same ordinal, so reordering
        // RowType changes both sides together.
        return RowFactory.RowType.BUY_TICKET.ordinal();
    }

    public interface OnBuyTicketListener {
        void onBuyTicket(int ticketId);
    }

    public static class BuyTicketHolder extends RowHolder {
        public ImageView icon;
        public TextView name;
        public TextView zone;
        public TextView price;

        /**
         * Finds the four views once, so bind only has to set their content.
         */
        public BuyTicketHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(IdResources.ticket_icon);
            this.name = (TextView) itemView.findViewById(IdResources.ticket_name);
            this.zone = (TextView) itemView.findViewById(IdResources.ticket_info);
            this.price = (TextView) itemView.findViewById(IdResources.ticket_price);
        }
    }
}
