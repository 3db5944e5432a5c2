package o5

public class f_2(i: Int, i1: Int) : d_2(i, i1, 1), c_2<Int> {
    override fun k(): Int = e()
    override fun l(): Int = d()

    override fun equals(other: Any?): Boolean {
        // All empty ranges are equal whatever their bounds, which is consistent with their shared
        // hash of -1.
        return other is f_2 && (isEmpty() && other.isEmpty() ||
                d() == other.d() && e() == other.e())
    }

    override fun hashCode(): Int {
        return if (isEmpty()) -1 else (31 * d() + e())
    }

    override fun isEmpty(): Boolean = d() > e()

    override fun toString(): String = "${d()}..${e()}"

    companion object {
        /** An empty range of values of type Int. */
        private val f: f_2 = f_2(1, 0)

        fun a(): f_2 = f
    }
}
