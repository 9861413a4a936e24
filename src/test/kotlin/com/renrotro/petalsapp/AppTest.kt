/*
 * Base class for the Robolectric UI tests. Each test calls launch or launchDashboard, which puts
 * the app's top-level state back to its declared values, writes the given prefs, starts
 * MainActivity and then drives the screen through the compose rule. Helpers find nodes, wait for
 * conditions while idling the main looper, read the latest toast and drop QR images into a camera
 * folder. The fake Backend is created only when a test reads backend. After every test, finish
 * waits for app threads, closes the activity and then stops that server.
 */
package com.renrotro.petalsapp

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.renrotro.petalsapp.main.MainActivity
import com.renrotro.petalsapp.ui.*
import java.io.File
import backend.Backend
import org.junit.After
import org.junit.Rule
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * NATIVE graphics gives real Bitmap and PixelCopy pixels, which the QR tests depend on. The
 * qualifiers fix a 411x914 dp screen for every subclass.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp")
/** Starts MainActivity as a user would, on stored prefs, with the app's top-level state reset. */
abstract class AppTest {
    /**
     * An empty rule starts no activity of its own, so compose can only find nodes after launch has
     * started one.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Lazy, so a test that never reads backend starts no server; finish checks isInitialized
     * before calling stop.
     */
    private val backendStarted = lazy { Backend() }
    val backend by backendStarted

    private var scenario: ActivityScenario<MainActivity>? = null

    /** Lets the app's own threads of this test (prefetch, sign-in, sync) end before the next test. */
    @After
    fun finish() {
        // Polls every 20 ms for up to 15 s while any other thread has a frame from
        // com.renrotro.petalsapp.ui on its stack. A thread still running at the deadline is left
        // behind, and the test ends anyway.
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline && Thread.getAllStackTraces().any { (thread, stack) ->
                thread != Thread.currentThread() && stack.any { it.className.startsWith("com.renrotro.petalsapp.ui") }
            }) Thread.sleep(20)
        scenario?.close()
        // Stopped last, after the app threads that may call it have had their chance to finish.
        if (backendStarted.isInitialized()) backend.stop()
    }

    /**
     * The file MainActivity reads. It is a getter, so every use goes through the current
     * application context.
     */
    val prefs get() = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("space_keys", Context.MODE_PRIVATE)

    /**
     * The state is reset before the prefs are written, because the top-level values in AppState
     * live on in the JVM from one test to the next.
     */
    fun launch(vararg stored: Pair<String, Any>): ActivityScenario<MainActivity> {
        scenario?.close()
        // Leaves only the "+" placeholder, so keySet is back to its single starting element.
        keySet.retainAll { it.keyNum == "+" }
        pinnedKeySet.clear()
        memSpaceDescStringSet.clear()
        conn.clear()
        // These and the next lines restore the initial values that AppState declares, for example
        // avgWaitTime "1000" at index 2.
        listOf(ccode, profilnm, scannedDomain).forEach { it.value = "" }
        listOf(autosaved, secured, tvads).forEach { it.value = "false" }
        runonce.value = "true"
        key_.keyNum = ""; key_.keySpace = ""; key_.keyWebSpace = ""
        appId = ""; signInToken = ""; appStatus = ""; API_URL = ""; avgWaitTime = "1000"; avgWaitTimeIndx = 2
        val editor = prefs.edit()
        @Suppress("UNCHECKED_CAST")
        stored.forEach { (k, v) -> if (v is String) editor.putString(k, v) else editor.putStringSet(k, v as Set<String>) }
        // commit writes synchronously, so the values are stored before MainActivity reads them.
        editor.commit()
        // waitForIdle lets the first composition settle before the test looks for nodes.
        return ActivityScenario.launch(MainActivity::class.java).also { scenario = it; compose.waitForIdle() }
    }

    /** Launches with a name and coupon stored and taps through Welcome to the dashboard. */
    fun launchDashboard(vararg stored: Pair<String, Any>): ActivityScenario<MainActivity> =
        launch("ccd" to "play99", "unm" to "Ann", *stored).also { tap("Unlock") }

    /**
     * Scrolls to the node, clicks it, then waits for recomposition and any navigation to settle.
     */
    fun SemanticsNodeInteraction.performClickAndIdle() {
        performScrollTo().performClick()
        compose.waitForIdle()
    }

    /**
     * onNodeWithText needs exactly one match, so a text shown twice needs onAllNodesWithText with
     * an index.
     */
    fun tap(text: String) = compose.onNodeWithText(text).performClickAndIdle()

    /** The clickable icons of the dashboard's workspace row: autosave, settings, lock, TV ads, pin. */
    fun workspaceIcon(index: Int) = compose.onAllNodes(hasClickAction() and hasContentDescription(""))[index]

    /**
     * Idles the main looper on every poll so that work posted from app threads, such as toasts,
     * actually runs. Fails after 10 s.
     */
    fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); condition() }

    /**
     * Pending main-looper tasks run first, because a toast posted from another thread only appears
     * once they do. Returns null if no toast was shown.
     */
    fun latestToast(): String? {
        ShadowLooper.idleMainLooper()
        return ShadowToast.getTextOfLatestToast()
    }

    /** Holds an image before the camera: a QR code of the text, or a blank image without one. */
    fun showCamera(text: String?) {
        // The folder that the companion object created and stored in the qrscanner.camera
        // property.
        val camera = File(System.getProperty("qrscanner.camera"))
        // A white 300x300 image. With null text it stays blank, which is how the no-QR case is
        // tested.
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        if (text != null) {
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
            // Every set module of the BitMatrix becomes a black pixel. The matrix was requested at
            // the same 300x300 size, so the coordinates line up.
            for (x in 0 until 300) for (y in 0 until 300) if (matrix[x, y]) bitmap.setPixel(x, y, Color.BLACK)
        }
        // The image is written to a temp file and then renamed into the camera folder, so it
        // appears there only once it is complete. The nanoTime name keeps successive images
        // distinct.
        val file = File.createTempFile("qrcode", ".png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        file.renameTo(File(camera, "${System.nanoTime()}.png"))
    }

    companion object {
        /**
         * Runs once, when the AppTest class is initialised. The temp file is deleted and a
         * directory with the same unique path is made in its place.
         */
        init {
            System.setProperty("qrscanner.camera", File.createTempFile("camera", "").apply { delete(); mkdirs() }.path)
        }
    }
}
