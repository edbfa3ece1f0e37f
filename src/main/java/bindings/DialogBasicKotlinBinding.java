/*
 * Data binding for a dialog. The constructor finds the four views under root, setBanner stores the
 * banner, and executeBindings copies its title, message, button text and click listener into them,
 * showing the tick only while the banner is enabled.
 */
package bindings;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.card.CardBanner;
import app.resources.IdResources;

/**
 * Binding of dialog_basic_kotlin: a banner's title, message and button, and a tick shown while
 * the banner is enabled.
 */
public class DialogBasicKotlinBinding extends ViewDataBinding {
    public final TextView title;
    public final TextView message;
    public final Button button1;
    public final ImageView tick;
    private CardBanner banner;

    public DialogBasicKotlinBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.title = (TextView) root.findViewById(IdResources.title);
        this.message = (TextView) root.findViewById(IdResources.message);
        this.button1 = (Button) root.findViewById(IdResources.button1);
        this.tick = (ImageView) root.findViewById(IdResources.tick);
    }

    /**
     * Only stores the banner; the views change when executeBindings next runs.
     */
    public void setBanner(CardBanner banner) {
        this.banner = banner;
    }

    public CardBanner getBanner() {
        return banner;
    }

    @Override
    protected void executeBindings() {
        // Without a banner the views keep whatever they showed before.
        if (banner == null) {
            return;
        }
        title.setText(banner.getTitle());
        message.setText(banner.getMessage());
        button1.setText(banner.getButtonText());
        button1.setOnClickListener(banner.getClickListener());
        // GONE rather than INVISIBLE, so a hidden tick takes no space in the layout.
        tick.setVisibility(banner.isEnabled() ? View.VISIBLE : View.GONE);
    }
}
