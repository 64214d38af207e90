/*
 * Turns a Long color into another Long color with a context's help.
 */
package transport.mapping

import android.content.Context

interface ColorResolver {
    fun resolveColor(context: Context, color: Long): Long
}
