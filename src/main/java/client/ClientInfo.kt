package client

import android.content.Context
import android.os.Build
import app.util2.UserAgent
import support.SingletonHolder

/**
 * What the app tells the servers about itself: package, app version, platform and SDK level, in
 * the same form as the other API clients' User-Agent.
 */
class ClientInfo private constructor(context: Context) {
    val packageName: String = context.packageName
    val sdkLevel: Int = Build.VERSION.SDK_INT
    val userAgent: String = UserAgent.buildUserAgent(context)

    companion object : SingletonHolder<ClientInfo, Context>({ ClientInfo(it.applicationContext ?: it) })
}
