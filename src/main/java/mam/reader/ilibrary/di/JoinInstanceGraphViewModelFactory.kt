/*
 * Builds a JoinInstanceGraphViewModel for a Koin definition, taking its repository from the given
 * scope under the "graphql" qualifier.
 */
package mam.reader.ilibrary.di

import com.zalvivio.ilibrarycore.api.GraphQLApiElibraryRepository
import mam.reader.ilibrary.profile.viewmodel.JoinInstanceGraphViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object JoinInstanceGraphViewModelFactory : Function2<Scope, ParametersHolder, JoinInstanceGraphViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): JoinInstanceGraphViewModel {
        // Koin throws if no GraphQLApiElibraryRepository is bound with exactly this qualifier, and
        // each call returns a new view model.
        return JoinInstanceGraphViewModel(scope.get<GraphQLApiElibraryRepository>(qualifier = named("graphql")))
    }
}
