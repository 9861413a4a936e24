/*
 * Dashboard tests. Each one stores login_keys in the "num@space[:web]@pinned" form that storeKey
 * writes, opens the dashboard through launchDashboard, and checks the key tiles, selection, the
 * workspace icons and the links to other screens.
 */
package com.renrotro.petalsapp

import android.view.WindowManager
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.renrotro.petalsapp.ui.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DashboardTest : AppTest() {
    /**
     * Key 3 is pinned and has a web space after the colon. Its tiles show only "Gamma", and the
     * tiles of "Alpha One" show only "Alpha".
     */
    private val keys = setOf("1@Alpha One@false", "2@Beta@false", "3@Gamma:www.site.example@true")

    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test
    fun keysAreListedInSpacesAndRecentSpacesAndTilesSelect() {
        launchDashboard("login_keys" to keys)
        compose.onNodeWithText("Ann's Spaces").assertExists()
        // Three stored keys; the "+" placeholder in keySet is not counted.
        compose.onNodeWithText("| 3 / 100 ").assertExists()
        // Each key has a tile in Recent Spaces and one in Ann's Spaces; the pinned one shows 📌.
        listOf("Alpha", "Beta", "Gamma").forEach { assertEquals(it, 2, count(it)) }
        // Two pins: one on each of key 3's two tiles.
        assertEquals(2, count("📌"))
        compose.onNodeWithText("Add New Key").assertExists()

        // Either copy of a tile selects its key into key_. This test taps the first copy here and
        // the second copy of Gamma below.
        compose.onAllNodesWithText("Beta")[0].performClickAndIdle()
        assertEquals("2", key_.keyNum)
        // The header shows the key number, two spaces, "@ " and the space name.
        compose.onNodeWithText("2  @ Beta").assertExists()
        compose.onAllNodesWithText("Gamma")[1].performClickAndIdle()
        assertEquals("www.site.example", key_.keyWebSpace)
        compose.onNodeWithText("3  @ Gamma").assertExists()

        // The "+" tile opens the scan screen and sets appStatus, including its trailing space.
        tap("Add New Key")
        compose.onNodeWithText("Scan to add a login key").assertExists()
        assertEquals("☑️ Ready to connect ", appStatus)
    }

    @Test
    fun togglesFlipTheirFlagsAndLdapPrefs() {
        launchDashboard("login_keys" to setOf("4@Solo@false"))
        // Icons 0, 2 and 3 drive autosaved, secured and tvads. ldapPrefs carries each one as its
        // field name followed by the value, for example "atdtrue".
        for ((index, flag, field) in listOf(Triple(0, autosaved, "atd"), Triple(2, secured, "secured"), Triple(3, tvads, "ads"))) {
            workspaceIcon(index).performClickAndIdle()
            assertEquals("true", flag.value)
            assertTrue(ldapPrefs, ldapPrefs.contains(field + "true"))
            // The icon shown now is the other one, whose tap turns the flag off again.
            workspaceIcon(index).performClickAndIdle()
            assertEquals("false", flag.value)
            assertTrue(ldapPrefs, ldapPrefs.contains(field + "false"))
        }
    }

    @Test
    fun pinIconPinsAndUnpinsTheSelectedKey() {
        launchDashboard("login_keys" to setOf("4@Solo@false"))
        compose.onNodeWithText("📌").assertDoesNotExist()
        workspaceIcon(4).performClickAndIdle()
        // Recent Spaces is rebuilt at once; after a restart both lists show the pin.
        assertEquals(1, count("📌"))
        // The saved set holds an empty entry plus a single entry for key 4, because storeKey
        // removes the old entry with the same number before adding the new one.
        assertEquals(setOf("", "4@Solo@true"), prefs.getStringSet("login_keys", null))
        workspaceIcon(4).performClickAndIdle()
        compose.onNodeWithText("📌").assertDoesNotExist()
        assertEquals(setOf("", "4@Solo@false"), prefs.getStringSet("login_keys", null))

        // Pins the key again and passes the saved set into the relaunch, so that the restart loads
        // a pinned key.
        workspaceIcon(4).performClickAndIdle()
        launchDashboard("login_keys" to prefs.getStringSet("login_keys", null)!!)
        // After the restart, key 4 has a pin in both lists.
        assertEquals(2, count("📌"))
    }

    @Test
    fun linksNavigateAndOnlyTheDashboardIsSecure() {
        val scenario = launchDashboard("login_keys" to setOf("4@Solo@false"))
        fun secure(): Boolean {
            var flags = 0
            scenario.onActivity { flags = it.window.attributes.flags }
            // The infix and binds tighter than !=, so this reads as (flags and FLAG_SECURE) != 0.
            return flags and WindowManager.LayoutParams.FLAG_SECURE != 0
        }
        assertTrue(secure())
        // Icon 1 opens Space Settings, where the secure flag must be off.
        workspaceIcon(1).performClickAndIdle()
        compose.onNodeWithText("Space Settings").assertExists()
        assertTrue(!secure())
        tap("⬅️")
        compose.onNodeWithText("Recent Spaces").assertExists()
        tap("Recovery")
        compose.onNodeWithText("Show Recovery QR code").assertExists()
        tap("⬅️")
        // Sign Out goes back to the Welcome screen, whose title is ProfileSpaces.
        tap("Sign Out")
        compose.onNodeWithText("ProfileSpaces").assertExists()
    }
}
