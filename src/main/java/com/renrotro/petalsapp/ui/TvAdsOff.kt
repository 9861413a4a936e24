/*
 * Stores "false" in tvads and rebuilds ldapPrefs so its ads field matches.
 */
package com.renrotro.petalsapp.ui

object TvAdsOff : () -> Unit {
    override fun invoke() {
        tvads.value = "false"
        ldapPrefs = "Poppins,24px,$avgWaitTime,secured${secured.value},unm${profilnm.value},atd${autosaved.value},ads${tvads.value}"
    }
}
