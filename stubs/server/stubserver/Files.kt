// Stands in for the web APIs the app calls: map and terrain tiles (PNG generated per z/x/y from
// the elevation grid), images, PDFs, AR meshes and textures, and the files kept in
// stubs/server/data/files (styles, offline search data), with ETags.
package stubserver

import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.zip.CRC32
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp

internal class Files(private val data: Data) {

    private val tilePath = Regex(".*/(\\d{1,2})/(\\d{1,7})/(\\d{1,7})(\\.(png|jpe?g|webp|pbf|mvt))?")
    private val offlineSearch = Regex(".*(offline[^/]*/.*search|search[^/]*/.*offline|offline-?search).*", RegexOption.IGNORE_CASE)
    private val arMesh = Regex("/v\\d+/ar-mesh/tiled_(\\d+)MB/(version\\.txt|obj/optimized/(.+)\\.obj)")
    private val arTexture = Regex("/v\\d+/ar-textures-jpeg/([^/]+)/(\\d+)px/(.+)\\.jpe?g")

    fun answer(r: Req): MockResponse? {
        if (r.method != "GET" && r.method != "HEAD") return null
        val path = r.path
        kept(path)?.let { return file(r, it.readBytes(), type(it.name)) }
        if (offlineSearch.matches(path)) return file(r, offlineSearchData(path).toByteArray(), "text/csv; charset=utf-8")
        arMesh.matchEntire(path)?.let { m ->
            return if (m.groupValues[2] == "version.txt") {
                file(r, "${CRC32().apply { update(File(data.dir, "elevation.csv").readBytes()) }.value % 1_000_000_000}\n".toByteArray(), "text/plain")
            } else {
                file(r, mesh(m.groupValues[3]).toByteArray(), "text/plain")
            }
        }
        arTexture.matchEntire(path)?.let { m ->
            val size = m.groupValues[2].toInt().coerceIn(8, 512)
            val seed = m.groupValues[3].hashCode()
            // The texture is asked for as JPEG but comes back as a generated PNG labelled
            // image/png. It is a pattern of tints seeded by the name's hash, not imagery.
            return file(r, png(size, size) { x, y -> tint(800.0 + ((x * 7 + y * 13 + seed) and 0x3ff)) }, "image/png")
        }
        tilePath.matchEntire(path)?.let { m ->
            val z = m.groupValues[1].toInt()
            val x = m.groupValues[2].toLong()
            val y = m.groupValues[3].toLong()
            val ext = m.groupValues[5]
            // Vector tiles (pbf, mvt) always come back as an empty body, whatever area the tile
            // covers. A vector tile server sends the tile's features encoded as protobuf.
            if (ext == "pbf" || ext == "mvt") return file(r, ByteArray(0), "application/x-protobuf")
            val terrain = path.contains("terrain", true) || path.contains("elevation", true)
            return file(r, tile(z, x, y, terrain), "image/png")
        }
        return when {
            path.endsWith(".pdf", true) -> file(r, pdf(path.substringAfterLast('/')), "application/pdf")
            Regex(".*\\.(png|jpe?g|webp)", RegexOption.IGNORE_CASE).matches(path) -> {
                val seed = path.hashCode()
                val size = if (path.contains("thumb")) 64 else 256
                // Any other image path gets a generated PNG labelled image/png, whatever its
                // extension (jpg, jpeg or webp). It is 64 pixels square when the path contains
                // "thumb" and 256 otherwise, not a stored picture in the format asked for.
                file(r, png(size, size) { px, py -> tint(400.0 + (((px + seed) xor py) and 0xfff)) }, "image/png")
            }
            else -> null
        }
    }

    /**
     * Offline search data: the named places as CSV (id;name;type;lat;lon;alt;e;n), only those of
     * the types the file name names (e.g. .../offline-search/peak.csv) or all of them.
     */
    private fun offlineSearchData(path: String): String {
        val name = path.substringAfterLast('/').substringBefore('.').lowercase()
        val places = data.places.filter { it.type.lowercase() == name || it.poiClass == name }.ifEmpty { data.places }
        return "id;name;type;lat;lon;alt;e;n\n" + places.joinToString("") { p ->
            "${p.id};${p.name};${p.type};${p.lat};${p.lon};${p.alt};${Math.round(p.lv95.first)};${Math.round(p.lv95.second)}\n"
        }
    }

    /**
     * A file kept under data/files at the request's path, on any host; else the one kept file of
     * the request's file name (the download paths of some files are not written in the tree).
     */
    private fun kept(path: String): File? {
        val root = data.files.canonicalFile
        val f = File(root, path.trimStart('/')).canonicalFile
        if (f.path.startsWith(root.path) && f.isFile) return f
        val name = path.substringAfterLast('/')
        if (name.isEmpty()) return null
        return root.walk().filter { it.isFile && it.name == name }.singleOrNull()
    }

    private fun type(name: String) = when (name.substringAfterLast('.').lowercase()) {
        "json" -> "application/json; charset=utf-8"
        "csv" -> "text/csv; charset=utf-8"
        "html" -> "text/html; charset=utf-8"
        "png" -> "image/png"
        "pdf" -> "application/pdf"
        else -> "application/octet-stream"
    }

    /** The bytes with an ETag; 304 when the app already holds them (If-None-Match). */
    private fun file(r: Req, bytes: ByteArray, type: String): MockResponse {
        val etag = "\"" + MessageDigest.getInstance("SHA-1").digest(bytes).take(8).joinToString("") { "%02x".format(it) } + "\""
        val response = MockResponse().setHeader("ETag", etag).setHeader("Content-Type", type)
            .setHeader("Cache-Control", "max-age=3600")
        if (r.raw.getHeader("If-None-Match") == etag) return response.setResponseCode(304)
        return if (r.method == "HEAD") response.setHeader("Content-Length", bytes.size) else response.setBody(Buffer().write(bytes))
    }

    // ---- tiles -------------------------------------------------------------------------------

    /** Latitude and longitude of a point of a web-mercator tile. */
    private fun latLon(z: Int, x: Double, y: Double): Pair<Double, Double> {
        val n = (1L shl z).toDouble()
        val lon = x / n * 360.0 - 180.0
        val lat = Math.toDegrees(2 * atan(exp(PI * (1 - 2 * y / n))) - PI / 2)
        return lat to lon
    }

    private fun elevationAt(lat: Double, lon: Double): Double {
        val (e, n) = Geo.toLv95(lat, lon)
        return data.elevation.at(e, n)
    }

    /**
     * A map tile: each pixel tinted by the elevation there, with a darker tile border; or a
     * terrain tile in the terrain-RGB encoding (height = -10000 + (R*65536 + G*256 + B) * 0.1).
     */
    private fun tile(z: Int, x: Long, y: Long, terrain: Boolean): ByteArray {
        val size = if (terrain) 64 else 256
        return png(size, size) { px, py ->
            val (lat, lon) = latLon(z, x + (px + 0.5) / size, y + (py + 0.5) / size)
            val h = elevationAt(lat, lon)
            if (terrain) {
                ((h + 10000) * 10).toInt().coerceIn(0, 0xffffff)
            } else if (px == 0 || py == 0) {
                0x999999
            } else {
                tint(h)
            }
        }
    }

    /** Hypsometric tint: green lowlands, brown hills, grey rock, white above 3000 m. */
    private fun tint(h: Double): Int {
        val stops = listOf(300.0 to 0x9cc98a, 800.0 to 0xd9e3a5, 1500.0 to 0xd6b98c, 2300.0 to 0xb0a49a, 3000.0 to 0xf4f4f4)
        if (h <= stops.first().first) return stops.first().second
        if (h >= stops.last().first) return stops.last().second
        val i = stops.indexOfLast { it.first <= h }
        val (h0, c0) = stops[i]
        val (h1, c1) = stops[i + 1]
        val f = (h - h0) / (h1 - h0)
        fun mix(shift: Int) = (((c0 shr shift) and 0xff) * (1 - f) + ((c1 shr shift) and 0xff) * f).toInt()
        return (mix(16) shl 16) or (mix(8) shl 8) or mix(0)
    }

    /** A plain RGB PNG. */
    fun png(width: Int, height: Int, rgb: (Int, Int) -> Int): ByteArray {
        val raw = ByteArrayOutputStream()
        DeflaterOutputStream(raw, Deflater(6)).use { out ->
            for (y in 0 until height) {
                out.write(0)
                for (x in 0 until width) {
                    val c = rgb(x, y)
                    out.write(c shr 16 and 0xff); out.write(c shr 8 and 0xff); out.write(c and 0xff)
                }
            }
        }
        val bytes = ByteArrayOutputStream()
        val out = DataOutputStream(bytes)
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        fun chunk(type: String, body: ByteArray) {
            out.writeInt(body.size)
            val t = type.toByteArray()
            out.write(t); out.write(body)
            out.writeInt(CRC32().apply { update(t); update(body) }.value.toInt())
        }
        val header = ByteArrayOutputStream().also { h ->
            DataOutputStream(h).apply { writeInt(width); writeInt(height); write(byteArrayOf(8, 2, 0, 0, 0)) }
        }.toByteArray()
        chunk("IHDR", header)
        chunk("IDAT", raw.toByteArray())
        chunk("IEND", ByteArray(0))
        return bytes.toByteArray()
    }

    // ---- AR meshes, PDFs ---------------------------------------------------------------------

    /**
     * A terrain mesh (Wavefront OBJ) of one AR tile: a 9 x 9 grid over 1 km, heights from the
     * elevation grid. The tile name's numbers are its LV95 kilometre (east_north), else the centre.
     */
    private fun mesh(name: String): String {
        val nums = Regex("\\d+").findAll(name).map { it.value.toLong() }.toList()
        val e0 = nums.firstOrNull { it in 2480..2840 }?.times(1000)?.toDouble() ?: 2600000.0
        val n0 = nums.firstOrNull { it in 1070..1300 }?.times(1000)?.toDouble() ?: 1200000.0
        val steps = 8
        val sb = StringBuilder("# stand-in AR mesh for $name\n")
        for (j in 0..steps) for (i in 0..steps) {
            val e = e0 + i * 1000.0 / steps
            val n = n0 + j * 1000.0 / steps
            sb.append("v %.1f %.1f %.1f\n".format(java.util.Locale.ROOT, e - e0, data.elevation.at(e, n), n - n0))
        }
        for (j in 0..steps) for (i in 0..steps) sb.append("vt %.4f %.4f\n".format(java.util.Locale.ROOT, i.toDouble() / steps, j.toDouble() / steps))
        for (j in 0 until steps) for (i in 0 until steps) {
            val a = j * (steps + 1) + i + 1
            val b = a + 1
            val c = a + steps + 1
            val d = c + 1
            sb.append("f $a/$a $c/$c $b/$b\nf $b/$b $c/$c $d/$d\n")
        }
        return sb.toString()
    }

    /** A one-page PDF naming the document. */
    private fun pdf(name: String): ByteArray {
        val text = name.replace(Regex("[()\\\\]"), "")
        val content = "BT /F1 18 Tf 72 720 Td ($text) Tj ET"
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${content.length} >>\nstream\n$content\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        )
        val sb = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, o ->
            val at = sb.length
            sb.append("${i + 1} 0 obj\n$o\nendobj\n")
            at
        }
        val xref = sb.length
        sb.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { sb.append("%010d 00000 n \n".format(it)) }
        sb.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return sb.toString().toByteArray(Charsets.ISO_8859_1)
    }
}
