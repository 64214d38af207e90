/*
 * Wraps a flow of realtime states whose elements are non-null.
 */
package app.realtime

import kotlinx.coroutines.flow.Flow

class TrackingStream<T : Any>(val downstream: Flow<RealtimeState<T>>)
