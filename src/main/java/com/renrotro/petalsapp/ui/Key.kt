package com.renrotro.petalsapp.ui

/**
 * Only keyWebSpace is a constructor property; the other arguments seed separate mutable fields.
 */
class Key(
    isPinnedkey: Boolean,
    keynum: String,
    keyspace: String,
    var keyWebSpace: String,
) {
    var isPinned: Boolean = isPinnedkey
    var keyNum: String = keynum
    var keySpace: String = keyspace
}
