/*
 * Returns the creation extras from the given producer when one is passed, otherwise the activity's
 * default view-model creation extras.
 */
package mam.reader.ilibrary.book

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

fun ComponentActivity.bookDetailActDefaultViewModelCreationExtras(
    extrasProducer: (() -> CreationExtras)? = null
): CreationExtras =
    extrasProducer?.invoke() ?: defaultViewModelCreationExtras
