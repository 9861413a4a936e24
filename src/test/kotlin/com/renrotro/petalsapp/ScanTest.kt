/*
 * Scan flow tests. showCamera drops a QR image into the camera folder, and each test waits on
 * toasts, keySet, the prefs or appStatus. They cover adding a key from a key URL, an image with no
 * code, the prefetch followed by a sign-in through the fake Backend, a refused key of another
 * domain, and the network error when no server answers.
 */
package com.renrotro.petalsapp

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.renrotro.petalsapp.ui.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ScanTest : AppTest() {
    private val networkError = "\uD83D\uDCE1\uD83D\uDCF2 Network error"

    @Test
    fun scanningAKeyQrAddsAndStoresTheKey() {
        launchDashboard()
        // A key-site URL without a key part only produces a toast naming the site. keySet keeps
        // just its placeholder.
        showCamera("https://www.keysite.example/nokey")
        waitFor { latestToast() == "Scan the QR at www.keysite.example" }
        assertEquals(1, keySet.size)

        showCamera("https://www.keysite.example/a~k:Work Space?origin=www.site.example&secret=S1")
        waitFor { keySet.size == 2 }
        val key = keySet.elementAt(1)
        assertTrue(key.keyNum.toInt() in 1..100)
        // Stored by storeKey as num@space:web@false, with the app-assigned number.
        assertEquals(setOf("", "${key.keyNum}@Work Space:www.site.example@false"), prefs.getStringSet("login_keys", null))
        assertEquals("S1", prefs.getString("app_id", null))
        assertEquals("S1", appId)
        compose.onNodeWithText("Scan to login").assertExists()
        // The header shows only the first word of the space name.
        compose.onNodeWithText("${key.keyNum}  @ Work").assertExists()
    }

    @Test
    fun scanningAnImageWithoutQrToastsTheFailure() {
        launchDashboard()
        showCamera(null)
        // The prefix comes from ParseFailureToast, with two spaces, followed by the scan error's
        // text.
        waitFor { latestToast()?.startsWith("failure parsing  no QR code in") == true }
    }

    @Test
    fun prefetchFindsTheSignInEndpointThenSignInSucceedsOverHttps() {
        launchDashboard("login_keys" to setOf("5@Work@false"), "app_id" to "S1", "api_url" to backend.url)
        // The prefetch replaces API_URL with the sign-in endpoint the backend returns, checked on
        // the next line.
        waitFor { appStatus == "\uD83C\uDF10 Ready to SignIn " }
        assertTrue(API_URL.startsWith("https://localhost:") && ".lambda-url." in API_URL)

        showCamera("https://www.keysite.example/a:b:TOKEN1")
        waitFor { appStatus == "\u2611\uFE0F Ready. SignIn successful." }
        assertEquals("TOKEN1", signInToken)
        // The fake backend records sign-ins under the key's num@space.
        assertEquals("TOKEN1", backend.signedIn["5@Work"])
        compose.onNodeWithText("\u2611\uFE0F Ready. SignIn successful.").assertExists()
    }

    @Test
    fun signInRefusesAKeyOfAnotherDomain() {
        launchDashboard("login_keys" to setOf("5@Work@false", "6@Site:www.site.example@false"), "app_id" to "S1", "api_url" to backend.url)
        waitFor { appStatus.isNotEmpty() }
        // Index 1 picks a tile of key 6, making it the selected key.
        compose.onAllNodesWithText("Site")[1].performClickAndIdle()
        waitFor { appStatus == "\uD83C\uDF10 Ready to SignIn " }
        showCamera("https://www.keysite.example/a:b:TOKEN2?origin=www.site.example")
        // The app refuses this scan, and no sign-in reaches the backend.
        waitFor { appStatus == "Key domains don't match. Add new key to login." }
        assertTrue(backend.signedIn.isEmpty())
    }

    @Test
    fun withoutServerPrefetchAndSignInReportNetworkError() {
        launchDashboard("login_keys" to setOf("5@Work@false"), "app_id" to "S1", "api_url" to "http://localhost:1/")
        waitFor { appStatus == networkError }
        // Cleared so that the second wait can only pass on the sign-in's own error.
        appStatus = ""
        showCamera("https://www.keysite.example/a:b:TOKEN3")
        waitFor { appStatus == networkError }
        assertEquals("", signInToken)
    }
}
