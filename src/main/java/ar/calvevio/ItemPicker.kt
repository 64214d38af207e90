/*
 * Picks the item a ray hits first. Each item's four-corner quad is tested as two triangles, and
 * the hit with the smallest distance is kept. rayDistance gives one item's distance, negative for
 * a miss; pickNearest filters and sorts these distances, and the plain overload only reorders its
 * arguments.
 */
package ar.calvevio

import app.ar.math.ArVectorMath

object ItemPicker {
    /**
     * Corners 0..2 are always read and corner 3 only if triangle 0-2-1 misses.
     */
    fun <O> CornerItem<O>.rayDistance(
        rayStart: FloatArray,
        rayDir: FloatArray,
    ): Float {
        // The quad is tested as two triangles
        val d1 =
            ArVectorMath.rayTriangleIntersection(
                rayStart,
                rayDir,
                cornersModel[0],
                cornersModel[2],
                cornersModel[1],
            )

        if (d1 >= 0) return d1

        return ArVectorMath.rayTriangleIntersection(
            rayStart,
            rayDir,
            cornersModel[0],
            cornersModel[3],
            cornersModel[2],
        )
    }

    fun <O> Collection<CornerItem<O>>.pickNearest(
        rayStart: FloatArray,
        rayDir: FloatArray,
    ): O? {
        val hits =
            this
                .mapNotNull { cornerItem ->
                    cornerItem
                        .rayDistance(rayStart, rayDir)
                        .takeIf { it >= 0f }
                        ?.let { cornerItem.referenceItem to it }
                }.toMutableList()

        // sortWith is stable, so equal distances keep the collection's order.
        if (hits.size > 1) {
            hits.sortWith(DistanceComparator())
        }

        return hits.getOrNull(0)?.first
    }

    /** Plain form of pickNearest for callers that pass the items first. */
    @JvmName("pickNearestOf")
    fun <O> pickNearest(items: Collection<CornerItem<O>>, rayStart: FloatArray, rayDir: FloatArray): O? =
        items.pickNearest(rayStart, rayDir)

    class DistanceComparator<T> : Comparator<Pair<T, Float>> {
        override fun compare(
            o1: Pair<T, Float>,
            o2: Pair<T, Float>,
        ): Int = compareValues(o1.second, o2.second)
    }
}
