/*
 * Abstract source that subclasses implement to return vector tile bytes, possibly null, and report
 * a production flag.
 */
package ch.admin.swisstopo.app.shared.vector

abstract class VectorTileDatasource {
    abstract fun getTile(
        url: String,
        left: Long,
        top: Long,
        zoom: Long,
        layerName: String
    ): ByteArray?

    abstract fun isProd(): Boolean
}
