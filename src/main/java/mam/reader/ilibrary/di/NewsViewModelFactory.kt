/*
 * Creates a NewsViewModel for Koin, resolving ApiELibraryRepository from the scope under the "api"
 * qualifier.
 */
package mam.reader.ilibrary.di

import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import mam.reader.ilibrary.news.viewmodel.NewsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object NewsViewModelFactory : Function2<Scope, ParametersHolder, NewsViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): NewsViewModel {
        // A fresh view model comes back on every call, and any instance reuse is left to the
        // caller.
        return NewsViewModel(scope.get<ApiELibraryRepository>(qualifier = named("api")))
    }
}
