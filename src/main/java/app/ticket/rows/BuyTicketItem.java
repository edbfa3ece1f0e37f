package app.ticket.rows;

import android.view.View;

/**
 * The buy-ticket row of the ticket purchase screens. For now only the holder that RowFactory
 * builds for BUY_TICKET; the row item comes with those screens.
 */
public class BuyTicketItem {

    public static class BuyTicketHolder extends RowHolder {

        public BuyTicketHolder(View itemView) {
            super(itemView);
        }
    }
}
