package mam.reader.ilibrary.profile

import android.content.Context
import com.zalvivio.core.preference.PreferenceManager

/**
 * The settings a logout keeps for the next login (ProfileEditAct.actionLogout writes them back
 * before this runs): the hosts, the mode and the first-open state.
 */
private val keptOnLogout = setOf(
    "mode", "base_url_host", "dls_base_url_host", "save_welcome_dialog",
    "first_open_schoolservices", "first_open_schoolservice_userid"
)

/** Clears the rest of the signed-in user's stored settings, before the intro screen opens. */
@Suppress("UNUSED_PARAMETER", "RedundantSuspendModifier")
suspend fun actionLogoutBlocking(context: Context) {
    val preferences = PreferenceManager.getBasePreference()
    val editor = preferences.edit()
    preferences.all.keys.filter { it !in keptOnLogout }.forEach { editor.remove(it) }
    editor.commit()
}

/** Deletes the files the user left in the app's storage (downloaded books), off the main thread. */
@Suppress("RedundantSuspendModifier")
suspend fun actionLogoutAsync(activity: ProfileEditAct) {
    activity.clearInternalFiles()
}
