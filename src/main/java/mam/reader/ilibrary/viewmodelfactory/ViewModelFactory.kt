/*
 * Supplies ViewModels to Android's ViewModelProvider by fetching them from Koin. Callers take the
 * shared factory from getInstance() and hand it to ViewModelProvider, which calls create() with
 * the class it needs. create() runs a fixed list of isAssignableFrom tests from top to bottom. At
 * the first match it reads one getter property, and that getter calls Koin's get() for the
 * concrete class. A class that passes no test ends in a thrown Throwable naming that class.
 */
package mam.reader.ilibrary.viewmodelfactory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import mam.reader.ilibrary.auth.viewmodel.AuthViewModel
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
import org.koin.java.KoinJavaComponent.get

/**
 * Returns ViewModels built by Koin instead of letting NewInstanceFactory build them through a
 * no-argument constructor. Because create() is overridden, the base class's reflective
 * construction is never used. Each create() gets a new instance, which the asking owner keeps.
 */
class ViewModelFactory : ViewModelProvider.NewInstanceFactory(){

    /**
     * instance stays null until the first getInstance() call. After that it never changes, because
     * nothing here sets it back to null or replaces it.
     */
    companion object{
        @Volatile private var instance: ViewModelFactory? = null

        /**
         * This is the only way to get the shared factory. It holds no ViewModels, so sharing it
         * shares none. The first null check avoids locking once the instance exists. The second
         * check, inside synchronized, stops two threads that both saw null from each building a
         * factory.
         */
        fun getInstance(): ViewModelFactory =
            instance ?: synchronized(this){
                // also() stores the new factory before it is returned, so every later call returns
                // it from the first null check and never enters synchronized again.
                instance ?: ViewModelFactory().also { instance = it }
            }
    }

    /**
     * Every property is a getter that asks Koin. Nothing is resolved when the factory is built;
     * each ViewModel is fetched from Koin when create() reads its property. A missing Koin
     * definition therefore fails at that request, not at startup. The ViewModels are Koin
     * factories, so every read, and every create() call, gives a new object for the asking owner.
     */
    private val bookViewModel: BookViewModel get() = get(BookViewModel::class.java)
    private val donationBoxViewModel: DonationBoxViewModel get() = get(DonationBoxViewModel::class.java)
    private val donationPaymentSummaryViewModel: DonationPaymentSummaryViewModel get() = get(
        DonationPaymentSummaryViewModel::class.java)
    private val donationProgramViewModel: DonationProgramViewModel get() = get(
        DonationProgramViewModel::class.java)
    /**
     * The property is named eLibraryViewModel, but its type is EPustakaViewModel. create() pairs
     * it with the EPustakaViewModel test, so look it up by type.
     */
    private val eLibraryViewModel: EPustakaViewModel get() = get(
        EPustakaViewModel::class.java)
    private val filterViewModel: FilterViewModel get() = get(FilterViewModel::class.java)
    private val filterGraphViewModel: FilterGraphViewModel get() = get(
        FilterGraphViewModel::class.java)
    private val landingViewModel: LandingViewModel get() = get(LandingViewModel::class.java)
    private val joinToSchoolViewModel: JoinToSchoolViewModel get() = get(
        JoinToSchoolViewModel::class.java)
    private val notificationViewModel: NotificationViewModel get() = get(
        NotificationViewModel::class.java)
    private val commentViewModel: CommentViewModel get() = get(CommentViewModel::class.java)
    private val profileViewModel: ProfileViewModel get() = get(ProfileViewModel::class.java)
    private val userFollowViewModel: UserFollowViewModel get() = get(UserFollowViewModel::class.java)
    private val recommendationViewModel: RecommendationViewModel get() = get(
        RecommendationViewModel::class.java)
    private val searchViewModel: SearchViewModel get() = get(SearchViewModel::class.java)
    private val authViewModel : AuthViewModel get() = get(AuthViewModel::class.java)
    private val trainingViewModel : TrainingViewModel get() = get(TrainingViewModel::class.java)
    private val timeLineViewModel : TimeLineViewModel get() = get(TimeLineViewModel::class.java)
    private val teacherViewModel : TeacherViewModel get() = get(TeacherViewModel::class.java)
    private val provisioningViewModel : ProvisioningViewModel get() = get(ProvisioningViewModel::class.java)
    private val shelfViewModel: ShelfViewModel get() = get(ShelfViewModel::class.java)
    private val bookBorrowViewModel: BookBorrowViewModel get() = get(BookBorrowViewModel::class.java)
    /**
     * uploadFileFileViewModel is the property read by the UploadFileViewModel branch of create().
     */
    private val uploadFileFileViewModel : UploadFileViewModel get() = get(UploadFileViewModel::class.java)
    /**
     * bookDonorViewModel is typed as BookDonaturViewModel and is read by the BookDonaturViewModel
     * branch.
     */
    private val bookDonorViewModel : BookDonaturViewModel get() = get(BookDonaturViewModel::class.java)
    private val tryOutViewModel : TryOutViewModel get() = get(TryOutViewModel::class.java)
    private val passingGradeGraphViewModel: PassingGradeGraphViewModel get() = get(PassingGradeGraphViewModel::class.java)
    private val profileGraphViewModel: ProfileGraphViewModel get() = get(ProfileGraphViewModel::class.java)
    private val landingGraphViewModel : LandingGraphViewModel get() = get(LandingGraphViewModel::class.java)
    private val newsGraphViewModel : NewsGraphViewModel get() = get(NewsGraphViewModel::class.java)
    private val dlsViewModel : DLSViewModel get() = get(DLSViewModel::class.java)
    private val qrScanGraphViewModel : QrScanGraphViewModel get() = get(QrScanGraphViewModel::class.java)
    private val qrCheckStatusViewModel : QrCheckStatusViewModel get() = get(QrCheckStatusViewModel::class.java)
    private val epustakaGraphViewModel : EpustakaGraphViewModel get() = get(EpustakaGraphViewModel::class.java)
    private val bookGraphViewModel : BookGraphViewModel get() = get(BookGraphViewModel::class.java)
    private val reportingViewModel : ReportingViewModel get() = get(ReportingViewModel::class.java)
    private val quickResponseViewModel: QuickResponseViewModel get() = get(QuickResponseViewModel::class.java)
    private val eResourceViewModel : EResourcesViewModel get() = get(EResourcesViewModel::class.java)
    private val joinInstanceViewModel : JoinInstanceViewModel get() = get(JoinInstanceViewModel::class.java)
    private val joinInstanceGraphViewModel : JoinInstanceGraphViewModel get() = get(JoinInstanceGraphViewModel::class.java)
    /**
     * Each of these properties is read by exactly one branch of create(), and each branch reads
     * exactly one property. Adding a ViewModel needs a property, a branch and a Koin definition.
     * Without the branch, the request reaches the else and throws.
     */
    private val newsViewModel : NewsViewModel get() = get(NewsViewModel::class.java)

    /**
     * The cast to T is unchecked because T is erased at runtime. Each branch returns a value whose
     * declared type just passed its isAssignableFrom test, so that value is an instance of
     * modelClass, and the caller's use of it as T holds.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Branches are tried in order and the first true test wins. isAssignableFrom is true when
        // the listed class equals modelClass or is a subtype of it. A request for a shared
        // supertype therefore takes the first listed subtype. For example, asking for
        // ViewModel::class.java itself passes the BookBorrowViewModel test and gets back a
        // BookBorrowViewModel.
        return when {
            // Order matters wherever one listed class extends another. The earlier test also
            // passes for a request naming the parent type, so moving a branch up or down can
            // change which object that request receives.
            modelClass.isAssignableFrom(BookBorrowViewModel::class.java) -> {
                // Only the body of the matching branch runs. The getter, and so the Koin lookup,
                // happens for this one class, and none of the other properties is read.
                bookBorrowViewModel as T
            }
            modelClass.isAssignableFrom(BookViewModel::class.java) -> {
                // If Koin cannot supply the class, the error raised inside the getter passes
                // straight out of create(). Nothing in this method catches it.
                bookViewModel as T
            }
            modelClass.isAssignableFrom(DonationBoxViewModel::class.java) -> {
                donationBoxViewModel as T
            }
            modelClass.isAssignableFrom(DonationPaymentSummaryViewModel::class.java) -> {
                donationPaymentSummaryViewModel as T
            }
            modelClass.isAssignableFrom(DonationProgramViewModel::class.java) -> {
                donationProgramViewModel as T
            }
            modelClass.isAssignableFrom(EPustakaViewModel::class.java) -> {
                eLibraryViewModel as T
            }
            // A request for FilterViewModel stops here. The FilterGraphViewModel test below is
            // only reached when this test and every test above it fail.
            modelClass.isAssignableFrom(FilterViewModel::class.java)->{
                filterViewModel as T
            }
            modelClass.isAssignableFrom(FilterGraphViewModel::class.java)->{
                filterGraphViewModel as T
            }
            modelClass.isAssignableFrom(CommentViewModel::class.java)->{
                commentViewModel as T
            }
            modelClass.isAssignableFrom(LandingViewModel::class.java) ->{
                landingViewModel as T
            }
            modelClass.isAssignableFrom(NotificationViewModel::class.java) ->{
                notificationViewModel as T
            }
            modelClass.isAssignableFrom(JoinToSchoolViewModel::class.java) ->{
                joinToSchoolViewModel as T
            }
            // ProfileViewModel and ProfileGraphViewModel are separate tests. An exact request for
            // either one reaches only its own branch, unless an earlier listed class is a subtype
            // of it.
            modelClass.isAssignableFrom(ProfileViewModel::class.java) ->{
                profileViewModel as T
            }
            modelClass.isAssignableFrom(UserFollowViewModel::class.java) ->{
                userFollowViewModel as T
            }
            modelClass.isAssignableFrom(RecommendationViewModel::class.java) ->{
                recommendationViewModel as T
            }
            modelClass.isAssignableFrom(SearchViewModel::class.java) ->{
                searchViewModel as T
            }
            modelClass.isAssignableFrom(ShelfViewModel::class.java) ->{
                shelfViewModel as T
            }
            modelClass.isAssignableFrom(ProvisioningViewModel::class.java) ->{
                provisioningViewModel as T
            }
            modelClass.isAssignableFrom(TeacherViewModel::class.java) ->{
                teacherViewModel as T
            }
            modelClass.isAssignableFrom(TimeLineViewModel::class.java) ->{
                timeLineViewModel as T
            }
            modelClass.isAssignableFrom(TrainingViewModel::class.java) ->{
                trainingViewModel as T
            }
            // AuthViewModel is tested after more than twenty other classes. Each failed test is
            // one isAssignableFrom call, so this request costs that many checks before its own.
            modelClass.isAssignableFrom(AuthViewModel::class.java) ->{
                authViewModel as T
            }
            modelClass.isAssignableFrom(UploadFileViewModel::class.java) -> {
                uploadFileFileViewModel as T
            }
            modelClass.isAssignableFrom(BookDonaturViewModel::class.java) -> {
                bookDonorViewModel as T
            }
            modelClass.isAssignableFrom(TryOutViewModel::class.java) -> {
                tryOutViewModel as T
            }
            modelClass.isAssignableFrom(PassingGradeGraphViewModel::class.java) -> {
                passingGradeGraphViewModel as T
            }
            modelClass.isAssignableFrom(ProfileGraphViewModel::class.java) -> {
                profileGraphViewModel as T
            }
            modelClass.isAssignableFrom(LandingGraphViewModel::class.java) -> {
                landingGraphViewModel as T
            }
            modelClass.isAssignableFrom(NewsGraphViewModel::class.java) -> {
                newsGraphViewModel as T
            }
            // DLSViewModel is matched here, and dlsViewModel fetches a new instance from Koin on
            // this read.
            modelClass.isAssignableFrom(DLSViewModel::class.java) -> {
                dlsViewModel as T
            }
            modelClass.isAssignableFrom(QrScanGraphViewModel::class.java) -> {
                qrScanGraphViewModel as T
            }
            modelClass.isAssignableFrom(QrCheckStatusViewModel::class.java) -> {
                qrCheckStatusViewModel as T
            }
            modelClass.isAssignableFrom(EpustakaGraphViewModel::class.java) -> {
                epustakaGraphViewModel as T
            }
            modelClass.isAssignableFrom(BookGraphViewModel::class.java) -> {
                bookGraphViewModel as T
            }
            modelClass.isAssignableFrom(ReportingViewModel::class.java) -> {
                reportingViewModel as T
            }
            modelClass.isAssignableFrom(QuickResponseViewModel::class.java) -> {
                quickResponseViewModel as T
            }
            // The type here is EResourcesViewModel, while the property that serves it is
            // eResourceViewModel.
            modelClass.isAssignableFrom(EResourcesViewModel::class.java) -> {
                eResourceViewModel as T
            }
            modelClass.isAssignableFrom(JoinInstanceViewModel::class.java) -> {
                joinInstanceViewModel as T
            }
            modelClass.isAssignableFrom(JoinInstanceGraphViewModel::class.java) -> {
                joinInstanceGraphViewModel as T
            }
            // This is the last listed type. Any request that fails every test above, including
            // NewsViewModel's, continues to the else.
            modelClass.isAssignableFrom(NewsViewModel::class.java) -> {
                newsViewModel as T
            }
            else ->{
                // This throws a plain Throwable, not an Exception, so a catch of Exception or
                // RuntimeException around ViewModelProvider.get() does not stop it. The message
                // ends with modelClass.name, the class's fully qualified binary name.
                throw Throwable("Unknown ViewModel class: "+ modelClass.name)
            }
        }
    }
}
