/*
 * Runs a QR-code sign-in as a no-argument callback: it probes the scanned URL, settles which
 * origin to report, refuses when a stored key's domain differs, then posts a login request. The
 * outcome is published through the shared appStatus and refresh state. runBlocking holds the
 * calling thread until the whole sequence finishes.
 */
package com.renrotro.petalsapp.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

import fuel.Fuel
import fuel.get
import fuel.post

import kotlinx.coroutines.runBlocking

import org.json.JSONObject

// Checks the scanned domain, then signs in with the scanned key
internal class QrSignInAction(
    private val keyNum: MutableState<String>,
    private val url: String,
    private var origin: String?,
    private val keySpace: MutableState<String>,
    private val token: String,
    private val refresh: MutableState<String>,
    private val haptic: HapticFeedback
) : Function0<Unit> {
    override fun invoke() {
        runBlocking {
            appStatus = "SigningIn with \uD83D\uDD11 ${keyNum.value}"
            try {
                try {
                    val reachability = Fuel.get(url)
                    // Any status above 350, such as 404, or a failed probe replaces the scanned
                    // origin with the fixed "domainname". Because origin is a property, that
                    // replacement persists for later invocations of this instance.
                    if (reachability.statusCode > 350) {
                        origin = "domainname"
                    } else {
                        if (origin != null) scannedDomain.value = "\u2611 ${origin}"
                    }
                } catch (e: Exception) {
                    origin = "domainname"
                }
                // The check applies only when a stored web space is non-blank. Trimming lets "
                // example.org " match "example.org", while a null origin never matches a non-blank
                // space.
                if (key_.keyWebSpace.trim().length != 0 && origin?.trim() != key_.keyWebSpace.trim()) {
                    appStatus = "Key domains don't match. Add new key to login."
                    return@runBlocking
                }
                val body = JSONObject(
                    mapOf(
                        "da" to "${keyNum.value}@${keySpace.value}",
                        "db" to token + "@" + appId,
                        "a" to "login",
                        "app" to URL_APP_VERSION_ID,
                        "prefs" to ldapPrefs,
                        "origin" to origin,
                        "ldap" to "renrotro_petals"
                    )
                ).toString()
                // The trimmed reply text itself becomes the status unless it is exactly success.
                val response = Fuel.post(API_URL, listOf("Draftbook9" to "petals"), body, mapOf("Content-Type" to "application/json"))
                var result = response.body.string()
                // Only an exact success stores the token and key fields, so a failed login leaves
                // the previous key untouched.
                if (result.trim() == "success") {
                    signInToken = token
                    key_.keyNum = keyNum.value
                    key_.keySpace = keySpace.value
                    result = "\u2611\uFE0F Ready. SignIn successful."
                }
                appStatus = result
                // A fresh random string changes the state so that observers of refresh recompose.
                refresh.value = Math.random().toString()
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            } catch (e: Exception) {
                // This catches failures from the POST or from reading the body, because probe
                // failures are absorbed earlier.
                appStatus = "\uD83D\uDCE1\uD83D\uDCF2 Network error"
            }
        }
    }
}
