package ch.admin.swisstopo.augmentedreality

import ch.admin.swisstopo.augmentedreality.util.models.ArPoi
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/** Computes the minimal altitudes of the given pois, chunk by chunk in parallel */
suspend fun ArFragmentOpenGl.computePoiMinAltitudes(
        pois: List<ArPoi>,
        chunks: Int
): List<Double> = coroutineScope {
    // chunks is the size of each chunk, not their count, and it must be positive: 10 pois with 4
    // give jobs of 4, 4 and 2.
    val r =
            pois.chunked(chunks).map { chunk ->
                async { this@computePoiMinAltitudes.computePoiAltitude(chunk) }
            }
    // awaitAll keeps the chunk order, so the results line up with pois.
    r.awaitAll().flatten().toList()
}
