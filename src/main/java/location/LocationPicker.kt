package location

import android.location.Location

abstract class LocationPicker {
    companion object {
        /**
         * Returns null for a null or empty list; otherwise the element with the smallest accuracy
         * value, the radius of its likely error, keeping the earlier one on ties.
         */
        fun pickMostAccurate(list: List<Location>?): Location? {
            val iterator = list?.iterator() ?: return null
            if (!iterator.hasNext()) return null
            var it: Location = iterator.next()
            if (iterator.hasNext()) {
                var min = it.accuracy
                do {
                    val next2 = iterator.next()
                    val accuracy: Float = next2.accuracy
                    if (min.compareTo(accuracy) > 0) {
                        it = next2
                        min = accuracy
                    }
                } while (iterator.hasNext())
            }
            return it
        }
    }
}
