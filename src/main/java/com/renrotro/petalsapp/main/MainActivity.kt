/*
 * Loads saved login keys and app settings from the "space_keys" preferences into shared top-level
 * state, then shows the Compose UI. onCreate parses each stored key entry into a Key and adds it
 * to keySet, keyPrefStringSet and, if pinned, pinnedKeySet. It then reads the app id, API URL,
 * country code and profile name, and copies the stored space descriptions. onResume reads the app
 * id and space descriptions again through the saved preferences reference, so onCreate has to run
 * first and set it.
 */
package com.renrotro.petalsapp.main

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.renrotro.petalsapp.ui.API_URL
import com.renrotro.petalsapp.ui.Key
import com.renrotro.petalsapp.ui.Url
import com.renrotro.petalsapp.ui.acceptname
import com.renrotro.petalsapp.ui.appId
import com.renrotro.petalsapp.ui.ccode
import com.renrotro.petalsapp.ui.conn
import com.renrotro.petalsapp.ui.keyPrefStringSet
import com.renrotro.petalsapp.ui.keySet
import com.renrotro.petalsapp.ui.memSpaceDescStringSet
import com.renrotro.petalsapp.ui.pinnedKeySet
import com.renrotro.petalsapp.ui.profilnm
import com.renrotro.petalsapp.ui.shrdPreferences

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Each creation replaces the previous set, so entries added before this point are dropped.
        keyPrefStringSet = mutableSetOf("")

        val sharedPreferences =
            getSharedPreferences(
                "space_keys",
                MODE_PRIVATE
            )
        // Kept in the global so onResume and other code can reread preferences without a Context.
        shrdPreferences = sharedPreferences

        if (sharedPreferences != null) {
            val storedKeys: Set<String>? = sharedPreferences.getStringSet(
                "login_keys",
                mutableSetOf()
            )
            // Each stored entry is "keyNum@keySpace[:keyWebSpace]@pinned"
            storedKeys?.forEach {entry->
                try {
                    // An entry with fewer than two "@" parts throws at id[1]. The outer catch logs
                    // it and skips only that entry.
                    val id = entry.split("@");
                    // A missing third part becomes false, so "k@a" loads as an unpinned key.
                    val pinned = try { id[2].toBoolean() } catch (e: Exception){ false }
                    // With "k@a:b@true", keySpace is "a" and keyWebSpace is "b"; with "k@a@true",
                    // keySpace is "a" and keyWebSpace is empty.
                    val keySpace = if (id[1].contains(":")){
                        val itemParts = id[1].split(":")
                        itemParts[0].trim()
                    }else{
                        id[1].trim()
                    }
                    val keyWebSpace = if (id[1].contains(":")){
                        val itemParts = id[1].split(":")
                        itemParts[1].trim()
                    }else{
                        ""
                    }
                    val key = Key(pinned,id[0].trim(),keySpace, keyWebSpace)
                    // Keys are matched on trimmed keyNum. A later entry with the same number, or
                    // one already in keySet, is skipped entirely, including its raw string.
                    val existing = keySet.firstOrNull { it.keyNum.trim() == id[0].trim() }

                    if (existing==null){
                        keySet.add(key)
                        keyPrefStringSet.add(entry)
                        if (key.isPinned){
                            pinnedKeySet.add(key)
                        }

                    }
                } catch (e: Exception) {
                    Log.e("pinnedkey", "onCreate: $e ", )
                }

            }

            // The default only covers a missing key. The elvis fallback to the current appId
            // applies only when getString returns null.
            appId = sharedPreferences.getString("app_id", "") ?: appId
            API_URL = sharedPreferences.getString("api_url", "") ?: ""
            // Each onCreate adds another Url for the current API_URL to conn.
            conn.add(Url(API_URL))

            ccode.value = sharedPreferences.getString("ccd", "") ?: ""
            profilnm.value = sharedPreferences.getString("unm", "") ?: ""
            acceptname = false
            // A name prompt is enabled only when no profile name was stored.
            if (profilnm.value.isEmpty()) {
                acceptname = true
            }
        }
        // This does not clear memSpaceDescStringSet first, so earlier descriptions stay. onResume
        // clears before reloading.
        sharedPreferences.getStringSet(
            "space_desc",
            mutableSetOf()
        )?.forEach { desc ->
            memSpaceDescStringSet.add(desc)}
        setContent {
            App()
        }
    }
    override fun onResume() {
        super.onResume()
        appId =
            shrdPreferences?.getString("app_id", "") ?: appId

        // Clearing first makes the in-memory set match the stored set exactly.
        memSpaceDescStringSet.clear()
        shrdPreferences?.getStringSet(
            "space_desc",
            mutableSetOf()
        )?.forEach { desc ->
            memSpaceDescStringSet.add(desc)}
    }
}
