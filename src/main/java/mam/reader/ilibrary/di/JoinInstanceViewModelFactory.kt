/*
 * Builds a JoinInstanceViewModel for a Koin definition from the repository bound under the "api"
 * qualifier.
 */
package mam.reader.ilibrary.di

import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import mam.reader.ilibrary.profile.viewmodel.JoinInstanceViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object JoinInstanceViewModelFactory : Function2<Scope, ParametersHolder, JoinInstanceViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): JoinInstanceViewModel {
        // The qualifier must match the one used when ApiELibraryRepository was registered, or
        // resolution fails when the view model is created.
        return JoinInstanceViewModel(scope.get<ApiELibraryRepository>(qualifier = named("api")))
    }
}
