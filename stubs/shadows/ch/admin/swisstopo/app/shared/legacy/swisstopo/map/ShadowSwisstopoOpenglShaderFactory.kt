// Robolectric shadow serving the native factory SwisstopoOpenglShaderFactory.createOpengl
// (libswisstopo_app_shared): a shader factory whose GPS shader keeps its colour; no GL program is
// built (the stand-in renderer draws nothing).
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.LegacyShaderProgramInterface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

class StandinGpsShader : GpsShaderInterface() {
    var color = floatArrayOf(0f, 0f, 0f, 1f)
        private set

    override fun setColor(red: Float, green: Float, blue: Float, alpha: Float) {
        color = floatArrayOf(red, green, blue, alpha)
    }

    override fun asShaderProgramInterface(ptrToSelf: GpsShaderInterface): LegacyShaderProgramInterface? = null
}

class StandinSwisstopoShaderFactory : SwisstopoShaderFactory() {
    override fun createGpsShader(): GpsShaderInterface? = StandinGpsShader()
}

@Implements(SwisstopoOpenglShaderFactory::class)
class ShadowSwisstopoOpenglShaderFactory {
    companion object {
        @JvmStatic @Implementation fun createOpengl(): SwisstopoShaderFactory = StandinSwisstopoShaderFactory()
    }
}
