/*
 * Lists five GPS display modes, passed to GpsOverlayHandler.setMode.
 */
package ch.admin.swisstopo.shared.map;

public enum GpsMode {
    STANDARD_WITHOUT_PERMISSION,
    STANDARD,
    FOLLOW,
    FOLLOW_AND_TURN,
    STANDARD_IMPRECISE,
}
