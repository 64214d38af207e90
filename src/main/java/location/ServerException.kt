/*
 * An IOException carrying the parsed server ErrorResponse. Being an IOException lets it pass
 * through OkHttp interceptors.
 */
package location

import ch.admin.swisstopo.net.model.exception.ErrorResponse

import java.io.IOException

class ServerException(val errorResponse: ErrorResponse) : IOException("Serverror: ${errorResponse.message}")
