package headers

import okhttp3.Response

/** Time of the Expires header in epoch millis, null if absent or unreadable. */
val Response.expiresAtMillis: Long?
    get() = headers.getDate("Expires")?.time

/** Time of the Date header in epoch millis, null if absent or unreadable. */
val Response.dateAtMillis: Long?
    get() = headers.getDate("Date")?.time

/**
 * Retry-After as a wait in millis: the header holds either seconds or an HTTP date (then the
 * wait is counted from now). Null if absent or unreadable.
 */
val Response.retryAfterMillis: Long?
    get() {
        val value = header("Retry-After") ?: return null
        value.trim().toLongOrNull()?.let { return it * 1000 }
        return headers.getDate("Retry-After")?.time?.minus(System.currentTimeMillis())
    }

/**
 * Epoch millis at which the response left the origin: the time it was received, less its Age
 * header. Null if the response carries no receive time.
 */
val Response.ageMillis: Long?
    get() {
        val received = receivedResponseAtMillis.takeIf { it > 0 } ?: return null
        val ageSeconds = header("Age")?.trim()?.toLongOrNull() ?: 0L
        return received - ageSeconds * 1000
    }
