package com.android.amplayer.model

import java.io.Serializable

/**
 * A song the player plays: [songId] names it (its listened position is saved under it), [title]
 * shows in the notification, [source] is the address of its audio file.
 */
data class ASong(val songId: String, val title: String?, val source: String) : Serializable
