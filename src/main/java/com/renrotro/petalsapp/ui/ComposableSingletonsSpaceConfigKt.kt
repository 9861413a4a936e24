/*
 * Keeps the space configuration buttons' label lambdas as singleton values, created once and
 * shared by every composition that uses them. Each lambda renders its text through
 * StyledButtonTextSmall.
 */
package com.renrotro.petalsapp.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared button content for the space configuration screen.
object ComposableSingletonsSpaceConfigKt {
    /**
     * The cast exposes the lambda as a RowScope content function with explicit Composer and flags
     * parameters.
     */
    @Suppress("UNCHECKED_CAST")
    internal val updateLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            key = -1433862352,
            tracked = false,
            block = @Composable { _: RowScope -> StyledButtonTextSmall("Update") },
        ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * The text is assembled each time the lambda runs, from key_'s keyNum and keySpace; for
     * example keyNum 3 with keySpace home renders "Sync Note to 3@home".
     */
    @Suppress("UNCHECKED_CAST")
    internal val syncNoteLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            key = -222762243,
            tracked = false,
            block = @Composable { _: RowScope -> StyledButtonTextSmall("Sync Note to ${key_.keyNum}@${key_.keySpace}") },
        ) as Function3<RowScope, Composer, Int, Unit>
}
