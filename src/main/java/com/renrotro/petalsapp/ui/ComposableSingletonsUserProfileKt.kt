/*
 * Holds one shared label lambda for the user profile screen, created once and rendered through
 * StyledButtonTextSmall.
 */
package com.renrotro.petalsapp.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared button content for the user profile screen.
object ComposableSingletonsUserProfileKt {
    /**
     * Same text as the welcome screen's nextLabel, but kept as a separate instance with its own
     * key.
     */
    @Suppress("UNCHECKED_CAST")
    internal val nextLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            key = -1362980985,
            tracked = false,
            block = @Composable { _: RowScope -> StyledButtonTextSmall("Next") },
        ) as Function3<RowScope, Composer, Int, Unit>
}
