package com.renrotro.petalsapp.main

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.renrotro.petalsapp.ui.Key
import com.renrotro.petalsapp.ui.ccode
import com.renrotro.petalsapp.ui.keyPrefStringSet
import com.renrotro.petalsapp.ui.pinnedKeySet
import com.renrotro.petalsapp.ui.profilnm
import com.renrotro.petalsapp.ui.shrdPreferences

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reset to a set holding one empty string, not an empty set, before stored entries are
        // appended below.
        enableEdgeToEdge()

        keyPrefStringSet = mutableSetOf("")

        val sharedPreferences =
            getSharedPreferences(
                "space_keys",
                MODE_PRIVATE
            )
        shrdPreferences = sharedPreferences

        if (sharedPreferences != null) {
            val keySet: Set<String>? = sharedPreferences.getStringSet(
                "login_keys",
                mutableSetOf()
            )
            // Each stored entry is "keyNum@priv[:sub]@pinned"
            keySet?.forEach {kid->
                try {
                    // Entries with fewer than two "@" parts throw here or below and are only
                    // logged, so one bad entry never stops the rest loading.
                    val id = kid.split("@");
                    // A missing third part counts as not pinned instead of dropping the entry.
                    val pined = try { id[2].toBoolean() } catch (e: Exception){ false }
                    // With "k@a:b@true", priv is "a" and skid is "b"; with "k@a@true", priv is "a"
                    // and skid is empty.
                    val priv = if (id[1].contains(":")){
                        val itemParts = id[1].split(":")
                        itemParts[0].trim()
                    }else{
                        id[1].trim()
                    }
                    val skid = if (id[1].contains(":")){
                        val itemParts = id[1].split(":")
                        itemParts[1].trim()
                    }else{
                        ""
                    }
                    val kmd = Key(pined,id[0].trim(),priv, skid)
                    // Deduplicates on the trimmed key number, so a later stored entry with the
                    // same number as an earlier one is skipped, pinned or not.
                    val kh = com.renrotro.petalsapp.ui.keySet.firstOrNull { it.keyNum.trim() == id[0].trim() }

                    if (kh==null){
                        com.renrotro.petalsapp.ui.keySet.add(kmd)
                        com.renrotro.petalsapp.ui.keyPrefStringSet.add(kid)
                        if (kmd.isPinned){
                            pinnedKeySet.add(kmd)
                        }

                    }
                } catch (e: Exception) {
                    Log.e("pinnedkey", "onCreate: $e ", )
                }

            }

            // getString returns the "" default when "app_id" is absent, so an existing appId is
            // overwritten with "" rather than kept.
            com.renrotro.petalsapp.ui.appId = sharedPreferences.getString("app_id", "") ?: com.renrotro.petalsapp.ui.appId
            com.renrotro.petalsapp.ui.API_URL = sharedPreferences.getString("api_url", "") ?: ""
            com.renrotro.petalsapp.ui.conn.add(com.renrotro.petalsapp.ui.Url(com.renrotro.petalsapp.ui.API_URL))

            ccode.value = sharedPreferences.getString("ccd", "") ?: ""
            profilnm.value = sharedPreferences.getString("unm", "") ?: ""
            // acceptname ends true only when no stored profile name exists.
            com.renrotro.petalsapp.ui.acceptname = false
            if (profilnm.value.isEmpty()) {
                com.renrotro.petalsapp.ui.acceptname = true
            }
        }
        // Runs outside the null check above; memSpaceDescStringSet is not cleared here, unlike in
        // onResume.
        sharedPreferences.getStringSet(
            "space_desc",
            mutableSetOf()
        )?.forEach { sdbs ->
            com.renrotro.petalsapp.ui.memSpaceDescStringSet.add(sdbs)}
        setContent {
            App()
        }
    }
    override fun onResume() {
        super.onResume()
        com.renrotro.petalsapp.ui.appId =
            shrdPreferences?.getString("app_id", "") ?: com.renrotro.petalsapp.ui.appId

        // Cleared first so reloading on each resume mirrors the stored set without piling up
        // duplicates.
        com.renrotro.petalsapp.ui.memSpaceDescStringSet.clear()
        shrdPreferences?.getStringSet(
            "space_desc",
            mutableSetOf()
        )?.forEach { sdbs ->
            com.renrotro.petalsapp.ui.memSpaceDescStringSet.add(sdbs)}
    }
}
