/*
 * Supplies one NewFeatureFragment page per FeatureInfo, built from the feature at that position; a
 * null feature list yields zero pages, and only then does getItem return null.
 */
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
  ArrayList<FeatureInfo> features;
  
  public PassPagerAdapter(FragmentManager fm, ArrayList<FeatureInfo> features)
  {
    super(fm);
    this.features = features;
  }
  
  @Override
  public int getCount()
  {
    if (features != null) {
      return features.size();
    }
    return 0;
  }
  
  @Override
  public Fragment getItem(int position)
  {
    if (features != null)
    {
      return NewFeatureFragment.newInstance(features.get(position));
    }
    return null;
  }
}
