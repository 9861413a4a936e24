/*
 * Holds one prebuilt composable lambda in a singleton, so the recovery settings button reuses the
 * same label object instead of building a new lambda on each call.
 */
package com.renrotro.petalsapp.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared button content for the recovery settings screen.
object ComposableSingletonsRecoverySettingsKt {
    /**
     * The cast gives the raw three-parameter form (row scope, composer, change flags) that button
     * content slots take; tracked is false because the label never changes.
     */
    @Suppress("UNCHECKED_CAST")
    internal val showRecoveryQrLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            key = -1028263066,
            tracked = false,
            block = @Composable { _: RowScope -> Text("Show Recovery QR code") },
        ) as Function3<RowScope, Composer, Int, Unit>
}
