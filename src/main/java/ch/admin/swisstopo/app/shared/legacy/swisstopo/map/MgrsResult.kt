/*
 * Returned by CoordinateSystemHelper.lv95ToMgrs; holds a nullable MGRS string and a Long error
 * value.
 */
package ch.admin.swisstopo.app.shared.legacy.swisstopo.map

import java.io.Serializable

data class MgrsResult(
    val mgrsString: String?,
    val error: Long
) : Serializable
