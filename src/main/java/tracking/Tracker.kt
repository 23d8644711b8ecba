package tracking

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The application's change signal: a screen sends an event after it changed shared state (for
 * instance a new avatar), and whoever watches events hears of it.
 */
class Tracker {
    private val subject = PublishSubject.create<Any>()

    val events: Observable<Any>
        get() = subject

    fun send(event: Any) {
        subject.onNext(event)
    }
}
