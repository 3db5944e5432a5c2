/*
 * Interface whose default methods return only zero values. requestAt and requestRange pass through
 * to the static helpers, which ignore their arguments and return a boxed zero Vector2. Both
 * getDuration overloads return Point2's zero as a long. The Continuation is forwarded but never
 * touched by these defaults.
 */
package app.timing;

import kotlin.coroutines.Continuation;
import app.geometry.Point2;
import app.units.Vector2;

public interface TimedSource {
    static Object requestRangeDefault(TimedSource source, long start, long end, Continuation continuation) {
        return Vector2.box(Vector2.Companion.zero());
    }

    static Object requestAtDefault(TimedSource source, long time, Continuation continuation) {
        return Vector2.box(Vector2.Companion.zero());
    }

    default long getDuration(long time, int requestId) {
        return Point2.Companion.zero();
    }

    default Object requestAt(long time, Continuation continuation) {
        return requestAtDefault(this, time, continuation);
    }

    default long getDuration(long start, long end, int requestId) {
        return Point2.Companion.zero();
    }

    default Object requestRange(long start, long end, Continuation continuation) {
        return requestRangeDefault(this, start, end, continuation);
    }
}
