/*
 * Fills RecyclerView rows from a list of Pass objects, giving each row an icon, a name, a status
 * line and a click callback. bindPass splits passes into live and dead by status. It picks the
 * icon from the operator type, or, for live bus passes, from the zone named in the product type.
 * It then fills the status line with fixed text or with getPassLabel, which routes by coupon count
 * and product class to the trip, days-left or duration helpers, and these share one set of
 * day-count rules.
 */
package app.pass.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.card.model.Pass;

import app.resources.DrawableResources;
import app.resources.StringResources;

import databinding.PassRowBinding;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import timber.log.Timber;

import java.util.ArrayList;

public final class PassListAdapter
  extends RecyclerView.Adapter<PassViewHolder>
{
  /**
   * Receives the Pass of the tapped row; attached per row in bindPass.
   */
  private final Function1 passClickListener;
  /**
   * Held by reference, not copied, so getItemCount and bindPass always read the caller's current
   * list.
   */
  private final ArrayList<Pass> passes;
  /**
   * An activation date exactly equal to this string sends getDurationText to getStartText.
   */
  private final String noExpiryMarker = "(0) 01-01-1997 00:00:00 UTC";
  
  public PassListAdapter(Function1 passClickedCallback, ArrayList<Pass> passes)
  {
    Intrinsics.checkNotNullParameter(passClickedCallback, "passClickedCallback");
    Intrinsics.checkNotNullParameter(passes, "passes");
    passClickListener = passClickedCallback;
    this.passes = passes;
  }
  
  // Picks the bus icon for the first zone name found in the product type
  private final Drawable getZoneDrawable(Resources resources, String productType)
  {
    // A null product type gets the default icon without any zone lookup.
    if (productType == null) {
      return ResourcesCompat.getDrawable(resources, DrawableResources.ic_bus_default, null);
    }
    // Zone names come from string resources and are matched case-sensitively as substrings in a
    // fixed order, so a product type naming both the green and red zones gets the green icon; no
    // match gives the default bus icon.
    String str = resources.getString(StringResources.green_zone);
    Intrinsics.checkNotNullExpressionValue(str, "resources.getString(R.string.green_zone)");
    if (StringsKt.contains(productType, str, false)) {
      return ResourcesCompat.getDrawable(resources, DrawableResources.ic_bus_green_zone, null);
    }
    str = resources.getString(StringResources.blue_zone);
    Intrinsics.checkNotNullExpressionValue(str, "resources.getString(R.string.blue_zone)");
    if (StringsKt.contains(productType, str, false)) {
      return ResourcesCompat.getDrawable(resources, DrawableResources.ic_bus_blue_zone, null);
    }
    str = resources.getString(StringResources.orange_zone);
    Intrinsics.checkNotNullExpressionValue(str, "resources.getString(R.string.orange_zone)");
    if (StringsKt.contains(productType, str, false)) {
      return ResourcesCompat.getDrawable(resources, DrawableResources.ic_bus_orange_zone, null);
    }
    str = resources.getString(StringResources.red_zone);
    Intrinsics.checkNotNullExpressionValue(str, "resources.getString(R.string.red_zone)");
    if (StringsKt.contains(productType, str, false)) {
      return ResourcesCompat.getDrawable(resources, DrawableResources.ic_bus_red_zone, null);
    }
    str = resources.getString(StringResources.yellow_zone);
    Intrinsics.checkNotNullExpressionValue(str, "resources.getString(R.string.yellow_zone)");
    if (StringsKt.contains(productType, str, false)) {
      return ResourcesCompat.getDrawable(resources, DrawableResources.ic_bus_yellow_zone, null);
    }
    return ResourcesCompat.getDrawable(resources, DrawableResources.ic_bus_default, null);
  }
  
  /**
   * Target of the row click lambda; it passes the bound Pass to the callback and ignores the view.
   */
  private static final void onPassClicked(PassListAdapter adapter, Pass passModel, View view)
  {
    Intrinsics.checkNotNullParameter(adapter, "this$0");
    Intrinsics.checkNotNullParameter(passModel, "$passModel");
    adapter.passClickListener.invoke(passModel);
  }
  
  /**
   * Sets the icon's spoken label from the operator type, with BUS and any unlisted type using the
   * bus label, then sends a selection event so accessibility services pick up the new description.
   */
  private final void setPassTypeDescription(PassViewHolder holder, Pass.OperatorType passType)
  {
    Context context = holder.getBinding().getRoot().getContext();
    View passIcon = holder.getBinding().passIcon;
    Intrinsics.checkNotNullExpressionValue(passIcon, "holder.binding.passIcon");
    switch (passType)
    {
    case TRAM: 
      passIcon.setContentDescription(context.getString(StringResources.accessibility_transport_tram));
      break;
    case RAIL: 
      passIcon.setContentDescription(context.getString(StringResources.accessibility_transport_rail));
      break;
    case MULTI: 
      passIcon.setContentDescription(context.getString(StringResources.accessibility_transport_multi));
      break;
    default: 
      passIcon.setContentDescription(context.getString(StringResources.accessibility_transport_bus));
      break;
    }
    passIcon.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    Timber.tag("PassCapsuleFrag").d(" Switch Value >> " + passType);
  }
  
  /**
   * couponBalance 3 gives "3 TRIPS", and both 1 and 0 give the singular form ("1 TRIP", "0 TRIP")
   * because only values above 1 are plural. Fewer than one day left shows EXPIRED instead, but
   * only when the expiry date string is non-empty.
   */
  private final String getTripsText(Pass passModel)
  {
    String str;
    if ((passModel.daysUntilExpiry < 1) && (!"".equals(passModel.expiryDate))) {
      str = "EXPIRED";
    } else if (passModel.couponBalance > 1) {
      str = passModel.couponBalance + " TRIPS";
    } else {
      str = passModel.couponBalance + " TRIP";
    }
    return str;
  }
  
  /**
   * 5 gives "5 DAYS" and 1 gives "1 DAY"; -1 is read as no expiry and gives the no_expiry_on_pass
   * text; 0 or any other negative gives EXPIRED.
   */
  private final String getDaysLeftText(Resources res, Pass passModel)
  {
    String str;
    if (passModel.daysUntilExpiry > 1)
    {
      str = passModel.daysUntilExpiry + " DAYS";
    }
    else if (passModel.daysUntilExpiry == 1)
    {
      str = passModel.daysUntilExpiry + " DAY";
    }
    else if (passModel.daysUntilExpiry == -1)
    {
      str = res.getString(StringResources.no_expiry_on_pass);
      Intrinsics.checkNotNullExpressionValue(str, "{ // No expiry date\n    …expiry_on_pass)\n        }");
    }
    else
    {
      str = "EXPIRED";
    }
    return str;
  }
  
  /**
   * An activation date of four characters or fewer that isn't the marker leaves "ERROR". When more
   * days remain than the pass is valid for, the validity span wins (validityDays 30,
   * daysUntilExpiry 45 gives "30 DAYS"); if validityDays is below 1, the remaining days are shown
   * instead (validityDays 0, daysUntilExpiry 3 gives "3 DAYS").
   */
  private final String getDurationText(Resources res, Pass passModel)
  {
    String str = "ERROR";
    if (Intrinsics.areEqual(passModel.activationDate, noExpiryMarker)) {
      str = getStartText(res, passModel);
    } else if (passModel.activationDate.length() > 4) {
      if (passModel.daysUntilExpiry > passModel.validityDays)
      {
        if (passModel.validityDays > 1) {
          str = passModel.validityDays + " DAYS";
        } else if (passModel.validityDays == 1) {
          str = passModel.validityDays + " DAY";
        } else if (passModel.daysUntilExpiry > 1) {
          str = passModel.daysUntilExpiry + " DAYS";
        } else if (passModel.daysUntilExpiry == 1) {
          str = passModel.daysUntilExpiry + " DAY";
        } else {
          str = "EXPIRED";
        }
      }
      else {
        str = getDaysLeftText(res, passModel);
      }
    }
    return str;
  }
  
  /**
   * While more days remain than validityDays, more than one day reads NOT STARTED (40 left, 30
   * valid). Exactly one day can only occur when validityDays is below 1, and it reads "1 DAY".
   * Anything else reads EXPIRED.
   */
  private final String getStartText(Resources res, Pass passModel)
  {
    String str;
    if (passModel.daysUntilExpiry > passModel.validityDays) {
      if (passModel.daysUntilExpiry > 1) {
        str = "NOT STARTED";
      } else if (passModel.daysUntilExpiry == 1) {
        str = passModel.daysUntilExpiry + " DAY";
      } else {
        str = "EXPIRED";
      }
    } else {
      str = getDaysLeftText(res, passModel);
    }
    return str;
  }
  
  /**
   * Runs for recycled rows too, so every path sets the icon, name, status text, description and
   * listener, leaving nothing from a previous pass.
   */
  public void bindPass(PassViewHolder holder, int position)
  {
    Intrinsics.checkNotNullParameter(holder, "holder");
    Object item = passes.get(position);
    Intrinsics.checkNotNullExpressionValue(item, "passes[position]");
    final Pass passModel = (Pass)item;
    Resources resources = holder.getBinding().getRoot().getContext().getResources();
    Pass.OperatorType passType = passModel.operatorType;
    Intrinsics.checkNotNullExpressionValue(passType, "passModel.type");
    Drawable drawable;
    // Only ACTIVE, EXPIRES_TODAY, NO_EXPIRY and INACTIVE count as live; any other status takes the
    // expired icon set.
    if ((passModel.getStatus() != Pass.PassStatus.ACTIVE) && (passModel.getStatus() != Pass.PassStatus.EXPIRES_TODAY) && (passModel.getStatus() != Pass.PassStatus.NO_EXPIRY) && (passModel.getStatus() != Pass.PassStatus.INACTIVE))
    {
      // Bus is the fallback; tram, rail and multi-operator replace it below.
      drawable = ResourcesCompat.getDrawable(resources, DrawableResources.ic_ticket_bus_expired, null);
      Pass.OperatorType operatorType = passModel.operatorType;
      if (operatorType == Pass.OperatorType.TRAM)
      {
        drawable = ResourcesCompat.getDrawable(resources, DrawableResources.ic_ticket_tram_expired, null);
        passType = passModel.operatorType;
        Intrinsics.checkNotNullExpressionValue(passType, "passModel.type");
      }
      else if (operatorType == Pass.OperatorType.RAIL)
      {
        drawable = ResourcesCompat.getDrawable(resources, DrawableResources.ic_ticket_rail_expired, null);
        passType = passModel.operatorType;
        Intrinsics.checkNotNullExpressionValue(passType, "passModel.type");
      }
      else if (operatorType == Pass.OperatorType.MULTI)
      {
        drawable = ResourcesCompat.getDrawable(resources, DrawableResources.ic_ticket_multioperator_expired, null);
        passType = passModel.operatorType;
        Intrinsics.checkNotNullExpressionValue(passType, "passModel.type");
      }
      // Blocked and consumed get their own text; every other dead status reads as expired.
      if (passModel.getStatus() == Pass.PassStatus.BLOCKED) {
        holder.getBinding().statusText.setText(StringResources.pass_blocked);
      } else if (passModel.getStatus() == Pass.PassStatus.CONSUMED) {
        holder.getBinding().statusText.setText(StringResources.pass_consumed);
      } else {
        holder.getBinding().statusText.setText(StringResources.pass_expired);
      }
    }
    else
    {
      Intrinsics.checkNotNullExpressionValue(resources, "resources");
      // Bus passes get a zone-specific icon; the other operator types override it below.
      drawable = getZoneDrawable(resources, passModel.productType);
      Pass.OperatorType operatorType = passModel.operatorType;
      if (operatorType == Pass.OperatorType.TRAM)
      {
        drawable = ResourcesCompat.getDrawable(resources, DrawableResources.ic_ticket_tram, null);
        passType = passModel.operatorType;
        Intrinsics.checkNotNullExpressionValue(passType, "passModel.type");
      }
      else if (operatorType == Pass.OperatorType.RAIL)
      {
        drawable = ResourcesCompat.getDrawable(resources, DrawableResources.ic_ticket_rail, null);
        passType = passModel.operatorType;
        Intrinsics.checkNotNullExpressionValue(passType, "passModel.type");
      }
      else if (operatorType == Pass.OperatorType.MULTI)
      {
        drawable = ResourcesCompat.getDrawable(resources, DrawableResources.ic_ticket_multioperator, null);
        passType = passModel.operatorType;
        Intrinsics.checkNotNullExpressionValue(passType, "passModel.type");
      }
      // Inactive passes skip the label logic; an empty label falls back to the status enum's name.
      if (passModel.getStatus() == Pass.PassStatus.INACTIVE) {
        holder.getBinding().statusText.setText(StringResources.pass_inactive);
      } else {
        String label = getPassLabel(resources, passModel);
        if (Intrinsics.areEqual(label, "")) {
          holder.getBinding().statusText.setText(passModel.getStatus().toString());
        } else {
          holder.getBinding().statusText.setText(label);
        }
      }
    }
    holder.getBinding().passName.setText(passModel.productType);
    setPassTypeDescription(holder, passType);
    holder.getBinding().passIcon.setImageDrawable(drawable);
    // Replaced on each bind so a recycled row reports the pass it now shows.
    holder.getBinding().getRoot().setOnClickListener(view -> onPassClicked(this, passModel, view));
  }
  
  @Override
  public PassViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    Intrinsics.checkNotNullParameter(parent, "parent");
    // attachToRoot is false because RecyclerView adds the row itself; the parent still supplies
    // layout params.
    PassRowBinding binding = PassRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    Intrinsics.checkNotNullExpressionValue(binding, "inflate(LayoutInflater.f…t.context),parent, false)");
    return new PassViewHolder(binding);
  }
  
  /**
   * Any coupons issued gives a trip count. With none issued, product classes 3, 5 and 6 show days
   * left and class 4 shows duration text. A negative coupon count or any other class gives
   * "ERROR".
   */
  public final String getPassLabel(Resources resources, Pass passModel)
  {
    Intrinsics.checkNotNullParameter(resources, "resources");
    Intrinsics.checkNotNullParameter(passModel, "passModel");
    String str;
    if (passModel.couponsIssued > 0) {
      str = getTripsText(passModel);
    } else {
      if ((passModel.couponsIssued == 0) && ((passModel.productClass == 3) || (passModel.productClass == 5) || (passModel.productClass == 6)))
      {
        str = getDaysLeftText(resources, passModel);
      }
      else if ((passModel.couponsIssued == 0) && (passModel.productClass == 4))
      {
        str = getDurationText(resources, passModel);
      }
      else
      {
        str = "ERROR";
      }
    }
    return str;
  }
  
  @Override
  public int getItemCount()
  {
    return passes.size();
  }
  
  @Override
  public void onBindViewHolder(PassViewHolder holder, int position)
  {
    bindPass(holder, position);
  }
}
