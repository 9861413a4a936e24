/*
 * Sets autosaved to "true" first, so the rebuilt ldapPrefs string picks up "atdtrue".
 */
package com.renrotro.petalsapp.ui

object AutosavedOn : () -> Unit {
    override fun invoke() {
        autosaved.value = "true"
        ldapPrefs = "Poppins,24px,$avgWaitTime,secured${secured.value},unm${profilnm.value},atd${autosaved.value},ads${tvads.value}"
    }
}
