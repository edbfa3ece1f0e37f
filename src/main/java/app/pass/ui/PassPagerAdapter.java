package app.pass.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.card.model.FeatureInfo;
import app.fragments.NewFeatureFragment;

import java.util.ArrayList;

public class PassPagerAdapter
  extends FragmentPagerAdapter
{
  ArrayList<FeatureInfo> groups;
  
  public PassPagerAdapter(FragmentManager fm, ArrayList<FeatureInfo> passarray)
  {
    super(fm);
    groups = passarray;
  }
  
  @Override
  public int getCount()
  {
    // A null list gives zero pages. Each page is a new fragment built from its feature info.
    if (groups != null) {
      return groups.size();
    }
    return 0;
  }
  
  @Override
  public Fragment getItem(int position)
  {
    if (groups != null)
    {
      FeatureInfo featureInfo = (FeatureInfo)groups.get(position);
      NewFeatureFragment newFeatureFragment = NewFeatureFragment.newInstance(featureInfo);
      return newFeatureFragment;
    }
    return null;
  }
}
