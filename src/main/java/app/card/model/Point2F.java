/*
 * A mutable 2D float point: subtract changes this point in place, minus returns a new one, and
 * isWithin tests each axis separately.
 */
package app.card.model;

public class Point2F {
    public float x,y;

    public Point2F(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void subtract(Point2F p) {
        this.x = this.x - p.x;
        this.y = this.y - p.y;
    }

    public Point2F minus(Point2F p) {
        return new Point2F(x - p.x, y - p.y);
    }

    public boolean isWithin(float tolerance, Point2F target) {
        // (0,0) and (1,1) are within tolerance 1 even though their distance is about 1.41.
        return Math.abs(this.x - target.x) <= tolerance &&
                Math.abs(this.y - target.y) <= tolerance;
    }
}
