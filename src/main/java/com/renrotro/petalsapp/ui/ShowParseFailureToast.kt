/*
 * Shows a long toast reporting a parse failure with the offending text, or the word empty when
 * there is none.
 */
package com.renrotro.petalsapp.ui

import android.content.Context
import android.widget.Toast

internal fun showParseFailureToast(
    text: String,
    context: Context
) {
    if (text.isEmpty()) {
        Toast.makeText(context, "empty", Toast.LENGTH_LONG).show()
    } else {
        Toast.makeText(context, "failure parsing  " + text, Toast.LENGTH_LONG).show()
    }
}
