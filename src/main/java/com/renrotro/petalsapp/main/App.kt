/*
 * Root composable that draws the navigation host inside PetalsTheme.
 */
package com.renrotro.petalsapp.main

import androidx.compose.runtime.Composable
import com.renrotro.petalsapp.ui.PetalsTheme

@Composable
fun App() {
    PetalsTheme {
        ComposableSingletons.navHost()
    }
}
