/*
 * Welcome and Profile screen tests, plus start-up loading. launch writes the prefs, MainActivity
 * loads them into AppState's top-level state, and the tests check that state, the coupon step, the
 * name step and what a resume reloads.
 */
package com.renrotro.petalsapp

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.renrotro.petalsapp.ui.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class WelcomeTest : AppTest() {
    @Test
    fun startLoadsStoredPrefsAndShowsWelcome() {
        // Includes "bad", an entry with no "@" parts, which is skipped without breaking start-up;
        // only keys 7 and 9 are loaded.
        launch(
            "login_keys" to setOf("7@Work Space:www.site.example@true", "9@Home@false", "bad"),
            "ccd" to "play99", "unm" to "Ann", "app_id" to "S1", "space_desc" to setOf("7@desk"),
        )
        compose.onNodeWithText("ProfileSpaces").assertExists()
        assertEquals(setOf("+", "7", "9"), keySet.map { it.keyNum }.toSet())
        // The text after the colon in the space part becomes keyWebSpace.
        assertEquals("www.site.example", keySet.first { it.keyNum == "7" }.keyWebSpace)
        // Only the entry ending in @true is pinned.
        assertEquals(listOf("7"), pinnedKeySet.map { it.keyNum })
        assertEquals("S1", appId)
        assertEquals("play99", ccode.value)
        assertEquals("Ann", profilnm.value)
        // A stored name turns acceptname off, just as regProfilName does.
        assertFalse(acceptname)
        assertEquals(setOf("7@desk"), memSpaceDescStringSet)
    }

    @Test
    fun couponCodeIsCheckedAndStored() {
        launch()
        // Next stays disabled until a coupon is registered.
        compose.onNodeWithText("Next").assertIsNotEnabled()
        compose.onNodeWithText("play99 - draftbook9 demo coupon code").assertExists()
        tap("Register Coupon Code")
        // The field starts filled with the demo text, so registering it unchanged stores the whole
        // string.
        assertEquals("play99 - draftbook9 demo coupon code", prefs.getString("ccd", null))
        compose.onNodeWithText("Register Coupon Code").assertDoesNotExist()
        compose.onNodeWithText("Next").assertIsEnabled()
    }

    @Test
    fun invalidCouponCodeIsRefused() {
        launch()
        // A code other than the demo one is refused with a toast, and nothing is stored.
        compose.onNode(hasSetTextAction()).performTextReplacement("free2024")
        tap("Register Coupon Code")
        assertEquals("Invalid Coupon Code", latestToast())
        assertNull(prefs.getString("ccd", null))
        compose.onNodeWithText("Next").assertIsNotEnabled()
    }

    @Test
    fun nextButtonWithoutNameOpensProfile() {
        launch("ccd" to "play99")
        // With no stored name, Next leads to the Profile screen.
        tap("Next")
        compose.onNodeWithText("What's your name?").assertExists()
    }

    @Test
    fun nextButtonWithNameUnlocksDashboard() {
        launch("ccd" to "play99", "unm" to "Ann")
        // getDashButtonText returns "Unlock" once a name is set.
        compose.onNodeWithText("Next").assertDoesNotExist()
        tap("Unlock")
        compose.onNodeWithText("Hello! Ann,").assertExists()
    }

    @Test
    fun profileNameIsRegisteredOnce() {
        launch("ccd" to "play99")
        tap("Next")
        // A second Next, this time on the Profile screen with the field still empty.
        tap("Next")
        assertEquals("Please enter a name to finish setup!", latestToast())
        compose.onNode(hasSetTextAction()).performTextInput("Bea")
        tap("Next")
        // regProfilName stores the name under "unm" and turns acceptname off.
        assertEquals("Bea", prefs.getString("unm", null))
        assertFalse(acceptname)
        compose.onNodeWithText("Hello! Bea,").assertExists()
    }

    @Test
    fun dashboardWithoutKeysShowsWelcomeMode() {
        launchDashboard()
        compose.onNodeWithText("Let's get started!").assertExists()
        compose.onNodeWithText("\u2611\ufe0f Ready to connect").assertExists()
        // Recent Spaces is hidden while there are no keys.
        compose.onNodeWithText("Recent Spaces").assertDoesNotExist()
    }

    @Test
    fun resumeReloadsAppIdAndDescriptions() {
        val scenario = launch("app_id" to "S1", "space_desc" to setOf("1@one"))
        // CREATED stops the activity, so moving back to RESUMED resumes it against the prefs that
        // were changed in between.
        scenario.moveToState(Lifecycle.State.CREATED)
        prefs.edit().putString("app_id", "S2").putStringSet("space_desc", setOf("2@two")).commit()
        scenario.moveToState(Lifecycle.State.RESUMED)
        assertEquals("S2", appId)
        // The set is replaced, not merged: "1@one" is gone.
        assertEquals(setOf("2@two"), memSpaceDescStringSet)
    }
}
