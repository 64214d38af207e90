// Stands in for the web APIs the app calls: tiles, images, PDFs and downloaded files.
package stubserver

import okhttp3.mockwebserver.MockResponse

internal class Files(private val data: Data) {
    fun answer(r: Req): MockResponse? = null
}
