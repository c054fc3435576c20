/*
 * Bridges the app's own Observable into RxJava and flattens streams of lists. toRxObservable
 * forwards each source item into a BehaviorSubject, exposes it as a buffered Flowable delivered on
 * the computation scheduler, and disposes the source subscription when the downstream cancels.
 * OptimizedListTransformer flatMaps every list through one shared flattener that wraps it in a
 * ListEmitterSource.
 */
package app.cache

import app.reactive.Observable
import app.reactive.Observer
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject
import org.reactivestreams.Publisher

/**
 * Static utils for reactive programing
 */
object RxUtils
{
    
    /**
     * Converts an OSMOSE Observable to an RxJava2 Flowable
     */
    @JvmStatic
    fun <T : Any> toRxObservable(source: Observable<T>): Flowable<T> {
        // A BehaviorSubject replays its latest item, so a subscriber arriving after the source has
        // emitted still gets the most recent one.
        val subject = BehaviorSubject.create<T>()
        
        // Subscribes at once, before any downstream subscriber exists; only onNext is overridden
        // here.
        val clientSubscription = source.subscribe(
            object : Observer<T> {
                override fun onNext(item: T) {
                    subject.onNext(item)
                }
            })
        
        // BUFFER keeps every item while the consumer is slower than the source.
        return subject.toFlowable(BackpressureStrategy.BUFFER)
            .doOnCancel { clientSubscription.dispose() }
            .observeOn(io.reactivex.schedulers.Schedulers.computation())
    }
    
    /**
     * Flattens a flowable of lists ( List<DOWN> -> DOWN ) into a flowable of their items
     */
    class OptimizedListTransformer<DOWN>: FlowableTransformer<List<DOWN>, DOWN>
    {
        override fun apply(upstream: Flowable<List<DOWN>>): Publisher<DOWN> {
            return upstream.flatMap(
                OptimizedListFlattener as Function<List<DOWN>, Publisher<DOWN>>,
                false,
                Flowable.bufferSize(),
                Flowable.bufferSize()
            )
        }

        private object OptimizedListFlattener: Function<List<Any?>, Publisher<Any?>> {
            override fun apply(items: List<Any?>): Publisher<Any?> {
                // ListEmitterSource removes each item from the list as it emits it, so the list
                // passed in is emptied as the flow runs.
                return Flowable.create(ListEmitterSource<Any>(items as MutableList<Any>), BackpressureStrategy.BUFFER)
            }
        }
    }
}
