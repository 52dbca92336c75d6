/*
 * Builds a QuickResponseViewModel for a Koin definition from the repository registered under the
 * "api" qualifier.
 */
package mam.reader.ilibrary.di

import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import mam.reader.ilibrary.quickresponse.QuickResponseViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object QuickResponseViewModelFactory : Function2<Scope, ParametersHolder, QuickResponseViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): QuickResponseViewModel {
        // Koin throws when resolving if no ApiELibraryRepository carries the "api" name in this
        // scope.
        return QuickResponseViewModel(scope.get<ApiELibraryRepository>(qualifier = named("api")))
    }
}
