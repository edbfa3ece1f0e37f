/*
 * Binding for one pass capsule row. inflate goes through DataBindingUtil with the
 * fragment_pass_capsule layout, which yields this class, and the constructor finds the icon, name
 * and status views. executeBindings is empty, so pending bindings change nothing on screen.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.resources.IdResources;
import app.resources.LayoutResources;

/**
 * Binding of fragment_pass_capsule, one pass capsule. It binds no variables: the adapter writes
 * the views.
 */
public class PassRowBinding extends ViewDataBinding {
    public final ImageView passIcon;
    public final TextView passName;
    public final TextView statusText;

    public PassRowBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        this.passIcon = (ImageView) root.findViewById(IdResources.pass_icon);
        this.passName = (TextView) root.findViewById(IdResources.pass_name);
        this.statusText = (TextView) root.findViewById(ie.dalrano.tnfc.R.id.status_text);
    }

    /**
     * Adapter rows usually pass attachToRoot false, because RecyclerView attaches the row view
     * itself.
     */
    public static PassRowBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, LayoutResources.fragment_pass_capsule, root, attachToRoot);
    }

    @Override
    protected void executeBindings() {
    }
}
