/*
 * Mutable, serializable set of three scale-unit values returned by
 * MapViewRendererScaleDelegate.getUnitConfiguration: a float factor from meters plus an int factor
 * and divisor for a larger unit. The fields are public and mirrored by getters and setters. The
 * constructor takes them in the order of the field declarations.
 */
package ch.ubique.ubmapengine.shared.map;

import java.io.Serializable;

/**
 * Configuration for the scale units.
 */
public final class ScaleUnitConfiguration implements Serializable {
    /**
     * The only float field; the two super-unit values are ints.
     */
    public float metersToUnitFactor;
    public int superUnitFactor;
    public int superUnitDivisor;
    public ScaleUnitConfiguration(
        float metersToUnitFactor,
        int superUnitFactor,
        int superUnitDivisor
    ) {
        this.metersToUnitFactor = metersToUnitFactor;
        this.superUnitFactor = superUnitFactor;
        this.superUnitDivisor = superUnitDivisor;
    }
    public float getMetersToUnitFactor() {
        return metersToUnitFactor;
    }
    public int getSuperUnitDivisor() {
        return superUnitDivisor;
    }
    public int getSuperUnitFactor() {
        return superUnitFactor;
    }
    public void setMetersToUnitFactor(float metersToUnitFactor) {
        this.metersToUnitFactor = metersToUnitFactor;
    }
    public void setSuperUnitDivisor(int superUnitDivisor) {
        this.superUnitDivisor = superUnitDivisor;
    }
    public void setSuperUnitFactor(int superUnitFactor) {
        this.superUnitFactor = superUnitFactor;
    }

    @Override
    public String toString() {
        // For example, 1.0, 1000 and 1 print as
        // ScaleUnitConfiguration{metersToUnitFactor=1.0,superUnitFactor=1000,superUnitDivisor=1}.
        return "ScaleUnitConfiguration{" +
                "metersToUnitFactor=" + metersToUnitFactor +
                ",superUnitFactor=" + superUnitFactor +
                ",superUnitDivisor=" + superUnitDivisor +
                "}";
    }
}
