package ch.ubique.ubmapengine.shared.map;

/**
 * Settings for minMagFilter when using texture sampler.
 */
 public enum SamplingMinMagFilter {
    /**
     * The chosen value goes to native code through RectangleGraphicObjectInterface.setMagFilter.
     */
    LINEAR, NEAREST
}
