/*
 * Recovery screen tests. With the fake Backend, the image on screen must decode to a QR that names
 * this app_id. With no server reachable, the network-error status is set and no image appears.
 */
package com.renrotro.petalsapp

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.renrotro.petalsapp.ui.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class RecoveryTest : AppTest() {
    private fun qrImageShown() = compose.onAllNodesWithContentDescription("Recovery QR code").fetchSemanticsNodes().isNotEmpty()

    @Test
    fun recoveryQrOfThisAccountIsShown() {
        // api_url points the app at the fake server, and app_id S1 is the value the QR must carry.
        val scenario = launchDashboard("app_id" to "S1", "api_url" to backend.url)
        tap("Recovery")
        tap("Show Recovery QR code")
        waitFor { qrImageShown() }

        // Read the QR code off the screen.
        lateinit var screen: Bitmap
        // Copies the whole window. This needs the NATIVE graphics mode set on AppTest, and the
        // copy completes on the main looper, which is idled before the pixels are read.
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            PixelCopy.request(activity.window, screen, {}, Handler(Looper.getMainLooper()))
        }
        ShadowLooper.idleMainLooper()
        val pixels = IntArray(screen.width * screen.height)
        screen.getPixels(pixels, 0, screen.width, 0, 0, screen.width, screen.height)
        // QRCodeReader locates the code anywhere in the full screenshot.
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(screen.width, screen.height, pixels)))).text
        assertEquals("petals-recovery:S1", text)
    }

    @Test
    fun withoutServerRecoveryReportsNetworkError() {
        // An address where the request fails, so postAction throws and the screen's catch sets the
        // status.
        launchDashboard("app_id" to "S1", "api_url" to "http://localhost:1/")
        tap("Recovery")
        tap("Show Recovery QR code")
        waitFor { appStatus == "\uD83D\uDCE1\uD83D\uDCF2 Network error" }
        assertEquals(false, qrImageShown())
        // The button stays, so the user can try again.
        compose.onNodeWithText("Show Recovery QR code").assertExists()
    }
}
