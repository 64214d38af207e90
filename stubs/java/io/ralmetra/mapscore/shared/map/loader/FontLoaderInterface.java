// Stand-in for the absent map engine: supplies the fonts the map's labels use (used as a type).
package io.ralmetra.mapscore.shared.map.loader;

public abstract class FontLoaderInterface {
}
