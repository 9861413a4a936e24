/*
 * Sets the shared autosaved value to "false", then rebuilds ldapPrefs so its atd part reads
 * "atdfalse".
 */
package com.renrotro.petalsapp.ui

object AutosavedOff : () -> Unit {
    override fun invoke() {
        autosaved.value = "false"
        ldapPrefs = "Poppins,24px,$avgWaitTime,secured${secured.value},unm${profilnm.value},atd${autosaved.value},ads${tvads.value}"
    }
}
