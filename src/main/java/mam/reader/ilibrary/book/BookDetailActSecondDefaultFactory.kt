/*
 * Exposes the activity's default view-model provider factory, unchanged, as an extension function.
 */
package mam.reader.ilibrary.book

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

fun ComponentActivity.bookDetailActSecondDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
    defaultViewModelProviderFactory
