// Stand-in for the app's backend at API_URL, a sign-in service that can't be had here. It listens
// on this machine's loopback only, over HTTP and HTTPS (the address "preflight" hands out), and
// answers the app's POSTs (query Draftbook9=petals, a JSON body with da, db, a, app, prefs, origin,
// ldap) from what they hold. Settings: backend.port, backend.httpsPort, backend.keystore (the
// PKCS12 key that android-prepare.sh makes, password "changeit").
package backend

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONObject

class Backend(httpPort: Int = 0, httpsPort: Int = 0, keystore: String = System.getProperty("backend.keystore")) {
    /** Signed-in keys ("keyNum@keySpace") and the token each signed in with. */
    val signedIn = ConcurrentHashMap<String, String>()

    /** The notes synced for each signed-in key, decoded. */
    val notes = ConcurrentHashMap<String, String>()

    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0)
    private val https = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), httpsPort), 0)

    init {
        val keys = KeyStore.getInstance("PKCS12", "SUN").apply {
            File(keystore).inputStream().use { load(it, "changeit".toCharArray()) }
        }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, "changeit".toCharArray()) }
        val tls = SSLContext.getInstance("TLS").apply { init(keyManagers.keyManagers, null, null) }
        https.httpsConfigurator = HttpsConfigurator(tls)
        for (server in listOf(http, https)) {
            server.createContext("/") { exchange -> exchange.use { handle(it) } }
            server.start()
        }
    }

    /** The address to give the app as its api_url. */
    val url get() = "http://localhost:${http.address.port}/"

    fun stop() {
        http.stop(0)
        https.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val (status, text) = when {
            exchange.requestMethod != "POST" -> 405 to "POST only"
            exchange.requestURI.rawQuery?.split("&")?.contains("Draftbook9=petals") != true -> 403 to "Unknown app"
            else -> 200 to reply(JSONObject(exchange.requestBody.readBytes().decodeToString()))
        }
        val bytes = text.toByteArray()
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun reply(request: JSONObject): String {
        val key = request.optString("da")
        val (token, appId) = request.optString("db").split("@", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        return when (request.optString("a")) {
            "preflight" -> "localhost:${https.address.port}/petals.lambda-url.localhost/"
            "login" -> when {
                !Regex("\\d+@.*\\S.*").matches(key) -> "Malformed login key"
                token.isBlank() || appId.isBlank() -> "No app id: scan a key QR first"
                else -> "success".also { signedIn[key] = token }
            }
            "sync" -> if (token.isNotEmpty() && signedIn[key] == token) {
                notes[key] = Base64.getMimeDecoder().decode(request.optString("note")).decodeToString()
                "Note synced to cloud"
            } else {
                "Sign in to sync notes"
            }
            "recovery" -> if (appId.isBlank()) "No account to recover" else qrPng("petals-recovery:$appId")
            else -> "Unknown action"
        }
    }

    /** A base64 PNG of a QR code holding the text. */
    private fun qrPng(text: String): String {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
            image.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
        }
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }
        return Base64.getEncoder().encodeToString(png.toByteArray())
    }
}

fun main() {
    val backend = Backend(Integer.getInteger("backend.port", 8077), Integer.getInteger("backend.httpsPort", 8443))
    println("Backend stand-in: api_url ${backend.url}")
}
