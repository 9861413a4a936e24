/*
 * Mutable holder for a pinned flag plus three string fields.
 */
package com.renrotro.petalsapp.ui

class Key(
    var isPinned: Boolean,
    var keyNum: String,
    var keySpace: String,
    var keyWebSpace: String,
)
