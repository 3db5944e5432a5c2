/*
 * Defines an Int range with step 1 that is both a progression and a closed range; all empty
 * instances are equal and hash to -1.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package o5

public class f_2(i: Int, i1: Int) : IntProgression(i, i1, 1), ClosedRange<Int> {
    override val endInclusive: Int get() = last
    override val start: Int get() = first

    override fun equals(other: Any?): Boolean {
        // Two empty ranges match whatever their bounds, so 5..2 equals 1..0.
        return other is f_2 && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)
    }

    override fun hashCode(): Int {
        return if (isEmpty()) -1 else (31 * first + last)
    }

    override fun isEmpty(): Boolean = first > last

    override fun toString(): String = "$first..$last"

    companion object {
        /** An empty range of values of type Int. */
        private val f: f_2 = f_2(1, 0)

        /**
         * Returns the one shared empty range, 1..0, which is empty because first > last.
         */
        fun a(): f_2 = f
    }
}
