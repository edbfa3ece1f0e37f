/*
 * Binds one fare-capping row. It picks colours, progress drawables and icons from the operator
 * mode and writes the euro caps and balances. When the row's container lays out, it animates the
 * daily and weekly progress bars and slides the operator icons and balance labels along them. The
 * constructor only stores values, and bind must run before any helper, because every helper reads
 * the holder and RecyclerView that bind stores. When a weekly or daily cap is met, bind fills the
 * celebration card and hides the markers on the capped bars; otherwise it hides the card. The
 * layout listener and the tap handlers share celebrationCardVisible to decide whether the card is
 * shown.
 */
package app.ticket.rows;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.card.CappingViewHolder;
import app.cardflow.DimensionUtils;
import app.logging.Logger;
import app.resources.ColorResources;
import app.resources.DimenResources;
import app.resources.DrawableResources;
import app.resources.StringResources;

import java.util.Locale;

public class CappingInfoItem implements RowItem {

    /**
     * Duration in milliseconds shared by every animation on this row: bar fills, marker slides,
     * pills and the celebration card.
     */
    private static final long ANIMATION_DURATION = 360L;
    /**
     * Corner radius in dp for the cap pills. Bars pass 0 instead, for square corners.
     */
    private static final int INFO_PILL_CORNER_RADIUS = 10;

    /**
     * Whether the card counts as shown. hideBadge and showBadge animate only when this flips, so
     * repeated taps of the same kind do nothing. It starts true, and the layout listener clears it
     * when weekly display is disabled and a cap is reached.
     */
    public boolean celebrationCardVisible = true;
    /**
     * Resolved from the operator code; codes not listed in CappingMode resolve to NEWOP.
     */
    public CappingMode mode;
    public String label;
    /**
     * Caps and balances in euros. bind rewrites them: a zero max becomes 1 along with its value,
     * and a reached weekly cap sets dailyValue to dailyMax.
     */
    public double dailyMax;
    public double weeklyMax;
    public double dailyValue;
    public double weeklyValue;
    /**
     * Grow-from-centre scale for the weekly pill. When weekly display is enabled,
     * setAnimationListeners makes the celebration card appear once it ends.
     */
    final Animation weeklyPillAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    final Animation dailyPillAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    /**
     * Set only in the constructor. When false, a reached cap marks the card hidden and leaves the
     * pill animations without listeners.
     */
    private final boolean weeklyEnabled;
    /**
     * Assigned in bind, so any helper that reads it needs bind to have run first.
     */
    CappingViewHolder holder;
    private RecyclerView recyclerView;

    /**
     * Only NEWOP rows keep the caller's label; known codes take their mode's label and ignore the
     * argument. Example: code 23 resolves to LUAS, and the row is labelled "Luas" whatever label
     * was passed.
     */
    public CappingInfoItem(int operatorCode, String label, double dailyMax, double weeklyMax, double currentDailyBal, double currentWeeklyBal, boolean weeklyEnabled) {
        this.mode = CappingMode.fromCode(operatorCode);
        this.label = this.mode.label;
        if (this.mode == CappingMode.NEWOP) {
            this.label = label;
        }

        if (this.mode == CappingMode.DUBLIN_BUS) {
            this.mode.label = CappingMode.DUBLIN_BUS.label;
        }

        this.dailyMax = dailyMax;
        this.weeklyMax = weeklyMax;
        this.dailyValue = currentDailyBal;
        this.weeklyValue = currentWeeklyBal;
        this.weeklyEnabled = weeklyEnabled;
    }

    /**
     * Chooses per-mode progress drawables and backgrounds for the two pills and the celebration
     * banner, then applies them. NEWOP reaches default and returns before touching any view, so
     * such rows keep whatever backgrounds the layout or an earlier bind left on the holder.
     */
    private void applyBackgrounds() {
        final int progressDrawable;
        final int weeklyProgressDrawable;
        final GradientDrawable pillBackground;
        final GradientDrawable weeklyPillBackground;
        final GradientDrawable celebrationBackground;

        switch (mode) {
            case MULTI_MODE:
                progressDrawable = DrawableResources.capping_multi_progress;
                weeklyProgressDrawable = DrawableResources.capping_multi_progress_weekly;
                // MULTI_MODE passes three colours for a gradient. The other modes pass one colour,
                // which createPillDrawable turns into a solid fill.
                pillBackground = createPillDrawable(new int[]{getColor(ColorResources.capping_pill_gradient_left), getColor(ColorResources.capping_pill_gradient_center), getColor(ColorResources.capping_pill_gradient_right)}, INFO_PILL_CORNER_RADIUS);
                weeklyPillBackground = createPillDrawable(new int[]{getColor(ColorResources.capping_pill_gradient_left_weekly), getColor(ColorResources.capping_pill_gradient_center_weekly), getColor(ColorResources.capping_pill_gradient_right_weekly)}, INFO_PILL_CORNER_RADIUS);
                celebrationBackground = createBarDrawable(new int[]{getColor(ColorResources.tfi_bus), getColor(ColorResources.tfi_tram), getColor(ColorResources.tfi_train)});

                break;
            case LUAS:
                progressDrawable = DrawableResources.capping_luas_progress;
                weeklyProgressDrawable = DrawableResources.capping_luas_progress_weekly;
                pillBackground = createPillDrawable(new int[]{getColor(ColorResources.tfi_tram)}, INFO_PILL_CORNER_RADIUS);
                weeklyPillBackground = createPillDrawable(new int[]{getColor(ColorResources.tfi_tram_dark)}, INFO_PILL_CORNER_RADIUS);
                celebrationBackground = createBarDrawable(new int[]{getColor(ColorResources.tfi_tram_dark)});
                break;
            case IRISH_RAIL:
                progressDrawable = DrawableResources.capping_irish_rail_progress;
                weeklyProgressDrawable = DrawableResources.capping_irish_rail_progress_weekly;
                pillBackground = createPillDrawable(new int[]{getColor(ColorResources.tfi_train)}, INFO_PILL_CORNER_RADIUS);
                weeklyPillBackground = createPillDrawable(new int[]{getColor(ColorResources.tfi_train_dark)}, INFO_PILL_CORNER_RADIUS);
                celebrationBackground = createBarDrawable(new int[]{getColor(ColorResources.tfi_train_dark)});
                break;
            case DUBLIN_BUS:
                progressDrawable = DrawableResources.capping_dublin_bus_progress;
                weeklyProgressDrawable = DrawableResources.capping_dublin_bus_progress_weekly;
                pillBackground = createPillDrawable(new int[]{getColor(ColorResources.tfi_bus)}, INFO_PILL_CORNER_RADIUS);
                weeklyPillBackground = createPillDrawable(new int[]{getColor(ColorResources.tfi_bus_dark)}, INFO_PILL_CORNER_RADIUS);
                celebrationBackground = createBarDrawable(new int[]{getColor(ColorResources.tfi_bus_dark)});
                break;
            default:
                return;
        }
        holder.getDailyTravelPill().setBackground(pillBackground);
        holder.getWeeklyTravelPill().setBackground(weeklyPillBackground);
        holder.getCelebrationBanner().setBackground(celebrationBackground);
        Drawable done = loadDrawable(progressDrawable, null);
        Drawable doneWeekly = loadDrawable(weeklyProgressDrawable, null);
        holder.getDailyProgressBar().setProgressDrawable(done);
        holder.getWeeklyProgressBar().setProgressDrawable(doneWeekly);
    }

    /**
     * Icon tinted with the light operator colour. MULTI_MODE keeps its own colours, and both
     * DUBLIN_BUS and NEWOP fall to the bus icon in the else branch.
     */
    private Drawable getIconDrawable() {
        if (mode == CappingMode.MULTI_MODE) {
            return loadDrawable(DrawableResources.ic_capping_icons_multi_mode, null);
        } else if (mode == CappingMode.IRISH_RAIL) {
            return loadDrawable(DrawableResources.ic_rail, ColorResources.tfi_train);
        } else if (mode == CappingMode.LUAS) {
            return loadDrawable(DrawableResources.ic_luas, ColorResources.tfi_tram);
        } else {
            return loadDrawable(DrawableResources.ic_bus, ColorResources.tfi_bus);
        }
    }

    /**
     * Same choice as getIconDrawable but with the dark tints. It is used for the weekly marker and
     * for weekly-cap celebrations.
     */
    private Drawable getDarkIconDrawable() {
        if (mode == CappingMode.MULTI_MODE) {
            return loadDrawable(DrawableResources.ic_capping_icons_multi_mode, null);
        } else if (mode == CappingMode.IRISH_RAIL) {
            return loadDrawable(DrawableResources.ic_rail, ColorResources.tfi_train_dark);
        } else if (mode == CappingMode.LUAS) {
            return loadDrawable(DrawableResources.ic_luas, ColorResources.tfi_tram_dark);
        } else {
            return loadDrawable(DrawableResources.ic_bus, ColorResources.tfi_bus_dark);
        }
    }

    /**
     * A pill with zero corner radius, giving the square-cornered celebration banner.
     */
    private GradientDrawable createBarDrawable(int[] pillGradient) {
        return createPillDrawable(pillGradient, 0);
    }

    /**
     * With exactly one colour, the drawable gets a solid fill. Any other count takes the
     * left-to-right linear gradient branch. The radius is in dp and converted to pixels before
     * use.
     */
    private GradientDrawable createPillDrawable(int[] colors, int cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DimensionUtils.dpToPx(cornerRadius));

        if (colors.length == 1) {
            drawable.setColor(colors[0]);
        } else {
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            drawable.setColors(colors);
            drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        }
        return drawable;
    }

    /**
     * Resolves the colour with no theme, through the resources of the RecyclerView stored by bind.
     */
    private int getColor(int id) {
        return ResourcesCompat.getColor(recyclerView.getResources(), id, null);
    }

    /**
     * SRC_ATOP keeps the icon's alpha and paints the colour over it, so a single-colour icon is
     * recoloured to the tint.
     */
    private ColorFilter createColorFilter(int colorId) {
        return new PorterDuffColorFilter(getColor(colorId), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Two decimals in the default locale, so 3.5 prints as "€3.50", or as "€3,50" where the locale
     * uses a decimal comma.
     */
    private String formatEuro(double balance) {
        return String.format(Locale.getDefault(), "€%.2f", balance);
    }

    /**
     * A null filterId gives an untinted drawable. A null drawable from resources is returned as
     * is, and no filter is set on it.
     */
    private Drawable loadDrawable(int srcDrawable, Integer filterId) {
        ColorFilter filter = null;
        if (filterId != null) {
            filter = createColorFilter(filterId);
        }
        Drawable icon = ResourcesCompat.getDrawable(recyclerView.getResources(), srcDrawable, null);
        if (icon != null && filter != null) {
            icon.setColorFilter(filter);
        }
        return icon;
    }

    /**
     * Only when the card counts as shown does this set it GONE and start the shrink animation on
     * it. The flag is cleared either way.
     */
    private void hideBadge(Animation animation, View view) {
        if (celebrationCardVisible) {
            holder.getCelebrationCard().setVisibility(View.GONE);
            animation.setDuration(ANIMATION_DURATION);
            holder.getCelebrationCard().startAnimation(animation);
        }
        celebrationCardVisible = false;
    }

    /**
     * Mirror of hideBadge: the card is set VISIBLE and grown only when it counts as hidden.
     */
    private void showBadge(Animation animation, View view) {
        if (!celebrationCardVisible) {
            holder.getCelebrationCard().setVisibility(View.VISIBLE);
            animation.setDuration(ANIMATION_DURATION);
            holder.getCelebrationCard().startAnimation(animation);
        }
        celebrationCardVisible = true;
    }

    /**
     * Makes the celebration card appear after either pill finishes its grow animation. The card is
     * set VISIBLE and given a scale-in anchored 2.5% across and 10% down. This runs only from the
     * layout listener, when a cap is reached and weekly display is enabled.
     */
    private void setAnimationListeners() {
        weeklyPillAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.getCelebrationCard().setVisibility(View.VISIBLE);
                Animation anim = new ScaleAnimation(0.0f, 1.00f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.025f, Animation.RELATIVE_TO_SELF, 0.1f);
                anim.setDuration(ANIMATION_DURATION);
                holder.getCelebrationCard().setAnimation(anim);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });

        dailyPillAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.getCelebrationCard().setVisibility(View.VISIBLE);
                Animation anim = new ScaleAnimation(0.0f, 1.00f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.025f, Animation.RELATIVE_TO_SELF, 0.1f);
                anim.setDuration(ANIMATION_DURATION);
                holder.getCelebrationCard().setAnimation(anim);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
    }

    /**
     * Moves each bar's operator icon and balance label to the point that matches the filled
     * fraction. It reads widths from laid-out views, which is why it runs from the layout
     * listener.
     */
    private void animateProgressAndPills() {
        // bind has already replaced a zero max with 1 before this runs, so these divisions never
        // have a zero divisor.
        double dailyPercent = dailyValue / dailyMax;
        double weeklyPercent = weeklyValue / weeklyMax;
        // Padding in pixels, one of the terms that keep a balance label clear of its icon.
        float margins = holder.itemView.getResources().getDimension(DimenResources.capping_padding);

        //position of balance to the left of center or the first 50% to not be cut off
        float dailyPeak = (float) dailyPercent * holder.getDailyProgressBar().getWidth();
        float weeklyPeak = (float) weeklyPercent * holder.getWeeklyProgressBar().getWidth();

        //money bal + margin + operator image
        float dailyOperatorWidth = holder.getDailyOperatorImage().getWidth();
        float dailyBalanceWidth = holder.getCurrentBalanceDaily().getWidth();
        float weeklyBalanceWidth = holder.getCurrentBalanceWeekly().getWidth();

        RelativeLayout.LayoutParams balParamsDaily = ((RelativeLayout.LayoutParams) holder.getCurrentBalanceDaily().getLayoutParams());
        RelativeLayout.LayoutParams balParamsWeekly = ((RelativeLayout.LayoutParams) holder.getCurrentBalanceWeekly().getLayoutParams());

        // Past the halfway point, the label is pulled back by its own width plus the icon width,
        // its start margin and the padding, so it sits left of the icon. Example: a fraction of
        // 0.8 on a 500px bar gives a peak of 400; with a label of 80, icon 40, margin 8 and
        // padding 16, the label moves to 400 - 144 = 256.
        float dailyBalOffset = (dailyPercent > 0.5) ? dailyBalanceWidth + dailyOperatorWidth + balParamsDaily.getMarginStart() + margins : 0;
        // Weekly uses the image wrapper's width where daily uses the operator image's width.
        float weeklyBalOffset = (weeklyPercent > 0.5) ? weeklyBalanceWidth + holder.getWeeklyImageWrapper().getWidth() + balParamsWeekly.getMarginStart() + margins : 0;

        // translationX runs from the view's current x to the peak. getX already includes any
        // earlier translation.
        ObjectAnimator moveDailyOperator = ObjectAnimator.ofFloat(holder.getDailyOperatorImage(), "translationX", holder.getDailyOperatorImage().getX(), dailyPeak);
        moveDailyOperator.setInterpolator(new AccelerateDecelerateInterpolator());
        moveDailyOperator.setDuration(ANIMATION_DURATION);

        ObjectAnimator moveWeeklyOperator = ObjectAnimator.ofFloat(holder.getWeeklyImageWrapper(), "translationX",
                holder.getWeeklyImageWrapper().getX(), weeklyPeak);
        moveWeeklyOperator.setInterpolator(new AccelerateDecelerateInterpolator());
        moveWeeklyOperator.setDuration(ANIMATION_DURATION);

        // Each balance label starts from its icon's x rather than its own, so it slides out from
        // the icon.
        ObjectAnimator moveCurrentBalanceDaily = ObjectAnimator.ofFloat(holder.getCurrentBalanceDaily(), "translationX",
                holder.getDailyOperatorImage().getX(), dailyPeak - dailyBalOffset);
        moveCurrentBalanceDaily.setInterpolator(new AccelerateDecelerateInterpolator());
        moveCurrentBalanceDaily.setDuration(ANIMATION_DURATION);

        ObjectAnimator moveCurrentBalanceWeekly = ObjectAnimator.ofFloat(holder.getCurrentBalanceWeekly(), "translationX",
                holder.getWeeklyImageWrapper().getX(), weeklyPeak - weeklyBalOffset);
        moveCurrentBalanceWeekly.setInterpolator(new AccelerateDecelerateInterpolator());
        moveCurrentBalanceWeekly.setDuration(ANIMATION_DURATION);

        // Started back to back with the same duration and interpolator, so all four markers move
        // together.
        moveCurrentBalanceDaily.start();
        moveCurrentBalanceWeekly.start();
        moveWeeklyOperator.start();
        moveDailyOperator.start();
    }

    /**
     * Fills both bars from 0. Progress is counted in hundredths of a euro to match the max set in
     * bind; for example, a balance of 4.25 on a 7.00 cap animates to 425 of 700.
     */
    private void animateProgressBars() {

        Logger.tag("CAP_ANIMATION").log("DAILY BAL" + dailyValue);
        Logger.tag("CAP_ANIMATION").log("WEEKLY BAL" + weeklyValue);

        // The int cast truncates toward zero.
        ObjectAnimator dailyProgress = ObjectAnimator.ofInt(holder.getDailyProgressBar(), "progress", 0, (int) (dailyValue * 100));
        dailyProgress.setInterpolator(new AccelerateDecelerateInterpolator());
        dailyProgress.setDuration(ANIMATION_DURATION);

        ObjectAnimator weeklyProgress = ObjectAnimator.ofInt(holder.getWeeklyProgressBar(), "progress", 0, (int) (weeklyValue * 100));
        weeklyProgress.setInterpolator(new AccelerateDecelerateInterpolator());
        weeklyProgress.setDuration(ANIMATION_DURATION);

        dailyProgress.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Once the daily fill ends on a reached cap, the daily pill is shown and given its
                // grow animation. If a listener was set on that animation, the celebration card
                // appears after it.
                if (dailyValue >= dailyMax) {
                    holder.getDailyTravelPill().setVisibility(View.VISIBLE);
                    dailyPillAnimation.setDuration(ANIMATION_DURATION);
                    holder.getDailyTravelPill().setAnimation(dailyPillAnimation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        weeklyProgress.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Logger.tag("CAP_ANIMATION").log("END WEEKLY PROG ANIMATION FOR "+ label);
                // The weekly counterpart of the daily end listener, using the weekly pill and its
                // animation.
                if (weeklyValue >= weeklyMax) {
                    holder.getWeeklyTravelPill().setVisibility(View.VISIBLE);
                    weeklyPillAnimation.setDuration(ANIMATION_DURATION);
                    holder.getWeeklyTravelPill().setAnimation(weeklyPillAnimation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Both bar fills start together and use the same duration.
        dailyProgress.start();
        weeklyProgress.start();
    }

    /**
     * INVISIBLE rather than GONE, so the views keep their space in the layout.
     */
    private void hideDailyIcons() {
        holder.getDailyOperatorImage().setVisibility(View.INVISIBLE);
        holder.getCurrentBalanceDaily().setVisibility(View.INVISIBLE);
    }

    /**
     * Tapping the card shrinks it away, and tapping the container grows it back. Both scale around
     * the same point, 2.5% across and 10% down, that the reveal in setAnimationListeners uses.
     */
    private void bindClickListeners() {
        final Animation hideAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.025f, Animation.RELATIVE_TO_SELF, 0.1f);
        final Animation showAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.025f, Animation.RELATIVE_TO_SELF, 0.1f);
        holder.getCelebrationCard().setOnClickListener(view -> hideBadge(hideAnimation, view));
        holder.getContainer().setOnClickListener(view -> showBadge(showAnimation, view));
    }


    /**
     * The weekly counterpart of hideDailyIcons, for the weekly image wrapper and balance label.
     */
    private void hideWeeklyIcons() {
        holder.getWeeklyImageWrapper().setVisibility(View.INVISIBLE);
        holder.getCurrentBalanceWeekly().setVisibility(View.INVISIBLE);
    }

    /**
     * Order matters here. The holder and recyclerView are stored first because every helper reads
     * them. The zero-cap substitution must come before the cap checks, the layout listener and the
     * setMax calls.
     */
    @Override
    public void bind(RowHolder holder, RecyclerView recyclerView) {
        this.holder = (CappingViewHolder) holder;
        this.recyclerView = recyclerView;

        applyBackgrounds();

        //setText
        this.holder.getOperatorName().setText(label);
        this.holder.getDailyTotal().setText(formatEuro(dailyMax));
        this.holder.getWeeklyTotal().setText(formatEuro(weeklyMax));
        this.holder.getCurrentBalanceDaily().setText(formatEuro(dailyValue));
        this.holder.getCurrentBalanceWeekly().setText(formatEuro(weeklyValue));

        this.holder.updateContentDescription();

        //setIcons
        this.holder.getCappingIcon().setImageDrawable(getIconDrawable());
        this.holder.getCelebrationIcon().setImageDrawable(getIconDrawable());
        this.holder.getDailyOperatorImage().setImageDrawable(getIconDrawable());
        this.holder.getWeeklyImageWrapper().setImageDrawable(getDarkIconDrawable());

        //if no progress bar values set to min value for celebration card logic
        if (dailyMax == 0) {
            // Example: a daily cap of 0 with balance 0 becomes 1 of 1, which counts as reached and
            // shows the celebration card.
            dailyMax = 1;
            dailyValue = 1;
        }

        if (weeklyMax == 0) {
            weeklyValue = 1;
            weeklyMax = 1;
        }

        // A recycled holder may still hide the icons, and show the pills, of a capped row.
        this.holder.getDailyOperatorImage().setVisibility(View.VISIBLE);
        this.holder.getCurrentBalanceDaily().setVisibility(View.VISIBLE);
        this.holder.getWeeklyImageWrapper().setVisibility(View.VISIBLE);
        this.holder.getCurrentBalanceWeekly().setVisibility(View.VISIBLE);
        this.holder.getDailyTravelPill().setVisibility(View.INVISIBLE);
        this.holder.getWeeklyTravelPill().setVisibility(View.INVISIBLE);

        //for either daily of weekly display celebration card
        if (weeklyValue >= weeklyMax) {
            // The header template gets the period word. The sub text gets the row label and the
            // period.
            this.holder.getCelebrationHeader().setText(String.format(recyclerView.getResources().getString(StringResources.cap_reached_main), "Weekly"));
            this.holder.getCelebrationText().setText(recyclerView.getResources()
                    .getString(StringResources.capping_celebration_sub_text, label, "week"));

            this.holder.getCappingIcon().setImageDrawable(getDarkIconDrawable());
            this.holder.getCelebrationIcon().setImageDrawable(getDarkIconDrawable());
            hideWeeklyIcons();
            hideDailyIcons();
            //so that the daily progress bar always displays a full bar
            dailyValue = dailyMax;
        } else if (dailyValue >= dailyMax) {
            this.holder.getCelebrationHeader().setText(String.format(recyclerView.getResources().getString(StringResources.cap_reached_main), "Daily"));
            this.holder.getCelebrationText().setText(recyclerView.getResources()
                    .getString(StringResources.capping_celebration_sub_text, label, "day"));
            this.holder.getCappingIcon().setImageDrawable(getIconDrawable());
            this.holder.getCelebrationIcon().setImageDrawable(getIconDrawable());
            hideDailyIcons();
        } else {
            // No cap reached, so the card is hidden. celebrationCardVisible is left as is, and the
            // layout listener binds no tap handlers.
            this.holder.getCelebrationCard().setVisibility(View.INVISIBLE);
        }

        // Marker positions need real widths, so the animations wait for the container's next
        // layout. The listener then removes itself, so it runs once per bind.
        this.holder.getContainer().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (weeklyValue >= weeklyMax || dailyValue >= dailyMax) {
                    // With weekly display disabled, the pills' end listeners are not set. The card
                    // counts as hidden, so a container tap runs showBadge.
                    if (weeklyEnabled) {
                        setAnimationListeners();
                    } else {
                        celebrationCardVisible = false;
                    }
                    bindClickListeners();
                }
                animateProgressAndPills();
                animateProgressBars();
                CappingInfoItem.this.holder.getContainer().removeOnLayoutChangeListener(this);
            }
        });

        //set progress bar values
        this.holder.getDailyProgressBar().setMax((int) (dailyMax * 100));
        this.holder.getWeeklyProgressBar().setMax((int) (weeklyMax * 100));
    }

    @Override
    public int getType() {
        // This ordinal is the view type that RowFactory.createHolder matches to build a
        // CappingViewHolder.
        return RowFactory.RowType.CAPPING_INFO.ordinal();
    }

    /**
     * Maps operator codes to labels. A row copies its label, so NEWOP rows keep their own names.
     */
    public enum CappingMode {

        /**
         * fromCode matches these codes. -1 is NEWOP's own code, so code -1 resolves to NEWOP just
         * as an unlisted code does.
         */
        MULTI_MODE(0, "Multi-Mode"),
        DUBLIN_BUS(20, "Bus"),
        LUAS(23, "Luas"),
        IRISH_RAIL(21, "Irish Rail"),
        NEWOP(-1, "");

        public final int code;
        /**
         * Not final, and enum constants are single instances, so a write here is seen by every row
         * of that mode.
         */
        public String label;

        CappingMode(int code, String operator) {
            this.label = operator;
            this.code = code;
        }

        /**
         * A linear scan in declaration order; any code that is not listed, such as 22, returns
         * NEWOP.
         */
        public static CappingMode fromCode(int code) {
            for (CappingMode mode : CappingMode.values()) {
                if (mode.code == code) {
                    return mode;
                }
            }

            return NEWOP;
        }
    }


}
