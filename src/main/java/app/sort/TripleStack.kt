package app.sort

/**
 * Array of custom triple stack for sorting data
 * @param size
 */
internal class TripleStack(size: Int) {
    /**
     * Number of ints in use, not number of records; push and sort keep it a multiple of 3.
     */
    private var count: Int // element count
    private var data: IntArray // raw data array

    private fun isLess(i1: Int, i2: Int): Boolean {
        // Orders records by first value, then second; the third is never compared. Equal first and
        // second values count as "less", so ties go left of the pivot.
        return data[i1] < data[i2] || data[i1] == data[i2] && data[i1 + 1] <= data[i2 + 1]
    }

    /**
     * Lomuto partition over records `step` ints apart, with the record at `last` as pivot. Returns
     * the pivot's final start index.
     */
    private fun partition(first: Int, last: Int, step: Int): Int {
        var i = first - step

        run {
            var j = first
            while (j < last) {
                if (isLess(j, last)) {
                    i += step
                    swap(i, j)
                }
                j += step
            }
        }

        i += step
        swap(i, last)
        return i
    }

    private fun quickSort(first: Int, last: Int, step: Int) {
        // Indices are record starts. When the pivot lands at `first`, the left call gets `first -
        // step`, which fails this test.
        if (first < last) {
            val pivot = partition(first, last, step)
            quickSort(first, pivot - step, step)
            quickSort(pivot + step, last, step)
        }
    }

    /**
     * Doubles capacity and keeps the field and the returned array the same.
     */
    private fun grow(data: IntArray): IntArray {
        this.data = data.copyOf(data.size * 2)
        return this.data
    }

    /**
     * Swap for triple stack array
     * @param i
     * @param j
     */
    private fun swap(i: Int, j: Int) {
        // Exchanges the whole three-int record at i with the one at j; both i + 2 and j + 2 must
        // be in range.
        val d = data
        d[i] = d[j].also { d[j] = d[i] }
        d[i + 1] = d[j + 1].also { d[j + 1] = d[i + 1] }
        d[i + 2] = d[j + 2].also { d[j + 2] = d[i + 2] }
    }

    /**
     * Get element in specific reusable [index]
     * @param index has been used element
     * @return element
     */
    fun get(index: Int): Int {
        // The index is a raw int offset, not a record number.
        return data[index]
    }

    /**
     * Getting elements size in array
     * @return count
     */
    fun size(): Int {
        return count
    }

    /**
     * Checking Stack is not empty
     * @return true is not empty, false is empty
     */
    fun isNotEmpty(): Boolean {
        return count != 0
    }

    /**
     * Popping from last element and return it
     * @return Last element
     */
    fun pop(): Int {
        // Removes one int, not a whole record.
        count--
        return data[count]
    }

    /**
     * Pushes a triple, adding [segmentDurationMs] to the first two values.
     *
     * @param time
     * @param timeUB
     * @param segmentDurationMs
     */
    fun pushOffset(time: Int, timeUB: Int, segmentDurationMs: Int) {
        // For example, time 100, timeUB 150 and segmentDurationMs 20 store 120, 170, 20.
        val _start = this.count
        var stack = data // raw data array
        val endIdx = _start + 3 // element count

        // Grows even when the record would exactly fill the array. For example, size 6 and count 3
        // grow to 12.
        if (endIdx >= stack.size) {
            stack = grow(stack)
        }

        stack[_start] = time + segmentDurationMs
        stack[_start + 1] = timeUB + segmentDurationMs
        stack[_start + 2] = segmentDurationMs

        this.count = endIdx
    }

    /**
     * Pushes four values onto the stack
     * @param time
     * @param timeUB
     * @param nodeIndex
     * @param segmentDurationMs
     */
    fun pushFour(
        time: Int, timeUB: Int, nodeIndex: Int,
        segmentDurationMs: Int
    ) {
        val _start = this.count
        var stack = data // raw data array
        // Adds four ints, which leaves a count that is not a multiple of 3 unless other pushes
        // make up the difference.
        val endIdx = _start + 4 // element count

        if (endIdx >= stack.size) {
            stack = grow(stack)
        }

        stack[_start] = time
        stack[_start + 1] = timeUB
        stack[_start + 2] = nodeIndex
        stack[_start + 3] = segmentDurationMs

        this.count = endIdx
    }

    /**
     * Performing for sorting data queue by 3
     */
    fun sort() {
        val count = count

        // The partition works on three-int records, so a partial record would be read past its
        // end.
        if (count % 3 != 0) throw IllegalStateException("Array size not a multiple of 3")

        // Zero or one record is already sorted. For example, count 9 sorts the records at 0, 3 and
        // 6.
        if (count > 3) { // step size is 3
            quickSort(0, count - 3, 3)
        }
    }

    /**
     * Creates an uninitialized value stack with the specified [size].
     */
    init {
        data = IntArray(size)
        count = 0
    }
}
