package player.ui;

public final class PointDistance {
    /**
     * Straight-line distance between two points, in the units of the coordinates.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }
}
