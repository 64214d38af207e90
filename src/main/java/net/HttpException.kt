/*
 * Wraps an HTTP response and puts its status code and message in the text.
 */
package net

import okhttp3.Response

class HttpException(val response: Response) :
    RuntimeException("HTTP ${response.code}: ${response.message}")
