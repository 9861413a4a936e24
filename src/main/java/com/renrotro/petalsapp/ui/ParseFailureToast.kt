/*
 * Suspend function object that shows a long toast reporting a parse failure for the given text.
 */
package com.renrotro.petalsapp.ui

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

internal class ParseFailureToast(
    private val text: String,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Empty text gets a bare "empty" message instead of a failure line with nothing after it.
        if (text.isEmpty())
            Toast.makeText(context, "empty", Toast.LENGTH_LONG).show()
        else
            Toast.makeText(context, "failure parsing  $text", Toast.LENGTH_LONG).show()


    }
}
