// Stand-in for the `fuel` HTTP client, whose Android artifact is not served here: the members the
// app calls, doing real HTTP through the platform's HttpURLConnection.
package fuel

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * post URL-encodes the parameters onto the query, after & if the URL already has ?; request runs
 * on Dispatchers.IO and, for status 400 or more, returns the error stream's bytes, or none.
 */
object Fuel

class HttpBody(private val bytes: ByteArray) {
    fun string(): String = bytes.decodeToString()
}

class HttpResponse(val statusCode: Int, val body: HttpBody)

suspend fun Fuel.get(url: String): HttpResponse = request("GET", url, null, emptyMap())

suspend fun Fuel.post(
    url: String,
    parameters: List<Pair<String, String>> = emptyList(),
    body: String? = null,
    headers: Map<String, String> = emptyMap(),
): HttpResponse {
    val query = parameters.joinToString("&") { (k, v) -> URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(v, "UTF-8") }
    val target = if (query.isEmpty()) url else url + (if ("?" in url) "&" else "?") + query
    return request("POST", target, body, headers)
}

private suspend fun request(method: String, url: String, body: String?, headers: Map<String, String>): HttpResponse =
    withContext(Dispatchers.IO) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = 10_000
            connection.readTimeout = 30_000
            headers.forEach { (k, v) -> connection.setRequestProperty(k, v) }
            if (body != null) {
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            val status = connection.responseCode
            val stream = if (status >= 400) connection.errorStream else connection.inputStream
            HttpResponse(status, HttpBody(stream?.use { it.readBytes() } ?: ByteArray(0)))
        } finally {
            connection.disconnect()
        }
    }
