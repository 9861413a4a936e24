/*
 * Space Settings tests, each opened through workspace icon 1. They cover the description field
 * (text field 0) with Update and Reset, the note field (text field 1), whose sync needs a sign-in,
 * and the wait-time dropdown, whose choice ends up in ldapPrefs.
 */
package com.renrotro.petalsapp

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.renrotro.petalsapp.ui.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SpaceSettingsTest : AppTest() {
    private fun field(index: Int) = compose.onAllNodes(hasSetTextAction())[index]

    private fun openSettings() = workspaceIcon(1).performClickAndIdle()

    @Test
    fun descriptionIsUpdatedResetAndKept() {
        // The "40@" entry checks that only key number 4 matches, not every entry starting with 4.
        launchDashboard("login_keys" to setOf("4@Solo@false"), "space_desc" to setOf("40@other space", "4@old text"))
        openSettings()
        field(0).assertTextEquals("old text")
        // Update is disabled before any edit.
        compose.onNodeWithText("Update").assertIsNotEnabled()
        // The text contains its own "@". updateKeyNote compares only the part before the first
        // "@", so the value is stored whole.
        field(0).performTextReplacement("mail ann@site.example")
        tap("Update")
        assertEquals("Successfully updated!", latestToast())
        // The 40 entry survives because "40" is not equal to "4".
        assertEquals(setOf("40@other space", "4@mail ann@site.example"), prefs.getStringSet("space_desc", null))
        field(0).performTextReplacement("scratch")
        // Reset goes back to the last saved text, not to the text at launch.
        tap("Reset changes")
        field(0).assertTextEquals("mail ann@site.example")

        launchDashboard("login_keys" to setOf("4@Solo@false"), "space_desc" to prefs.getStringSet("space_desc", null)!!)
        openSettings()
        field(0).assertTextEquals("mail ann@site.example")
    }

    @Test
    fun noteSyncNeedsASignIn() {
        launchDashboard("login_keys" to setOf("5@Work@false"), "app_id" to "S1", "api_url" to backend.url)
        waitFor { appStatus == "\uD83C\uDF10 Ready to SignIn " }
        openSettings()
        compose.onNodeWithText("Sync to cloud").assertIsNotEnabled()
        field(1).performTextReplacement("early note")
        // Without a sign-in token the sync is refused with a status, and nothing reaches the
        // backend.
        tap("Sync to cloud")
        waitFor { appStatus == "Sign in to sync notes" }
        compose.onNodeWithText("Sync to cloud").assertIsNotEnabled()
        assertTrue(backend.notes.isEmpty())

        tap("⬅️")
        showCamera("https://www.keysite.example/a:b:TOKEN1")
        waitFor { appStatus == "\u2611\uFE0F Ready. SignIn successful." }
        openSettings()
        // Non-ASCII text checks that the base64 note reaches the backend intact.
        field(1).performTextReplacement("hello नमस्ते")
        compose.onNodeWithText("Sync to cloud").assertIsEnabled()
        tap("Sync to cloud")
        waitFor { backend.notes["5@Work"] == "hello नमस्ते" }
        waitFor { appStatus == "Note synced to cloud" }
        // syncNotes disables the button once the request returns.
        compose.onNodeWithText("Sync to cloud").assertIsNotEnabled()
    }

    @Test
    fun waitTimeIsPickedFromTheDropdown() {
        launchDashboard("login_keys" to setOf("4@Solo@false"))
        openSettings()
        // The dropdown's anchor shows the current wait time, 1000.
        tap("1000")
        tap("3000")
        // The menu closed after the choice, so no other item is still shown.
        assertEquals(0, compose.onAllNodesWithText("4500").fetchSemanticsNodes().size)
        compose.onNodeWithText("3000").assertExists()
        // 3000 is item 6 of the list.
        assertEquals(6, avgWaitTimeIndx)
        assertEquals("3000", avgWaitTime)
        tap("⬅️")
        // After going back, ldapPrefs begins with the font, the size and the chosen wait time.
        assertTrue(ldapPrefs, ldapPrefs.startsWith("Poppins,24px,3000,"))
    }
}
