package app.card

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import app.resources.R

import app.ticket.rows.RowHolder

/**
 * Holds all the views in the capping row summary, including the views of the
 * capping celebration layout.
 */
class CappingViewHolder(itemView: View) : RowHolder(itemView) {

    /**
     * Each lookup below runs once when the holder is created. Assigning the platform-typed result
     * to a non-null property throws NullPointerException at construction if the inflated layout
     * lacks that ID.
     */
    val container: View = itemView.findViewById(R.id.container)

    val weeklyTravelPill: View = itemView.findViewById(R.id.capping_free_travel_pill_weekly)
    val dailyTravelPill: View = itemView.findViewById(R.id.capping_free_travel_pill_daily)

    val celebrationCard: View = itemView.findViewById(R.id.celebration_card)
    private val outerCapsule: CardView = itemView.findViewById(R.id.outer_capsule_layout)
    private val dailyWrapper: RelativeLayout = itemView.findViewById(R.id.daily_wrapper)

    val operatorName: TextView = itemView.findViewById(R.id.capping_operator_name)

    /**
     * These four balance and total views are read back by updateContentDescription, so they must
     * already hold their final text when it is called.
     */
    val dailyTotal: TextView = itemView.findViewById(R.id.daily_total)
    val weeklyTotal: TextView = itemView.findViewById(R.id.weekly_total)
    val currentBalanceDaily: TextView = itemView.findViewById(R.id.currentBalDaily)
    val currentBalanceWeekly: TextView = itemView.findViewById(R.id.currentBalWeekly)

    val celebrationHeader: TextView = itemView.findViewById(R.id.capping_celebration_header)
    val celebrationText: TextView = itemView.findViewById(R.id.capping_celebration_text)
    val celebrationBanner: View = itemView.findViewById(R.id.celebration_card_banner)
    private val dailyCapping: TextView = itemView.findViewById(R.id.capping_daily)
    private val weeklyCapping: TextView = itemView.findViewById(R.id.capping_weekly)

    val cappingIcon: ImageView = itemView.findViewById(R.id.capping_icon)
    val celebrationIcon: ImageView = itemView.findViewById(R.id.capping_celebration_icon)
    val dailyOperatorImage: ImageView = itemView.findViewById(R.id.imageProgressOperatorDaily)
    val weeklyImageWrapper: ImageView = itemView.findViewById(R.id.weekly_image_wrapper)

    val dailyProgressBar: ProgressBar = itemView.findViewById(R.id.progressBarDaily)
    val weeklyProgressBar: ProgressBar = itemView.findViewById(R.id.progressBarWeekly)

    /**
     * Updates the content description of the container, read out by accessibility
     * services, with the operator name and the daily and weekly balance information.
     */
    fun updateContentDescription() {

        // The casts require plain String text. If a styled CharSequence such as a Spannable was
        // set on any of these four views, this method throws ClassCastException.
        val dailyBalance = currentBalanceDaily.text as String
        val dailyTotalText = dailyTotal.text as String
        val weeklyBalance = currentBalanceWeekly.text as String
        val weeklyTotalText = weeklyTotal.text as String

        // Arguments fill the resource's placeholders in this order: operator name, daily balance,
        // daily total, weekly balance, weekly total, so the string must expect five values in that
        // order. The operator name is passed as its CharSequence without a cast, and formatting
        // uses the device's default locale.
        container.contentDescription = String.format(
            container.resources.getString(R.string.accessibility_capping_info),
            operatorName.text,
            dailyBalance,
            dailyTotalText,
            weeklyBalance,
            weeklyTotalText
        )
    }
}
