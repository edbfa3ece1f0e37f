/*
 * Holds the image and caption views of an image-display row, looked up once when RowFactory
 * inflates the IMAGE_DISPLAY layout.
 */
package app.ticket.rows;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.IdResources;

public class ImageDisplayHolder extends RowHolder {

    public ImageView image;
    public TextView text;

    public ImageDisplayHolder(View itemView) {
        super(itemView);
        this.image = (ImageView) itemView.findViewById(IdResources.image_display_image);
        this.text = (TextView) itemView.findViewById(IdResources.image_display_text);
    }
}
