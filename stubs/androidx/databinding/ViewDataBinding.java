/*
 * Stand-in for androidx.databinding.ViewDataBinding (databinding-runtime, which no registry here
 * serves): the base of a layout's binding. It holds the root view and the lifecycle owner whose
 * lifecycle the binding observes its LiveData under; a binding writes its views in
 * executeBindings().
 */
package androidx.databinding;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public abstract class ViewDataBinding {

    private final View root;
    private LifecycleOwner lifecycleOwner;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
        executeBindings();
    }

    /** Writes the bound values into the views. */
    protected abstract void executeBindings();
}
