// Stand-in for the QR scanner library, whose Android artifact is not served here, and for the
// camera, a device: the camera is a folder, named by the system property "qrscanner.camera"
// (default: <cache dir>/camera). While the scanner is on screen, each image moved into the folder
// is decoded with ZXing and removed; its text goes to onCompletion, or a message to onFailure
// when it holds no QR code. Move finished files in, so that none is read half written.
package qrscanner

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.File
import kotlin.concurrent.thread

@Composable
fun QrScanner(
    modifier: Modifier,
    flashlightOn: Boolean,
    openImagePicker: Boolean,
    onCompletion: (String) -> Unit,
    closeImagePicker: (Boolean) -> Unit,
    onFailure: (String) -> Unit,
) {
    val context = LocalContext.current
    val camera = File(System.getProperty("qrscanner.camera") ?: File(context.cacheDir, "camera").path)
    val completion by rememberUpdatedState(onCompletion)
    val failure by rememberUpdatedState(onFailure)
    DisposableEffect(camera) {
        val main = Handler(Looper.getMainLooper())
        val reader = thread(isDaemon = true, name = "qrscanner") {
            try {
                while (true) {
                    camera.listFiles()?.sorted()?.forEach { image ->
                        val text = decode(image)
                        image.delete()
                        main.post { if (text != null) completion(text) else failure("no QR code in ${image.name}") }
                    }
                    Thread.sleep(200)
                }
            } catch (e: InterruptedException) {
                // The scanner left the screen.
            }
        }
        onDispose { reader.interrupt() }
    }
    Box(modifier.background(Color.DarkGray))
}

private fun decode(image: File): String? = try {
    val bytes = image.readBytes()
    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    val pixels = IntArray(bitmap.width * bitmap.height)
    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
    QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
} catch (e: Exception) {
    null
}
