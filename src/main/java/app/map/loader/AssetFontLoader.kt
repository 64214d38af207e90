/*
 * Registers seven bundled fonts with the FontLoader base, which receives the context and screen
 * density. For each name it reads map/fonts/<name>.json as text, decodes map/fonts/<name>.png, and
 * passes both to addFont.
 */
package app.map.loader

import android.content.Context
import android.graphics.BitmapFactory
import io.ralmetra.mapscore.map.loader.FontLoader

class AssetFontLoader(context: Context) : FontLoader(
    context,
    context.resources.displayMetrics.density,
) {
    init {
        listOf(
            "Inter",
            "Frutiger Neue Condensed Regular",
            "Frutiger Neue Condensed Medium",
            "Frutiger Neue Condensed Bold",
            "Frutiger Neue Regular",
            "Frutiger Neue Italic",
            "Frutiger Neue Medium"
        )
            .forEach {
                // Both asset streams are closed by use. If a PNG decodes to null, the !! throws,
                // so construction fails.
                addFont(
                    context.resources.assets.open("map/fonts/$it.json").bufferedReader()
                        .use { reader -> reader.readText() },
                    context.resources.assets.open("map/fonts/$it.png").use { stream -> BitmapFactory.decodeStream(stream) }!!,
                )
            }
    }
}
