package base.helpers.tools.polls

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Tells the screens that show polls (article pages among them) of votes cast in the app.
 */
object PollController {

    /** A vote: the poll, its owner and the answers now chosen. */
    class PollEvent(val pollId: Int, val ownerId: Int, val answerIds: List<Int>)

    /**
     * Not serialized, so votes must be posted from one thread at a time; nothing is replayed.
     */
    private val events = PublishSubject.create<PollEvent>()

    @JvmStatic
    fun observeEvents(): Observable<PollEvent> = events

    @JvmStatic
    fun notifyVoted(event: PollEvent) = events.onNext(event)
}
