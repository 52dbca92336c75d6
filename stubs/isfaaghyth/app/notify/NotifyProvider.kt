// Stand-in for the event bus library isfaaghyth.app.notify (Notify), which the registry does not
// serve: where listeners get their events.
package isfaaghyth.app.notify

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The scheduler a listener is called on: the main thread.
 */
class NotifyProvider {
    fun mainThread(): Scheduler = AndroidSchedulers.mainThread()
}
