/*
 * Emits a mutable list's items one at a time, removing each from the list right after sending it,
 * and stops early once the subscriber cancels; an exception is passed to onError.
 */
package app.cache

import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

class ListEmitterSource<DOWN : Any>(val data: MutableList<DOWN>): FlowableOnSubscribe<DOWN>
{
	override fun subscribe(emitter: FlowableEmitter<DOWN>)
	{
		var error : Exception? = null
		try
		{
			val dataIterator = data.iterator()
			while(dataIterator.hasNext() &&
					!emitter.isCancelled)
			{
				emitter.onNext(dataIterator.next())
				dataIterator.remove()
			}
		}
		catch(caughtError: Exception)
		{
			error = caughtError
		}
		if(error != null &&
				!emitter.isCancelled)
		{
			emitter.onError(error)
		}
		if(!emitter.isCancelled)
		{
			emitter.onComplete()
		}
	}
}
