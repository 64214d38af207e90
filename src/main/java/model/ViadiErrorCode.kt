package model

/**
 * Error codes of the transit SDK. [code] is the number the backend sends in ErrorResponse.statusCode
 * (read by ErrorCodeAdapter); the codes made on the client side follow the HTTP status they stand for.
 */
enum class ViadiErrorCode(val code: Int) {
    UNKNOWN(0),
    CLIENT_ERROR(400),
    INVALID_API_KEY(403),
    SERVER_ERROR(500),
    SERIALIZATION_ERROR(1001),
    NETWORK_ERROR(1002);

    /** Plain English description, shown together with the name in error rows. */
    fun description(): String = when (this) {
        UNKNOWN -> "Unknown error"
        CLIENT_ERROR -> "Invalid request"
        INVALID_API_KEY -> "Invalid API key"
        SERVER_ERROR -> "Server error"
        SERIALIZATION_ERROR -> "Unreadable response"
        NETWORK_ERROR -> "Network error"
    }

    companion object {
        fun fromCode(code: Int): ViadiErrorCode? = values().firstOrNull { it.code == code }
    }
}
