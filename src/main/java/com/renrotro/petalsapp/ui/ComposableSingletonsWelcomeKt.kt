/*
 * Keeps the welcome screen's two button labels as singleton composable lambdas, so repeated
 * compositions reuse the same objects. Both render fixed text through StyledButtonTextSmall.
 */
package com.renrotro.petalsapp.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared button content for the welcome screen.
object ComposableSingletonsWelcomeKt {
    /**
     * Casting to the raw function type lets this value be passed where row-scoped button content
     * is expected.
     */
    @Suppress("UNCHECKED_CAST")
    internal val unlockLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            key = 649883587,
            tracked = false,
            block = @Composable { _: RowScope -> StyledButtonTextSmall("Unlock") },
        ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Shares the "Next" text with the user profile screen's label but uses its own key.
     */
    @Suppress("UNCHECKED_CAST")
    internal val nextLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            key = -1048953176,
            tracked = false,
            block = @Composable { _: RowScope -> StyledButtonTextSmall("Next") },
        ) as Function3<RowScope, Composer, Int, Unit>
}
