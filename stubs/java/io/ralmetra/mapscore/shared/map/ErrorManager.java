// Stand-in for the absent map engine: collects the load errors the map's layers report.
package io.ralmetra.mapscore.shared.map;

public abstract class ErrorManager {
    public static ErrorManager create() {
        return new Impl();
    }

    private static final class Impl extends ErrorManager {
    }
}
