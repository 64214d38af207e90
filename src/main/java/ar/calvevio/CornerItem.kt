/*
 * Pairs an item with the corner points used to ray-test it.
 */
package ar.calvevio

class CornerItem<O>(
    val referenceItem: O,
    val cornersModel: Array<FloatArray>,
)
