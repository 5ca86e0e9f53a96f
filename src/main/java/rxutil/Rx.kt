package rxutil

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.observers.DisposableObserver
import io.reactivex.rxjava3.subjects.PublishSubject

/** An event bus: [post] from any thread, [events] to listen. */
class RxBus<T : Any> {
    /**
     * toSerialized lets post be called from several threads at once. A PublishSubject gives each
     * subscriber only the events posted after it subscribes.
     */
    private val subject = PublishSubject.create<T>().toSerialized()

    fun post(event: T) = subject.onNext(event)

    fun events(): Observable<T> = subject
}

/** An observer that does nothing itself; the work is done in the chain's doOnNext/doOnError. */
open class ObserverAdapter<T : Any> : DisposableObserver<T>() {
    override fun onNext(t: T) {}

    /**
     * Errors that reach this observer are dropped.
     */
    override fun onError(e: Throwable) {}

    override fun onComplete() {}
}
