// Stand-in for the djinni interface LegacyColorShaderInterface of libswisstopo_app_shared (a colour
// shader of the legacy renderer; the app calls none of its members).
package ch.admin.swisstopo.app.shared.legacy.ubmapengine.map

abstract class LegacyColorShaderInterface
