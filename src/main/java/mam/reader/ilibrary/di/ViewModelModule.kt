/*
 * Builds the Koin module for the app's view models and its one local database repository. Each
 * view model is tied by qualifier to the repository it needs: REST ones to "api", GraphQL ones to
 * "graphql", the borrow one to "mccp" and uploads to "storageclient". The local-data ones get the
 * Application instead. Koin resolves these definitions only when something asks for them. So a
 * wrong qualifier, or a repository appModule never declared under that name, fails when that view
 * model is first requested, not when the app starts. The database repository is the only single;
 * every other definition here is a factory.
 */
package mam.reader.ilibrary.di

import com.zalvivio.ilibrarycore.db.LocalELibraryDBRepository
import mam.reader.ilibrary.book.viewmodel.BookBorrowViewModel
import mam.reader.ilibrary.book.viewmodel.BookGraphViewModel
import mam.reader.ilibrary.book.viewmodel.BookViewModel
import mam.reader.ilibrary.dls.viewmodel.DLSViewModel
import mam.reader.ilibrary.donation.donation_box.viewmodel.DonationBoxViewModel
import mam.reader.ilibrary.donation.donation_payment.viewmodel.DonationPaymentSummaryViewModel
import mam.reader.ilibrary.donation.donation_program.viewmodel.DonationProgramViewModel
import mam.reader.ilibrary.donation.donatur_list.viewmodel.BookDonaturViewModel
import mam.reader.ilibrary.epustaka.viewmodel.EPustakaViewModel
import mam.reader.ilibrary.epustaka.viewmodel.EpustakaGraphViewModel
import mam.reader.ilibrary.filter.viewmodel.FilterGraphViewModel
import mam.reader.ilibrary.filter.viewmodel.FilterViewModel
import mam.reader.ilibrary.landing.eresources.EResourcesViewModel
import mam.reader.ilibrary.landing.viewmodel.CommentViewModel
import mam.reader.ilibrary.landing.viewmodel.LandingGraphViewModel
import mam.reader.ilibrary.landing.viewmodel.LandingViewModel
import mam.reader.ilibrary.landing.viewmodel.QrCheckStatusViewModel
import mam.reader.ilibrary.landing.viewmodel.QrScanGraphViewModel
import mam.reader.ilibrary.landing.viewmodel.TryOutViewModel
import mam.reader.ilibrary.localdb.viewmodel.BookReadingViewModel
import mam.reader.ilibrary.localdb.viewmodel.MediaLocalViewModel
import mam.reader.ilibrary.localdb.viewmodel.TempBookmarksViewModel
import mam.reader.ilibrary.localdb.viewmodel.TempHighlightViewModel
import mam.reader.ilibrary.news.viewmodel.NewsGraphViewModel
import mam.reader.ilibrary.news.viewmodel.NewsViewModel
import mam.reader.ilibrary.notification.viewmodel.NotificationViewModel
import mam.reader.ilibrary.passinggrade.viewmodel.PassingGradeGraphViewModel
import mam.reader.ilibrary.profile.viewmodel.JoinInstanceGraphViewModel
import mam.reader.ilibrary.profile.viewmodel.JoinInstanceViewModel
import mam.reader.ilibrary.profile.viewmodel.JoinToSchoolViewModel
import mam.reader.ilibrary.profile.viewmodel.ProfileGraphViewModel
import mam.reader.ilibrary.profile.viewmodel.ProfileViewModel
import mam.reader.ilibrary.profile.viewmodel.UserFollowViewModel
import mam.reader.ilibrary.quickresponse.QuickResponseViewModel
import mam.reader.ilibrary.recommendation.viewmodel.RecommendationViewModel
import mam.reader.ilibrary.reporting.ReportingViewModel
import mam.reader.ilibrary.search.viewmodel.SearchViewModel
import mam.reader.ilibrary.shelf.viewmodel.ShelfViewModel
import mam.reader.ilibrary.splashscreen.viewmodel.ProvisioningViewModel
import mam.reader.ilibrary.teacher.viewmodel.TeacherViewModel
import mam.reader.ilibrary.timeline.viewmodel.TimeLineViewModel
import mam.reader.ilibrary.training.viewmodel.TrainingViewModel
import mam.reader.ilibrary.uploadviewmodel.UploadFileViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The view models, each a factory so that every screen gets its own instance, on the repositories
 * of appModule ("api", "api_auth", "mccp", "graphql", "storageclient"), and the device's database.
 */
val viewModelModule = module {

    // Declared as single, so every consumer in the process shares one database repository built on
    // the application context. It is the one definition in this module with no name, so an
    // unqualified get() of its type resolves to it.
    single { LocalELibraryDBRepository(androidContext()) }

    // These qualifiers are held once and reused by the many definitions below. Each name has to
    // match the name appModule gave its repository exactly, or Koin cannot resolve it.
    val api = named("api")
    val graphql = named("graphql")

    // These two view models take two repositories each, the REST one and the auth one. Their
    // argument order has to follow the constructor's parameter order.
    factory { LandingViewModel(get(api), get(named("api_auth"))) }
    factory { ProfileViewModel(get(api), get(named("api_auth"))) }
    factory { BookBorrowViewModel(get(named("mccp"))) }
    factory { UploadFileViewModel(get(named("storageclient"))) }
    // The second get() has no qualifier. Koin matches it by the type of ShelfViewModel's second
    // parameter alone, unlike the named repositories around it.
    factory { ShelfViewModel(get(api), get()) }

    factory { BookViewModel(get(api)) }
    factory { BookDonaturViewModel(get(api)) }
    factory { CommentViewModel(get(api)) }
    factory { DLSViewModel(get(api)) }
    factory { DonationBoxViewModel(get(api)) }
    factory { DonationPaymentSummaryViewModel(get(api)) }
    factory { DonationProgramViewModel(get(api)) }
    factory { EPustakaViewModel(get(api)) }
    factory { EResourcesViewModel(get(api)) }
    factory { FilterViewModel(get(api)) }
    factory { JoinToSchoolViewModel(get(api)) }
    factory { NotificationViewModel(get(api)) }
    factory { ProvisioningViewModel(get(api)) }
    factory { QrCheckStatusViewModel(get(api)) }
    factory { RecommendationViewModel(get(api)) }
    factory { SearchViewModel(get(api)) }
    factory { TeacherViewModel(get(api)) }
    factory { TimeLineViewModel(get(api)) }
    factory { TrainingViewModel(get(api)) }
    factory { TryOutViewModel(get(api)) }
    factory { UserFollowViewModel(get(api)) }
    // These three pass a prebuilt definition value instead of an inline block. That value, not
    // this module, decides which repositories the view model receives.
    factory(definition = JoinInstanceViewModelFactory)
    factory(definition = NewsViewModelFactory)
    factory(definition = QuickResponseViewModelFactory)

    // GraphQL-backed view models, each given the repository registered as "graphql".
    factory { BookGraphViewModel(get(graphql)) }
    factory { EpustakaGraphViewModel(get(graphql)) }
    factory { FilterGraphViewModel(get(graphql)) }
    factory { LandingGraphViewModel(get(graphql)) }
    factory { NewsGraphViewModel(get(graphql)) }
    factory { PassingGradeGraphViewModel(get(graphql)) }
    factory { ProfileGraphViewModel(get(graphql)) }
    factory { QrScanGraphViewModel(get(graphql)) }
    factory { ReportingViewModel(get(graphql)) }
    factory(definition = JoinInstanceGraphViewModelFactory)

    // androidApplication() only works if Koin was started with the Android context. Otherwise
    // building any of these four fails at request time.
    factory { BookReadingViewModel(androidApplication()) }
    factory { MediaLocalViewModel(androidApplication()) }
    factory { TempBookmarksViewModel(androidApplication()) }
    factory { TempHighlightViewModel(androidApplication()) }
}
