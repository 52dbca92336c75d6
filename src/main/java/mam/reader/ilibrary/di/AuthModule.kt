package mam.reader.ilibrary.di

import mam.reader.ilibrary.auth.viewmodel.AuthViewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The sign-in and registration screens' view model, one per screen, on the auth ("api_auth") and
 * REST ("api") repositories.
 */
val authModule = module {
    factory { AuthViewModel(get(named("api_auth")), get(named("api"))) }
}
