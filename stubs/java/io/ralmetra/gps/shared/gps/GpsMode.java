// Stand-in for the absent map engine: the mode of the GPS layer.
package io.ralmetra.gps.shared.gps;

public enum GpsMode {
    DISABLED,
    STANDARD,
    FOLLOW,
    FOLLOW_AND_TURN
}
