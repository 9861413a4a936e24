/*
 * Stores "true" in secured and regenerates ldapPrefs from all four current flags.
 */
package com.renrotro.petalsapp.ui

object SecuredOn : () -> Unit {
    override fun invoke() {
        secured.value = "true"
        ldapPrefs = "Poppins,24px,$avgWaitTime,secured${secured.value},unm${profilnm.value},atd${autosaved.value},ads${tvads.value}"
    }
}
