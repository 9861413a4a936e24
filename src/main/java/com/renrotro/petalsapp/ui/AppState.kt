package com.renrotro.petalsapp.ui

import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import fuel.Fuel
import fuel.post
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

// State shared by the screens. What outlives a restart goes to the "space_keys" prefs, under the
// names MainActivity reads back: login_keys, app_id, ccd, unm and space_desc.

// Element 0 is the "+" placeholder that the Dashboard shows until a key is added.
val keySet: MutableSet<Key> = linkedSetOf(Key(false, "+", "Add New Key", ""))
val pinnedKeySet: MutableSet<Key> = linkedSetOf()
var keyPrefStringSet: MutableSet<String> = mutableSetOf()
val memSpaceDescStringSet: MutableSet<String> = mutableSetOf()
var shrdPreferences: SharedPreferences? = null
var appId = ""
val ccode = mutableStateOf("")
val profilnm = mutableStateOf("")
var acceptname = true
val autosaved = mutableStateOf("false")
val secured = mutableStateOf("false")
val tvads = mutableStateOf("false")
var ldapPrefs = ""
var avgWaitTime = "1000"
var avgWaitTimeIndx = 2
val scannedDomain = mutableStateOf("")
val runonce = mutableStateOf("true")
val key_ = Key(false, "", "", "")
var signInToken = ""
var appStatus by mutableStateOf("")

// The backend: MainActivity sets it from the "api_url" pref and adds it to conn, the endpoints
// that runOnceTask prefetches the sign-in address from.
var API_URL = ""
const val URL_APP_VERSION_ID = "petals-1.0"

class Url(val url: String)

val conn = mutableListOf<Url>()

fun regCouponCode(code: String) {
    ccode.value = code
    shrdPreferences?.edit()?.putString("ccd", code)?.apply()
}

fun getDashButtonText(): String = if (profilnm.value.trim().isEmpty()) "Next" else "Unlock"

fun regProfilName(name: String) {
    profilnm.value = name
    acceptname = false
    shrdPreferences?.edit()?.putString("unm", name)?.apply()
}

fun regAppId(secret: String) {
    appId = secret
    shrdPreferences?.edit()?.putString("app_id", secret)?.apply()
}

// Replaces the key's login_keys entry with "keyNum@keySpace[:keyWebSpace]@pinned".
private fun storeKey(key: Key) {
    keyPrefStringSet.removeAll { it.split("@")[0].trim() == key.keyNum }
    val space = if (key.keyWebSpace.isEmpty()) key.keySpace else key.keySpace + ":" + key.keyWebSpace
    keyPrefStringSet.add(key.keyNum + "@" + space + "@" + key.isPinned)
    shrdPreferences?.edit()?.putStringSet("login_keys", keyPrefStringSet.toSet())?.apply()
}

fun addNewKey(key: Key) {
    keySet.add(key)
    storeKey(key)
}

fun togglePinKey(hKey: Key) {
    val key = keySet.firstOrNull { it.keyNum == hKey.keyNum } ?: return
    key.isPinned = !key.isPinned
    if (key.isPinned) pinnedKeySet.add(key) else pinnedKeySet.remove(key)
    storeKey(key)
}

fun runOnceTask(endpoint: Url) {
    API_URL = endpoint.url
    PrefetchRunner()
}

fun updateKeyNote(text: String, key: Key) {
    memSpaceDescStringSet.removeAll { it.split("@")[0] == key.keyNum }
    memSpaceDescStringSet.add(key.keyNum + "@" + text)
    shrdPreferences?.edit()?.putStringSet("space_desc", memSpaceDescStringSet.toSet())?.apply()
}

// Posts an action to the backend as the app's other requests do and returns its trimmed reply.
internal fun postAction(action: String, da: String, db: String, vararg extra: Pair<String, String>): String =
    runBlocking {
        val body = JSONObject(
            mapOf(
                "da" to da,
                "db" to db,
                "a" to action,
                "app" to URL_APP_VERSION_ID,
                "prefs" to ldapPrefs,
                "origin" to key_.keyWebSpace,
                "ldap" to "renrotro_petals",
            ) + extra
        ).toString()
        Fuel.post(API_URL, listOf("Draftbook9" to "petals"), body, mapOf("Content-Type" to "application/json"))
            .body.string().trim()
    }

// Sends the base64 note for the signed-in key; blocks, so SpaceConfig runs it on its own thread.
fun syncNotes(note: String, syncBtnEnabld: MutableState<Boolean>) {
    appStatus = try {
        postAction("sync", "${key_.keyNum}@${key_.keySpace}", "$signInToken@$appId", "note" to note)
    } catch (e: Exception) {
        "\uD83D\uDCE1\uD83D\uDCF2 Network error"
    }
    syncBtnEnabld.value = false
}

fun onWaitTimeSelected(waitTimeMenuExpanded: MutableState<Boolean>, selectIndx: MutableState<Int>, index: Int, waitTime: String) {
    waitTimeMenuExpanded.value = false
    selectIndx.value = index
    avgWaitTimeIndx = index
    avgWaitTime = waitTime
}

@Composable
fun waitTimeItemText(waitTime: String) {
    StyledDropdownText(waitTime)
}
