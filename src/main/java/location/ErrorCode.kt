/*
 * A closed set of error kinds, each carrying a short string code.
 */
package location

sealed class ErrorCode(val code: String) {
    object TimedOut : ErrorCode("TIMEDOUT")
    object NoHttpResponse : ErrorCode("NOHTTPR")
    /**
     * The status is appended to the code, so status "404" gives "RF404".
     */
    data class REQUEST_FAILED(val status: String) : ErrorCode("RF$status")
    /**
     * The code is "MICON" whatever iconName holds.
     */
    data class MISSING_ICON(val iconName: String) : ErrorCode("MICON")
    object Mctx : ErrorCode("MCTX")
    object Fdba : ErrorCode("FDBA")
    object Ulex : ErrorCode("ULEX")
    object Cndb : ErrorCode("CNDB")
    object Rbie : ErrorCode("RBIE")
    /** Any other failure. */
    object Generic : ErrorCode("GEN")
}
