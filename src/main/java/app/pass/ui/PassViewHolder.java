package app.pass.ui;

import androidx.recyclerview.widget.RecyclerView;

import databinding.PassRowBinding;

import j7.m_2;

public final class PassViewHolder
  extends RecyclerView.ViewHolder
{
  private final PassRowBinding binding;
  
  /**
   * The holder keeps the row binding, so each bind reaches the row's views directly.
   */
  public PassViewHolder(PassRowBinding binding)
  {
    super(binding.getRoot());
    m_2.e(binding, "binding");
    this.binding = binding;
  }
  
  public final PassRowBinding getBinding()
  {
    return binding;
  }
}
