/*
 * Declares a single action that an AR mode can perform.
 */
package ar.dorreria

interface ArModeAction {
    fun perform()
}
