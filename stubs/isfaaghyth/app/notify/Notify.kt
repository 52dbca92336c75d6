// Stand-in for the event bus library isfaaghyth.app.notify (Notify), which the registry does not
// serve: events of any type sent to every listener of that type, on the main thread.
package isfaaghyth.app.notify

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * The bus: [send] an event; [listen] for the events of one class.
 */
object Notify {
    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun send(event: Any) = bus.onNext(event)

    fun <T : Any> listen(
        eventType: Class<T>,
        provider: NotifyProvider,
        onNext: (T) -> Unit,
        onError: (Throwable) -> Unit = {}
    ): Disposable = bus.ofType(eventType).observeOn(provider.mainThread())
        .subscribe(Consumer { onNext(it) }, Consumer { onError(it) })
}
