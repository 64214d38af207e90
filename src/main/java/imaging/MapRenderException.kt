/*
 * Signals to suspended callers that an offscreen map render failed or timed out.
 */
package imaging

class MapRenderException : Exception("Map rendering failed")
