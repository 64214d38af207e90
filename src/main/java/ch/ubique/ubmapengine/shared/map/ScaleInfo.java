/*
 * Mutable, serializable record of five ints that describe the current map scale and are passed to
 * MapViewRendererScaleDelegate.onScaleChanged. The fields are public and also exposed through
 * plain getters and setters, so both forms read and write the same state. toString prints all five
 * values in declaration order.
 */
package ch.ubique.ubmapengine.shared.map;

import java.io.Serializable;

/**
 * This struct encodes the information for the scale. It's used to pass the information to the UI.
 */
public final class ScaleInfo implements Serializable {
    public int distance;
    /**
     * An int stored beside distance; this class never divides by it, so zero is accepted.
     */
    public int distanceDivisor;
    public int distancePixels;
    public int scale;
    /**
     * An int with no range check; any value, including negatives, is kept as given.
     */
    public int scaleFactorPercent;
    public ScaleInfo(
        int distance,
        int distanceDivisor,
        int distancePixels,
        int scale,
        int scaleFactorPercent
    ) {
        this.distance = distance;
        this.distanceDivisor = distanceDivisor;
        this.distancePixels = distancePixels;
        this.scale = scale;
        this.scaleFactorPercent = scaleFactorPercent;
    }
    public int getDistance() {
        return distance;
    }
    public int getDistanceDivisor() {
        return distanceDivisor;
    }
    public int getDistancePixels() {
        return distancePixels;
    }
    public int getScale() {
        return scale;
    }
    public int getScaleFactorPercent() {
        return scaleFactorPercent;
    }
    public void setDistance(int distance) {
        this.distance = distance;
    }
    public void setDistanceDivisor(int distanceDivisor) {
        this.distanceDivisor = distanceDivisor;
    }
    public void setDistancePixels(int distancePixels) {
        this.distancePixels = distancePixels;
    }
    public void setScale(int scale) {
        this.scale = scale;
    }
    public void setScaleFactorPercent(int scaleFactorPercent) {
        this.scaleFactorPercent = scaleFactorPercent;
    }

    @Override
    public String toString() {
        // For example, the values 500, 1, 120, 5000 and 100 print as
        // ScaleInfo{distance=500,distanceDivisor=1,distancePixels=120,scale=5000,scaleFactorPercent=100}.
        return "ScaleInfo{" +
                "distance=" + distance +
                ",distanceDivisor=" + distanceDivisor +
                ",distancePixels=" + distancePixels +
                ",scale=" + scale +
                ",scaleFactorPercent=" + scaleFactorPercent +
                "}";
    }
}
