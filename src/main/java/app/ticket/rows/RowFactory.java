/*
 * Maps a view type to a freshly inflated holder. Each branch compares viewType with a RowType
 * ordinal, inflates that row's layout without attaching it, and wraps it in the matching holder.
 * Items report the same ordinals from getType, which is how the adapter pairs them. A type with no
 * branch, such as CAPPING_REACHED, returns null.
 */
package app.ticket.rows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.card.CappingViewHolder;
import app.resources.LayoutResources;

public abstract class RowFactory {

    public static RowHolder createHolder(ViewGroup parent, int viewType) {
        RowHolder holder = null;

        if (viewType == RowType.HEADER.ordinal()) {
            // attachToRoot is false because a RecyclerView attaches item views itself. parent is
            // passed so the layout params are resolved against it.
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.row_tickets_header, parent, false);
            holder = new HeaderItem.HeaderHolder(view);
        } else if (viewType == RowType.CENTER_TEXT.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.row_tickets_center_text, parent, false);
            holder = new CenterTextItem.CenterTextHolder(view);
        } else if (viewType == RowType.TICKET.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.row_ticket, parent, false);
            holder = new TicketItem.TicketHolder(view);
        } else if (viewType == RowType.TRANSACTION.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.fragment_transactionhistory, parent, false);
            holder = new TransactionHolder(view);
        } else if (viewType == RowType.TICKET_INFO.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.row_ticket_info, parent, false);
            holder = new TicketRow.TicketInfoHolder(view);
        } else if (viewType == RowType.IMAGE_DISPLAY.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.row_image_display, parent, false);
            holder = new ImageDisplayHolder(view);
        } else if (viewType == RowType.PADDING.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.row_top_padding, parent, false);
            holder = new PaddingItem.PaddingHolder(view);
        } else if (viewType == RowType.BUY_TICKET.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.row_buy_ticket, parent, false);
            holder = new BuyTicketItem.BuyTicketHolder(view);
        } else if (viewType == RowType.CAPPING_INFO.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.row_capping_info, parent, false);
            holder = new CappingViewHolder(view);
        }

        return holder;
    }

    /**
     * The ordinals are the view-type ints. Items and createHolder both read them from this enum,
     * so they stay matched even if the constants are reordered.
     */
    public enum RowType {
        CAPPING_REACHED, CAPPING_INFO, HEADER, TICKET, TRANSACTION, BUY_TICKET, TICKET_INFO, PADDING, IMAGE_DISPLAY, CENTER_TEXT
    }
}
