package ch.admin.swisstopo.revisions.network

import rf.i_2

/**
 * Both fields are required with no defaults. JSON missing either one, or holding null for it, is
 * rejected.
 */
@i_2(generateAdapter = true)
data class ResponseError(val code: Int, val message: String)
