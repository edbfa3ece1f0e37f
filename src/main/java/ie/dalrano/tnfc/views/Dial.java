/*
 * Draws a ring with a draggable dot and turns drags along the ring into step events. Touches are
 * moved into centre-relative coordinates and their angle is taken with atan2; theta holds the
 * dot's angle, and onDraw always places the dot from it. Each move compares the old theta with the
 * new heading, and whenever the change passes one of eight angles spaced a quarter of π apart,
 * listeners hear forward or backward. onSizeChanged sets the centre and radius, so the geometry is
 * correct only after the first layout. Theta survives recreation through the saved state bundle.
 */
package ie.dalrano.tnfc.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.core.view.MotionEventCompat;

import app.card.model.Point2F;
import app.resources.ColorResources;
import app.resources.DimenResources;

import java.util.ArrayList;
import java.util.List;

/**
 * A view displaying a ring with a handle the user can drag around it.
 * Listeners are notified whenever the handle crosses one of the snap angles.
 */
public class Dial extends View {

    /**
     * Events raised by the dial when the handle crosses a snap angle.
     */
    public interface DialListener {
        /**
         * Moved forward and crossed a snap angle.
         */
        void onForward();

        /**
         * Moved backwards and crossed a snap angle.
         */
        void onBackward();
    }

    private Point2F dotPosition;

    private Paint backgroundPaint = null;

    private Point2F centre;

    private int inkColour;

    /**
     * Raw list of DialListener objects, created in initialise and notified in the order they were
     * added.
     */
    List listeners;

    private int yellowColour;

    private int greenColour;

    private int maxStrokeWidth;

    private Paint handlePaint;

    private float handleRadius;

    /**
     * Replaced in onSizeChanged; 250 applies only before the first size is known.
     */
    private int radius = 250;

    private Paint strokePaint;

    private int strokeWidth;

    /**
     * Pixels added to the ring's stroke width on each move event while dragging, until it reaches
     * maxStrokeWidth.
     */
    private int step = 1;

    /**
     * Dot angle in radians, in the range atan2 returns. The value -1 places the dot at about -57
     * degrees until the user touches it.
     */
    double theta = -1;

    /**
     * The polar angle of the dot's position (in Radians).
     */
    public double getDotTheta() {
        // dotPosition is assigned only by setDotTheta, onDraw or a touch, so it is null before any
        // of them.
        return angleOf(dotPosition.minus(centre));
    }

    /**
     * Sets the position of the dot from a polar angle (in Radians).
     */
    public void setDotTheta(double theta) {
        this.theta = theta;
        this.dotPosition = pointAt(theta);
    }

    /**
     * Crossing any of these eight angles during a drag produces one listener event.
     */
    private double[] snapAngles = new double[]{
            0.0,
            Math.PI / 4,
            Math.PI / 2,
            3 * Math.PI / 4,
            Math.PI,
            -Math.PI / 4,
            -Math.PI / 2,
            -3 * Math.PI / 4,
    };

    /**
     * Pixels a touch may lie inside or outside the ring and still count as on it.
     */
    private int snapTolerance = 100;

    public Dial(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    void notifyBackward() {

        if (listeners == null) {
            return;
        }

        for (Object l : listeners) {
            DialListener listener = (DialListener) l;
            listener.onBackward();
        }
    }

    void notifyForward() {

        if (listeners == null) {
            return;
        }

        for (Object l : listeners) {
            DialListener listener = (DialListener) l;
            listener.onForward();
        }
    }

    public void addListener(DialListener listener) {
        listeners.add(listener);
    }

    /**
     * Screen y grows downward, so increasing theta moves the point clockwise on screen. Example:
     * radius 250, centre (300, 400) and theta π/2 give (300, 650), straight below the centre.
     */
    private Point2F pointAt(double theta) { // counter clockwise from x
        return new Point2F(
                (float) (radius * Math.cos(theta) + centre.x),
                (float) (radius * Math.sin(theta) + centre.y)
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centre.x, centre.y, radius, backgroundPaint);
        canvas.drawCircle(centre.x, centre.y, radius, strokePaint);

        // Recomputing the position here makes theta the single source of the dot's place, so the
        // point stored by moveDotTo is replaced on every draw.
        dotPosition = pointAt(theta);
        canvas.drawCircle(dotPosition.x, dotPosition.y, handleRadius, handlePaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Initialises paints
     */
    private void initialise() {

        // Style
        inkColour = getResources().getColor(ColorResources.ink_nib);
        yellowColour = getResources().getColor(ColorResources.leap_yellow);
        strokeWidth = getResources().getDimensionPixelSize(DimenResources.dial_stroke_width);
        maxStrokeWidth = getResources().getDimensionPixelSize(DimenResources.dial_stroke_width_maximum);

        // Ring paint
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(inkColour);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setStyle(Paint.Style.STROKE);

        // Dot
        greenColour = getResources().getColor(ColorResources.leap_dark_green);
        handleRadius = getResources().getDimensionPixelSize(DimenResources.dial_handle_radius);
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(greenColour);
        handlePaint.setStyle(Paint.Style.FILL);

        theta = -1;
        centre = new Point2F(0, 0);

        listeners = new ArrayList();

    }

    private boolean isOnHandle(Point2F location) {
        // Both points are centre-relative here, and the tolerance handed to isWithin is three
        // handle radii, wider than the dot itself.
        return dotPosition.minus(centre).isWithin(3 * handleRadius, location);
    }

    private boolean isOnRing(Point2F location) {
        // A touch counts as on the ring when its distance from the centre is strictly within
        // snapTolerance of radius; with radius 250 that is between 150 and 350 pixels.
        return Math.abs(
                Math.abs(distanceFromCentre(location)) - radius
        ) < snapTolerance;
    }

    private void moveDotTo(Point2F touch) {
        dotPosition = pointAt(
                Math.atan2(touch.y, touch.x)
        );
    }

    private double distanceFromCentre(Point2F location) {
        return Math.sqrt(location.x * location.x + location.y * location.y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The smaller side sets the ring size, and the handle radius is taken off both sides so
        // the dot stays inside the view at any angle. Example: 600 by 800 with handleRadius 20
        // gives centre (300, 400) and radius (600 - 40) / 2 = 280.
        int dimension = Math.min(w, h);

        // Center of the view
        centre.x = w / 2;
        centre.y = h / 2;

        // Ring radius
        radius = Math.round((dimension - 2 * handleRadius) / 2);
    }

    private double angleOf(Point2F location) {
        return Math.atan2(location.y, location.x);
    }

    /**
     * True when some snap angle lies strictly between the two angles, in either order; landing
     * exactly on a snap angle does not count. Wrapping from 3.1 to -3.1 spans zero, so it reports
     * a crossing.
     */
    boolean crossesSnapAngle(double last, double heading) {
        for (int i = 0; i < snapAngles.length; i++) {
            double radian = snapAngles[i];
            if ((last > radian && heading < radian) || (last < radian && heading > radian)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A jump past ±2 radians on the other side of zero is read as a wrap across ±π rather than a
     * long sweep. Examples: 3.0 to -3.0 returns true, 3.0 to -1.0 returns false, and 0.5 to 0.7
     * returns true. A previous value of exactly 0 uses the second branch.
     */
    boolean isClockwise(double previous, double current) {
        if (previous > 0) {
            if (current < -2) {
                return true;
            } else if (current < 0) {
                return false;
            } else {
                return current > previous;
            }
        } else {
            if (current > 2) {
                return false;
            } else if (current > 0) {
                return true;
            } else {
                return current > previous;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        ViewParent parent = getParent();

        // Stops a scrolling parent from taking over the gesture; it is released again on ACTION_UP
        // on the ring.
        parent.requestDisallowInterceptTouchEvent(true);

        Point2F touch = new Point2F(event.getX(), event.getY());
        // From here on the touch is centre-relative, which the ring, handle and angle tests all
        // rely on.
        touch.subtract(centre);

        double heading = angleOf(touch);

        // Leaving the ring drops the highlight and the grown stroke, but it does not end the
        // gesture here.
        if (!isOnRing(touch)) {
            strokePaint.setColor(inkColour);
            strokePaint.setStrokeWidth(strokeWidth);
            invalidate();
            return super.onTouchEvent(event);
        }

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                // Returning true only when the press lands near the dot is what makes later move
                // and up events arrive; a press elsewhere on the ring is passed on.
                if (isOnHandle(touch)) {
                    theta = angleOf(touch);
                    strokePaint.setColor(yellowColour);
                    invalidate();
                    return true;
                } else {
                    return super.onTouchEvent(event);
                }
            case MotionEvent.ACTION_UP:
                theta = heading;
                strokePaint.setColor(inkColour);

                moveDotTo(touch);

                strokePaint.setStrokeWidth(strokeWidth);

                invalidate();

                parent.requestDisallowInterceptTouchEvent(false);
                return true;
            case MotionEvent.ACTION_MOVE:
                strokePaint.setColor(yellowColour);
                // theta still holds the previous angle here, so it must be compared before it is
                // replaced below.
                if (crossesSnapAngle(theta, heading)) {
                    if (isClockwise(theta, heading)) {
                        notifyForward();
                    } else {
                        notifyBackward();
                    }
                }
                theta = heading;
                moveDotTo(touch);
                float width = strokePaint.getStrokeWidth();
                if (width < maxStrokeWidth) {
                    strokePaint.setStrokeWidth(width + step);
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Save and restore the state of the view.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // Reads the bundle written by onSaveInstanceState; any other state goes straight to the
        // superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            this.theta = bundle.getDouble("theta");
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putDouble("theta", this.theta);
        return bundle;

    }
}
