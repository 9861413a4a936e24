/*
 * Sends a blocking preflight POST and, depending on the reply, either swaps the shared API_URL or
 * only changes the status text. runBlocking holds the calling thread until the request and the
 * body read finish.
 */
package com.renrotro.petalsapp.ui

import fuel.Fuel
import fuel.post
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

// Asks the backend for the lambda endpoint and updates API_URL and appStatus accordingly.
object PrefetchRunner : () -> Unit {
    override fun invoke() {
        runBlocking {
            try {
                // The body carries the app id, the version and the current ldapPrefs, so any
                // toggles made before this call are included.
                val prefetchJson = JSONObject(
                    mapOf(
                        "da" to "111@prefetch",
                        "db" to "111@" + appId,
                        "a" to "preflight",
                        "app" to URL_APP_VERSION_ID,
                        "prefs" to ldapPrefs,
                        "origin" to "domainnameprefetch",
                        "ldap" to "renrotro_petals",
                    )
                ).toString()

                val response = Fuel.post(
                    url = API_URL,
                    parameters = listOf("Draftbook9" to "petals"),
                    body = prefetchJson,
                    headers = mapOf("Content-Type" to "application/json"),
                )

                val rspString = response.body.string()
                if (rspString.trim().contains(".lambda-url.")) {
                    API_URL = "https://" + rspString.trim()
                    appStatus = "\uD83C\uDF10 Ready to SignIn "
                } else {
                    appStatus = "\uD83D\uDCE1 Network not available"
                }
            } catch (e: Exception) {
                // Failures in building, sending or reading land here, and API_URL keeps its
                // previous value.
                appStatus = "\uD83D\uDCE1\uD83D\uDCF2 Network error"
            }

        }
    }
}
