/*
 * Lists the three touch phases, DOWN, MOVE and UP, in that order.
 */
package ch.ubique.ubmapengine.shared.map;

public enum TouchAction {
    DOWN, MOVE, UP
}
