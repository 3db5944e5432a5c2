/*
 * Flow that can be fused with a context, buffer capacity and overflow policy; FuseDefaults fills
 * in omitted arguments from a bitmask.
 */
package app.flow;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;

public interface FusibleFlow extends Flow {
    Flow fuse(
            CoroutineContext context,
            int capacity,
            BufferOverflow bufferOverflow);

    abstract class FuseDefaults {
        // Applies the defaults for the arguments whose bits are set in the mask.
        public static Flow fuseWithDefaults(
                FusibleFlow fusibleFlow,
                CoroutineContext context,
                int capacity,
                BufferOverflow bufferOverflow,
                int mask,
                Object marker) {

            // A non-null marker means a super call with defaults, which is refused.
            if (marker != null)
                throw new UnsupportedOperationException(
                        "Super calls with default arguments not supported in this target, function: fuse"
                );

            // For example, mask 6 keeps the given context but replaces capacity with -3 and
            // overflow with SUSPEND; mask 0 passes all three arguments through unchanged.
            if ((mask & 1) != 0)
                context = EmptyCoroutineContext.INSTANCE;

            if ((mask & 2) != 0)
                capacity = -3;

            if ((mask & 4) != 0)
                bufferOverflow = BufferOverflow.SUSPEND;

            return fusibleFlow.fuse(context, capacity, bufferOverflow);
        }
    }
}
