/*
 * Returns the activity's own view-model store through an extension function.
 */
package mam.reader.ilibrary.book

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

fun ComponentActivity.bookDetailActDefaultViewModelStore(): ViewModelStore =
    viewModelStore
