/*
 * Binds one ticket row: the name, issue and expiry texts, an icon with its accessibility
 * description, and a click on the whole row. The click reports the item's stored position to its
 * listener. The holder finds its views once, and RowFactory builds it for the TICKET view type.
 */
package app.ticket.rows;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.IdResources;

public class TicketItem implements RowItem {
    public String name;
    public String issued;
    public String expiry;
    public Drawable icon;
    public OnTicketClickListener listener;
    /**
     * Fixed when the item is built rather than read from the adapter, so the listener gets this
     * value even if rows move.
     */
    public int position;
    public String contentDescription;

    public TicketItem(String name, String issued, String expiry, Drawable icon, int position, OnTicketClickListener listener, String contentDescription) {
        this.name = name;
        this.issued = issued;
        this.expiry = expiry;
        this.icon = icon;
        this.listener = listener;
        this.position = position;
        this.contentDescription = contentDescription;
    }

    @Override
    public void bind(RowHolder holder, RecyclerView recyclerView) {
        TicketHolder header = (TicketHolder) holder;
        header.name.setText(name);
        header.issued.setText(issued);
        header.expiry.setText(expiry);
        header.icon.setImageDrawable(icon);
        header.icon.setContentDescription(contentDescription);

        // A new listener is set on every bind, replacing any left on a recycled holder.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTicketClick(position);
            }
        });
    }

    @Override
    public int getType() {
        return RowFactory.RowType.TICKET.ordinal();
    }

    /**
     * Callback that receives the position given to the constructor.
     */
    public interface OnTicketClickListener {
        void onTicketClick(int position);
    }

    public static class TicketHolder extends RowHolder {
        public TextView name;
        public TextView issued;
        public TextView expiry;
        public ImageView icon;

        public TicketHolder(View itemView) {
            super(itemView);
            this.name = (TextView) itemView.findViewById(IdResources.ticket_name);
            this.issued = (TextView) itemView.findViewById(IdResources.ticket_issued);
            this.expiry = (TextView) itemView.findViewById(IdResources.ticket_expiry);
            this.icon = (ImageView) itemView.findViewById(IdResources.ticket_icon);
        }
    }
}
