/*
 * Stand-in for androidx.databinding.ViewDataBinding (databinding-runtime, which no registry here
 * serves): the base of a layout's binding. It holds the root view and the lifecycle owner whose
 * lifecycle the binding observes its LiveData under; a binding writes its views in
 * executeBindings(), and again whenever a LiveData it registered changes.
 */
package androidx.databinding;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

public abstract class ViewDataBinding {

    private final View root;
    private LifecycleOwner lifecycleOwner;
    private final Map<Integer, LiveData<?>> registrations = new HashMap<>();
    private final Observer<Object> rebind = value -> executeBindings();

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

    public void executePendingBindings() {
        executeBindings();
    }

    /** Observes the LiveData read for a binding field under the lifecycle owner, once. */
    @SuppressWarnings("unchecked")
    protected boolean updateLiveDataRegistration(int localFieldId, LiveData<?> observable) {
        if (lifecycleOwner == null || registrations.get(localFieldId) == observable) {
            return false;
        }
        LiveData<?> old = registrations.put(localFieldId, observable);
        if (old != null) {
            old.removeObserver(rebind);
        }
        ((LiveData<Object>) observable).observe(lifecycleOwner, rebind);
        return true;
    }

    /** Writes the bound values into the views. */
    protected abstract void executeBindings();
}
