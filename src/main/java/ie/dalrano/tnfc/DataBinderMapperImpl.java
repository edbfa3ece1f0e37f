/*
 * Binds inflated views to generated data-binding classes for the three layouts this module knows.
 * A static table turns each layout resource id into a local index from 1 to 3, or 0 when the
 * layout is not listed. The single-view lookup then checks that the view's tag matches the
 * expected layout tag before it builds the binding class. Other layouts are left to the mapper
 * that collectDependencies returns.
 */
package ie.dalrano.tnfc;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.resources.LayoutResources;

import java.util.ArrayList;
import java.util.List;

import bindings.DialogBasicKotlinBinding;
import bindings.FragmentBalanceBinding;
import databinding.PassRowBinding;

public class DataBinderMapperImpl extends DataBinderMapper {

    // Maps layout ids to the local binding index used below.
    private static final SparseIntArray LAYOUT_IDS;

    static {
        // The capacity of 3 matches the three entries; SparseIntArray.get returns 0 for a missing
        // key, so 0 marks an unknown layout.
        SparseIntArray sparseIntArray = new SparseIntArray(3);
        LAYOUT_IDS = sparseIntArray;
        sparseIntArray.put(LayoutResources.dialog_basic_kotlin, 1);
        sparseIntArray.put(LayoutResources.fragment_balance, 2);
        sparseIntArray.put(LayoutResources.fragment_pass_capsule, 3);
    }

    @Override
    public List collectDependencies() {
        ArrayList arrayList = new ArrayList(1);
        // The framework also asks this dependency mapper, so layouts not listed here can still be
        // bound there.
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An id not in the table gives 0 and returns null, so an unknown layout yields no binding
        // rather than an error.
        int localizedLayoutId = LAYOUT_IDS.get(layoutId);
        if (localizedLayoutId <= 0) {
            return null;
        }
        // The tag must be exactly "layout/<name>_0" for the matched layout; a missing tag or any
        // other tag throws.
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        } else if (localizedLayoutId == 1) {
            if ("layout/dialog_basic_kotlin_0".equals(tag)) {
                return new DialogBasicKotlinBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for dialog_basic_kotlin is invalid. Received: " + tag);
        } else if (localizedLayoutId == 2) {
            if ("layout/fragment_balance_0".equals(tag)) {
                return new FragmentBalanceBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_balance is invalid. Received: " + tag);
        } else if (localizedLayoutId != 3) {
            return null;
        } else {
            if ("layout/fragment_pass_capsule_0".equals(tag)) {
                return new PassRowBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_pass_capsule is invalid. Received: " + tag);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Returns null for a null or empty array, an unknown layout or a tagged first view, and
        // throws for an untagged one; this overload builds no binding.
        if (views == null || views.length == 0 || LAYOUT_IDS.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }
}
