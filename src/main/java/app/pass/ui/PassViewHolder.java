/*
 * Keeps one pass row's view binding, so bindPass reaches the icon, name and status views directly;
 * the holder's item view is the binding's root.
 */
package app.pass.ui;

import androidx.recyclerview.widget.RecyclerView;

import databinding.PassRowBinding;

import kotlin.jvm.internal.Intrinsics;

public final class PassViewHolder
  extends RecyclerView.ViewHolder
{
  private final PassRowBinding binding;
  
  public PassViewHolder(PassRowBinding binding)
  {
    super(binding.getRoot());
    Intrinsics.checkNotNullParameter(binding, "binding");
    this.binding = binding;
  }
  
  public final PassRowBinding getBinding()
  {
    return binding;
  }
}
