// Stand-in for Firebase (com.google.firebase), whose servers can't be had here: only the members
// the app calls.
package com.google.firebase

import android.content.Context

/** The entry point the Kotlin calls hang on. */
object Firebase

/** Makes the Firebase app called [name] with [options]. */
fun Firebase.initialize(context: Context, options: FirebaseOptions, name: String): FirebaseApp =
    FirebaseApp.initializeApp(context, options, name)
