/*
 * Base holder for every ticket row. It keeps the inflated root in view so items can reach it, for
 * example to set click listeners.
 */
package app.ticket.rows;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RowHolder extends RecyclerView.ViewHolder {
    public final View view;

    public RowHolder(View view) {
        super(view);
        this.view = view;
    }
}
