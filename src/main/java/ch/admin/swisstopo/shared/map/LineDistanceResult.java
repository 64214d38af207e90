/*
 * Carries the outcome of CoordinateSystemHelper.distanceToLine, a closest point and a float
 * parameter, as a mutable serializable value.
 */
package ch.admin.swisstopo.shared.map;

import java.io.Serializable;

public final class LineDistanceResult implements Serializable {
    public Lv95Coordinate closestPoint;
    /**
     * Filled in by native code; the Java side attaches no range to it, so its meaning comes from
     * the native distanceToLine.
     */
    public float parameter;

    public LineDistanceResult(
            Lv95Coordinate closestPoint,
            float parameter) {
        this.closestPoint = closestPoint;
        this.parameter = parameter;
    }

    public Lv95Coordinate getClosestPoint() {
        return closestPoint;
    }

    public void setClosestPoint(Lv95Coordinate closestPoint) {
        this.closestPoint = closestPoint;
    }

    public float getParameter() {
        return parameter;
    }

    public void setParameter(float parameter) {
        this.parameter = parameter;
    }

    @Override
    public String toString() {
        return "LineDistanceResult{"
                + "closestPoint=" + closestPoint
                + ",parameter=" + parameter
                + "}";
    }
}
