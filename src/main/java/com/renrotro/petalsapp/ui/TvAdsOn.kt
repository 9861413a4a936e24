/*
 * Stores "true" in tvads, then refreshes ldapPrefs with the new ads value.
 */
package com.renrotro.petalsapp.ui

object TvAdsOn : () -> Unit {
    override fun invoke() {
        tvads.value = "true"
        ldapPrefs = "Poppins,24px,$avgWaitTime,secured${secured.value},unm${profilnm.value},atd${autosaved.value},ads${tvads.value}"
    }
}
