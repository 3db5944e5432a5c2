/*
 * Keeps a growable array of subscriber slots guarded by the object's own lock. h hands out a slot
 * and k frees one. Both update the count b and adjust the optional counter d outside the lock. d
 * is created lazily by f, starting from the current count.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package x5

import app.flow.CounterState
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.internal.AbstractSharedFlowSlot

internal abstract class b_2 {
    private var d: CounterState? = null

    /**
     * Created once under the lock, starting at b. h and k then keep it in step by ±1.
     */
    fun f(): StateFlow<Int> = synchronized(this) {
        (d ?: CounterState(b).also { d = it }) as StateFlow<Int>
    }

    private var c = 0
    private var b = 0
    private var a: Array<AbstractSharedFlowSlot<Any>?>? = null // allocated when needed

    protected abstract fun i(): AbstractSharedFlowSlot<Any>
    protected abstract fun j(size: Int): Array<AbstractSharedFlowSlot<Any>?>

    protected fun h(): AbstractSharedFlowSlot<Any> {
        val subscriptionCount: CounterState?
        val slot = synchronized(this) {
            val slots = when (val curSlots = a) {
                null -> j(2).also { a = it }
                else -> if (b >= curSlots.size) curSlots.copyOf(curSlots.size * 2).also { a = it } else curSlots
            }
            // The search starts at c and wraps around. Null entries are filled with i() before
            // allocateLocked is tried.
            var index = c
            var slot: AbstractSharedFlowSlot<Any>?
            while (true) {
                slot = slots[index]
                if (slot == null) {
                    slot = i()
                    slots[index] = slot
                }
                index++
                if (index >= slots.size) index = 0
                if (slot.allocateLocked(this)) break // break when found and allocated free slot
            }
            // index was already advanced, so the next search starts just past the slot taken.
            c = index
            b++
            subscriptionCount = d // retrieve under lock
            slot!!
        }

        subscriptionCount?.addAndGet(1)

        return slot
    }

    protected fun k(slot: AbstractSharedFlowSlot<Any>) {
        var resumeList: Array<Continuation<Unit>?>
        var subscriptionCount: CounterState?

        synchronized(this) {
            b--
            subscriptionCount = d
            // Once every slot is freed, the search restarts from index 0.
            if (b == 0) c = 0

            resumeList = slot.freeLocked(this@b_2)
        }

        // Waiters are resumed only after the lock is released.
        resumeList.forEach { it?.resume(Unit) }
        subscriptionCount?.addAndGet(-1)
    }

    protected fun l(): Int = b

    protected fun m(): Array<AbstractSharedFlowSlot<Any>?>? = a
}
