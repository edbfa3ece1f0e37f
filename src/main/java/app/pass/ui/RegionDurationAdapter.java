/*
 * Shows a TicketCatalog as an expandable list, with regions as groups and their durations as
 * children. Every count, name and id is looked up afresh through the catalog's sorted region ids
 * and each region's duration ids, so the list follows the catalog's current contents and keeps no
 * copy. Group ids are region ids and child ids are duration ids. Tapping a duration stores it as
 * the catalog's selected duration, reports a tag and opens the ticket-buying dialog.
 */
package app.pass.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.card.model.TicketCatalog;
import app.cardflow.DialogUtils;
import app.fragments.BuyTicketsFragment;
import app.resources.ColorResources;
import app.resources.DrawableResources;
import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.StringResources;

import ie.dalrano.tnfc.Activities.LeapActivity;
import ie.dalrano.tnfc.LeapApplication;

public class RegionDurationAdapter
  extends BaseExpandableListAdapter
{
  /**
   * Drives row inflation and string lookups as well as both activity casts.
   */
  private Context context;
  private TicketCatalog catalog;
  
  public RegionDurationAdapter(Context context, TicketCatalog catalog)
  {
    this.context = context;
    this.catalog = catalog;
  }
  
  /**
   * Hands the tag to the hosting activity's sendTag.
   */
  public void reportTag(String tag)
  {
    ((LeapActivity)context).sendTag(tag);
  }
  
  @Override
  public Object getChild(int groupPosition, int childPosition)
  {
    // Groups map through the sorted region ids, and children through that region's duration
    // ids. Every call repeats the lookup, so positions must be in range of the catalog's current
    // lists.
    int regionId = catalog.getSortedRegionIds().get(groupPosition).intValue();
    return catalog.getDurationName(catalog.getRegionDurations(regionId).get(childPosition).intValue());
  }
  
  /**
   * The duration id itself, so one duration under two regions shares a child id;
   * BaseExpandableListAdapter combines it with the group id.
   */
  @Override
  public long getChildId(int groupPosition, int childPosition)
  {
    int regionId = catalog.getSortedRegionIds().get(groupPosition).intValue();
    return catalog.getRegionDurations(regionId).get(childPosition).intValue();
  }
  
  @Override
  public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
  {
    // A recycled row keeps its old text, listener and divider state, so each of them is reset
    // below.
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(LayoutResources.row_bus_region_duration, parent, false);
    }
    String regionName = (String)getGroup(groupPosition);
    String durationName = (String)getChild(groupPosition, childPosition);
    ((TextView)convertView.findViewById(IdResources.duration)).setText(durationName);
    // Joined with a comma so the spoken label names the region as well as the duration.
    convertView.findViewById(IdResources.duration).setContentDescription(regionName + "," + durationName);
    convertView.findViewById(IdResources.duration).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Ids are resolved again at tap time from the captured positions, so a catalog change
        // after binding acts on whatever now sits there.
        int regionId = catalog.getSortedRegionIds().get(groupPosition).intValue();
        int durationId = catalog.getRegionDurations(regionId).get(childPosition).intValue();
        // A duration the catalog doesn't recognise makes the tap do nothing.
        if (catalog.hasDuration(durationId))
        {
          // Stored on the shared catalog before the dialog opens.
          catalog.setSelectedDuration(durationId);
          
          // The context must be an AppCompatActivity here and a LeapActivity in reportTag, or the
          // casts throw ClassCastException.
          AppCompatActivity activity = (AppCompatActivity)context;
          
          BuyTicketsFragment buyTicketsFragment = BuyTicketsFragment.newInstance(activity.getString(StringResources.add_tickets_title));
          reportTag(activity.getString(StringResources.add_ticket_select_duration));
          
          DialogUtils.show(buyTicketsFragment, activity);
        }
      }
    });
    View view = convertView.findViewById(IdResources.expand_child_divider);
    // Only the last child shows its divider: with three durations, child 2 is visible while
    // children 0 and 1 stay invisible but keep their space.
    if (childPosition == getChildrenCount(groupPosition) - 1) {
      view.setVisibility(View.VISIBLE);
    } else {
      view.setVisibility(View.INVISIBLE);
    }
    return convertView;
  }
  
  @Override
  public int getChildrenCount(int groupPosition)
  {
    int regionId = catalog.getSortedRegionIds().get(groupPosition).intValue();
    return catalog.getRegionDurations(regionId).size();
  }
  
  @Override
  public Object getGroup(int groupPosition)
  {
    int regionId = catalog.getSortedRegionIds().get(groupPosition).intValue();
    return catalog.getRegionName(regionId);
  }
  
  @Override
  public int getGroupCount()
  {
    return catalog.getSortedRegionIds().size();
  }
  
  @Override
  public long getGroupId(int groupPosition)
  {
    return catalog.getSortedRegionIds().get(groupPosition).intValue();
  }
  
  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
  {
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(LayoutResources.row_bus_region, parent, false);
    }
    ResourcesCompat.getDrawable(parent.getResources(), DrawableResources.ic_ticket_bus, null);
    String regionName = (String)getGroup(groupPosition);
    ((TextView)convertView.findViewById(IdResources.region_name)).setText(regionName);
    
    int expandedColor = ContextCompat.getColor(LeapApplication.getAppContext(), ColorResources.leap_green);
    int collapsedColor = ContextCompat.getColor(LeapApplication.getAppContext(), ColorResources.leap_black);
    
    View divider = convertView.findViewById(IdResources.expand_divider);
    
    TextView regionLabel = (TextView)convertView.findViewById(IdResources.region_name);
    // A region with a single duration shows no expand arrow
    if (getChildrenCount(groupPosition) == 1)
    {
      ((ImageView)convertView.findViewById(IdResources.group_indicator_icon)).setImageDrawable(null);
      // Such a group also keeps the collapsed colour, a plain-name description and a visible
      // divider, whatever isExpanded says.
      regionLabel.setTextColor(collapsedColor);
      regionLabel.setContentDescription(regionLabel.getText());
      divider.setVisibility(View.VISIBLE);
    }
    else
    {
      Drawable arrowDrawable;
      if (isExpanded)
      {
        arrowDrawable = ResourcesCompat.getDrawable(parent.getResources(), DrawableResources.ic_keyboard_arrow_up_black_24dp, null);
        
        ((ImageView)convertView.findViewById(IdResources.group_indicator_icon)).setImageDrawable(arrowDrawable);
        // Expanded groups hide the divider, since their children follow directly, and format the
        // region name into the expanded-state description.
        regionLabel.setTextColor(expandedColor);
        regionLabel.setContentDescription(String.format(context.getString(StringResources.list_expanded_state_description), new Object[] { regionLabel.getText() }));
        divider.setVisibility(View.INVISIBLE);
      }
      else
      {
        arrowDrawable = ResourcesCompat.getDrawable(parent.getResources(), DrawableResources.ic_keyboard_arrow_down_black_24dp, null);
        ((ImageView)convertView.findViewById(IdResources.group_indicator_icon)).setImageDrawable(arrowDrawable);
        // Collapsed groups use the down arrow, the collapsed colour and a visible divider.
        regionLabel.setTextColor(collapsedColor);
        regionLabel.setContentDescription(String.format(context.getString(StringResources.list_collapsed_state_description), new Object[] { regionLabel.getText() }));
        divider.setVisibility(View.VISIBLE);
      }
    }
    return convertView;
  }
  
  @Override
  public boolean hasStableIds()
  {
    // Holds because ids are catalog region and duration ids, not positions.
    return true;
  }
  
  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition)
  {
    // Children report selectable; the tap itself is handled by the listener on the duration view.
    return true;
  }
}
