// Stand-in for the absent map engine: the outcome of a tile or data load.
package io.ralmetra.mapscore.shared.map.loader;

public enum LoaderStatus {
    OK,
    NOOP,
    ERROR_400,
    ERROR_404,
    ERROR_TIMEOUT,
    ERROR_NETWORK,
    ERROR_OTHER
}
