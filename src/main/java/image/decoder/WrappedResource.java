/*
 * Glide Resource around one non-null object; it reports that object's runtime class, a fixed size
 * and a no-op recycle.
 */
package image.decoder;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

public abstract class WrappedResource implements Resource {
    protected final Object data;

    public WrappedResource(Object data) {
        // checkNotNull rejects null at construction, so get and getResourceClass never see null.
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public Class getResourceClass() {
        return data.getClass();
    }

    @Override
    public final Object get() {
        return data;
    }

    @Override
    public final int getSize() {
        // A constant size of 1 makes cache accounting count entries, not bytes.
        return 1;
    }

    @Override
    public void recycle() {
    }

}
