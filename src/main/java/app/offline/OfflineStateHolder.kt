package app.offline

import wj.g_2
import wj.n0_2
import wj.p0_2
import wj.z_2

object OfflineStateHolder {

    private val mutableState: z_2<OfflineState> = p0_2.a(OfflineState.INITIAL)
    /**
     * Callers get a read-only view, and writes go only through setState.
     */
    val state: n0_2<OfflineState> = g_2.b(mutableState)

    fun setState(state: OfflineState) {
        mutableState.value = state
    }

}
