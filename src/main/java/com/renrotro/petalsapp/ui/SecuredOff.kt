/*
 * Sets secured to "false", then rebuilds ldapPrefs so it reflects that value.
 */
package com.renrotro.petalsapp.ui

object SecuredOff : () -> Unit {
    override fun invoke() {
        secured.value = "false"
        ldapPrefs = "Poppins,24px,$avgWaitTime,secured${secured.value},unm${profilnm.value},atd${autosaved.value},ads${tvads.value}"
    }
}
