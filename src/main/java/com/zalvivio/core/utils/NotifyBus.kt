package com.zalvivio.core.utils

import com.zalvivio.core.model.response.ResponseNotifyHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * The app-wide event bus: sendNotify(key, value) reaches every screen subscribed with getNotify,
 * on the main thread, as ResponseNotifyHelper(TAG = key, response = value).
 */
private val notifyBus: Subject<ResponseNotifyHelper> =
    PublishSubject.create<ResponseNotifyHelper>().toSerialized()

fun sendNotify(tag: String, value: Any?) {
    notifyBus.onNext(ResponseNotifyHelper(tag, value))
}

/**
 * Subscribes onNotify to the bus until compositeDisposable is cleared or disposed.
 */
fun getNotify(compositeDisposable: CompositeDisposable, onNotify: (ResponseNotifyHelper) -> Unit) {
    compositeDisposable.add(
        notifyBus.observeOn(AndroidSchedulers.mainThread()).subscribe { onNotify(it) }
    )
}

@JvmName("getNotifyOnCompositeDisposable")
fun CompositeDisposable.getNotify(onNotify: (ResponseNotifyHelper) -> Unit) =
    getNotify(this, onNotify)
