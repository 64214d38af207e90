// Stand-in for the absent map engine: the readiness a map reports for drawReadyFrame.
package io.ralmetra.mapscore.shared.map;

public enum LayerReadyState {
    READY,
    NOT_READY,
    ERROR,
    TIMEOUT_ERROR
}
